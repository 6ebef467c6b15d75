/*
 * Keeps a single remembered account in a private SharedPreferences file, one key per LoggedUser
 * field, so saving a different user replaces the previous one. Reads return at most one record.
 * Deletions blank the keys rather than removing them, and getLoggedUsers then treats the blanks as
 * no record.
 */
package com.ellelix.zcgamesdk.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AccountPrefsDataSource implements AccountDataSource {

    private static final String TAG = "AccountPrefsDataSource";
    private static final String PREFS_NAME = "ky_accounts";
    private static final String KEY_A_UID = "A_UID";
    private static final String KEY_A_ACCOUNT = "A_ACCOUNT";
    private static final String KEY_A_PASSWORD = "A_PASSWORD";
    private static final String KEY_A_ADDTIME = "A_ADDTIME";
    private static final String KEY_A_APP_ID = "A_APP_ID";
    private static final String KEY_A_APP_NAME = "A_APP_NAME";

    private final SharedPreferences prefs;

    AccountPrefsDataSource(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<LoggedUser> getLoggedUsers() {
        Logger.d(TAG, "getLoggedUsers: 获取Prefs已登录账号记录");
        List<LoggedUser> records = null;
        String userid = prefs.getString(KEY_A_UID, null);
        String account = prefs.getString(KEY_A_ACCOUNT, null);
        String pwd = prefs.getString(KEY_A_PASSWORD, null);
        String appname = prefs.getString(KEY_A_APP_NAME, null);
        String appId = prefs.getString(KEY_A_APP_ID, null);
        String addtime = prefs.getString(KEY_A_ADDTIME, "");

        // uid, account, app name and add time must all be non-empty, while password and app id may
        // be missing. When the check fails the method returns null, not an empty list.
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(appname) && !TextUtils.isEmpty(addtime)) {
            records = new ArrayList<>();
            LoggedUser user = new LoggedUser(account, pwd, userid, appId, appname, addtime);
            records.add(user);
        }

        return records;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser user) {
        Log.d(TAG, "saveLoggedUser: 保存登录用户到Prefs");
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_A_UID, user.getUserid());
        edit.putString(KEY_A_ACCOUNT, user.getAccount());
        // The stored uid is read before apply, so it still holds the previous user. The password
        // is written when the new one is non-empty or the user changes: saving the same user with
        // an empty password keeps the old one, while switching to another user with an empty
        // password clears it.
        if (!TextUtils.isEmpty(user.getPwd()) || !TextUtils.equals(user.getUserid(), prefs.getString(KEY_A_UID, null))) {
            edit.putString(KEY_A_PASSWORD, user.getPwd());
        }
        edit.putString(KEY_A_APP_NAME, user.getAppName());
        edit.putString(KEY_A_APP_ID, user.getAppid());
        edit.putString(KEY_A_ADDTIME, user.getAddtime());
        edit.apply();
    }

    @Override
    public void deleteUserPassword(String username) {
        // Only the one stored account can match; any other name leaves the prefs untouched.
        if (!TextUtils.equals(username, prefs.getString(KEY_A_ACCOUNT, null))) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_A_PASSWORD, "");
        edit.apply();
    }

    @Override
    public void deleteUserItem(String userid) {
        if (!TextUtils.equals(userid, prefs.getString(KEY_A_UID, null))) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        // Every key becomes an empty string, which makes the next getLoggedUsers return null.
        edit.putString(KEY_A_UID, "");
        edit.putString(KEY_A_ACCOUNT, "");
        edit.putString(KEY_A_PASSWORD, "");
        edit.putString(KEY_A_APP_NAME, "");
        edit.putString(KEY_A_APP_ID, "");
        edit.putString(KEY_A_ADDTIME, "");
        edit.apply();
    }
}
