/*
 * Before each test, opens the registration screen from the login screen, with real-name checks
 * turned off as loginAs does. The tests register either with a username the server makes up or
 * with a mobile number and SMS code. The username test also checks that a screenshot of the new
 * account is saved to the public Pictures folder.
 */
package com.ellelix.zcgamesdk;

import static com.ellelix.zcgamesdk.LoginTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.ellelix.zcgamesdk.model.ConfigBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Registration by username or mobile from the login screen, and the agreement it asks for. */
public class RegisterTest extends SdkTestCase {

    private ZCRegistActivity regist;

    @Before
    public void openRegistration() {
        ConfigBean.getInstance().setVerify_realname_model(1);
        ZCProxy.startLogin(game);
        click(next(ZCLoginActivity.class), "zc_login_regist");
        regist = next(ZCRegistActivity.class);
    }

    @Test
    public void usernameRegistrationSavesScreenshotAndLogsIn() {
        // Grants storage permission so the screenshot of the new credentials can be written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        click(regist, "zc_regist_switch_btn");
        // The switch asks the server for a random username, and the field fills when the answer
        // arrives.
        waitUntil("random username", () -> text(regist, "zc_username_regist_account").length() > 0);
        String name = text(regist, "zc_username_regist_account");
        // A six-digit password is filled in along with the username.
        assertTrue(text(regist, "zc_username_regist_pwd").matches("\\d{6}"));
        click(regist, "zc_regist_mobile_regbtn");
        pick(next(ZCSwitchSubaccountActivity.class), 0);
        assertEquals(Arrays.asList("loginSuccess:小号1"), events);
        // Exactly one .jpg whose name starts with the new username and a dash is saved.
        String[] shots = pictures.list((dir, f) -> f.startsWith(name + "-") && f.endsWith(".jpg"));
        assertEquals(1, shots.length);
    }

    @Test
    public void mobileRegistrationWithCode() {
        String mobile = LoginTest.mobile();
        type(regist, "zc_regist_mobile_edittext", mobile);
        click(regist, "zc_regist_mobile_sendcode_btn");
        waitUntil("countdown", () -> text(regist, "zc_regist_mobile_sendcode_btn").startsWith("重新发送"));
        // The code is read from the server's record of the SMS sent to this number.
        type(regist, "zc_regist_code_edittext", server().lastSmsCode(mobile));
        type(regist, "zc_regist_mobile_pwd_edittext", PASSWORD);
        click(regist, "zc_regist_mobile_regbtn");
        assertEquals("欢迎你，" + mobile, text(next(ZCSwitchSubaccountActivity.class), "zc_switch_subaccount_nickname"));
    }

    @Test
    public void agreementMustBeTickedAndOpens() {
        click(regist, "zc_regist_switch_btn");
        waitUntil("random username", () -> text(regist, "zc_username_regist_account").length() > 0);
        // One click on this row leaves the agreement unticked, so the registration attempt is
        // refused with a toast.
        click(regist, "zc_regist_privacy_layout");
        click(regist, "zc_regist_mobile_regbtn");
        assertEquals("请先同意用户协议", lastToast());
        click(regist, "zc_mobile_privacy");
        // Clicking the agreement link opens the privacy screen with text in it.
        assertTrue(text(next(ZCPrivacyActivity.class), "zc_privacy_text").length() > 0);
    }
}
