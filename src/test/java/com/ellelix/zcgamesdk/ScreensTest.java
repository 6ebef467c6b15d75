/*
 * Logs in a fresh user, then opens each SDK activity declared for the app, using one intent whose
 * extras cover all of them. It then opens each page of the user centre in turn and saves a
 * screenshot of every screen. A fixed screen size and native graphics give real pixels, and the
 * activity count fails if an SDK activity is added or removed.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.ellelix.zcgamesdk.model.AnnounceBean;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.module.center.UserCenterActivity;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every screen inflates with the views its code expects (a missing resource or a view of the
 * wrong type throws) and is saved as target/screens/NAME.png to be looked at.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ScreensTest extends SdkTestCase {

    @Test
    public void everyActivityAndCentrePageOpens() throws Exception {
        // The user logs in first, since several screens read the account and sub-account.
        click(loginAs(newUser()), "zc_adapter_switch_subaccout_layout");
        waitUntil("login", () -> events.contains("loginSuccess:小号1"));

        PayInfo pay = new PayInfo();
        // nanoTime gives the game order number a different value on every run.
        pay.setOrder("G" + System.nanoTime());
        pay.setOrder_amount("30");
        pay.setProduct_name("钻石");
        AnnounceBean notice = new AnnounceBean();
        notice.setTitle("公告");
        notice.setUrl("https://example.com/");
        ActivityInfo[] declared = game.getPackageManager()
                .getPackageInfo(game.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        int opened = 0;
        for (ActivityInfo info : declared) {
            // Only activities in the SDK's package are opened.
            if (!info.name.startsWith(getClass().getPackage().getName())) {
                continue; // the test's own game activity
            }
            opened++;
            // The same intent serves every activity; each one reads only the extras it needs.
            Intent intent = new Intent().putExtra("payinfo", pay).putExtra("amount", 30f)
                    .putExtra("announceBean", notice);
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            shot(Robolectric.buildActivity(type, intent).setup().get(), type.getSimpleName());
        }
        // 18 SDK activities are declared; adding or removing one changes this count.
        assertEquals(18, opened);

        UserCenterActivity c = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        Runnable[] pages = {c::startRecharge, c::startRechargeRecord, c::startGift, c::startMessage,
                c::startCoupon, c::startManageSubAccount, c::startSafety, c::startContactService,
                () -> c.startWebview("https://example.com/"), c::startBindMobile,
                c::startBindMobileStep1, () -> c.startChangeMobile("token"), c::startModifyPwd,
                c::startAuth, c::startCenter};
        int container = Util.getIdByName(c, "id", "zc_center_container");
        for (int i = 0; i < pages.length; i++) {
            pages[i].run();
            // Commits the fragment the page call queued, so the container holds the new page when
            // it is named and drawn.
            c.getSupportFragmentManager().executePendingTransactions();
            shot(c, "center" + i + "_" + c.getSupportFragmentManager().findFragmentById(container)
                    .getClass().getSimpleName());
        }
    }

    /** Lets the screen's requests answer, then saves it. */
    private static void shot(Activity a, String name) throws Exception {
        // Runs the main looper for half a second, since waitUntil idles it on each pass, and then
        // draws.
        long end = System.currentTimeMillis() + 500;
        waitUntil(name, () -> System.currentTimeMillis() > end);
        screenshot(a, name);
    }
}
