/*
 * Opens the SDK's SQLite file, zcsdk.bin in a ZCSDK folder under the activity's private files
 * directory, and creates the logged_user table on first use. Both public accessors return a fresh
 * connection from the same routine, which the caller must close.
 */
package com.ellelix.zcgamesdk.model.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.ellelix.zcgamesdk.ZCProxy;

import java.io.File;

/**
 * 本地数据库，用来存储用户的账户密码信息
 */

public class ZCSDKDatabase {


    private static final int DATABASE_VERSION = 1;

    private static final String DB_NAME = "zcsdk.bin";
    private static final String DB_DIR = "ZCSDK";

    /**
     * uid is UNIQUE, which lets the account store use it as the key for updates and deletes.
     */
    private static final String SQL_CREATE_LOGGED = "CREATE TABLE IF NOT EXISTS logged_user (" +
            "_id INTEGER PRIMARY KEY," +
            ZCSDKEntries.UserEntry.COLUMN_USERID + " TEXT UNIQUE," +
            ZCSDKEntries.UserEntry.COLUMN_ACCOUNT + " TEXT," +
            ZCSDKEntries.UserEntry.COLUMN_PWD + " TEXT," +
            ZCSDKEntries.UserEntry.COLUMN_APP_ID + " TEXT," +
            ZCSDKEntries.UserEntry.COLUMN_APP_NAME + " TEXT," +
            ZCSDKEntries.UserEntry.COLUMN_ADDTIME + " TEXT)";

    /**
     * @return {@see SQLiteDatabase}
     */
    @Nullable
    public static SQLiteDatabase readableDatabase() {
        return openOrCreateDatabase();
    }

    /**
     * @return {@see SQLiteDatabase}
     */
    @Nullable
    public static SQLiteDatabase writableDatabase() {
        return openOrCreateDatabase();
    }

    @Nullable
    private static SQLiteDatabase openOrCreateDatabase() {
        SQLiteDatabase database = null;
        File file = databaseFile(DB_NAME);//获取当前DB目录
        if (file != null) {//获取不到数据库文件时不打开数据库
            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
                // The version is set and the table creation runs on every open; IF NOT EXISTS
                // makes repeated runs no-ops.
                database.setVersion(DATABASE_VERSION);
                database.execSQL(SQL_CREATE_LOGGED);//尝试创建表
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return database;
    }

    @Nullable
    static File databaseFile(String dbName) {
        File file = null;
        // Any exception, such as ZCProxy.activity not being set, is printed and gives a null
        // result.
        try {
            File root = ZCProxy.activity.getFilesDir();//获取应用私有目录
            File dir = new File(root, DB_DIR);//获取ZCSDK目录
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, dbName);//获取数据库路径
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
