/*
 * Column names for the logged_user table. TABLE_NAME must match the name written literally in the
 * CREATE and SELECT statements, and BaseColumns adds _ID, which matches the _id key.
 */
package com.ellelix.zcgamesdk.model.data;

import android.provider.BaseColumns;

interface ZCSDKEntries {

    /**
     * 用户登录的账号和密码
     */
    interface UserEntry extends BaseColumns {

        String TABLE_NAME = "logged_user";
        /* 用户ID */
        String COLUMN_USERID = "uid";
        /* 用户账号 */
        String COLUMN_ACCOUNT = "account";
        /* 用户密码 */
        String COLUMN_PWD = "password";
        /* 应用ID */
        String COLUMN_APP_ID = "app_id";
        /* 应用名称 */
        String COLUMN_APP_NAME = "app_name";
        /* 添加时间，同时每次更新用户时都将更新此字段 */
        String COLUMN_ADDTIME = "addtime";
    }
}
