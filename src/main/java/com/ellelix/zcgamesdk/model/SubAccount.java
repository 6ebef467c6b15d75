package com.ellelix.zcgamesdk.model;

/**
 * 小号（用户在游戏内的子账号）；单例为当前登录的小号，支付时其 id 作为 account_id 上报
 */
public class SubAccount {

    /**
     * Created eagerly, so getInstance never returns null and every caller shares one current
     * sub-account.
     */
    private static final SubAccount instance = new SubAccount();

    private String id;
    private String name;

    public SubAccount() {
    }

    public static SubAccount getInstance() {
        return instance;
    }

    /**
     * Copies the chosen account's id and name in; a new SubAccount (or null) clears them.
     */
    public void setSubAccount(SubAccount subAccount) {
        if (subAccount == null) {
            id = null;
            name = null;
            return;
        }
        // The values are copied, so later changes to the argument leave the current sub-account as
        // it was.
        id = subAccount.id;
        name = subAccount.name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
