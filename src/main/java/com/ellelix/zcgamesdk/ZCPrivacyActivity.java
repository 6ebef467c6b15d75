/*
 * Shows a fixed text screen: it inflates its layout and finds each view by resource name through
 * Util.getIdByName, fills in a title and the agreement text, and closes when the back view is
 * tapped.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.Util;

/**
 * The user agreement, opened from registration: a title, a back button and the agreement text.
 */
public class ZCPrivacyActivity extends BaseActivity {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only used for the name-to-id lookups below.
		mContext = getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_privacy"));

		TextView title = findViewById(Util.getIdByName(mContext, "id", "zc_privacy_title"));
		title.setText("用户协议");
		TextView text = findViewById(Util.getIdByName(mContext, "id", "zc_privacy_text"));
		// This is the int overload of setText, so the id is loaded as a string resource.
		text.setText(Util.getIdByName(mContext, "string", "zc_privacy_content"));
		findViewById(Util.getIdByName(mContext, "id", "zc_privacy_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
