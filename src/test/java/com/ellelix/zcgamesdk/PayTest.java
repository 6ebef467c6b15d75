/*
 * Drives the SDK's payment flow end to end against the stub server. Each test logs a fresh user
 * in, calls ZCProxy.pay, and builds the checkout from the intent that call started. It then reads
 * the checkout's text views or the order fields the server recorded, checking that coupons,
 * balance and the game discount give the same amounts on both sides. While waiting on a server
 * answer, the main looper runs only inside waitUntil or click, so a test can mark an order paid
 * before the checkout queries it. The @After step restores the locale, discount, Alipay result and
 * role so later tests start from the same state.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.model.GameRoleInfo;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.model.RechargeRecordBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.center.UserCenterActivity;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/** A game's order paid from ZCProxy.pay through the checkout, the coupon picker and the stand-in. */
public class PayTest extends SdkTestCase {

    /**
     * Captured when the instance is made, so reset can undo the locale the WeChat test sets.
     */
    private final Locale locale = Locale.getDefault();
    private String user;
    /**
     * Kept so tests can pause, resume or destroy the last checkout pay built, either to open a
     * second one or to act as if coming back from the payment page.
     */
    private ActivityController<ZCPayActivity> checkout;

    @After
    public void reset() {
        Locale.setDefault(locale);
        long quiet = System.currentTimeMillis() + 300;   // answers still on their way land in this test
        waitUntil("answers", () -> System.currentTimeMillis() > quiet);
        // Zero discount for the next test; it takes effect only when ZCProxy.init runs again.
        discount(0);
        // Puts back the Alipay result the tests treat as a user cancel, since some tests change
        // it.
        PayTask.setResultStatus("6001");
        GameRoleInfo.getInstance().setRole_id(null);   // no role reported, for the next tests
    }

    /** Sets the game's discount (percent) on the stand-in; ZCProxy.init reads it. */
    private void discount(int percent) {
        // The server's config is a shared JSON object that is edited here on the test thread, so
        // the change is made while holding the server's lock.
        synchronized (server()) {
            server().config().getAsJsonObject("game").addProperty("discount", percent);
        }
    }

    /** A new user with this balance and these received coupons, signed in on its sub-account. */
    private void login(String balance, String... coupons) throws Exception {
        // A fresh name each time keeps coupons, balance and orders from other tests out of this
        // one.
        user = newUser();
        server().setBalance(user, balance);
        ZCSwitchSubaccountActivity s = loginAs(user);
        for (String c : coupons) {
            // Each coupon is received by its id through the signed API, using the session loginAs
            // has just opened.
            PluginApi.service().obtainCoupon(c).execute();
        }
        // Refreshes the cached user so the checkout sees the new balance and the received coupons.
        UserInfo.getInstance().setUserinfo(PluginApi.service().getUserinfo().execute().body());
        SPUtil.setAnnounceTime(game, DateCompat.getTime());   // today's notice already seen
        // Entering on the first sub-account is what reports loginSuccess to the game.
        click(s, "zc_adapter_switch_subaccout_layout");
        waitUntil("login", () -> events.contains("loginSuccess:小号1"));
    }

    /**
     * Every PayInfo field except the amount is fixed (order G1, product P1, zone 1, role R1), so
     * recorded order fields can be compared exactly.
     */
    private ZCPayActivity pay(String amount) {
        PayInfo p = new PayInfo();
        p.setOrder("G1");
        p.setOrder_amount(amount);
        p.setProduct_id("P1");
        p.setProduct_name("钻石");
        p.setProduct_quantity("1");
        p.setZone("一区");
        p.setZone_id("1");
        p.setRole("剑客");
        p.setRole_id("R1");
        p.setCallback("https://game.test/cb");
        ZCProxy.pay(game, p);
        // ZCProxy.pay only starts the activity from the game, so it is built here from that intent
        // and kept in checkout.
        checkout = Robolectric.buildActivity(ZCPayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return checkout.get();
    }

    /** Opens the coupon picker from the checkout. */
    private static ZCCouponActivity picker(ZCPayActivity pay) {
        click(pay, "zc_pay_coupon_layout");
        return next(ZCCouponActivity.class);
    }

    /** Hands what the picker set back to the checkout, as Android does when it closes. */
    private static void returnTo(ZCPayActivity pay, ZCCouponActivity c) {
        // The picker must have closed itself before its result is delivered.
        assertTrue(c.isFinishing());
        shadowOf(pay).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** Clicks "使用" on the picker's coupon at this position and returns to the checkout. */
    private static RecyclerView use(ZCPayActivity pay, int position) {
        ZCCouponActivity c = picker(pay);
        RecyclerView list = view(c, "zc_coupon_recycler");
        // The position counts the list's current child views, so it must name a row that is
        // already laid out.
        list.getChildAt(position).findViewById(Util.getIdByName(c, "id", "zc_adapter_coupon_btn")).performClick();
        returnTo(pay, c);
        return list;
    }

    /**
     * Pairs keys and values from alternating arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Waits for the stand-in to create the order after `before` and returns it. The main looper
     * stands still meanwhile, so the checkout has not yet handled the answer.
     */
    private static String orderAfter(String before) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Polls every 10 ms for up to 15 s without running the main looper; Objects.equals also
        // copes with there being no order at all before.
        while (Objects.equals(server().lastOrderNo(), before) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotEquals(before, server().lastOrderNo());
        return server().lastOrderNo();
    }

    /** Waits for the page the checkout opens from the game's activity. */
    private Intent wechatPage() {
        Intent[] page = new Intent[1];
        // The one-element array carries the intent out of the lambda, which cannot assign a local
        // variable.
        waitUntil("wechat page", () -> (page[0] = shadowOf(game).getNextStartedActivity()) != null);
        return page[0];
    }

    @Test
    public void checkoutShowsProductDiscountAndAmountOnline() throws Exception {
        // 90 percent, shown as 9.0折; startGame runs again below so that ZCProxy.init reads the new
        // discount.
        discount(90);
        startGame();
        // Balance 50 and coupon 2, which takes 10 off an order of 100.
        login("50", "2");
        ZCPayActivity pay = pay("100");
        assertEquals("(钻石)", text(pay, "zc_pay_product_name"));
        assertEquals("￥100.0", text(pay, "zc_pay_product_value"));
        assertEquals("(9.0折)", text(pay, "zc_pay_discount"));
        // 100 at 90 percent is 90.00.
        assertEquals("￥90.00", text(pay, "zc_pay_actual"));
        use(pay, 0);
        // The coupon's 10 is also shown at the discount, as -9.0, leaving 90 − 9 = 81.00.
        assertEquals("-9.0", text(pay, "zc_pay_amount"));
        assertEquals("￥81.00", text(pay, "zc_pay_actual"));
        click(pay, "zc_pay_surplus_layout");
        // The whole balance of 50 is taken from 81, leaving 31.00.
        assertEquals("-50.00", text(pay, "zc_pay_surplus_subtract"));
        assertEquals("￥31.00", text(pay, "zc_pay_actual"));
    }

    @Test
    public void pickerListsUsableCouponsOnlyAndNoCouponClears() throws Exception {
        login("0", "1", "2");                 // 5 from 30, 10 from 100
        ZCPayActivity pay = pay("50");
        // With 50 to pay, only the coupon of 5 from 30 qualifies; the one of 10 needs 100.
        assertEquals("(1张可用）", text(pay, "zc_pay_coupon"));
        // The picker lists only that usable coupon, and using it leaves 50 − 5 = 45.00.
        assertEquals(1, use(pay, 0).getAdapter().getItemCount());
        assertEquals("-5", text(pay, "zc_pay_coupon_value"));
        assertEquals("￥45.00", text(pay, "zc_pay_actual"));
        ZCCouponActivity c = picker(pay);
        // The picker's no-coupon button closes it with the coupon cleared, which restores the full
        // 50.00.
        click(c, "zc_coupon_btn");
        returnTo(pay, c);
        assertEquals("-0.00", text(pay, "zc_pay_coupon_value"));
        assertEquals("￥50.00", text(pay, "zc_pay_actual"));

        // At 20 neither coupon's threshold is met, so the picker shows its empty view instead of
        // the list.
        c = picker(pay("20"));
        assertEquals(View.VISIBLE, view(c, "zc_coupon_empty").getVisibility());
        assertEquals(View.GONE, view(c, "zc_coupon_recycler").getVisibility());
    }

    @Test
    public void balanceToggleAndDeductionLock() throws Exception {
        login("30", "2");
        ZCPayActivity pay = pay("100");
        assertEquals("(余额30.00元)", text(pay, "zc_pay_surplus"));
        // The balance row toggles: the first click takes 30 off 100, and the second puts it back.
        click(pay, "zc_pay_surplus_layout");
        assertEquals("-30.00", text(pay, "zc_pay_surplus_subtract"));
        assertEquals("￥70.00", text(pay, "zc_pay_actual"));
        click(pay, "zc_pay_surplus_layout");
        assertEquals("-0.00", text(pay, "zc_pay_surplus_subtract"));
        assertEquals("￥100.00", text(pay, "zc_pay_actual"));

        // Destroys the first checkout before opening another one for the locked account.
        checkout.pause().stop().destroy();
        // With deduction locked and the user info refreshed, the new checkout disables both the
        // coupon and balance rows, even though the user still holds coupon 2.
        server().setDeductionLock(user, 1);
        UserInfo.getInstance().setUserinfo(PluginApi.service().getUserinfo().execute().body());
        pay = pay("100");
        assertEquals("不可用", text(pay, "zc_pay_coupon"));
        assertEquals("不可用", text(pay, "zc_pay_surplus"));
        assertFalse(view(pay, "zc_pay_coupon_layout").isClickable());
        assertFalse(view(pay, "zc_pay_surplus_layout").isClickable());
        assertEquals("￥100.00", text(pay, "zc_pay_actual"));
        String before = server().lastOrderNo();
        click(pay, "zc_pay_btn");
        // The order the server records confirms the lock: no coupon id, and the full 100.00 to pay
        // online.
        Map<String, String> order = server().orderFields(orderAfter(before));
        assertEquals("0", order.get("coupon_receive_id"));
        assertEquals("100.00", order.get("online_pay"));
    }

    /** A coupon at its exact threshold, the game discount, then a balance above the price: all agreed by the stand-in. */
    @Test
    public void couponAtThresholdDiscountAndBalanceAboveThePrice() throws Exception {
        discount(90);
        startGame();
        login("100", "2");
        // The price of 100 meets coupon 2's threshold of 100 exactly.
        ZCPayActivity pay = pay("100");
        assertEquals("(1张可用）", text(pay, "zc_pay_coupon"));
        use(pay, 0);
        click(pay, "zc_pay_surplus_layout");
        // After the discount and coupon, 81 is left, which is less than the balance of 100, so
        // only 81.0 of the balance is used and nothing is paid online.
        assertEquals("-81.0", text(pay, "zc_pay_surplus_subtract"));
        assertEquals("￥0.00", text(pay, "zc_pay_actual"));
        click(pay, "zc_pay_btn");
        waitUntil("paid", () -> events.contains("paySuccess"));
        // The balance refreshes to 100 − 81 = 19.00 once the server has settled the order, and the
        // used coupon is gone from the user's list.
        waitUntil("balance", () -> "19.00".equals(UserInfo.getInstance().getBalance()));
        assertTrue(UserInfo.getInstance().getCouponBeans().isEmpty());
    }

    @Test
    public void wechatOrderHasEveryFieldOpensPageAndIsQueriedOnReturn() throws Exception {
        Locale.setDefault(Locale.GERMANY);   // amounts still go out as "6.00", not "6,00"
        login("0");
        ZCPayActivity pay = pay("6");
        String before = server().lastOrderNo();
        click(pay, "zc_pay_btn");
        // No method is clicked, so the order uses the checkout's default, which the server records
        // as pay_type 2.
        String no = orderAfter(before);
        Intent page = wechatPage();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is a view intent for the server's H5 payment URL carrying the new order number.
        assertEquals(server().baseUrl() + "pay/h5?order_no=" + no, page.getDataString());
        assertEquals(map("account_id", SubAccount.getInstance().getId(), "pay_type", "2",
                "coupon_receive_id", "0", "amount", "6", "online_pay", "6.00", "game_zone", "一区",
                "game_zone_id", "1", "game_role", "剑客", "game_role_id", "R1", "game_order", "G1",
                "game_order_amount", "6", "game_product_id", "P1", "game_product_name", "钻石",
                "game_product_quantity", "1", "game_callback_url", "https://game.test/cb"),
                server().orderFields(no));
        // Pausing and resuming acts as a return from the payment page; the checkout then queries
        // the order, which is still unpaid.
        checkout.pause().resume();
        waitUntil("unpaid", () -> events.contains("payFailed:订单未支付"));

        click(pay, "zc_pay_btn");
        // The order is marked paid before the looper runs again, so the query after the next
        // resume finds it paid and the checkout finishes.
        server().markPaid(orderAfter(no));
        // Waits for the page so that the resume below comes after the checkout has opened it.
        wechatPage();
        checkout.pause().resume();
        waitUntil("paid", () -> events.contains("paySuccess"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayIsRememberedCancelledByDefaultAndQueriedOnSuccess() throws Exception {
        login("0");
        // Choosing Alipay on one checkout and then destroying it tests whether a new checkout
        // keeps that choice.
        click(pay("6"), "zc_pay_alipay_layout");
        checkout.pause().stop().destroy();
        ZCPayActivity pay = pay("6");
        String before = server().lastOrderNo();
        click(pay, "zc_pay_btn");
        // The Alipay status left by reset ends this attempt with a cancel toast; the order still
        // exists, recorded as pay_type 1.
        waitUntil("cancelled", () -> "已取消支付".equals(lastToast()));
        assertEquals("1", server().orderFields(orderAfter(before)).get("pay_type"));

        // The checkout queries the server after Alipay reports success, so the order is marked
        // paid before the looper runs.
        PayTask.setResultStatus("9000");
        before = server().lastOrderNo();
        view(pay, "zc_pay_btn").performClick();   // the looper stays still until the order is paid
        server().markPaid(orderAfter(before));
        waitUntil("paid", () -> events.contains("paySuccess"));
        // The cancelled attempt told the game nothing; only the login and the payment reached it.
        assertEquals(Arrays.asList("loginSuccess:小号1", "paySuccess"), events);
        // Alipay opens no page from the game.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void anAlipayErrorTellsTheGameOnceWhatTheServerSays() throws Exception {
        login("0");
        ZCPayActivity pay = pay("6");
        click(pay, "zc_pay_alipay_layout");
        // Status 4000 makes Alipay report an error, and the game is told the message that comes
        // back for the unpaid order.
        PayTask.setResultStatus("4000");
        String before = server().lastOrderNo();
        click(pay, "zc_pay_btn");
        orderAfter(before);
        waitUntil("unpaid", () -> events.contains("payFailed:支付错误:支付码支付失败"));

        before = server().lastOrderNo();
        view(pay, "zc_pay_btn").performClick();   // paid, although Alipay reports an error
        server().markPaid(orderAfter(before));
        waitUntil("paid", () -> events.contains("paySuccess"));
        // The failure reached the game once, even though the second attempt also got an error
        // status before ending paid.
        assertEquals(Arrays.asList("loginSuccess:小号1", "payFailed:支付错误:支付码支付失败", "paySuccess"), events);
    }

    @Test
    public void balanceAlonePaysWithoutPaymentPage() throws Exception {
        login("100");
        ZCPayActivity pay = pay("30");
        // A balance of 100 covers 30, so nothing is left to pay online.
        click(pay, "zc_pay_surplus_layout");
        assertEquals("￥0.00", text(pay, "zc_pay_actual"));
        click(pay, "zc_pay_btn");
        waitUntil("paid", () -> events.contains("paySuccess"));
        waitUntil("balance", () -> "70.00".equals(UserInfo.getInstance().getBalance()));
        // The server records a single spend of 30.00 for the user.
        List<RechargeRecordBean> spent = PluginApi.service().getConsumeRecord(0, 10).execute().body();
        assertEquals(1, spent.size());
        assertEquals("30.00", spent.get(0).getAmount());
        // Paying wholly from balance opens no payment page, and the checkout closes itself.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backAndBackIconCancel() throws Exception {
        login("0");
        // Each checkout cancels once, the first by the back key and the second by the back icon.
        pay("6").onBackPressed();
        click(pay("6"), "zc_pay_back");
        // At this point checkout holds the second checkout.
        assertTrue(checkout.get().isFinishing());
        assertEquals(Arrays.asList("loginSuccess:小号1", "payCancel", "payCancel"), events);
    }

    @Test
    public void roleReportReachesStandInAndContactCopy() throws Exception {
        login("0");
        GameRoleInfo r = new GameRoleInfo();
        r.setRole_id("R9");
        r.setRole("法师");
        r.setZone("二区");
        r.setZone_id("2");
        r.setGame_name("测试游戏");
        r.setLevel("30");
        // The report goes to the server, which stores it per user.
        ZCProxy.reportRoleInfo(r);
        waitUntil("role", () -> server().role(user) != null);
        assertEquals(map("account_id", SubAccount.getInstance().getId(), "game_zone", "二区",
                "game_zone_id", "2", "game_role", "法师", "game_role_id", "R9", "game_name", "测试游戏",
                "game_role_level", "30"), server().role(user));

        // The contact page builds its copied text from the role just reported and the signed-in
        // account.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.startContactService();
        // Lets the page open on the main looper before its copy button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(center, "zc_contact_copy");
        ClipboardManager cm = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("您好，我玩的游戏是《测试游戏》(安卓版)\n账号：" + user + "\n区服：二区\n角色名：法师\n角色id：R9",
                cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
