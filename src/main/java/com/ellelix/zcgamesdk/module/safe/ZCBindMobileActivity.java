/*
 * Shows the bind-mobile screen and picks its title and top text from the mobile number held in the
 * UserInfo singleton. An 11-character number selects the rebind wording; anything else, null and
 * empty included, selects the first-bind wording plus the current username. The confirm button
 * opens ZCSafetyActivity, and back finishes this screen.
 */
package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

public class ZCBindMobileActivity extends BaseActivity {
	private Context mContext;
	private TextView zc_bind_mobile_title;
	private TextView zc_bind_mobile_top_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext,"layout","zc_bind_mobile"));
		
		init();
		initListener();
	}
	
	private void init() {
		zc_bind_mobile_title = findViewById(Util.getIdByName(mContext,"id","zc_bind_mobile_title"));
		zc_bind_mobile_top_text = findViewById(Util.getIdByName(mContext,"id","zc_bind_mobile_top_text"));
		
		String mobile = UserInfo.getInstance().getMobile();
		// Only a length of exactly 11 counts as bound, so a 10- or 12-character value takes the
		// else branch and shows the first-bind text.
		if(!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
			//已绑定手机号则换绑
			zc_bind_mobile_title.setText("换绑手机第二步");
			zc_bind_mobile_top_text.setText("暂时只支持中国大陆手机号");
		} else {
			//未绑定则绑定手机
			zc_bind_mobile_title.setText("绑定手机");
			zc_bind_mobile_top_text.setText("当前账号：" + UserInfo.getInstance().getUsername());
		}
	}
	
	private void initListener(){
		findViewById(Util.getIdByName(mContext,"id","back")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This button only navigates; no number is read, checked or sent in this handler.
		findViewById(Util.getIdByName(mContext,"id","zc_bind_mobile_btn")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZCBindMobileActivity.this,ZCSafetyActivity.class));
			}
		});
	}

}
