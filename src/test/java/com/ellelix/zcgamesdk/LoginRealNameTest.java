/*
 * Tests the two detours a password login can take before the sub-account screen: the real-name
 * form for an unverified new user, and the mobile binding on a later login of a user without a
 * mobile. Each detour sends data through its form, uses the code the server records where one is
 * needed, and checks the result in UserInfo.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;

import com.ellelix.zcgamesdk.module.login.ZCLoginAuthActivity;
import com.ellelix.zcgamesdk.module.login.ZCLoginBindActivity;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;

/** The real-name check and the mobile binding that a login may lead through. */
public class LoginRealNameTest extends SdkTestCase {

    @Test
    public void unverifiedUserGivesNameAndIdThenChooses() {
        String user = newUser();
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        type(login, "zc_login_account", user);
        type(login, "zc_login_pwd", PASSWORD);
        click(login, "zc_login_btn");
        // A new user is unverified, so the login leads to the real-name form first.
        ZCLoginAuthActivity auth = next(ZCLoginAuthActivity.class);
        type(auth, "zc_auth_name", "张三");
        type(auth, "zc_auth_idcard", "11010519491231002X");
        click(auth, "zc_auth_btn");
        next(ZCSwitchSubaccountActivity.class);
        assertEquals(1, UserInfo.getInstance().getIs_verify_realname());
    }

    @Test
    public void secondLoginWithoutMobileBindsOne() {
        String user = newUser(), mobile = LoginTest.mobile();
        // The first login passes the binding and saves the account, so the second login starts
        // with it filled in.
        LoginTest.enter(loginAs(user));
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        // The saved password fills the field after the screen opens, so clicking earlier would
        // send an empty password.
        waitUntil("saved account", () -> text(login, "zc_login_pwd").equals(PASSWORD));
        click(login, "zc_login_btn");
        ZCLoginBindActivity bind = next(ZCLoginBindActivity.class);
        type(bind, "zc_fr_bind_mobile", mobile);
        click(bind, "zc_fr_bind_encrypt_btn");
        // Waits until the server has recorded a code for this mobile, because typing it back needs
        // that code.
        waitUntil("code sent", () -> server().lastSmsCode(mobile) != null);
        type(bind, "zc_fr_bind_encrypt", server().lastSmsCode(mobile));
        click(bind, "zc_fr_bind_btn");
        next(ZCSwitchSubaccountActivity.class);
        assertEquals(mobile, UserInfo.getInstance().getMobile());
    }
}
