/*
 * Shows the signed-in user's profile, wires the centre's controls, and lets the user switch
 * account. Views are bound in onViewCreated, and onActivityCreated then calls setupUserInfo to
 * render the cached UserInfo singleton into them. A refresh goes through getUserinfo, which
 * fetches the profile, stores it in that singleton and renders again. isRefreshAmount links the
 * refresh button to that request's callback, and mDialog holds whichever dialog was opened last.
 * Taps on most rows and panel items become navigation calls on centerHost.
 */
package com.ellelix.zcgamesdk.module.center

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.ZCXF
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.ext.loadImage
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.CenterFunc
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.module.center.panel.PanelPageAdapter
import com.ellelix.zcgamesdk.util.DialogInvite
import com.ellelix.zcgamesdk.util.DownTimer
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.SPUtil
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

import retrofit2.Call

class UserCenterFrag : BaseCenterFrag() {

    companion object {
        const val KEY_USER_EXTRA_PROFILE = "USER_EXTRA_PROFILE"
        private const val TAG = "UserCenterFrag"
        /**
         * Version that getSDKVersion returns when the reflective lookup of the SDK version class
         * or method fails.
         */
        private const val LAST_SDK_VERSION = "1.1.0"
        fun newInstance(): UserCenterFrag = UserCenterFrag()
    }

    private lateinit var autoLoginBox: CheckBox                 // 自动登录
    private lateinit var autoLoginSwitch: LinearLayout

    private lateinit var floater_box: CheckBox                 // 悬浮窗
    private lateinit var floater_switch: LinearLayout
    /**
     * Starts true on every new instance and flips on each tap of the floater row, so it tracks
     * only toggles made in this fragment, not the floater's real state.
     */
    private var mFloaterShowing = true

    private lateinit var userAccount: TextView                 // 账号
    private lateinit var userAvatar: ImageView                 // 头像
    private lateinit var center_recharge: TextView             // 充值
    private lateinit var userRefresh: ImageView                 // 刷新
    private lateinit var userMobile: TextView                  // 手机
    private lateinit var userBalance: TextView                 // 余额
    private lateinit var haveIdentity: TextView                // 是否已实名
    private lateinit var switchAccount: TextView               // 切换账号
    private lateinit var pager: ViewPager                      // Panel
    private lateinit var panelIndicators: LinearLayout
    lateinit var panelPageAdapter: PanelPageAdapter

    var mDialog: AlertDialog? = null

    /**
     * Set only by the refresh button. It tells getUserinfo's callback to show the success toast
     * and make the button clickable again; refreshes started from onResume leave it false, so they
     * finish silently.
     */
    private var isRefreshAmount = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_center"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        userAccount = view.findViewById(Util.getIdByName("id", "userAccount"))
        userAvatar = view.findViewById(Util.getIdByName("id", "userAvatar"))
        center_recharge = view.findViewById(Util.getIdByName("id", "center_recharge"))
        userRefresh = view.findViewById(Util.getIdByName("id", "userRefresh"))
        userMobile = view.findViewById(Util.getIdByName("id", "userMobile"))
        switchAccount = view.findViewById(Util.getIdByName("id", "switchAccount"))
        autoLoginBox = view.findViewById(Util.getIdByName("id", "autoLoginBox"))
        autoLoginSwitch = view.findViewById(Util.getIdByName("id", "autoLoginSwitch"))

        floater_box = view.findViewById(Util.getIdByName("id", "floater_box"))
        floater_switch = view.findViewById(Util.getIdByName("id", "floater_switch"))

        pager = view.findViewById(Util.getIdByName("id", "pager"))
        panelIndicators = view.findViewById(Util.getIdByName("id", "panelIndicators"))
        userBalance = view.findViewById(Util.getIdByName("id", "userBalance"))
        haveIdentity = view.findViewById(Util.getIdByName("id", "haveIdentity"))
        val plugin_version: TextView = view.findViewById(Util.getIdByName("id", "plugin_version"))


        val profile = UserInfo.getInstance()
        // Falls back to the mobile number when username is empty. The value is captured once here,
        // so the copy-on-tap below copies the account as it was when the view was created, even
        // after a later refresh changes it.
        val account: String = if (TextUtils.isEmpty(profile.username)) {
            profile.mobile
        } else {
            profile.username
        }

        userAccount.setOnClickListener {
            val clipboardManager: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.primaryClip = ClipData.newPlainText(null, account)
            ToastView.makeText(this@UserCenterFrag.context, "用户名已复制")
        }
        // The query suffix asks the image server for a 100 by 100 fill-cropped copy of the avatar
        // instead of the full-size file.
        userAvatar.loadImage("${profile.avatar}?x-oss-process=image/resize,m_fill,h_100,w_100")


        center_recharge.setOnClickListener {
            centerHost.startRecharge()
        }
        userRefresh.setOnClickListener {
            // Rotates about the view's own centre; a repeatCount of 1 plays the 900 ms turn twice,
            // about 1.8 s in all.
            val mAnim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) // 创建旋转动画
            mAnim.repeatCount = 1 // 动画的重复次数//设置动画的重复次数
            mAnim.duration = 900 // 设置动画的过渡时间
            mAnim.interpolator = LinearOutSlowInInterpolator() // 设置插入器
            userRefresh.startAnimation(mAnim) // 开始动画
            // The button stays unclickable until getUserinfo's success or failure callback
            // restores it, which prevents overlapping refreshes; the flag must be set before the
            // call so the callback sees it.
            userRefresh.isClickable = false
            isRefreshAmount = true
            getUserinfo()
        }

        userAvatar.setOnClickListener {
            // Real-name verification opens only while is_verify_realname is not 1; once verified,
            // tapping the avatar does nothing.
            if (profile != null && profile.is_verify_realname != 1) {
                centerHost.startAuth()
            }
        }
        userMobile.setOnClickListener {
            // With no valid mobile the tap goes to first-time binding; with a valid one it goes to
            // step 1 of the other flow.
            if (profile != null && !Util.checkMobile(profile.mobile)) {
                centerHost.startBindMobile()
            } else {
                centerHost.startBindMobileStep1()
            }
        }
        switchAccount.setOnClickListener {
            logoutDialog()
        }

        autoLoginBox.isChecked = SPUtil.getAutoLogin(context)
        // The whole row toggles the box, and each toggle is written straight to preferences, so
        // the setting persists without a save step.
        autoLoginSwitch.setOnClickListener {
            autoLoginBox.toggle()
            SPUtil.setAutoLogin(it.context, autoLoginBox.isChecked)
        }


        floater_box.isChecked = mFloaterShowing
        floater_switch.setOnClickListener {
            floater_box.toggle()
            mFloaterShowing = floater_box.isChecked
            // The proxy is toggled after the local flag is flipped; the two are not synchronised
            // in any other way.
            ZCProxy.floaterToggle()
        }

        plugin_version.text = "可盘游戏 V" + getSDKVersion()
        val orientation = resources.configuration.orientation
        // The adapter is built with the current orientation, so its page layout is fixed for this
        // view's lifetime.
        panelPageAdapter = PanelPageAdapter(orientation)
        panelPageAdapter.setItemActionHandler(object : ItemActionHandler<CenterFunc> {
            override fun onItemClick(t: CenterFunc, pos: Int) {
                handlePanelItemClick(t)
            }
        })

        pager.adapter = panelPageAdapter


        //初始化进来第一页选中
        val indicator = panelIndicators.getChildAt(0)
        // A disabled indicator marks the selected page. This line needs panelIndicators to already
        // contain at least one child, or getChildAt(0) returns null.
        indicator.isEnabled = false
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                for (i in 0 until panelIndicators.childCount) {
                    val itemAt = panelIndicators.getChildAt(i)
                    // Only the selected index is disabled and all others are re-enabled. For
                    // example, selecting page 1 enables child 0 and disables child 1.
                    itemAt.isEnabled = position != i
                }
            }
        })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        centerHost.setCenterTitle(Util.getIdByName("string", "zc_title_user_center"))
        // onActivityCreated runs after onViewCreated, so the lateinit views are bound before this
        // first render from cached data.
        setupUserInfo()
    }

    fun getUserinfo() {

        // Tells the host activity about the refresh with false before the request is sent.
        if (activity is UserCenterActivity) {
            (activity as UserCenterActivity).refreshAmount(false)
        }

        val call: Call<UserInfo> = PluginApi.service().getUserinfo()
        LoginRepository.anyCallbackNeedError(call, object : ResultCallBack<UserInfo>() {
            override fun onSuccess(result: UserInfo?) {
                // The result is stored before the isAdded check, so the cache updates even when
                // the view is no longer there to render it.
                UserInfo.getInstance().setUserinfo(result)
                // A centre closed before the answer keeps only the cached info.
                if (!isAdded) return
                setupUserInfo()
                // The toast and the re-enabled button belong only to refreshes started by the
                // refresh button.
                if (isRefreshAmount) {
                    isRefreshAmount = false
                    ToastView.makeText(context, "刷新成功")
                    userRefresh.isClickable = true
                }
            }

            override fun onFailure(error: String?) {
                // A failure shows no message; it only undoes the refresh button's disabled state
                // so the user can retry.
                if (isRefreshAmount) {
                    isRefreshAmount = false
                    userRefresh.isClickable = true
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "onResume: ")
        if (activity is UserCenterActivity) {

            // The host decides whether returning to this screen should re-fetch the profile, for
            // example after a recharge screen.
            if ((activity as UserCenterActivity).forceRefreshAmount()) {
                getUserinfo()
            }

            // takeRefreshMessage is evaluated before the isInitialized check, so it runs on every
            // resume. The check avoids touching the lateinit adapter before onViewCreated has
            // created it.
            if ((activity as UserCenterActivity).takeRefreshMessage() && this::panelPageAdapter.isInitialized) {
                panelPageAdapter.notifyDataChanged()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.d(TAG, "onPause: ")

    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy: ")
    }

    /**
     * Rebuilds every profile text from the UserInfo singleton. It can be called repeatedly because
     * it only overwrites view contents.
     */
    private fun setupUserInfo() {
        val profile = UserInfo.getInstance()
        if (profile != null) {

            val account: String = if (TextUtils.isEmpty(profile.username)) {
                profile.mobile
            } else {
                profile.username
            }

            userAccount.text = "用户名：" + account
            if (Util.checkMobile(profile.mobile)) {

                // Masks the middle digits, so 13812345678 becomes 138****5678. This assumes the
                // mobile has at least 7 characters.
                val desensitizationMobile = "手机号：" + profile.mobile.replaceRange(3, 7, "****")
                val color = Color.parseColor("#576b95")
                val mForegroundColorSpan = ForegroundColorSpan(color)
                val spannable = SpannableStringBuilder(desensitizationMobile)
                // Span start 4 skips the four-character label "手机号：", so only the number is
                // coloured.
                spannable.setSpan(mForegroundColorSpan, 4, desensitizationMobile.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                userMobile.text = spannable

            } else {
                val umobile = "手机号：未绑定"
                val color = Color.parseColor("#ff5d5d")
                val mForegroundColorSpan = ForegroundColorSpan(color)
                val spannable = SpannableStringBuilder(umobile)
                // The same offset of 4 colours just "未绑定" in red after the label.
                spannable.setSpan(mForegroundColorSpan, 4, umobile.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                userMobile.text = spannable
            }

            val balance = "平台币：" + profile.balance
            val mForegroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(activity, Util.getIdByName("color", "zc_color_accent")))
            val spannable = SpannableStringBuilder(balance)
            // The label "平台币：" is also four characters, so only the balance value takes the accent
            // colour.
            spannable.setSpan(mForegroundColorSpan, 4, balance.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            userBalance.text = spannable

            // Only the value 1 counts as verified; any other value shows the unverified text and
            // red badge.
            if (profile.is_verify_realname == 1) {
                haveIdentity.text = "已实名"
                haveIdentity.setBackgroundResource(Util.getIdByName("drawable", "zc_shape_solid_4ac553_1r"))
            } else {
                haveIdentity.text = "未实名"
                haveIdentity.setBackgroundResource(Util.getIdByName("drawable", "zc_shape_solid_ff5d5d_1r"))
            }
        }
    }

    private fun handlePanelItemClick(func: CenterFunc) {
        // CenterFunc.position values 1 to 8 map to host screens, with 7 opening the invite dialog
        // instead; any other value is ignored.
        when (func.position) {
            1 -> {
                centerHost.startManageSubAccount()
            }
            2 -> {
                centerHost.startSafety()
            }
            3 -> {
                centerHost.startRechargeRecord()
            }
            4 -> {
                centerHost.startMessage()
            }
            5 -> {
                centerHost.startGift()
            }
            6 -> {
                centerHost.startCoupon()
            }
            7 -> {
                DialogInvite.getInstance().showDialog(activity)
            }
            8 -> {
                centerHost.startContactService()
            }
        }
    }

    private fun getSDKVersion(): String {
        var version: String

        try {
            // The class is looked up by name at runtime. Missing classes, missing methods, a
            // non-static method (invoked here with the Class object as receiver) or a non-String
            // result all throw and fall back to LAST_SDK_VERSION.
            val zcSDKVersion = Class.forName("com.ellelix.zcgamesdk.ZCSDKVersion")
            val getSDKVersion = zcSDKVersion.getMethod("getSDKVersion")
            version = getSDKVersion.invoke(zcSDKVersion) as String


        } catch (e: Exception) {
            e.printStackTrace()
            version = LAST_SDK_VERSION
        }

        return version
    }

    private fun isLand(): Boolean {
        return this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }


    private fun floatDialog() {
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
        mDialog = AlertDialog.Builder(activity).create()//创建对话框
        mDialog!!.show()
        mDialog!!.window!!.setContentView(Util.getIdByName(activity, "layout", "zc_dialog"))//*****必须在show方法之后
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn1"))
                .setOnClickListener {

                    mDialog!!.dismiss()
                }
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn2"))
                .setOnClickListener {
                    ZCXF.onDestroy()
                    centerHost.finishActivity()

                    mDialog!!.dismiss()
                }
    }

    // 退出登录 + 切换账号
    private fun logoutDialog() {
        // Any dialog still showing from an earlier call is dismissed before mDialog is replaced,
        // so only one dialog is shown at a time.
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
        mDialog = AlertDialog.Builder(activity).create()//创建对话框
        mDialog!!.show()
        mDialog!!.window!!.setContentView(Util.getIdByName(activity, "layout", "zc_dialog_switch"))//*****必须在show方法之后
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn1"))
                .setOnClickListener {

                    // The first button only closes the dialog and leaves the session untouched.
                    mDialog!!.dismiss()
                }
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn2"))
                .setOnClickListener {

                    // 调用退出登录接口，延迟清除登录信息
                    val call = PluginApi.service().signout(DownTimer.duration)
                    // The signout call is sent with an empty callback, so its result and errors
                    // are not acted on here.
                    LoginRepository.anyCallback(call, object : ResultCallBack<Any>() {})

                    // Handler() binds to the click thread's looper. After 50 ms it clears local
                    // login info, finishes the centre and dismisses the dialog, in that order, so
                    // clearing starts after the signout call has been issued.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            // 清除本地登录信息
                            ZCProxy.clearLoginInfo(activity)
                            centerHost.finishActivity()

                            mDialog!!.dismiss()
                        }
                    }, 50)
                }
    }
}
