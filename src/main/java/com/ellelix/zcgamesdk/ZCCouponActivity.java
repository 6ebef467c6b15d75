/*
 * Lets the user pick a coupon for a payment whose total arrives as the float "amount" extra.
 * Coupons come from the UserInfo cache, keeping those whose condition threshold is at or below the
 * amount. They appear in a RecyclerView, or an empty view when none qualify. A row's button
 * returns RESULT_OK with "userCoupon" true and the chosen "coupon". The bottom button returns
 * "userCoupon" false, and the back view finishes without setting a result. Coupon values and
 * conditions are strings parsed with Float.valueOf.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.GiftBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ZCCouponActivity extends BaseActivity {
    private Context mContext;
    private View zc_coupon_back;
    private RecyclerView zc_coupon_recycler;
    private TextView zc_coupon_btn;
    private View zc_coupon_empty;
    private List<CouponBean> list = new ArrayList<>();
    /**
     * Payment total used both to filter coupons and to decide each row's button state.
     */
    private float amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_coupon"));
        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra the amount is 0.00f, so only coupons with a condition of 0 or less
            // survive the filter.
            amount = intent.getFloatExtra("amount", 0.00f);
        }
        // Inclusive filter: with amount 100, a condition of "100" or "50" is kept and "150" is
        // dropped. Float.valueOf throws on a null or non-numeric condition.
        for (int i = 0; i < UserInfo.getInstance().getCouponBeans().size(); i++) {
            if (Float.valueOf(UserInfo.getInstance().getCouponBeans().get(i).getCondition()) <= amount)
                list.add(UserInfo.getInstance().getCouponBeans().get(i));
        }
        init();
        setupRecyclerView();
    }

    private void init() {
        zc_coupon_back = findViewById(Util.getIdByName(mContext, "id", "zc_coupon_back"));
        zc_coupon_recycler = findViewById(Util.getIdByName(mContext, "id", "zc_coupon_recycler"));
        zc_coupon_btn = findViewById(Util.getIdByName(mContext, "id", "zc_coupon_btn"));
        zc_coupon_empty = findViewById(Util.getIdByName(mContext, "id", "zc_coupon_empty"));
        // Empty state hides both the list and the bottom button, so the user can leave only
        // through the back view.
        if (list != null && list.size() > 0) {
            zc_coupon_empty.setVisibility(View.GONE);
            zc_coupon_recycler.setVisibility(View.VISIBLE);
            zc_coupon_btn.setVisibility(View.VISIBLE);
        } else {
            zc_coupon_empty.setVisibility(View.VISIBLE);
            zc_coupon_recycler.setVisibility(View.GONE);
            zc_coupon_btn.setVisibility(View.GONE);
        }
        zc_coupon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom button means paying without a coupon: userCoupon is false and no
                // coupon extra is added.
                Intent intent = new Intent();
                intent.putExtra("userCoupon", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        zc_coupon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult hands the caller RESULT_CANCELED, which differs from
                // the explicit no-coupon result above.
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zc_coupon_recycler.setLayoutManager(linearLayoutManager);
        zc_coupon_recycler.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Passing parent with attachToRoot false applies the RecyclerView's layout params
                // while leaving attachment to the adapter.
                View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "zc_adapter_coupon_item"), parent, false);
                return new CouponHoler(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Every holder comes from onCreateViewHolder, which always builds a CouponHoler,
                // so the cast holds.
                CouponHoler couponHoler = (CouponHoler) holder;
                couponHoler.bind(list.get(position));
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });
    }

    class CouponHoler extends RecyclerView.ViewHolder {
        private TextView zc_adapter_coupon_value, zc_adapter_coupon_condition, zc_adapter_coupon_endtime, zc_adapter_coupon_btn;
        private GiftBean mItem;

        public CouponHoler(View itemView) {
            super(itemView);
            zc_adapter_coupon_value = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_coupon_value"));
            // The condition text view is found under the id "zc_adapter_coupon_title".
            zc_adapter_coupon_condition = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_coupon_title"));
            zc_adapter_coupon_endtime = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_coupon_endtime"));
            zc_adapter_coupon_btn = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_coupon_btn"));
        }

        public void bind(final CouponBean couponBean) {
            // Holders are recycled, so the listener is set again on each bind. The final
            // couponBean makes a click return the coupon bound to that row right now.
            zc_adapter_coupon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("userCoupon", true);
                    intent.putExtra("coupon", couponBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // A threshold strictly above the amount disables the button with the unavailable
            // label. An equal amount stays usable.
            if (Float.valueOf(couponBean.getCondition()) > amount) {
                zc_adapter_coupon_btn.setEnabled(false);
                zc_adapter_coupon_btn.setText("不可用");
            } else {
                zc_adapter_coupon_btn.setEnabled(true);
                zc_adapter_coupon_btn.setText("使用");
            }
            float value = Float.valueOf(couponBean.getValue());
            // The int cast truncates toward zero, so a value of "10.9" shows as 10.
            zc_adapter_coupon_value.setText((int) value + "");
            float condition = Float.valueOf(couponBean.getCondition());
            // A condition of "50.0" renders as "满50元可用".
            zc_adapter_coupon_condition.setText("满" + (int) (condition) + "元可用");
            // DateCompat formats the end time with a month-day hour:minute pattern inside the
            // expiry label.
            zc_adapter_coupon_endtime.setText(DateCompat.getDateString(couponBean.getEnd_time(), "有效期： MM-dd HH:mm 过期"));
        }
    }
}
