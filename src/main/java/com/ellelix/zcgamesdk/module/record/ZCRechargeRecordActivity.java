/*
 * Screen with two tabs over a ViewPager, and each page is a ZCConsumeFragment. Tapping a tab
 * header moves the pager to that page; the page change listener then recolors both header texts
 * and shows only the indicator under the selected tab. Titles and fragments share index order,
 * position 0 for consume and 1 for recharge. Resource ids are looked up by name through the
 * application context, and the back view finishes the activity.
 */
package com.ellelix.zcgamesdk.module.record;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseFragmentActivity;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ZCRechargeRecordActivity extends BaseFragmentActivity {
    private Context mContext;
    private ViewPager zc_recharge_record_viewpager;
    private TextView zc_recharge_record_consume_text, zc_recharge_record_recharge_text;
    private View zc_recharge_record_consume_indicator, zc_recharge_record_recharge_indicator;
    /**
     * getPageTitle reads this by page position, so it needs at least as many entries as
     * fragmentList.
     */
    private String[] titles = {"消费记录", "充值记录"};
    /**
     * Filled once in onCreate; the pager adapter hands these same instances out by position.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used only for resource name lookups; the views are found
        // through the activity's own findViewById.
        mContext = this.getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_recharge_record"));
        fragmentList.add(new ZCConsumeFragment());
        fragmentList.add(new ZCConsumeFragment());
        // init assigns the pager field that the header click handlers set up in initListener use
        // when tapped.
        init();
        initListener();
    }

    private void init() {
        zc_recharge_record_consume_text = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_consume_text"));
        zc_recharge_record_recharge_text = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_recharge_text"));
        zc_recharge_record_consume_indicator = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_consume_indicator"));
        zc_recharge_record_recharge_indicator = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_recharge_indicator"));
        zc_recharge_record_viewpager = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_viewpager"));
        // With two pages, a limit of 3 keeps both fragments' views alive while switching tabs.
        zc_recharge_record_viewpager.setOffscreenPageLimit(3);
        // FragmentPagerAdapter keeps each fragment in the FragmentManager after its first use, so
        // getItem is called only when the manager holds none for that position.
        zc_recharge_record_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        zc_recharge_record_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected header gets the first color and a visible indicator; the other gets
                // the second color and an INVISIBLE indicator, which keeps its space. The starting
                // look comes from the layout XML, since this runs only when the page changes.
                switch (position) {
                    case 0:
                        zc_recharge_record_consume_text.setTextColor(Color.parseColor("#4ac553"));
                        zc_recharge_record_recharge_text.setTextColor(Color.parseColor("#666666"));
                        zc_recharge_record_consume_indicator.setVisibility(View.VISIBLE);
                        zc_recharge_record_recharge_indicator.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        zc_recharge_record_consume_text.setTextColor(Color.parseColor("#666666"));
                        zc_recharge_record_recharge_text.setTextColor(Color.parseColor("#4ac553"));
                        zc_recharge_record_consume_indicator.setVisibility(View.INVISIBLE);
                        zc_recharge_record_recharge_indicator.setVisibility(View.VISIBLE);
                        break;
                    // Only two pages exist, so other positions are ignored.
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initListener() {
        // The back view ends the activity.
        findViewById(Util.getIdByName(mContext, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping a header only moves the pager; onPageSelected then updates the headers, and
        // tapping the already selected tab changes nothing.
        findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_consume_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zc_recharge_record_viewpager.setCurrentItem(0);
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_recharge_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zc_recharge_record_viewpager.setCurrentItem(1);
            }
        });
    }
}
