/*
 * Opens the older safety and recharge-record screens directly with Robolectric, with no intent
 * from the game, after filling the shared UserInfo singleton they read. The safety tests follow
 * each row to the next screen and close it with its back button. The records test switches the two
 * pager pages through their tab layouts and checks the indicators.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.record.ZCRechargeRecordActivity;
import com.ellelix.zcgamesdk.module.safe.ZCAuthActivity;
import com.ellelix.zcgamesdk.module.safe.ZCBindMobileActivity;
import com.ellelix.zcgamesdk.module.safe.ZCCheckMobileActivity;
import com.ellelix.zcgamesdk.module.safe.ZCModifyPwdActivity;
import com.ellelix.zcgamesdk.module.safe.ZCSafetyActivity;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older screens in module/safe and module/record, declared and opened on their own. */
public class LegacyScreensTest extends SdkTestCase {

    private static UserInfo user(String mobile, int verified) {
        // Changes the shared singleton in place, so each test must set every field it depends on.
        UserInfo user = UserInfo.getInstance();
        user.setUsername("legacy01");
        user.setMobile(mobile);
        user.setIs_verify_realname(verified);
        return user;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void back(Activity a) {
        click(a, "back");
        // The back button must finish the screen, not merely hide it.
        assertTrue(a.isFinishing());
    }

    @Test
    public void safetyOfABoundVerifiedUserShowsBothAndLeadsToRebindPasswordAndAuth() {
        user("13912345678", 1);
        ZCSafetyActivity safety = open(ZCSafetyActivity.class);
        // A bound mobile shows only its first three and last four digits.
        assertEquals("139****5678", text(safety, "zc_safety_bind_text"));
        assertEquals("已认证", text(safety, "zc_safety_auth_text"));

        click(safety, "zc_safety_bind_layout");
        ZCCheckMobileActivity check = next(ZCCheckMobileActivity.class);
        assertEquals("您的手机号：139****5678", text(check, "zc_check_mobile_text"));
        // For a bound user, the check step leads to the second step of the rebind.
        click(check, "zc_check_mobile_next_btn");
        ZCBindMobileActivity bind = next(ZCBindMobileActivity.class);
        assertEquals("换绑手机第二步", text(bind, "zc_bind_mobile_title"));
        assertEquals("暂时只支持中国大陆手机号", text(bind, "zc_bind_mobile_top_text"));
        back(bind);
        back(check);

        click(safety, "zc_safety_modifypwd_layout");
        back(next(ZCModifyPwdActivity.class));
        click(safety, "zc_safety_auth_layout");
        back(next(ZCAuthActivity.class));
    }

    @Test
    public void safetyOfANewUserOffersBindingAndVerifying() {
        user(null, 0);
        ZCSafetyActivity safety = open(ZCSafetyActivity.class);
        assertEquals("未绑定", text(safety, "zc_safety_bind_text"));
        assertEquals("去认证", text(safety, "zc_safety_auth_text"));
        click(safety, "zc_safety_bind_layout");
        ZCBindMobileActivity bind = next(ZCBindMobileActivity.class);
        assertEquals("绑定手机", text(bind, "zc_bind_mobile_title"));
        assertEquals("当前账号：legacy01", text(bind, "zc_bind_mobile_top_text"));
        // Clicking with nothing filled in still leads to the safety screen being started.
        click(bind, "zc_bind_mobile_btn");
        next(ZCSafetyActivity.class);
    }

    @Test
    public void rechargeRecordsShowTwoPagesAndTheTabsSwitchThem() {
        // One sub-account is added so the records screen has an account to show.
        UserInfo.getInstance().getAccounts().add(new SubAccount());
        ZCRechargeRecordActivity records = open(ZCRechargeRecordActivity.class);
        ViewPager pager = view(records, "zc_recharge_record_viewpager");
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("充值记录", pager.getAdapter().getPageTitle(1));
        click(records, "zc_recharge_record_recharge_layout");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, view(records, "zc_recharge_record_consume_indicator").getVisibility());
        assertEquals(View.VISIBLE, view(records, "zc_recharge_record_recharge_indicator").getVisibility());
        click(records, "zc_recharge_record_consume_layout");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(records, "zc_recharge_record_consume_indicator").getVisibility());
        RecyclerView page = view(records, "zc_recycler");
        // Twenty rows come from the loaded records; the single added account would give one.
        assertEquals("the loaded records, not the accounts", 20, page.getAdapter().getItemCount());
        back(records);
    }
}
