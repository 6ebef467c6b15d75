/*
 * Stores remembered accounts in the logged_user SQLite table. Each method opens its own connection
 * through ZCSDKDatabase and closes it before returning; when no database can be opened, reads
 * return an empty list and writes do nothing. Saving is an upsert keyed on uid. Passwords are
 * written through ApiCrypter.encryptPwd, so rows read back hold the stored form, not the value
 * that was passed in.
 */
package com.ellelix.zcgamesdk.model.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AccountStorageDataSource implements AccountDataSource {
    private static final String TAG = "StorageDataSource";

    @Override
    public List<LoggedUser> getLoggedUsers() {
        List<LoggedUser> users = new ArrayList<>();

        SQLiteDatabase database = ZCSDKDatabase.readableDatabase();
        if (database != null) {
            // Sorting is on the addtime text, so the most recently saved or updated user comes
            // first as long as the time strings sort in time order.
            Cursor cursor = database.rawQuery("SELECT * FROM logged_user order by addtime DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    users.add(LoggedUser.fromCursor(cursor));
                }
            }
            closeCursor(cursor);
            closeDatabase(database);
        }

        return users;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser user) {
        SQLiteDatabase db = ZCSDKDatabase.writableDatabase();
        if (db != null) {
            Logger.d(TAG, "insertLoggedUser: 开始插入登录用户数据 username = " + user.getAccount());
            //先查询 uid 是否已存在
            Cursor c = db.rawQuery("SELECT * FROM logged_user WHERE uid=?", new String[]{user.getUserid()});
            if (c != null && c.getCount() > 0) {
                Logger.d(TAG, "insertLoggedUser: 登录用户数据已存在，开始更新");
                updateLoggedUser(db, user);
                c.close();
                closeDatabase(db);
            } else {
                closeCursor(c);
                ContentValues contentValues = createLoggedUserValues(user, false);
                db.insert(ZCSDKEntries.UserEntry.TABLE_NAME, null, contentValues);
                closeDatabase(db);
            }
        }
    }


    @Override
    public void deleteUserPassword(String username) {
        SQLiteDatabase database = ZCSDKDatabase.writableDatabase();
        if (database != null) {
            Logger.d(TAG, "deleteLoggedUserPwd: 删除用户密码 username = " + username);
            ContentValues contentValues = new ContentValues();
            // Blanks the password on every row whose account matches, whatever its uid.
            contentValues.put(ZCSDKEntries.UserEntry.COLUMN_PWD, "");
            String where = ZCSDKEntries.UserEntry.COLUMN_ACCOUNT + "=?";
            String[] whereArgs = {username};
            database.update(ZCSDKEntries.UserEntry.TABLE_NAME, contentValues, where, whereArgs);
            closeDatabase(database);
        }
    }

    @Override
    public void deleteUserItem(String userid) {
        SQLiteDatabase database = ZCSDKDatabase.writableDatabase();
        if (database != null) {
            Logger.d(TAG, "deleteLoggedUserPwd: 删除用户信息 userid = " + userid);
            String where = ZCSDKEntries.UserEntry.COLUMN_USERID + "=?";
            String[] whereArgs = {userid};
            // Removes at most one row, since uid is declared UNIQUE in the table.
            database.delete(ZCSDKEntries.UserEntry.TABLE_NAME, where, whereArgs);
            closeDatabase(database);
        }
    }


    private void updateLoggedUser(SQLiteDatabase db, @NonNull LoggedUser user) {
        String[] whereArgs = {user.getUserid()};
        String where = ZCSDKEntries.UserEntry.COLUMN_USERID + "=?";
        db.update(ZCSDKEntries.UserEntry.TABLE_NAME, createLoggedUserValues(user, true), where, whereArgs);
    }


    /**
     * With update set, uid is left out because it is the match key, and addtime becomes the
     * current time. An empty password is left out in both cases: an update keeps the stored one
     * and an insert leaves the column null.
     */
    private ContentValues createLoggedUserValues(@NonNull LoggedUser user, boolean update) {
        ContentValues values = new ContentValues();
        if (!update) {
            values.put(ZCSDKEntries.UserEntry.COLUMN_USERID, user.getUserid());
        }
        values.put(ZCSDKEntries.UserEntry.COLUMN_ACCOUNT, user.getAccount());
        if (!TextUtils.isEmpty(user.getPwd())) {
            values.put(ZCSDKEntries.UserEntry.COLUMN_PWD, ApiCrypter.encryptPwd(user.getPwd()));
        }
        values.put(ZCSDKEntries.UserEntry.COLUMN_APP_ID, user.getAppid());
        values.put(ZCSDKEntries.UserEntry.COLUMN_APP_NAME, user.getAppName());
        values.put(ZCSDKEntries.UserEntry.COLUMN_ADDTIME, update ? DateCompat.getTime() : user.getAddtime());
        return values;
    }

    /**
     * Both helpers accept null, so callers can close without checking first.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }
}
