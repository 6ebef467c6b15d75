package com.ellelix.zcgamesdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.api.PluginApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers of the SDK screens: resource ids by name, the list of open SDK activities, mobile
 * checks, contact links (QQ, phone, WeChat), WeChat H5 pay, and device values for the request
 * headers. Methods without a Context use PluginApi.application.
 */
public class Util {
    /**
     * 1, then 3 to 9, then nine digits: 13812345678 matches; 12812345678 and 1381234567 do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final String WX_PACKAGE_NAME = "com.tencent.mm";
    /** SDK activities; BaseActivity adds itself in onCreate and removes itself in onDestroy. */
    private static final List<Activity> activityList = new ArrayList<>();

    /** Resource id of name (type "layout", "id", "drawable", ...) in the context's package, 0 if none. */
    public static int getIdByName(Context context, String type, String name) {
        // A null context falls back to the application, so callers without a Context still resolve
        // ids.
        Context ctx = context != null ? context : PluginApi.application;
        if (ctx == null) {
            return 0;
        }
        // Looked up in the package of the context, so the resource must be in that package.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getIdByName(String type, String name) {
        return getIdByName(null, type, name);
    }

    public static List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * The FragmentActivity behind the context; ZCProxy.activity if the context has none and that
     * is one; otherwise null.
     */
    public static FragmentActivity getFragmentActivity(Context context) {
        Context ctx = context;
        // Unwraps wrapper layers, such as a themed wrapper around an activity, until an activity
        // is found.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof FragmentActivity) {
                return (FragmentActivity) ctx;
            }
            Context base = ((ContextWrapper) ctx).getBaseContext();
            // A wrapper that is its own base would otherwise loop forever.
            if (base == ctx) {
                break;
            }
            ctx = base;
        }
        if (ZCProxy.activity instanceof FragmentActivity) {
            return (FragmentActivity) ZCProxy.activity;
        }
        return null;
    }

    /** An 11-digit mainland mobile number; false for null. */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 13812345678 -> 138****5678; shorter text is returned as is, null as "". */
    public static String replaceMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        // With fewer than 7 characters substring(7) would throw; exactly 7 gives "138****".
        if (mobile.length() < 7) {
            return mobile;
        }
        // Keeps the first 3 characters and everything from index 7, so an 11-digit number shows 3
        // and 4 digits.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Opens a QQ chat with the given number. */
    public static void startQQ(Context context, String qq) {
        if (context == null || isBlank(qq)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            // NEW_TASK lets a non-activity context, such as the application, start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastView.makeText(context, "您未安装QQ");
        }
    }

    /** Opens the dialer with the number. */
    public static void startPhone(Context context, String tel) {
        if (context == null || isBlank(tel)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastView.makeText(context, "无法拨打电话");
        }
    }

    /**
     * Copies the WeChat official-account name to the clipboard so the user can paste it in WeChat,
     * then opens WeChat; only a toast when WeChat is not installed.
     */
    public static void startWx(Context context, String wechatName) {
        if (context == null || isBlank(wechatName)) {
            return;
        }
        try {
            // Checked first, so without WeChat nothing is copied and only the not-installed toast
            // appears.
            context.getPackageManager().getPackageInfo(WX_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastView.makeText(context, "您未安装微信");
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the text is pasted.
        cm.setPrimaryClip(ClipData.newPlainText(null, wechatName));
        ToastView.makeText(context, "微信公众号已复制，请在微信中搜索关注");

        Intent intent = new Intent();
        // Opens WeChat's launcher screen by class name; if that class does not exist, the catch
        // below is reached.
        intent.setClassName(WX_PACKAGE_NAME, "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Launch failures are only printed; the copy and the toast have already happened.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the deep link uri; a toast asks to install the app when nothing handles it. */
    public static void startKPApp(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastView.toastInfo(context, "请先安装《可盘游戏》");
        }
    }

    /**
     * Opens the WeChat H5 pay page (mweb_url). True when an activity was started; the caller then
     * queries the order when it resumes.
     */
    public static boolean startWXPay(Activity activity, String mwebUrl) {
        if (activity == null || TextUtils.isEmpty(mwebUrl)) {
            return false;
        }
        try {
            // No NEW_TASK: the pay page returns to this activity, whose resume then queries the
            // order.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mwebUrl)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isWifiConnect(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a connected Wi-Fi network counts; mobile data returns false. Any exception,
            // such as a missing network-state permission, also reads as false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /** Screen width in pixels. */
    public static int screenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels, without the status bar. */
    public static int screenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    /** Status bar height in pixels, 0 if unknown. */
    public static int statusBarHeight() {
        Resources res = resources();
        // Read by name from the android package, since the dimen is internal.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Current time in milliseconds, as a string. */
    public static String getTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Device id: the IMEI when readable, else ANDROID_ID, else "". Never null. */
    public static String getIMEI(Context context) {
        Context ctx = context != null ? context : PluginApi.application;
        if (ctx == null) {
            return "";
        }
        String id = null;
        // getDeviceId needs READ_PHONE_STATE; without it the IMEI step is skipped.
        if (hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (Exception e) {
                // Not allowed for apps since Android 10.
            }
        }
        // Also reached when getDeviceId returns null or "", as on devices without telephony.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        return id == null ? "" : id;
    }

    /** True when every permission is granted; always true below Android 6. */
    public static boolean hasPermissions(Context context, String... perms) {
        // Runtime permissions start with Android 6; before it, permissions are granted at install
        // time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context ctx = context != null ? context : PluginApi.application;
        if (ctx == null) {
            // No context at all counts as not granted.
            return false;
        }
        // An empty perms array returns true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Label of the host app, "" if unknown. */
    public static String getAppName() {
        if (PluginApi.application == null) {
            return "";
        }
        String name = AppInfo.getAppName(PluginApi.application);
        return name == null ? "" : name;
    }

    /**
     * Whether the activity's theme is translucent or floating. Android 8.0 refuses a fixed
     * orientation for such activities; the internal attributes are only reachable by reflection.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        boolean translucentOrFloating = false;
        try {
            // These internal fields and methods may be missing on some builds; any failure answers
            // false.
            int[] styleable = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            TypedArray ta = activity.obtainStyledAttributes(styleable);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            translucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translucentOrFloating;
    }

    /**
     * Android 8.0 workaround: clears the requested orientation of a translucent activity before
     * onCreate so it does not crash. True when it was cleared.
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            // Writes the private ActivityInfo of this activity in place; on any reflection failure
            // the orientation stays as it was and false is returned.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static Resources resources() {
        // Without the application, system resources still give display metrics and platform
        // dimens, but no app resources.
        return PluginApi.application != null ? PluginApi.application.getResources() : Resources.getSystem();
    }

    /** Empty or the text "null" the server sends for unset values. */
    private static boolean isBlank(String value) {
        // Compares with the literal text, so a real value "null" counts as blank too.
        return TextUtils.isEmpty(value) || "null".equals(value);
    }
}
