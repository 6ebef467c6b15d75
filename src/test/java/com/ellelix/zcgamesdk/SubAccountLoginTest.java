/*
 * Uses loginAs to reach the sub-account list, then adds sub-accounts through the add screen, signs
 * out through a dialog, or enters and checks the announcement. The add helper resumes the list by
 * hand after the add screen closes, since nothing else in the test brings the list back to the
 * foreground.
 */
package com.ellelix.zcgamesdk;

import static com.ellelix.zcgamesdk.LoginTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The sub-account screen at login: adding, signing out, and the announcement after entering. */
public class SubAccountLoginTest extends SdkTestCase {

    @Test
    public void addSubAccountAndEnterWithIt() {
        ZCSwitchSubaccountActivity sw = loginAs(newUser());
        add(sw, "第二个");
        // A new user starts with one sub-account, so the added one is at position 1.
        pick(sw, 1);
        assertEquals(Arrays.asList("loginSuccess:第二个"), events);
    }

    @Test
    public void addDisabledAtTen() {
        ZCSwitchSubaccountActivity sw = loginAs(newUser());
        // A new user already has one sub-account, so nine more make ten, after which the add
        // button is disabled.
        for (int i = 2; i <= 10; i++) {
            assertTrue(view(sw, "zc_switch_subaccount_add").isEnabled());
            add(sw, "小号" + i);
        }
        assertFalse(view(sw, "zc_switch_subaccount_add").isEnabled());
    }

    @Test
    public void signOutFromDialog() {
        ZCSwitchSubaccountActivity sw = loginAs(newUser());
        click(sw, "zc_switch_subaccount_switchbtn");
        // The dialog's second button confirms signing out.
        ShadowDialog.getLatestDialog().findViewById(Util.getIdByName("id", "zc_dialog_btn2")).performClick();
        // Advances the looper clock by 100 ms so that delayed work from the dialog runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("logout"), events);
        // Signing out leaves the stored token as an empty string.
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)));
        assertTrue(sw.isFinishing());
    }

    @Test
    public void announcementAtMostOnceADay() throws Exception {
        String user = LoginTest.userWithMobile();
        ZCAnnounceActivity announce = LoginTest.enter(loginAs(user));
        click(announce, "zc_announce_box_layout");
        assertTrue(announce.isFinishing());
        // Logging in again the same day and entering, then about 1.5 s of looper runs (75 × 20
        // ms), must start no announcement screen.
        pick(loginAs(user), 0);
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Adds a sub-account through the add screen and comes back to the list. */
    private static void add(ZCSwitchSubaccountActivity sw, String name) {
        click(sw, "zc_switch_subaccount_add");
        ZCAddSubaccountActivity add = next(ZCAddSubaccountActivity.class);
        type(add, "zc_add_subaccount_name", name);
        click(add, "zc_add_subaccount_btn");
        // The add screen closes once the server has answered, so its finishing state serves as the
        // condition.
        waitUntil("added", add::isFinishing);
        // Nothing else resumes the list once the add screen finishes, so it is resumed by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sw);
    }
}
