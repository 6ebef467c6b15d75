/*
 * Robolectric tests of the user centre's home page and its switch-account flow. They cover the
 * user data shown, the refresh and copy actions, the auto-login and floater switches, and the page
 * each pager item opens. Changes are made on server() and then awaited on screen with waitUntil.
 * The last test also checks that an old token is refused by the API after sign-out.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.module.center.ContactServiceFrag;
import com.ellelix.zcgamesdk.module.center.CouponFrag;
import com.ellelix.zcgamesdk.module.center.GiftFrag;
import com.ellelix.zcgamesdk.module.center.ManageSubAccountFrag;
import com.ellelix.zcgamesdk.module.center.MessageFrag;
import com.ellelix.zcgamesdk.module.center.UserCenterFrag;
import com.ellelix.zcgamesdk.module.center.recharge.RechargeRecordFrag;
import com.ellelix.zcgamesdk.module.center.safe.AccountSafetyFrag;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;

import java.time.Duration;

/** The centre's home page and the switch-account dialog. */
public class CentreHomeTest extends CentreTestCase {

    @Test
    public void homeShowsTheUserRefreshesCopiesSwitchesAndOpensThePanel() {
        String user = newUser();
        openCentre(user);
        assertEquals("用户名：" + user, text(centre, "userAccount"));
        assertEquals("手机号：未绑定", text(centre, "userMobile"));
        assertEquals("平台币：0.00", text(centre, "userBalance"));
        assertEquals("未实名", text(centre, "haveIdentity"));
        assertTrue(text(centre, "plugin_version").endsWith("V1.1.0"));
        server().setBalance(user, "25.50");
        click(centre, "userRefresh");
        waitUntil("refresh", () -> text(centre, "userBalance").equals("平台币：25.50"));
        click(centre, "userAccount");
        assertEquals(user, clip());

        // The switch is compared with its value from before the click, so the test passes whatever
        // the stored default is.
        boolean auto = SPUtil.getAutoLogin(centre);
        click(centre, "autoLoginSwitch");
        assertEquals(!auto, SPUtil.getAutoLogin(centre));
        click(centre, "floater_switch");
        // The floater switch toggles between zero floating views and one.
        assertEquals(0, floaters().size());
        click(centre, "floater_switch");
        assertEquals(1, floaters().size());

        String[] items = {"小号管理", "账号安全", "充值记录", "我的消息", "福利礼包", "代金券", "联系客服"};
        Class<?>[] pages = {ManageSubAccountFrag.class, AccountSafetyFrag.class, RechargeRecordFrag.class,
                MessageFrag.class, GiftFrag.class, CouponFrag.class, ContactServiceFrag.class};
        // Each item must open its page, and back must return to UserCenterFrag before the next
        // item is tapped.
        for (int i = 0; i < items.length; i++) {
            tap("pager", items[i]);
            assertPage(pages[i]);
            click(centre, "zc_center_back");
            assertPage(UserCenterFrag.class);
        }
        // The invite item opens a tip dialog rather than a page, and the dialog text ends with the
        // user name.
        tap("pager", "邀请好友");
        assertTrue(textOf(dialogView("zc_dialog_tip_desc")).endsWith(user));
    }

    @Test
    public void aFailedRefreshGivesTheButtonBack() {
        openCentre(newUser());
        // The next user/info call fails with 500, so the refresh must show the server's error text
        // and make the button clickable again.
        server().answerNext("user/info", 500, "{\"error\":\"服务器繁忙\"}");
        click(centre, "userRefresh");
        waitUntil("refresh button back", () -> view(centre, "userRefresh").isClickable());
        assertEquals("服务器繁忙", lastToast());
    }

    @Test
    public void switchAccountSignsOutAndTellsTheGame() throws Exception {
        openCentre(newUser());
        String token = UserInfo.getToken(ConfigUtil.ins(game));
        click(centre, "switchAccount");
        dialogView("zc_dialog_btn2").performClick();
        waitUntil("sign-out", () -> {
            // The main looper is advanced by 50 ms on each poll so that delayed posts made during
            // sign-out get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return events.contains("logout");
        });
        assertTrue(centre.isFinishing());
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)));
        assertEquals(0, floaters().size());
        // The old token is put back locally. The API still answers 401, which shows that sign-out
        // revoked the token on the server as well.
        UserInfo.setUserInfo(ConfigUtil.ins(game), "", "", token, "");
        assertEquals(401, PluginApi.service().getUserinfo().execute().code());
    }
}
