/*
 * Value object for one remembered account. It is written to the SharedPreferences and SQLite
 * stores, rebuilt from database rows by fromCursor, and passed between Android components as a
 * Parcelable. Every field is a String and may be null.
 */
package com.ellelix.zcgamesdk.model.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ellelix.zcgamesdk.util.DateCompat;

public class LoggedUser implements Parcelable {
    private String account;        // 账号

    private String pwd;        // 密码

    private String userid;        // 用户ID

    /**
     * Ordering key of the database list; the database store overwrites it with the current time
     * whenever an existing row is updated.
     */
    private String addtime;//登录时间

    private String appid;
    private String appName;//游戏名称

    public LoggedUser() {
    }

    /**
     * For new logins: delegates with DateCompat.getTime() as addtime. The full constructor is for
     * a known add time, as when reading back from prefs.
     */
    public LoggedUser(String account, String pwd, String userid, String appid, String appName) {
        this(account, pwd, userid, appid, appName, DateCompat.getTime());
    }

    public LoggedUser(String account, String pwd, String userid, String appid, String appName, String addtime) {
        this.account = account;
        this.pwd = pwd;
        this.userid = userid;
        this.appid = appid;
        this.appName = appName;
        this.addtime = addtime;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    @Override
    public String toString() {
        return "LoginRecord{" +
                "account='" + account + '\'' +
                ", pwd='" + pwd + '\'' +
                ", userid='" + userid + '\'' +
                ", appId=" + appid + '\'' +
                ", addtime=" + addtime + '\'' +
                ", appname=" + appName + '\'' +
                '}';
    }

    /**
     * Looks up columns by the names in ZCSDKEntries, so it works with SELECT * whatever the column
     * order. pwd receives the column value as stored, with no decryption here.
     */
    static LoggedUser fromCursor(@NonNull Cursor c) {
        LoggedUser record = new LoggedUser();
        record.setAccount(c.getString(c.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_ACCOUNT)));
        record.setPwd(c.getString(c.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_PWD)));
        record.setUserid(c.getString(c.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_USERID)));
        record.setAppid(c.getString(c.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_APP_ID)));
        record.setAddtime(c.getString(c.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_ADDTIME)));
        record.setAppName(c.getString(c.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_APP_NAME)));
        return record;
    }

    /**
     * Reads in exactly the order writeToParcel writes: account, pwd, userid, addtime, appid,
     * appName. This order differs from the constructor's argument order, and changing one method
     * without the other would shift values into the wrong fields.
     */
    protected LoggedUser(Parcel in) {
        account = in.readString();
        pwd = in.readString();
        userid = in.readString();
        addtime = in.readString();
        appid = in.readString();
        appName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(pwd);
        dest.writeString(userid);
        dest.writeString(addtime);
        dest.writeString(appid);
        dest.writeString(appName);
    }

    /**
     * Lets Android rebuild LoggedUser objects and arrays from a Parcel, for example when one
     * travels in an Intent or Bundle.
     */
    public static final Creator<LoggedUser> CREATOR = new Creator<LoggedUser>() {
        @Override
        public LoggedUser createFromParcel(Parcel in) {
            return new LoggedUser(in);
        }

        @Override
        public LoggedUser[] newArray(int size) {
            return new LoggedUser[size];
        }
    };
}
