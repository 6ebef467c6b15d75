/*
 * Builds the account safety screen with three rows filled from the UserInfo singleton: the bound
 * mobile, password change and real-name verification. The mobile row shows either an unbound label
 * or the number passed through Util.replaceMobile, and a tap routes to binding or to checking the
 * current number. The other two rows open ZCModifyPwdActivity and ZCAuthActivity. Labels are set
 * once in init, so they are not refreshed when the user comes back from those screens.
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

public class ZCSafetyActivity extends BaseActivity {
	private Context mContext;
	private View zc_safety_bind_layout;
	private TextView zc_safety_bind_text;
	private View zc_safety_modifypwd_layout;
	private View zc_safety_auth_layout;
	private TextView zc_safety_auth_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext,"layout","zc_safety"));
		
		init();
		initListener();
	}
	
	private void init () {
		zc_safety_auth_text = findViewById(Util.getIdByName(mContext,"id","zc_safety_auth_text"));
		zc_safety_auth_layout = findViewById(Util.getIdByName(mContext,"id","zc_safety_auth_layout"));
		
		zc_safety_bind_text = findViewById(Util.getIdByName(mContext,"id","zc_safety_bind_text"));
		zc_safety_bind_layout = findViewById(Util.getIdByName(mContext,"id","zc_safety_bind_layout"));
		zc_safety_modifypwd_layout = findViewById(Util.getIdByName(mContext,"id","zc_safety_modifypwd_layout"));
		String mobile = UserInfo.getInstance().getMobile();
		// Null, empty or fewer than 11 characters counts as unbound; the bind row's click handler
		// uses the same test, which keeps the label and the destination in agreement.
		if(TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			zc_safety_bind_text.setText("未绑定");
		} else {
			zc_safety_bind_text.setText(Util.replaceMobile(mobile));
		}
		
		// Only 1 counts as verified; any other value shows the prompt to verify.
		if(UserInfo.getInstance().getIs_verify_realname() == 1) {
			zc_safety_auth_text.setText("已认证");
		} else {
			zc_safety_auth_text.setText("去认证");
		}
		
	}
	
	private void initListener(){
		findViewById(Util.getIdByName(mContext,"id","back")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zc_safety_bind_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read again at click time, not taken from init. An 11-character
				// number goes to ZCCheckMobileActivity; a 5-character one goes to
				// ZCBindMobileActivity.
				String mobile = UserInfo.getInstance().getMobile();
				if(TextUtils.isEmpty(mobile) || mobile.length() < 11) {
					startActivity(new Intent(ZCSafetyActivity.this,ZCBindMobileActivity.class));
				} else {
					startActivity(new Intent(ZCSafetyActivity.this,ZCCheckMobileActivity.class));
				}
				
			}
		});
		
		zc_safety_modifypwd_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZCSafetyActivity.this,ZCModifyPwdActivity.class));
			}
		});
		
		zc_safety_auth_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZCSafetyActivity.this,ZCAuthActivity.class));
			}
		});
	}
}
