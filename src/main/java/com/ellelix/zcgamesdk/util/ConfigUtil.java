package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelix.zcgamesdk.api.PluginApi;

/**
 * Process-wide wrapper around the SDK's SharedPreferences file; UserInfo and SPUtil store their
 * values through it. Safe to use from any thread.
 */
public class ConfigUtil {
    private static final String PREFS_NAME = "zc_config";
    private static ConfigUtil sInstance;

    private final Context mContext;
    private final SharedPreferences prefs;

    private ConfigUtil(Context appContext) {
        mContext = appContext;
        // MODE_PRIVATE: only this app can read the file.
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the shared instance for the application of the given context; a null context falls
     * back to PluginApi.application. Null only when no context was ever available.
     */
    public static synchronized ConfigUtil ins(Context context) {
        Context ctx = context != null ? context : PluginApi.application;
        if (ctx == null) {
            return sInstance;
        }
        // Keyed by the application context, so activity contexts share one instance and no
        // activity is held.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // A new application (for example a new process or test run) gets fresh preferences.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new ConfigUtil(app);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
