package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.floater.FloaterView;
import com.ellelix.zcgamesdk.minterface.ZCSDKEventReceiver;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Shared base of the SDK's tests. It starts the stand-in backend once per test JVM and points
 * `zcgamesdk.base_url` at it before the first request; each test then gets a game activity on
 * which ZCProxy.init has run, a receiver that records what the game is told, and helpers that
 * drive the SDK's screens as a person would (type, click, wait for the answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "testkey";
    public static final String PASSWORD = "123456";
    private static StubServer server;
    private static int users;

    protected Activity game;
    /** What the game's receiver got, in order, e.g. "loginSuccess:小号1", "payFailed:订单未支付". */
    protected final List<String> events = new ArrayList<>();

    /** The stand-in, started on a free port on first use. */
    public static synchronized StubServer server() {
        if (server == null) {
            // Retrofit delivers its callbacks on the main looper only on its Android platform,
            // which it recognises by this name; under Robolectric the JVM reports its own.
            System.setProperty("java.vm.name", "Dalvik");
            // Port 0 lets the system pick a free port.
            server = StubServer.start(0, GAME_ID, GAME_KEY);
            // Must be set before the SDK's first request, which reads the base URL.
            System.setProperty("zcgamesdk.base_url", server.baseUrl());
        }
        return server;
    }

    @Before
    public void startGame() {
        server();
        // These singletons live on between tests in the same JVM, so each one is reset here.
        Util.getActivityList().clear();
        UserInfo.getInstance().setUserinfo(new UserInfo());
        UserInfo.getInstance().setFirst(true);
        SubAccount.getInstance().setSubAccount(new SubAccount());
        ConfigBean.setInstance(new ConfigBean());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ZCProxy.init(game, GAME_ID, GAME_KEY, new ZCSDKEventReceiver() {
            public void onZCLogoutSuccess() { events.add("logout"); }
            public void onZCLoginSuccess(SubAccount a) { events.add("loginSuccess:" + a.getName()); }
            public void onZCLoginFailed(String msg) { events.add("loginFailed:" + msg); }
            public void onZCLoginCancel(String msg) { events.add("loginCancel:" + msg); }
            public void onZCPaySuccess() { events.add("paySuccess"); }
            public void onZCPayFailed(String msg) { events.add("payFailed:" + msg); }
            public void onZCPayCancel() { events.add("payCancel"); }
        });
        // ZCProxy.init loads the game config by request; a service phone number shows its answer
        // has arrived.
        waitUntil("config", () -> ConfigBean.getInstance().getService_tel() != null);
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Runs main-looper callbacks posted by answers from other threads before the
                // condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an AssertionError, which is not an Exception, so a timeout is not
            // wrapped again here.
            throw new AssertionError(e);
        }
    }

    /** The next intent the SDK started an activity with (waiting for it). */
    public static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitUntil("an activity", () -> (started[0] =
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The next activity the SDK started (waiting for it), created and resumed. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent started = nextIntent();
        assertNotNull(started.getComponent());
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup creates, starts and resumes the activity.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The floating buttons on the game's window. */
    protected List<View> floaters() {
        List<View> found = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof FloaterView) found.add(v);
        }
        return found;
    }

    public static <T extends View> T view(Activity a, String id) {
        T v = a.findViewById(Util.getIdByName(a, "id", id));
        assertNotNull(id, v);
        return v;
    }

    public static void click(Activity a, String id) {
        View v = view(a, id);
        v.performClick();
        // Runs whatever the click posted, so the screen has reacted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new user on the stand-in, with its default sub-account; its password is PASSWORD. */
    public static String newUser() {
        // The time part keeps names apart across runs, the counter within one: e.g. "user" +
        // 12345678 + 3.
        String name = "user" + System.nanoTime() % 100000000 + (++users);
        // The server stores the MD5 of the password, which is what the SDK sends.
        server().addUser(name, null, MD5Util.MD5(PASSWORD));
        return name;
    }

    /**
     * Logs in from the login screen by password and returns the sub-account screen it leads to;
     * the game's config is set to need no real-name check, which LoginRealNameTest covers.
     */
    public ZCSwitchSubaccountActivity loginAs(String account) {
        ConfigBean.getInstance().setVerify_realname_model(1);
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        type(login, "zc_login_account", account);
        type(login, "zc_login_pwd", PASSWORD);
        click(login, "zc_login_btn");
        return next(ZCSwitchSubaccountActivity.class);
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // createBitmap throws on a zero size, so a view that hasn't been laid out still gets a 1 ×
        // 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
