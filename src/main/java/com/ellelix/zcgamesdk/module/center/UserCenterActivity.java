package com.ellelix.zcgamesdk.module.center;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseFragmentActivity;
import com.ellelix.zcgamesdk.module.center.recharge.RechargeFrag;
import com.ellelix.zcgamesdk.module.center.recharge.RechargeRecordFrag;
import com.ellelix.zcgamesdk.module.center.safe.AccountSafetyFrag;
import com.ellelix.zcgamesdk.module.center.safe.AuthFrag;
import com.ellelix.zcgamesdk.module.center.safe.BindMobileFrag;
import com.ellelix.zcgamesdk.module.center.safe.BindMobileStep1Frag;
import com.ellelix.zcgamesdk.module.center.safe.ModifyPwdFrag;
import com.ellelix.zcgamesdk.util.Util;

/**
 * The user centre: a title bar over one fragment container. UserCenterFrag is the root, and every
 * other page replaces it on the back stack, so back returns page by page and the root resumes
 * (refreshing when a page asked for it).
 */
public class UserCenterActivity extends BaseFragmentActivity implements CenterHost {

	private Context mContext;
	private View zc_center_title_bar;
	private TextView zc_center_title;
	private FrameLayout zc_center_custom;
	private ProgressBar zc_center_loading;
	private int containerId;

	/** Set when the balance changed; the root page then fetches the user again on resume. */
	private boolean mRefreshAmount = false;
	/** Set when messages changed; the root page then refreshes its panel on resume. */
	private boolean mRefreshMessage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is enough for looking up resources by name.
		mContext = getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_user_center"));
		containerId = Util.getIdByName(mContext, "id", "zc_center_container");
		zc_center_title_bar = findViewById(Util.getIdByName(mContext, "id", "zc_center_title_bar"));
		zc_center_title = findViewById(Util.getIdByName(mContext, "id", "zc_center_title"));
		zc_center_custom = findViewById(Util.getIdByName(mContext, "id", "zc_center_custom"));
		zc_center_loading = findViewById(Util.getIdByName(mContext, "id", "zc_center_loading"));
		ImageView back = findViewById(Util.getIdByName(mContext, "id", "zc_center_back"));
		ImageView close = findViewById(Util.getIdByName(mContext, "id", "zc_center_close"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigateBack();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});
		// After a recreation the fragment manager restores the pages itself.
		if (savedInstanceState == null) {
			// The root is added without addToBackStack, so the back stack counts only the pages
			// above it. goback relies on this to finish from the root.
			getSupportFragmentManager().beginTransaction().add(containerId, createRootFragment()).commit();
		}
	}

	/** The first page, never on the back stack. */
	protected Fragment createRootFragment() {
		return UserCenterFrag.Companion.newInstance();
	}

	/** Back arrow and back key: one page back, or leave from the root. */
	protected void onNavigateBack() {
		goback();
	}

	/** Close button: leave the centre. */
	protected void onClose() {
		finish();
	}

	@Override
	public void onBackPressed() {
		onNavigateBack();
	}

	/**
	 * Puts the page over the current one, on the back stack. The title bar shows again; a page
	 * that hides it does so once it is created.
	 */
	private void show(Fragment fragment) {
		setTitleVisiable(View.VISIBLE);
		getSupportFragmentManager().beginTransaction()
				.replace(containerId, fragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void goback() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// The page being left may have hidden the title bar. Showing it before the pop gives
			// the page beneath its bar back.
			setTitleVisiable(View.VISIBLE);
			fm.popBackStack();
		} else {
			// A count of 0 means the root is showing, so back leaves the centre.
			finish();
		}
	}

	/** Back to the root page, dropping every page above it. */
	@Override
	public void startCenter() {
		setTitleVisiable(View.VISIBLE);
		// A null name with INCLUSIVE pops every entry. The root was never on the stack, so it
		// stays.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void startRecharge() {
		show(RechargeFrag.Companion.newInstance());
	}

	@Override
	public void startRechargeRecord() {
		show(RechargeRecordFrag.Companion.newInstance());
	}

	@Override
	public void startGift() {
		show(GiftFrag.Companion.newInstance());
	}

	@Override
	public void startMessage() {
		show(MessageFrag.Companion.newInstance());
	}

	@Override
	public void startCoupon() {
		show(CouponFrag.Companion.newInstance());
	}

	@Override
	public void startManageSubAccount() {
		show(ManageSubAccountFrag.Companion.newInstance());
	}

	@Override
	public void startSafety() {
		show(AccountSafetyFrag.Companion.newInstance());
	}

	@Override
	public void startContactService() {
		show(ContactServiceFrag.Companion.newInstance());
	}

	@Override
	public void startWebview(String url) {
		show(WebviewFrag.Companion.newInstance(url));
	}

	@Override
	public void startBindMobile() {
		// Mode 1 with an empty token. startChangeMobile uses mode 2 with the token from step 1.
		show(BindMobileFrag.Companion.newInstance(1, ""));
	}

	@Override
	public void startBindMobileStep1() {
		show(BindMobileStep1Frag.Companion.newInstance());
	}

	/** Step 2 of changing the phone, with the token from step 1. */
	@Override
	public void startChangeMobile(String token) {
		show(BindMobileFrag.Companion.newInstance(2, token));
	}

	@Override
	public void startModifyPwd() {
		show(ModifyPwdFrag.Companion.newInstance());
	}

	@Override
	public void startAuth() {
		show(AuthFrag.Companion.newInstance());
	}

	@Override
	public void setTitleVisiable(int visiable) {
		zc_center_title_bar.setVisibility(visiable);
	}

	@Override
	public void setCenterTitle(String title) {
		zc_center_title.setText(title);
	}

	@Override
	public void setCenterTitle(int res) {
		// 0 means no resource, so the current title is kept.
		if (res != 0) {
			zc_center_title.setText(res);
		}
	}

	@Override
	public void refreshUserinfo() {
		// Shares the balance flag: a user-info refresh makes the root page fetch the user again.
		mRefreshAmount = true;
	}

	@Override
	public void refreshAmount(boolean refresh) {
		// Can clear the flag as well as set it.
		mRefreshAmount = refresh;
	}

	@Override
	public boolean forceRefreshAmount() {
		// Reads without clearing. The flag stays set until refreshAmount(false).
		return mRefreshAmount;
	}

	@Override
	public void refreshMessage() {
		mRefreshMessage = true;
	}

	/** Reads and clears the flag, so one request leads to one refresh. */
	public boolean takeRefreshMessage() {
		boolean refresh = mRefreshMessage;
		mRefreshMessage = false;
		return refresh;
	}

	/** Lays the view over the page, replacing any earlier one. */
	@Override
	public void addCustomView(View view) {
		zc_center_custom.removeAllViews();
		zc_center_custom.addView(view);
		zc_center_custom.setVisibility(View.VISIBLE);
	}

	@Override
	public void removeCustomView() {
		zc_center_custom.removeAllViews();
		// GONE, so the empty layer takes no space and gets no touches.
		zc_center_custom.setVisibility(View.GONE);
	}

	@Override
	public void showLoadIndicator() {
		zc_center_loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismissLoadIndicator() {
		zc_center_loading.setVisibility(View.GONE);
	}
}
