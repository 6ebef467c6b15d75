/*
 * Renders the account-safety screen of the user center, showing the phone-binding and real-name
 * status of the current user and sending taps on each row to navigation methods on centerHost.
 * Views are bound by resource-name lookup through Util.getIdByName. The UserInfo singleton is read
 * once, in onViewCreated. If UserInfo.getInstance() returns null, no text is filled in and no
 * click listeners are attached, so the rows do nothing. The screen title is set separately in
 * onActivityCreated.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class AccountSafetyFrag : BaseCenterFrag() {

    private var mAction = ACTION_BIND
    private lateinit var mobile_action_text:TextView
    private lateinit var mobile:TextView
    private lateinit var idNum:TextView
    private lateinit var auth:RelativeLayout
    private lateinit var bindMobile:RelativeLayout
    private lateinit var alterPwd:RelativeLayout

    /**
     * The layout is resolved at runtime by name rather than through generated R constants, like
     * every view and color id in this class.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(Util.getIdByName("layout","zc_safety"), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobile_action_text = view.findViewById(Util.getIdByName("id","mobile_action_text"))
        mobile = view.findViewById(Util.getIdByName("id","mobile"))
        idNum  = view.findViewById(Util.getIdByName("id","idNum"))
        auth  = view.findViewById(Util.getIdByName("id","auth"))
        bindMobile  = view.findViewById(Util.getIdByName("id","bindMobile"))
        alterPwd  = view.findViewById(Util.getIdByName("id","alterPwd"))
        val userInfo = UserInfo.getInstance()
        // All row text and every click listener depend on a non-null UserInfo; the text is not
        // refreshed later if the singleton changes while this view exists.
        userInfo?.let {
            // A non-empty number switches the row label to the change-phone text and sets mAction
            // to ACTION_ALTER.
            if (!TextUtils.isEmpty(userInfo.mobile)){
                mAction = ACTION_ALTER
                mobile_action_text.text = "修改手机"
            }
            // Masking replaces indices 3..6, so an 11-digit number keeps its first three and last
            // four digits around four asterisks; this branch is reached only when Util.checkMobile
            // accepts the value.
            mobile.text = if (!Util.checkMobile(userInfo.mobile))  "去绑定" else userInfo.mobile.replaceRange(3, 7, "****")
            // The color tests emptiness rather than checkMobile: red for an empty number, the
            // secondary text color otherwise.
            mobile.setTextColor(if (TextUtils.isEmpty(userInfo.mobile)) ContextCompat.getColor(activity,android.R.color.holo_red_light) else ContextCompat.getColor(activity,Util.getIdByName("color","zc_text_color_secondary")))
            // Only the value 1 counts as verified; any other value shows the prompt in red.
            idNum.text = if (userInfo.is_verify_realname==1) "已认证" else "去认证"
            idNum.setTextColor(if (userInfo.is_verify_realname==1) ContextCompat.getColor(activity,Util.getIdByName("color","zc_text_color_secondary")) else ContextCompat.getColor(activity,android.R.color.holo_red_light))
            auth.setOnClickListener {
                centerHost.startAuth()
            }
            bindMobile.setOnClickListener {
                // The same checkMobile test used for the label chooses between the plain binding
                // flow and step 1 of the flow for an existing number.
                if (!Util.checkMobile(userInfo.mobile))
                centerHost.startBindMobile() else centerHost.startBindMobileStep1() }
            alterPwd.setOnClickListener { centerHost.startModifyPwd() }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("账号安全")
    }

    companion object {
        /**
         * Takes no arguments because the fragment builds all of its state from UserInfo.
         */
        fun newInstance(): AccountSafetyFrag {
            return AccountSafetyFrag()
        }
        private const val ACTION_BIND = 1
        private const val ACTION_ALTER = 2
    }
}
