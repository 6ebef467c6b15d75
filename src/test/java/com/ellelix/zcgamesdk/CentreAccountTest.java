/*
 * Robolectric tests that drive the user centre through its pager items, fields and dialogs, then
 * check the screens and the server() fixture. Each test opens the centre for a new user. Results
 * that depend on a network reply are awaited with waitUntil, while input checks that fail locally
 * are read straight from lastToast. SMS flows go through sendCodeAndSubmit, which waits for a code
 * newer than the last one recorded for that mobile, so a number used in two steps still gets its
 * fresh code. newMobile makes random eleven-digit numbers.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.GameRoleInfo;
import com.ellelix.zcgamesdk.module.center.UserCenterFrag;
import com.ellelix.zcgamesdk.module.center.WebviewFrag;
import com.ellelix.zcgamesdk.module.center.safe.AccountSafetyFrag;
import com.ellelix.zcgamesdk.module.center.safe.BindMobileFrag;
import com.ellelix.zcgamesdk.module.center.safe.BindMobileStep1Frag;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;

import java.util.Map;
import java.util.Random;

/** Sub-accounts, account safety, contact service and the web page of the user centre. */
public class CentreAccountTest extends CentreTestCase {

    @Test
    public void subAccountsAreRenamedAndAdded() {
        openCentre(newUser());
        tap("pager", "小号管理");
        RecyclerView list = view(centre, "zc_manage_subaccount_recycler");
        // The current sub-account carries the 【当前登录】 suffix, and tapping its row opens the rename
        // dialog.
        tap(list, "小号1【当前登录】");
        TextView name = dialogView("zc_modify_subaccount_name");
        // A name that is a single space is rejected with the same toast as an empty one.
        name.setText(" ");
        dialogView("zc_modify_subaccount_btn").performClick();
        assertEquals("名称不能为空", lastToast());
        name.setText("主号");
        dialogView("zc_modify_subaccount_btn").performClick();
        waitUntil("renamed", () -> withText(list, "主号【当前登录】") != null);

        click(centre, "zc_manage_subaccount_add");
        ZCAddSubaccountActivity add = next(ZCAddSubaccountActivity.class);
        type(add, "zc_add_subaccount_name", "小号2");
        click(add, "zc_add_subaccount_btn");
        // The add screen finishes itself once creation succeeds. comeBack and idle then let the
        // centre refresh its list before the new name is looked up.
        waitUntil("created", add::isFinishing);
        comeBack();
        idle();
        assertNotNull(withText(list, "小号2"));
    }

    @Test
    public void aMobileIsBoundThenChangedWithTheOldOnesCode() {
        openCentre(newUser());
        tap("pager", "账号安全");
        assertEquals("去绑定", text(centre, "mobile"));
        click(centre, "bindMobile");
        String first = newMobile(), second = newMobile();
        sendCodeAndSubmit(first, "zc_fr_bind_mobile", "zc_fr_bind_encrypt_btn", "zc_fr_bind_encrypt", "zc_fr_bind_btn");
        waitUntil("bound", () -> page() instanceof UserCenterFrag);
        // Masking keeps the first three digits and everything from index 7 on. For example,
        // 13912345678 is shown as 139****5678.
        assertEquals("手机号：" + first.substring(0, 3) + "****" + first.substring(7), text(centre, "userMobile"));

        // Changing a bound mobile takes two steps. Step 1 proves ownership with a code sent to the
        // old number; its page has no mobile field, hence the null. Step 2 binds the new number.
        click(centre, "userMobile");
        assertPage(BindMobileStep1Frag.class);
        sendCodeAndSubmit(first, null, "zc_fr_step_1_encrypt_btn", "zc_fr_step_1_encrypt", "zc_fr_step_1_btn");
        waitUntil("step 2", () -> page() instanceof BindMobileFrag);
        sendCodeAndSubmit(second, "zc_fr_bind_mobile", "zc_fr_bind_encrypt_btn", "zc_fr_bind_encrypt", "zc_fr_bind_btn");
        waitUntil("changed", () -> page() instanceof UserCenterFrag);
        assertEquals("手机号：" + second.substring(0, 3) + "****" + second.substring(7), text(centre, "userMobile"));
    }

    @Test
    public void theRealNameCheckLeavesTheDataMaskedAndLocked() {
        openCentre(newUser());
        tap("pager", "账号安全");
        click(centre, "auth");
        type(centre, "zc_auth_name", "张三丰");
        click(centre, "zc_auth_btn");
        // An empty ID number is caught before any request is made, so a name alone only yields a
        // toast.
        assertEquals("身份证号不能为空", lastToast());
        type(centre, "zc_auth_idcard", "11010119900307123X");
        click(centre, "zc_auth_btn");
        waitUntil("verified", () -> page() instanceof AccountSafetyFrag);
        assertEquals("已认证", text(centre, "idNum"));
        click(centre, "auth");
        // After verification the form reopens read-only. The name keeps only its first character,
        // and the ID keeps its first six and last four characters with eight stars between.
        assertEquals("张**", text(centre, "zc_auth_name"));
        assertEquals("110101********123X", text(centre, "zc_auth_idcard"));
        assertFalse(view(centre, "zc_auth_idcard").isFocusable());
        assertFalse(view(centre, "zc_auth_btn").isShown());
        // Two backs go from the auth form to account safety and then to the home page, where the
        // real-name badge is read.
        click(centre, "zc_center_back");
        click(centre, "zc_center_back");
        assertEquals("已实名", text(centre, "haveIdentity"));
    }

    @Test
    public void aNewPasswordIsCheckedThenSignsOut() {
        openCentre(newUser());
        tap("pager", "账号安全");
        click(centre, "alterPwd");
        // The warning dialog appears as soon as the page opens, before any input.
        assertEquals("密码修改成功后将会退出当前游戏！", textOf(dialogView("zc_dialog_tip_desc")));
        type(centre, "zc_modify_pwd_old", "123");
        click(centre, "zc_modify_pwd_btn");
        // An old password of 3 characters breaks the 6 to 20 length rule. Mismatched new passwords
        // are rejected next, and both checks happen before any request.
        assertEquals("请输入6-20位旧密码", lastToast());
        type(centre, "zc_modify_pwd_old", PASSWORD);
        type(centre, "zc_modify_pwd_new", "654321");
        type(centre, "zc_modify_pwd_repwd", "654320");
        click(centre, "zc_modify_pwd_btn");
        assertEquals("新密码不一致", lastToast());
        type(centre, "zc_modify_pwd_repwd", "654321");
        click(centre, "zc_modify_pwd_btn");
        // A successful change signs out: the game receives logout and the centre activity
        // finishes.
        waitUntil("signed out", () -> events.contains("logout"));
        assertEquals("密码修改成功", lastToast());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void aBoundMobileIsShownMaskedOnEveryScreen() {
        // The user is created directly on the server fixture with a bound mobile and an MD5-hashed
        // password. The home page, the safety page and step 1 must all show the same masked
        // number.
        String mobile = newMobile(), user = "m" + mobile, masked = mobile.substring(0, 3) + "****" + mobile.substring(7);
        server().addUser(user, mobile, MD5Util.MD5(PASSWORD));
        openCentre(user);
        assertEquals("手机号：" + masked, text(centre, "userMobile"));
        tap("pager", "账号安全");
        assertEquals(masked, text(centre, "mobile"));
        assertEquals("修改手机", text(centre, "mobile_action_text"));
        click(centre, "bindMobile");
        assertEquals("您的手机号：" + masked, text(centre, "zc_fr_step_1_mobile"));
    }

    @Test
    public void contactServiceShowsTheConfigAndStartsItsApps() {
        // An empty role is reported first, so the copy button below fails until a filled-in role
        // is reported.
        ZCProxy.reportRoleInfo(new GameRoleInfo());
        openCentre(newUser());
        tap("pager", "联系客服");
        String tel = config("service_tel"), qq = config("service_qq"), wx = config("service_wechat");
        assertEquals("客服电话：" + tel, text(centre, "zc_contact_phone_text"));
        assertEquals("微信公众号：" + wx, text(centre, "zc_contact_wx_text"));
        assertEquals("客服QQ：" + qq, text(centre, "zc_contact_qq_text"));
        click(centre, "zc_contact_phone");
        // Each contact button starts an intent, read with nextIntent: a tel: URI for the phone,
        // and a URI ending in uin= plus the configured number for the second button.
        assertEquals("tel:" + tel, nextIntent().getDataString());
        click(centre, "zc_contact_qq");
        assertTrue(nextIntent().getDataString().endsWith("uin=" + qq));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package must be installed in the shadow package manager before its button launches
        // it. That button also copies the configured account to the clipboard.
        shadowOf(centre.getPackageManager()).installPackage(weChat);
        click(centre, "zc_contact_wx");
        assertEquals("com.tencent.mm", nextIntent().getComponent().getPackageName());
        assertEquals(wx, clip());

        click(centre, "zc_contact_copy");
        // With the empty role, copying shows a toast instead of filling the clipboard.
        assertEquals("自动获取失败，请进游戏查看", lastToast());
        GameRoleInfo role = new GameRoleInfo();
        role.setRole_id("r1");
        role.setRole("剑客");
        ZCProxy.reportRoleInfo(role);
        click(centre, "zc_contact_copy");
        assertTrue(clip().contains("角色名：剑客\n角色id：r1"));
    }

    @Test
    public void theWebPageLoadsItsUrlWithSignedHeaders() {
        openCentre(newUser());
        String url = "https://example.com/msg/2.html";
        centre.startWebview(url);
        assertPage(WebviewFrag.class);
        WebView web = view(centre, "zc_webview");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Map<String, String> h = shadowOf(web).getLastAdditionalHttpHeaders();
        // SIGNATURE is the upper-case MD5 of APPID, NONCE and TIMESTAMP joined as a query string,
        // with the game key appended. It uses the nonce and timestamp the page itself sent.
        // AUTHORIZATION carries the stored token unchanged.
        String signed = "APPID=" + GAME_ID + "&NONCE=" + h.get("NONCE") + "&TIMESTAMP=" + h.get("TIMESTAMP") + GAME_KEY;
        assertEquals(MD5Util.MD5(signed).toUpperCase(), h.get("SIGNATURE"));
        assertEquals(UserInfo.getToken(ConfigUtil.ins(centre)), h.get("AUTHORIZATION"));
    }

    /** Types the mobile (if the page asks for it), gets its SMS code from the stand-in and submits. */
    private void sendCodeAndSubmit(String mobile, String mobileField, String send, String codeField, String submit) {
        if (mobileField != null) type(centre, mobileField, mobile);
        // Remembers the code already issued for this mobile, or null if none, so the wait only
        // ends once a new code has been sent.
        String old = server().lastSmsCode(mobile);
        click(centre, send);
        waitUntil("code", () -> server().lastSmsCode(mobile) != null && !server().lastSmsCode(mobile).equals(old));
        type(centre, codeField, server().lastSmsCode(mobile));
        click(centre, submit);
    }

    private static String newMobile() {
        // %08d pads with zeros, so 42 gives 13900000042, eleven digits in all.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static String config(String key) {
        // server() state is read under the fixture's own lock, as the other direct reads of it in
        // these tests are.
        synchronized (server()) {
            return server().config().get(key).getAsString();
        }
    }
}
