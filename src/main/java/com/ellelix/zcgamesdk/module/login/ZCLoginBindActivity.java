package com.ellelix.zcgamesdk.module.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ellelix.zcgamesdk.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.module.center.UserCenterActivity;
import com.ellelix.zcgamesdk.module.center.safe.BindMobileFrag;

/**
 * Offer to bind a phone at login: hosts the centre's BindMobileFrag and goes on to the sub-account
 * choice once bound. Binding is optional, so back and close go on as well.
 */
public class ZCLoginBindActivity extends UserCenterActivity {

	@Override
	protected Fragment createRootFragment() {
		return BindMobileFrag.Companion.newInstance(1, "");
	}

	/** BindMobileFrag returns to the centre after a successful bind. */
	@Override
	public void startCenter() {
		goOn();
	}

	@Override
	public void goback() {
		goOn();
	}

	@Override
	protected void onNavigateBack() {
		// Binding is optional, so back also goes on to the sub-account choice.
		goOn();
	}

	@Override
	protected void onClose() {
		// Close goes on as well, instead of finishing.
		goOn();
	}

	private void goOn() {
		// Several paths lead here. After the first, finishing blocks a second start.
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(this, ZCSwitchSubaccountActivity.class));
		finish();
	}
}
