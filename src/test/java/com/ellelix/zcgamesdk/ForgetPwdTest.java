/*
 * Tests the reset of a forgotten password, starting from the login screen. The server gets a user
 * known only by mobile, the code it records for that mobile is typed back, and receiveResult hands
 * the reset screen's result to the login screen, which must fill the account field with the
 * mobile. A login with the new password then reaches the sub-account screen.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.util.MD5Util;

import org.junit.Test;

/** A forgotten password: a code to the mobile, a new password, and back to the login screen. */
public class ForgetPwdTest extends SdkTestCase {

    @Test
    public void newPasswordByCodeLogsIn() {
        String mobile = LoginTest.mobile();
        server().addUser(null, mobile, MD5Util.MD5(PASSWORD));
        ConfigBean.getInstance().setVerify_realname_model(1);
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        click(login, "zc_login_forget");
        ZCForgetPwdActivity forget = next(ZCForgetPwdActivity.class);
        type(forget, "zc_forget_mobile", mobile);
        click(forget, "zc_forget_send_code");
        // The button's countdown label shows the send succeeded, so a code exists by now.
        waitUntil("countdown", () -> text(forget, "zc_forget_send_code").startsWith("重新发送"));
        type(forget, "zc_forget_code", server().lastSmsCode(mobile));
        type(forget, "zc_forget_pwd", "new-secret");
        click(forget, "zc_forget_confirm");
        // The reset screen finishes only after the change is accepted.
        waitUntil("changed", forget::isFinishing);
        shadowOf(login).receiveResult(forget.getIntent(), shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals(mobile, text(login, "zc_login_account"));
        type(login, "zc_login_pwd", "new-secret");
        click(login, "zc_login_btn");
        assertEquals("欢迎你，" + mobile, text(next(ZCSwitchSubaccountActivity.class), "zc_switch_subaccount_nickname"));
    }
}
