/*
 * Shows an announcement passed in as the serializable "announceBean" extra, with its title in a
 * TextView and its URL in a WebView. If the extra is missing, every activity in Util's activity
 * list is finished instead. The close button and the checkbox row both finish the screen. They
 * store the current time through SPUtil.setAnnounceTime when the box is ticked. The back key is
 * swallowed, so those two views are the way out. Links starting with "http" load inside the same
 * WebView; other schemes go out as ACTION_VIEW intents.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.AnnounceBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.module.base.Constants;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.Util;

public class ZCAnnounceActivity extends BaseActivity implements Constants {
    private Context mContext;
    private WebView zc_announce_webview;
    private TextView zc_announce_title;
    private AnnounceBean announceBean;
    private CheckBox zc_announce_box;
    private boolean isChecked = false;
    private LinearLayout zc_announce_box_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_announce"));
        Intent intent = getIntent();
        if (intent != null) {
            // The value is null when the extra is absent; the cast assumes the stored object is an
            // AnnounceBean.
            announceBean = (AnnounceBean) intent.getSerializableExtra("announceBean");
        }
        if (announceBean != null) {
            init();
            initListener();
        } else {
            // With nothing to show, every activity tracked in Util's list is closed rather than
            // leaving a blank announcement screen.
            for (int i = 0; i < Util.getActivityList().size(); i++) {
                Util.getActivityList().get(i).finish();
            }
        }
    }

    private void initListener() {
        findViewById(Util.getIdByName(mContext, "id", "zc_announce_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked starts false and changes only on a tap of the checkbox row, so closing
                // without such a tap stores no time.
                if (isChecked) {
                    SPUtil.setAnnounceTime(mContext, DateCompat.getTime());
                }
                finish();
            }
        });
        zc_announce_box_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the box, records the new state, saves the time
                // if it is now ticked, and closes in one step.
                zc_announce_box.toggle();
                isChecked = zc_announce_box.isChecked();
                if (isChecked) {
                    SPUtil.setAnnounceTime(mContext, DateCompat.getTime());
                }
                finish();
            }
        });
    }

    private void init() {
        zc_announce_webview = findViewById(Util.getIdByName(mContext, "id", "zc_announce_webview"));
        zc_announce_title = findViewById(Util.getIdByName(mContext, "id", "zc_announce_title"));
        zc_announce_box = findViewById(Util.getIdByName(mContext, "id", "zc_announce_box"));
        zc_announce_box_layout = findViewById(Util.getIdByName(mContext, "id", "zc_announce_box_layout"));
        zc_announce_title.setText(announceBean.getTitle());
        WebSettings webSettings = zc_announce_webview.getSettings();
        // setMixedContentMode exists only from API 21. Compatibility mode lets a secure page load
        // some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //表示支持js
        webSettings.setJavaScriptEnabled(true);
        //支持通过js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        //设置应用可以缓存
        webSettings.setAppCacheEnabled(true);
        //设置应用缓存的最大容量
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        zc_announce_webview.setHorizontalScrollBarEnabled(false);
        zc_announce_webview.loadUrl(announceBean.getUrl());
        zc_announce_webview.setWebViewClient(webViewClient);
        zc_announce_webview.setWebChromeClient(mChromeClient);
        // Returning true consumes long presses, so the WebView shows no text-selection or context
        // menu.
        zc_announce_webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Passes titles to the default handling; the header shows announceBean's title, not the page
     * title.
     */
    WebChromeClient mChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };


    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL beginning with "http" (so https too) stays in this WebView. A link such as
            // tel: or mailto: takes the else branch.
            if (url.startsWith("http") || url.startsWith("https")) {
                zc_announce_webview.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the intent to be resolved only by
                    // action, data and the BROWSABLE category.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The resolveActivity check skips schemes no installed app handles, avoiding
                    // ActivityNotFoundException. The catch covers any other failure to parse or
                    // start.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true for every URL means the WebView never navigates on its own; each case
            // is handled above.
            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
