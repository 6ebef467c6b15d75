package com.ellelix.zcgamesdk.util;

import android.content.Context;

/**
 * Small user settings kept in the SDK preferences: auto-login, login count per user, the last
 * payment method and the day the announcement was dismissed.
 */
public class SPUtil {
    private static final String KEY_AUTO_LOGIN = "auto_login";
    /**
     * Prefix; the username is appended, so each user has a separate counter. A null username gives
     * the key "login_num_null".
     */
    private static final String KEY_LOGIN_NUM = "login_num_";
    private static final String KEY_WX_PAY_METHOD = "wx_pay_method";
    private static final String KEY_ANNOUNCE_TIME = "announce_time";

    /** Auto-login is on unless the user switched it off. */
    public static boolean getAutoLogin(Context context) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        // Missing preferences read as true, the same as the unset default.
        return cfg == null || cfg.getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        // The write is dropped without notice when ConfigUtil.ins returns null.
        if (cfg != null) {
            cfg.putBoolean(KEY_AUTO_LOGIN, autoLogin);
        }
    }

    /** Number of successful logins of this user, 0 if none. */
    public static int getLoginNum(Context context, String username) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        return cfg == null ? 0 : cfg.getInt(KEY_LOGIN_NUM + username, 0);
    }

    public static void setLoginNum(Context context, int num, String username) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        if (cfg != null) {
            cfg.putInt(KEY_LOGIN_NUM + username, num);
        }
    }

    /** True when WeChat was the last payment method chosen (the default), false for Alipay. */
    public static boolean isWxPayMethod(ConfigUtil cfg) {
        // Takes a ConfigUtil rather than a Context, unlike the other accessors; a null cfg reads
        // as WeChat.
        return cfg == null || cfg.getBoolean(KEY_WX_PAY_METHOD, true);
    }

    public static void setWxPayMethod(ConfigUtil cfg, boolean wxPay) {
        if (cfg != null) {
            cfg.putBoolean(KEY_WX_PAY_METHOD, wxPay);
        }
    }

    /** Timestamp (DateCompat.getTime) of the last dismissed announcement, "" if never. */
    public static String getAnnounceTime(Context context) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        // Missing preferences read the same as never dismissed.
        return cfg == null ? "" : cfg.getString(KEY_ANNOUNCE_TIME, "");
    }

    public static void setAnnounceTime(Context context, String time) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        if (cfg != null) {
            cfg.putString(KEY_ANNOUNCE_TIME, time);
        }
    }
}
