/*
 * One shared instance holds the latest role. ZCProxy.reportRoleInfo copies each of the six string
 * fields from the game's object into it, skips the copy when handed the instance itself, and sends
 * null fields as empty strings.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 游戏上报的当前角色信息（区服、角色）；全局单例，role_id 为空表示尚未上报
 */
public class GameRoleInfo {

    private static final GameRoleInfo instance = new GameRoleInfo();

    private String role_id;
    private String role;
    private String zone;
    private String zone_id;
    private String game_name;
    private String level;

    /**
     * Public so the game can build its own object to pass in; ZCProxy reads only the instance from
     * getInstance.
     */
    public GameRoleInfo() {
    }

    public static GameRoleInfo getInstance() {
        return instance;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
