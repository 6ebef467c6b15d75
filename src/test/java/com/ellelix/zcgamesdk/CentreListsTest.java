/*
 * Robolectric tests of the centre's list pages for gifts, messages and coupons, plus the
 * empty-versus-error view on a failed load. Each list is opened by openList with a fresh user,
 * which waits until the RecyclerView has an adapter. Rows are found by their text and inspected
 * with in() and textOf().
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.Locale;

/** Gifts, messages and coupons of the user centre, listed from the stand-in. */
public class CentreListsTest extends CentreTestCase {

    @Test
    public void giftsAreGroupedAndAReceivedCodeIsShownAndCopied() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);   // a decimal comma, e.g. "100,00"
        try {
            giftsInThisLocale();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void giftsInThisLocale() {
        String group = "分组" + System.nanoTime(), gift = "礼包" + System.nanoTime();
        server().addGift(group, gift, 5);
        RecyclerView list = openList("福利礼包");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        // The gift row must come directly after its group header. For example, a header at
        // position 7 puts the gift at position 8.
        assertEquals(list.getChildAdapterPosition(row(list, group)) + 1, list.getChildAdapterPosition(row(list, gift)));
        View item = row(list, gift);
        // The expected 100.0% has a dot even under a decimal-comma default locale, so the percent
        // text must not follow that locale.
        assertEquals("100.0%", textOf(in(item, "zc_gift_item_percent")));
        in(item, "zc_gift_item_btn").performClick();
        waitUntil("code", () -> in(item, "zc_gift_item_code").isShown());
        // Receiving one of the 5 gifts leaves 4, which drops the remaining share from 100.0% to
        // 80.0%.
        assertEquals("80.0%", textOf(in(item, "zc_gift_item_percent")));
        String code = textOf(in(item, "zc_gift_item_code")).replace("激活码：", "");
        assertEquals(12, code.length());
        in(item, "zc_gift_item_copy").performClick();
        assertEquals(code, clip());
    }

    @Test
    public void messagesComeTwentyAPage() {
        // Twenty messages are added on top of whatever the fixture already holds, so the total is
        // read back rather than assumed.
        for (int i = 0; i < 20; i++) server().addMessage("消息" + i, "内容", "");
        JsonArray all;
        synchronized (server()) {
            all = server().data().getAsJsonArray("messages");
        }
        int total = all.size();
        String last = all.get(total - 1).getAsJsonObject().get("title").getAsString();
        RecyclerView list = openList("我的消息");
        // The first page shows 20 items plus one extra row, hence 21. Scrolling to the end keeps
        // loading pages until the count reaches total + 1.
        assertEquals(21, list.getAdapter().getItemCount());
        waitUntil("all", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == total + 1;
        });
        idle();
        assertNotNull(withText(list, last));
    }

    @Test
    public void aReceivedCouponChangesItsButton() {
        RecyclerView list = openList("代金券");
        View btn = withText(list, "领取");
        tap(list, "领取");
        waitUntil("received", () -> "已领取".equals(textOf(btn)));
        assertFalse(btn.isEnabled());
    }

    @Test
    public void anEmptyErrorBodyShowsAnEmptyListNotAnError() {
        // A 404 whose body is an empty JSON array must lead to the empty view, not the error view.
        server().answerNext("user/msg", 404, "[]");
        openCentre(newUser());
        tap("pager", "我的消息");
        waitUntil("empty", () -> withText(view(centre, "multiStateLayout"), "暂无数据").isShown());
        assertFalse(withText(view(centre, "multiStateLayout"), "加载失败，点击重试").isShown());
    }

    private RecyclerView openList(String item) {
        openCentre(newUser());
        tap("pager", item);
        RecyclerView list = view(centre, "recyclerView");
        waitUntil(item, () -> list.getAdapter() != null);
        return list;
    }
}
