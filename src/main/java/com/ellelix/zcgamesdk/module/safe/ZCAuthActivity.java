/*
 * Shows the zc_login_auth layout, with ids looked up by resource name through Util.getIdByName,
 * and finishes when the back view is tapped; init has no body, so nothing else is set up.
 */
package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.Util;

public class ZCAuthActivity extends BaseActivity {

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext,"layout","zc_login_auth"));
		
		init();
		initListener();
	}
	
	private void init() {
		
	}
	
	private void initListener(){
		findViewById(Util.getIdByName(mContext,"id","back")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
