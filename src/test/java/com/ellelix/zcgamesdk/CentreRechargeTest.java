/*
 * Tests the user centre's recharge page and its income and expense record tabs, using the test
 * server from server() to steer each case by marking orders paid or queuing error answers. Each
 * test opens the centre for a new user through openCentre. payByWeChat pays through the screen,
 * and paidRecharges creates paid orders directly through PluginApi. incomeList and recordPage find
 * the record lists among the records page's child fragments. The paging counts rely on a first
 * page of ten rows plus a footer row: 11 orders give 11 items, then 12 after the second page; 20
 * orders give 11, then 21.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.module.center.UserCenterFrag;
import com.ellelix.zcgamesdk.module.center.recharge.ConsumeRecordFrag;
import com.ellelix.zcgamesdk.module.center.recharge.RechargeFrag;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recharge and the records of income and expense, against the stand-in's orders. */
public class CentreRechargeTest extends CentreTestCase {

    @Test
    public void rechargeCreditsOnlyAPaidOrderThenShowsHomeAndTheIncome() {
        openCentre(newUser());
        click(centre, "center_recharge");
        assertPage(RechargeFrag.class);
        // Selects the 50 preset by tapping its row in the amount list; tap climbs to the row's
        // click listener.
        tap("zc_fr_recharge_recycler", "50");
        click(centre, "zc_recharge_ali_layout");
        click(centre, "zc_recharge_btn");
        // The ali option ends in the cancelled-payment toast, so this order is never paid.
        waitUntil("alipay", () -> "已取消支付".equals(lastToast()));

        click(centre, "zc_recharge_wx_layout");
        click(centre, "zc_recharge_btn");
        Intent wx = nextIntent();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        // The wx option leaves the app through a VIEW intent. Its data ends with the number of the
        // order the server created last, which ties the hand-off to that order.
        assertTrue(wx.getDataString().endsWith("order_no=" + server().lastOrderNo()));
        // Returning without marking the order paid brings the unpaid toast, and the page stays on
        // RechargeFrag.
        comeBack();
        waitUntil("unpaid", () -> "订单未支付".equals(lastToast()));
        assertPage(RechargeFrag.class);

        // payByWeChat places and pays a new order. The home balance of 50.00 then shows that only
        // this paid order was credited.
        payByWeChat("平台币：50.00");
        tap("pager", "充值记录");
        click(centre, "zc_recharge_record_recharge_text");
        // Index 1 is the income tab, whose row shows the paid 50.
        waitUntil("income", () -> withText(recordPage(1), "￥50.00") != null);
    }

    @Test
    public void aTypedAmountReplacesThePresetAndAnEmptyOneIsRefused() {
        openCentre(newUser());
        click(centre, "center_recharge");
        type(centre, "zc_fr_edittext", "5");
        // Tapping a preset clears the typed 5, so 20 is charged and the balance becomes 20.00.
        tap("zc_fr_recharge_recycler", "20");
        assertEquals("", text(centre, "zc_fr_edittext"));
        payByWeChat("平台币：20.00");
        click(centre, "center_recharge");
        type(centre, "zc_fr_edittext", "33");
        // With 20 already credited, a balance of 53.00 means the typed 33 was charged.
        payByWeChat("平台币：53.00");
        click(centre, "center_recharge");
        type(centre, "zc_fr_edittext", "5");
        // Typing and then clearing the field leaves no amount chosen, so the button only shows the
        // choose-an-amount toast.
        type(centre, "zc_fr_edittext", "");
        click(centre, "zc_recharge_btn");
        assertEquals("请选择充值金额", lastToast());
    }

    @Test
    public void recordsLoadMoreToTheEndAndReloadAfterAnError() throws Exception {
        openCentre(newUser());
        paidRecharges(11);
        // Only the next expense request fails, so the retry tap below gets a normal, empty answer.
        server().answerNext("user/expense", 500, "{\"error\":\"服务器错误\"}");
        tap("pager", "充值记录");
        waitUntil("error", () -> withText(recordPage(0), "加载失败，点击重试").isShown());
        tap(recordPage(0), "加载失败，点击重试");
        waitUntil("no expense", () -> withText(recordPage(0), "暂无数据").isShown());

        RecyclerView income = incomeList();
        assertEquals(11, income.getAdapter().getItemCount());
        List<Integer> inserted = new ArrayList<>();
        income.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        // Position 10 is the footer after the first ten rows, and bringing it into view loads the
        // next page.
        income.scrollToPosition(10);
        waitUntil("second page", () -> income.getAdapter().getItemCount() == 12);
        // The observer saw one insert, at 10, so the eleventh row replaced the footer instead of
        // being appended after it.
        assertEquals("the new row goes where the footer was", Arrays.asList(10), inserted);
        income.scrollToPosition(11);
        idle();
        // Amounts run 1 to 11, newest first, so the last row is the oldest, 1.00.
        assertNotNull(withText(income, "￥1.00"));
        // The end text exists in the list (withText would return null otherwise), but it is not
        // shown.
        assertFalse(withText(income, "没有更多了").isShown());
    }

    @Test
    public void pagingRetriesAFailedPageAndAnEmptyErrorBodyEndsIt() throws Exception {
        openCentre(newUser());
        paidRecharges(20);
        tap("pager", "充值记录");
        RecyclerView income = incomeList();
        // Makes the second income page fail once.
        server().answerNext("user/income", 500, "{\"error\":\"服务器错误\"}");
        income.scrollToPosition(10);
        waitUntil("retry", () -> withText(income, "加载失败，点击重试") != null);
        // While this monitor is held, the retry text must already be gone, which shows the tap
        // removes it before any answer arrives.
        synchronized (server()) {   // the stand-in holds its answer: a second tap must not ask again
            tap(income, "加载失败，点击重试");
            assertNull(withText(income, "加载失败，点击重试"));
        }
        // After the retry, the second page adds 10 rows: 10 rows plus the footer becomes 20 plus
        // the footer.
        waitUntil("second page", () -> income.getAdapter().getItemCount() == 21);
        // A 404 with an empty array body ends paging instead of offering a retry; the count stays
        // at 21.
        server().answerNext("user/income", 404, "[]");
        income.scrollToPosition(20);
        waitUntil("end", () -> withText(income, "没有更多了") != null && !withText(income, "没有更多了").isShown());
        assertEquals(21, income.getAdapter().getItemCount());
        assertNotNull(withText(income, "￥1.00"));
    }

    /** Pays the chosen amount by WeChat: the stand-in marks the order paid before the player comes back. */
    private void payByWeChat(String balance) {
        // Each click places a new order, so lastOrderNo below is this order.
        click(centre, "zc_recharge_btn");
        // Consumes the outgoing payment intent so it does not linger for a later nextIntent.
        nextIntent();
        // The order must be paid before comeBack, because resuming is when the page checks the
        // order.
        server().markPaid(server().lastOrderNo());
        comeBack();
        waitUntil(balance, () -> page() instanceof UserCenterFrag && text(centre, "userBalance").equals(balance));
    }

    /** Balance recharges of 1, 2, … n paid on the stand-in: n income records, newest first. */
    private static void paidRecharges(int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            // Creates the order straight through the API, skipping the recharge screen.
            String no = PluginApi.service().recharge("1", String.valueOf(i)).execute().body().getOrder_no();
            server().markPaid(no);
            // Queries the result after marking the order paid; the tests then count one income
            // record per order.
            PluginApi.service().queryPayResult(no, "").execute();
        }
    }

    private RecyclerView incomeList() {
        // Switches to the income tab before searching it.
        click(centre, "zc_recharge_record_recharge_text");
        RecyclerView list = recordPage(1).findViewById(Util.getIdByName(centre, "id", "recyclerView"));
        // The adapter is set only once the first page has loaded.
        waitUntil("first page", () -> list.getAdapter() != null);
        return list;
    }

    /** The view of the records tab (0 expense, 1 income). */
    private View recordPage(int tab) {
        for (Fragment f : page().getChildFragmentManager().getFragments()) {
            // Tab 0 matches the ConsumeRecordFrag. Any other tab matches the first child that is
            // not one, so 1 gives the income fragment.
            if ((tab == 0) == (f instanceof ConsumeRecordFrag)) return f.getView();
        }
        throw new AssertionError("no records tab " + tab);
    }
}
