/*
 * Shows the user's stored mobile number, passed through Util.replaceMobile, and opens
 * ZCBindMobileActivity from the next button; back finishes the screen. ZCSafetyActivity opens this
 * screen when the stored number has at least 11 characters.
 */
package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

public class ZCCheckMobileActivity extends BaseActivity {
	private Context mContext;
	private TextView zc_check_mobile_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext,"layout","zc_check_mobile"));
		
		init();
		initListener();
	}

	private void init() {
		zc_check_mobile_text = findViewById(Util.getIdByName(mContext,"id","zc_check_mobile_text"));
		
		// The number is read from UserInfo once, in onCreate, so a change made elsewhere appears
		// only after the screen is created again.
		zc_check_mobile_text.setText("您的手机号："+Util.replaceMobile(UserInfo.getInstance().getMobile()));
	}
	
	private void initListener() {
		findViewById(Util.getIdByName(mContext,"id","back")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(Util.getIdByName(mContext,"id","zc_check_mobile_next_btn")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZCCheckMobileActivity.this,ZCBindMobileActivity.class));
			}
		});
	}
	
}
