package com.ellelix.zcgamesdk.module.base;

import android.os.Bundle;

import com.ellelix.zcgamesdk.api.HomeKeyHandleAct;
import com.ellelix.zcgamesdk.util.Util;

/**
 * Base of every SDK screen: a FragmentActivity with managed calls (manageCall) that keeps itself
 * in Util.getActivityList() while alive, so login and sign-out can finish all SDK screens at once.
 */
public class BaseActivity extends HomeKeyHandleAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only after super.onCreate has returned.
		Util.getActivityList().add(this);
	}

	@Override
	protected void onDestroy() {
		// Removed here so the list holds only live screens. Without it, finished screens stay
		// referenced.
		Util.getActivityList().remove(this);
		super.onDestroy();
	}
}
