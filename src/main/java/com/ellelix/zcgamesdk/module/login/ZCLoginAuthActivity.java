package com.ellelix.zcgamesdk.module.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ellelix.zcgamesdk.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.module.center.UserCenterActivity;
import com.ellelix.zcgamesdk.module.center.safe.AuthFrag;

/**
 * Real-name check required at login: hosts the centre's AuthFrag and, once it succeeds, goes on to
 * the sub-account choice. Back or close returns to the login screen.
 */
public class ZCLoginAuthActivity extends UserCenterActivity {

	@Override
	protected Fragment createRootFragment() {
		return AuthFrag.Companion.newInstance();
	}

	/** AuthFrag goes back after a successful check. */
	@Override
	public void goback() {
		// A completed check counts as success, so this goes on instead of popping.
		goOn();
	}

	@Override
	public void startCenter() {
		goOn();
	}

	@Override
	protected void onNavigateBack() {
		// Back and close leave without the check and return to login.
		finish();
	}

	private void goOn() {
		// Both goback and startCenter lead here. Once finishing, a second call does not open the
		// choice again.
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(this, ZCSwitchSubaccountActivity.class));
		finish();
	}
}
