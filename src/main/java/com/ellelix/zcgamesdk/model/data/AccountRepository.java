/*
 * Combines the SQLite store and the SharedPreferences store behind one singleton. Reads prefer the
 * database and fall back to prefs. Every write and delete goes to both stores, prefs first.
 */
package com.ellelix.zcgamesdk.model.data;

import android.support.annotation.NonNull;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

final class AccountRepository implements AccountDataSource {

    private static final String TAG = "AccountRepository";
    /**
     * Both stores are created when this class is first initialized, which reads ZCProxy.activity,
     * so it must be set before getInstance is first called.
     */
    private static AccountPrefsDataSource prefsDataSource = new AccountPrefsDataSource(ZCProxy.activity.getApplicationContext());
    private static AccountStorageDataSource storageDataSource = new AccountStorageDataSource();

    private AccountRepository() {
    }

    public static AccountRepository getInstance() {
        return AccountRepository.SingletonHolder.INSTANCE;
    }


    @Override
    public List<LoggedUser> getLoggedUsers() {
        List<LoggedUser> storage = storageDataSource.getLoggedUsers();
        List<LoggedUser> prefs = prefsDataSource.getLoggedUsers();
        List<LoggedUser> loggedUsers = new ArrayList<>();

        // Database rows arrive sorted by addtime descending; the contains check skips entries
        // already added and keeps that order.
        if (storage != null) {
            Logger.d(TAG, "getLoggedUsers: 数据库账号记录大小 = " + storage.size());
            for (LoggedUser loggedUser : storage) {
                if (!loggedUsers.contains(loggedUser)) {//添加不重复元素
                    loggedUsers.add(loggedUser);
                }
            }
        }
        // 数据库无记录时用Prefs中保存的账号
        if (loggedUsers.isEmpty() && prefs != null) {
            loggedUsers.addAll(prefs);
        }
        return loggedUsers;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser user) {
        prefsDataSource.saveLoggedUser(user);
        storageDataSource.saveLoggedUser(user);
    }

    @Override
    public void deleteUserPassword(String username) {
        prefsDataSource.deleteUserPassword(username);
        storageDataSource.deleteUserPassword(username);
    }

    @Override
    public void deleteUserItem(String userid) {
        prefsDataSource.deleteUserItem(userid);
        storageDataSource.deleteUserItem(userid);
    }

    private static class SingletonHolder {
        static final AccountRepository INSTANCE = new AccountRepository();
    }
}
