/*
 * Shows a URL passed in the fragment arguments inside a WebView, sending signed request headers
 * with the first load and with later same-host navigations. newInstance stores the URL, onCreate
 * reads it back, and onViewCreated configures the WebView and loads the page with headers that
 * addHeader writes into the shared map. Every link is routed through
 * otherShouldOverrideUrlLoading, which sends non-http schemes to a system activity, loads other
 * hosts without headers and rebuilds the headers for same-host links. The WebView is destroyed in
 * onDestroyView.
 */
package com.ellelix.zcgamesdk.module.center

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.AppInfo
import com.ellelix.zcgamesdk.util.ChannelUtil
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.StringRandom
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

import java.util.TreeMap

class WebviewFrag: BaseCenterFrag() {

    companion object {
        private const val KEY_URL = "url"
        /**
         * The URL is kept in the arguments bundle rather than a field, so onCreate can still read
         * it after the system recreates the fragment.
         */
        fun newInstance(url: String): WebviewFrag {
            val frag =  WebviewFrag()

            val args = Bundle()
            args.putString(KEY_URL, url);
            frag.arguments = args

            return frag
        }
    }

    /**
     * Shared by addHeader and each loadUrl call. Being a TreeMap, its keys iterate in sorted
     * order, so the signature string is always built as APPID, NONCE, TIMESTAMP.
     */
    val map = TreeMap<String, String>()

    private lateinit var zc_webview: WebView
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty string, whose parsed host is null, so isSameHost
        // then returns false for every link.
        url = arguments?.getString(KEY_URL) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_webview"), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        centerHost.setCenterTitle("消息内容")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        zc_webview = view.findViewById(Util.getIdByName("id", "zc_webview"))
        // Cleared first because addHeader's signature loop walks every key present, and leftover
        // headers would be folded into the signature.
        map.clear()
        addHeader()
        val webSetting = zc_webview.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an https page may not load http subresources.
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        zc_webview.isHorizontalScrollBarEnabled = false
        //设置是否支持javascript
        webSetting.javaScriptEnabled = true
        //支持javascript脚本于windows.open打开程序
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.domStorageEnabled = true
        // 设置允许访问文件数据  
        webSetting.setAllowFileAccess(true)
        // 自适应屏幕
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //设置是否使用wide viewport
        webSetting.useWideViewPort = true
        //开启应用缓存
        webSetting.setAppCacheEnabled(true)
        //设置应用程序缓存大小
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Downloads are not handled in the WebView; the URL is handed to whatever activity views
        // it.
        zc_webview.setDownloadListener(object: DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                //调用系统浏览器下载
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        })

        zc_webview.loadUrl(url, map);
        zc_webview.webViewClient = mWebViewClient
        zc_webview.webChromeClient = mChromeClient
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        zc_webview.setOnLongClickListener {
                v -> true
        }

    }


    var mWebViewClient: WebViewClient = object : WebViewClient() {

        // Returning true means the WebView never navigates by itself; every navigation is
        // performed by the explicit loadUrl calls in otherShouldOverrideUrlLoading.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            otherShouldOverrideUrlLoading(url)
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
        }
    }

    var mChromeClient: WebChromeClient = object : WebChromeClient() {

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    fun otherShouldOverrideUrlLoading(url: String?) {
        // A null URL throws, and the exception leaves shouldOverrideUrlLoading.
        if (url == null) {
            throw NullPointerException()
        }
        // Any URL starting with "https" also starts with "http", so only other schemes, such as
        // "tel:" or "mailto:", enter this branch.
        if (!url.startsWith("http")
            && !url.startsWith("https")
        ) {
            // 非 http 链接交给系统处理
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // startActivity is only called when some app resolves the intent; any exception is
                // printed and the link is dropped.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        if (!isSameHost(url)) {
            zc_webview.loadUrl(url)
            return
        }
        // Rebuilding gives each same-host request a fresh nonce and timestamp.
        map.clear();
        addHeader();
        zc_webview.loadUrl(url, map);
    }

    private fun isSameHost(target: String): Boolean {
        // A base URL with no host, such as an empty or relative one, never matches.
        val baseHost = Uri.parse(this.url).host ?: return false
        return baseHost.equals(Uri.parse(target).host, ignoreCase = true)
    }

    fun addHeader() {
        var config = ConfigUtil.ins(PluginApi.application)
        var network =
                if (Util.isWifiConnect(PluginApi.application)) {
                    "wifi_network"
                } else "mobile_network"
        //手机型号
        val model: String = Build.MODEL
        //手机厂商
        val carrier: String = Build.MANUFACTURER
        //Android 系统版本
        val systemVersion = "(Android " + Build.VERSION.RELEASE + ")"

        // The reported height includes the status bar.
        var screen = "" + Util.screenWidth() + "x" + (Util.screenHeight() + Util.statusBarHeight())

        val channel = ChannelUtil.getChannel(PluginApi.application, "")
        val appid = ZCProxy.mGameId
        val nonce = StringRandom.getStringRandom(8);
        val timestamp: String = Util.getTimeMillis()

        this.map["APPID"] = appid
        this.map["NONCE"] = nonce
        this.map["TIMESTAMP"] = timestamp
        // map 存储头部内容
        var keyStr = ""
        // With APPID a, NONCE n and TIMESTAMP t, the loop yields "&APPID=a&NONCE=n&TIMESTAMP=t".
        for (key in this.map.keys) {
            keyStr += "&" + key + "=" + this.map[key]
        }

        // The leading "&" is dropped and the game key is appended with no separator. The MD5 of
        // the result, upper-cased, becomes the signature.
        keyStr = keyStr.substring(1, keyStr.length) + ZCProxy.mGameKey
        keyStr = MD5Util.MD5(keyStr)
        keyStr = keyStr.toUpperCase()
        Log.e("test", keyStr)

        // These headers are added after signing, so the signature covers only APPID, NONCE and
        // TIMESTAMP.
        map["User-Agent"] = carrier + model + systemVersion
        map["AUTHORIZATION"] = UserInfo.getToken(config)
        map["APPNAME"] = "zcgamesdk"
        map["VERSION"] = AppInfo.getAppVersionName(PluginApi.application)
        map["IMEI"] = Util.getIMEI(PluginApi.application)
        map["NETWORK"] = network
        map["SCREEN"] = screen
        map["CONNECTION"] = "close"
        //公共参数
        map["APPID"] = appid
        map["TIMESTAMP"] = timestamp
        map["NONCE"] = nonce
        map["SIGNATURE"] = keyStr
        map["CHANNEL"] = channel
    }

    override fun onDestroyView() {
        // zc_webview is assigned in onViewCreated, so it is initialised whenever the view was
        // created. It is destroyed before the base class tears down the view.
        zc_webview.destroy()
        super.onDestroyView()
    }

}
