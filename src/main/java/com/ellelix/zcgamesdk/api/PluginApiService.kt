/*
 * Declares the Retrofit endpoints of the SDK API: authentication, user account, records, ads,
 * coupons, payment, gifts and play-time reports. Each method returns an unexecuted Call; the
 * caller chooses whether to run it synchronously or asynchronously. All requests pass through the
 * signing interceptor in PluginApi, so every parameter sent here ends up in the SIGN header. Only
 * @FormUrlEncoded POSTs and GET query strings are read by that signer.
 */
package com.ellelix.zcgamesdk.api

import com.ellelix.zcgamesdk.model.AdsBean
import com.ellelix.zcgamesdk.model.AnnounceBean
import com.ellelix.zcgamesdk.model.ChangeMobileBean
import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.model.GiftBean
import com.ellelix.zcgamesdk.model.GiftCodeBean
import com.ellelix.zcgamesdk.model.MessageBean
import com.ellelix.zcgamesdk.model.RandomUsernameBean
import com.ellelix.zcgamesdk.model.RechargeBean
import com.ellelix.zcgamesdk.model.RechargeRecordBean
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.model.TokenBean
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.UserInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PluginApiService {

    /**
     * A GET with no query parameters, so its signature covers only APPID, NONCE and TIMESTAMP.
     */
    @GET("auth/config")
    fun config(): Call<ConfigBean>

    @POST("auth/activate")
    fun active(): Call<Any>

    @FormUrlEncoded
    @POST("auth/forgetpwd")
    fun forget(
        @Field("mobile") mobile: String,
        @Field("passwd") passwd: String,
        @Field("code") code: String
    ): Call<Any>

    @FormUrlEncoded
    @POST("auth/register")
    fun usernameRegister(
        @Field("username") username: String,
        @Field("passwd") passwd: String,
        @Field("repasswd") repasswd: String
    ): Call<TokenBean>

    @FormUrlEncoded
    @POST("auth/login")
    fun login(
        @Field("username") username: String,
        @Field("passwd") passwd: String
    ): Call<TokenBean>

    @FormUrlEncoded
    @POST("auth/mobile_register")
    fun mobileRegist(
        @Field("mobile") mobile: String,
        @Field("passwd") passwd: String,
        @Field("code") code: String
    ): Call<TokenBean>

    /**
     * The type value is sent exactly as given; nothing here checks it.
     */
    @FormUrlEncoded
    @POST("auth/send_sms")
    fun smsCode(
        @Field("mobile") mobile: String,
        @Field("type") type: String
    ): Call<Any>

    @FormUrlEncoded
    @POST("auth/sms_login")
    fun smsLogin(
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): Call<TokenBean>

    @GET("auth/get_rand_username")
    fun getRandomUsername(): Call<RandomUsernameBean>


    @GET("user/info")
    fun getUserinfo(): Call<UserInfo>


    @FormUrlEncoded
    @POST("user/verify_realname")
    fun auth(@Field("realname") realname:String,@Field("idcard")idcard:String):Call<Any>

    @FormUrlEncoded
    @POST("user/bind_mobile")
    fun bindMobile(@Field("mobile")mobile:String, @Field("code" )code:String) :Call<Any>

    @FormUrlEncoded
    @POST("user/change_mobile")
    fun changeMobile(@Field("mobile") mobile: String,
                     @Field("code") code: String,
                     @Field("token") token: String): Call<Any>

    /**
     * Kotlin callers may omit limit, which then falls back to Constant.LIMIT; both offset and
     * limit travel as query parameters and are signed.
     */
    @GET("user/msg")
    fun getMessage(@Query("offset")offset:Int,@Query("limit") limit:Int= Constant.LIMIT):Call<ArrayList<MessageBean>>

    @FormUrlEncoded
    @POST("user/chpwd")
    fun modifyPwd(@Field("oldpwd") oldpwd:String, @Field("passwd") passwd:String,@Field("repasswd")repasswd:String):Call<Any>

    @FormUrlEncoded
    @POST("user/create_account")
    fun createSubAccount(@Field("name") name: String): Call<ArrayList<SubAccount>>

    @FormUrlEncoded
    @POST("user/modify_account")
    fun modifySubaccount(@Field("account_id") account_id:String,@Field("name") name: String): Call<Any>

    @FormUrlEncoded
    @POST("user/account_login")
    fun reportSwitchSubaccount(@Field("account_id") account_id:String): Call<Any>

    @GET("user/income")
    fun getIncomeRecord(@Query("offset")offset: Int, @Query("limit") limit:Int= Constant.LIMIT): Call<ArrayList<RechargeRecordBean>>

    @GET("user/expense")
    fun getConsumeRecord(@Query("offset")offset:Int, @Query("limit") limit:Int=Constant.LIMIT): Call<ArrayList<RechargeRecordBean>>

    /**
     * When trade_no is left at its empty default it is still sent, and the signed string then
     * contains "trade_no=".
     */
    @FormUrlEncoded
    @POST("user/trade_query")
    fun queryPayResult(@Field("order_no")order_no:String,@Field("trade_no")trade_no:String=""): Call<Any>

    @GET("ad/exit_game")
    fun getExitAds(): Call<AdsBean>

    @GET("ad/click")
    fun submitAdClick(@Query("id") id: String): Call<Any>


    @GET("game/coupons")
    fun getCoupon():Call<ArrayList<CouponBean>>

    @FormUrlEncoded
    @POST("game/coupon_receive")
    fun obtainCoupon(@Field("coupon_id") coupon_id: String): Call<Any>


    /**
     * Each map entry becomes a form field, so the server-side signature check depends on exactly
     * the keys the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("game/recharge")
    fun pay(@FieldMap map: Map<String, String>): Call<RechargeBean>

    /**
     * Role data is passed as a free-form map, so fields can change without touching this
     * interface.
     */
    @FormUrlEncoded
    @POST("game/role")
    fun reportRoleInfo(@FieldMap map: Map<String, String>): Call<Any>

    @GET("game/notice")
    fun getAnnounce(): Call<AnnounceBean>

    @FormUrlEncoded
    @POST("user/recharge_balance")
    fun recharge(@Field("pay_type") pay_type:String, @Field("amount") amount:String): Call<RechargeBean>

    /**
     * Takes the same mobile and code fields as bindMobile but returns a ChangeMobileBean instead
     * of an untyped body.
     */
    @FormUrlEncoded
    @POST("user/pre_change_mobile")
    fun unbind(@Field("mobile") mobile: String,
                         @Field("code") code: String): Call<ChangeMobileBean>

    /**
     * The Int duration is written into the form body as text and signed in that form.
     */
    @FormUrlEncoded
    @POST("game/duration_report")
    fun duration_report(@Field("duration") duration: Int): Call<Any>

    @FormUrlEncoded
    @POST("game/signout")
    fun signout(@Field("duration") duration: Int): Call<Any>

    /**
     * A GET with no parameters that returns the gift list as an ArrayList.
     */
    @GET("game/gifts_v1")
    fun getGiftList():Call<ArrayList<GiftBean>>

    /**
     * Returns a GiftCodeBean for the given gift_id.
     */
    @FormUrlEncoded
    @POST("game/gift_receive")
    fun obtainGift(@Field("gift_id")gift_id:String):Call<GiftCodeBean>
}
