/*
 * Builds one lazily created Retrofit client for the SDK's HTTP API, with an OkHttp interceptor
 * that signs each request and adds device and app headers. Callers assign application first, then
 * call service(); the first call creates retrofit and then apiService, and later calls reuse them.
 * If application is still unset when a request runs, the request goes out unsigned and unchanged.
 * In debug mode a body-logging interceptor is added after the signing one, so it sees the final
 * headers.
 */
package com.ellelix.zcgamesdk.api

import android.content.Context
import android.os.Build
import com.ellelix.zcgamesdk.ZCProxy
import retrofit2.converter.gson.GsonConverterFactory
import com.ellelix.zcgamesdk.api.converter.ScalarsConverterFactory
import com.ellelix.zcgamesdk.util.AppInfo
import com.ellelix.zcgamesdk.util.ChannelUtil
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.StringRandom
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import java.util.TreeMap
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object PluginApi {
      private const val  BASE_URL="https://api.plugin-sdk.example/"
    /**
     * Must be assigned before requests are made; the interceptor checks it on every request rather
     * than failing.
     */
    lateinit var application: Context

    @JvmStatic
    fun service(): PluginApiService {
        return apiService
    }

    internal fun headerInterceptor(): Interceptor = Interceptor { chain ->
        var request = chain.request()
        if (::application.isInitialized) {
            // TreeMap keeps keys sorted, so the signed string has the same order on client and
            // server.
            val signParams = TreeMap<String, String>()
            val body = request.body()
            // Only form-encoded POST bodies contribute fields; a POST without a FormBody signs
            // just the three fixed values added below.
            if (request.method() == "POST" && body is FormBody) {
                for (i in 0 until body.size()) {
                    signParams[body.name(i)] = body.value(i)
                }
            } else if (request.method() == "GET") {
                val queryNames = request.url().queryParameterNames()
                for (queryName in queryNames) {
                    signParams.put(queryName,
                        request.url().queryParameterValue(queryNames.indexOf(queryName)))
                }
            }
            val cfg = ConfigUtil.ins(application)
            val net = if (Util.isWifiConnect(application)) "wifi_network" else "mobile_network"
            val devMfr = Build.MANUFACTURER
            val model = Build.MODEL
            val systemVersion = "(Android ${Build.VERSION.RELEASE})"
            val screen = "${Util.screenWidth()}x${Util.screenHeight() + Util.statusBarHeight()}"
            val channel = ChannelUtil.getChannel(application, "")
            val appid = ZCProxy.mGameId
            val nonce = StringRandom.getStringRandom(8)
            val timestamp = Util.getTimeMillis()
            // Added after the request parameters, so a parameter with the same name would be
            // overwritten here.
            signParams["APPID"] = appid
            signParams["NONCE"] = nonce
            signParams["TIMESTAMP"] = timestamp
            // Sign: key-sorted "k=v" pairs joined by '&', followed by the game key, MD5 in upper case
            var paramStr = ""
            // For fields a=1 and b=2, with APPID=x, NONCE=n and TIMESTAMP=t, this builds
            // "&APPID=x&NONCE=n&TIMESTAMP=t&a=1&b=2", because uppercase keys sort before lowercase
            // ones.
            for (key in signParams.keys) {
                paramStr += "&$key=" + signParams[key]
            }
            // substring(1) drops the leading '&'; paramStr is never empty because the three fixed
            // entries are always present.
            val sign = MD5Util.MD5(paramStr.substring(1, paramStr.length) + ZCProxy.mGameKey)!!.toUpperCase()
            val oldUrl = request.url().toString()
            // header() replaces any existing value while addHeader() appends, so Authorization,
            // Content-Type and CONNECTION may sit beside values already on the request.
            request = request.newBuilder()
                .addHeader("Authorization", UserInfo.getToken(cfg))
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "$devMfr$model$systemVersion")
                .header("APPNAME", "zcgamesdk")
                .header("User-Agent", "$devMfr$model$systemVersion")
                .header("VERSION", AppInfo.getAppVersionName(application))
                .header("IMEI", Util.getIMEI(application))
                .header("NETWORK", net)
                .header("SCREEN", screen)
                .addHeader("CONNECTION", "close")
                .header("APPID", appid)
                .header("TIMESTAMP", timestamp)
                .header("NONCE", nonce)
                .header("SIGN", sign)
                .header("CHANNEL", channel)
                .url(oldUrl)

                .build()
        }
        // Signed or not, the request always continues down the chain.
        chain.proceed(request)
    }

    /**
     * The header interceptor is added before the logger, so logged requests already carry the
     * signature.
     */
    private val retrofit: Retrofit by lazy {

        val httpClientBuilder =
            OkHttpClient.Builder().addInterceptor(headerInterceptor())
        if (Logger.debug()) {
            val logInterceptor = HttpLoggingInterceptor()
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            httpClientBuilder.addInterceptor(logInterceptor)

        }
        Retrofit.Builder()
            .baseUrl(System.getProperty("zcgamesdk.base_url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(httpClientBuilder.build()).build()
    }
    private val apiService: PluginApiService by lazy {
        retrofit.create(PluginApiService::class.java)
    }
}
