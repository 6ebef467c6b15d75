/*
 * Static entry point for account records that forwards each call to the AccountRepository
 * singleton. Reads and inserts touch SQLite and are marked for worker threads. The first call sets
 * up the stores, which needs ZCProxy.activity.
 */
package com.ellelix.zcgamesdk.model.data;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.List;

public final class ZCSDKRepository {

    private static final String TAG = "ZCSDKRepository";

    private ZCSDKRepository() {
    }

    @WorkerThread
    public static List<LoggedUser> queryLoggedUsers() {
        return AccountRepository.getInstance().getLoggedUsers();
    }

    @WorkerThread
    public static void insertLoggedUser(@NonNull LoggedUser user) {
        AccountRepository.getInstance().saveLoggedUser(user);
    }


    public static void deleteLoggedUserPwd(String username) {
        AccountRepository.getInstance().deleteUserPassword(username);
    }

    public static void deleteUserItem(String userid) {
        AccountRepository.getInstance().deleteUserItem(userid);
    }

}
