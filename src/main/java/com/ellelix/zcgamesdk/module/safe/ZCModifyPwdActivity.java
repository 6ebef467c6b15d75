package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.Util;

/**
 * Screen opened from the safety page's password row; it only offers a back button, since the
 * password change itself is done in the user centre.
 */
public class ZCModifyPwdActivity extends BaseActivity {

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is enough for looking up resources by name.
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext,"layout","zc_modify_pwd"));

		initListener();
	}

	private void initListener(){
		// The layout must hold a view named back; otherwise findViewById returns null and this
		// throws.
		findViewById(Util.getIdByName(mContext,"id","back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
