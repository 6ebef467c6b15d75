/*
 * Tests init and login from ZCProxy.startLogin through the screens, checking both what the screens
 * show and what the game receives in events. Password and SMS logins end on the sub-account
 * screen, where a pick gives the loginSuccess event, a reported choice and a shown floater.
 * Refusals are checked both on the screen and from the server. The static helpers are shared with
 * other tests: a fresh mobile, a user with a mobile, row lookups that wait for layout, and
 * entering the game.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Random;

/** Init, password and SMS login, and back on the login screen, from ZCProxy through the screens. */
public class LoginTest extends SdkTestCase {

    @Test
    public void initLoadsConfigAndActivates() {
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        // Both contact lines come from the config the server returned at init.
        assertEquals("客服电话：" + server().config().get("service_tel").getAsString(),
                text(login, "zc_login_contact_mobile"));
        assertEquals("QQ：" + server().config().get("service_qq").getAsString(), text(login, "zc_login_contact_qq"));
        // The activation is sent in the background, so the test waits for the server to count one.
        waitUntil("activation", () -> server().activations() > 0);
    }

    @Test
    public void passwordLoginChoosesSubAccount() {
        String user = newUser();
        ZCSwitchSubaccountActivity sw = loginAs(user);
        // The saved token carries the Bearer prefix.
        assertTrue(UserInfo.getToken(ConfigUtil.ins(game)).startsWith("Bearer "));
        assertEquals("欢迎你，" + user, text(sw, "zc_switch_subaccount_nickname"));
        pick(sw, 0);
        assertEquals(Arrays.asList("loginSuccess:小号1"), events);
        assertEquals("小号1", SubAccount.getInstance().getName());
        // Waits for the background report of the chosen sub-account to reach the server.
        waitUntil("report", () -> SubAccount.getInstance().getId().equals(server().chosenAccount(user)));
        assertEquals("floater shown", 1, floaters().size());
        // Both SDK screens opened during login are in the list, and each must be finishing.
        assertEquals(2, Util.getActivityList().size());
        for (Activity a : Util.getActivityList()) {
            assertTrue(a + " closed", a.isFinishing());
        }
    }

    @Test
    public void loginRefusedOnScreenOrByServer() {
        String user = newUser();
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        type(login, "zc_login_account", "");   // an earlier test's account may be filled in
        click(login, "zc_login_btn");
        assertEquals("请输入用户名或手机号", lastToast());
        type(login, "zc_login_account", user);
        // Five characters fail the local 6 to 20 length check, so no request is sent.
        type(login, "zc_login_pwd", "12345");
        click(login, "zc_login_btn");
        assertEquals("请输入6-20位登录密码", lastToast());
        // Six characters pass the local check, so this wrong password is refused by the server.
        type(login, "zc_login_pwd", "654321");
        click(login, "zc_login_btn");
        waitUntil("refusal", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loginFailed:账号或密码错误"), events);
        assertEquals("账号或密码错误", lastToast());
        // After a refusal the saved token is empty, and no screen is started.
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        events.clear();   // an error page that is not the server's JSON still counts as a failure
        server().answerNext("auth/login", 502, "<html>Bad Gateway</html>");
        click(login, "zc_login_btn");
        waitUntil("failure", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loginFailed:网络连接失败，请稍后重试。"), events);
        // After a failure the button is clickable again, so the player can retry.
        assertTrue(view(login, "zc_login_btn").isClickable());
    }

    @Test
    public void smsLogin() {
        String mobile = mobile();
        server().addUser(null, mobile, MD5Util.MD5(PASSWORD));
        ConfigBean.getInstance().setVerify_realname_model(1);
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        // Switches to SMS mode, which changes the title and the fields.
        click(login, "zc_login_switch");
        assertEquals("短信验证登录", text(login, "zc_login_title"));
        type(login, "zc_login_mobile", mobile);
        click(login, "zc_login_send_encrypt");
        waitUntil("countdown", () -> text(login, "zc_login_send_encrypt").startsWith("重新发送"));
        type(login, "zc_login_encrypt", server().lastSmsCode(mobile));
        click(login, "zc_login_btn");
        pick(next(ZCSwitchSubaccountActivity.class), 0);
        assertEquals(Arrays.asList("loginSuccess:小号1"), events);
    }

    @Test
    public void backOnLoginScreenCancels() {
        ZCProxy.startLogin(game);
        next(ZCLoginActivity.class).onBackPressed();
        assertEquals(Arrays.asList("loginCancel:取消登录"), events);
    }

    /** A fresh mobile number. */
    static String mobile() {
        // 10000000 plus a value in 0 to 89999999 always has eight digits, so the result is an
        // 11-digit number starting with 139.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** A user with a mobile, so that a second login asks for no binding. */
    static String userWithMobile() {
        // Calls mobile() twice, so the name and the bound mobile are different numbers.
        String name = "m" + mobile();
        server().addUser(name, mobile(), MD5Util.MD5(PASSWORD));
        return name;
    }

    /** Row i of a RecyclerView, once laid out. */
    static View row(Activity a, String list, int i) {
        RecyclerView r = view(a, list);
        // Rows exist only after layout, so this waits until row i is there.
        waitUntil(list + " row " + i, () -> r.getChildCount() > i);
        return r.getChildAt(i);
    }

    /** Picks sub-account i on the sub-account screen. */
    static void pick(ZCSwitchSubaccountActivity sw, int i) {
        row(sw, "zc_switch_subaccount_recycler", i).performClick();
        // Runs the work the pick posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters the game with the first sub-account; the day's announcement follows. */
    static ZCAnnounceActivity enter(ZCSwitchSubaccountActivity sw) {
        // The notice is set before the pick so that entering opens the announcement screen.
        server().setNotice("公告", "https://example.com/notice.html");
        pick(sw, 0);
        return next(ZCAnnounceActivity.class);
    }
}
