/*
 * Collects a real name and an ID number, submits them through PluginApi.service().auth and, on
 * success, writes the verified state into the UserInfo singleton before leaving through
 * centerHost.goback(). The name is validated first and then the ID. Either one being empty
 * produces a toast and sends no request. For a user who is already verified, onActivityCreated
 * hides the submit button, shows a colored status line and fills both fields with masked,
 * read-only values. That method runs after onViewCreated, so the lateinit views are already bound.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText

class AuthFrag : BaseCenterFrag(){

    /**
     * The layout is looked up by name through Util.getIdByName, as are all of the view ids below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
    = inflater.inflate(Util.getIdByName("layout","zc_fr_auth"), container, false)

    private  lateinit var zc_auth_des:TextView
    private lateinit var zc_auth_btn:TextView
    private lateinit var zc_auth_name:ClearEditText
    private lateinit var zc_auth_idcard:ClearEditText

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_auth_btn  = view.findViewById(Util.getIdByName("id","zc_auth_btn"))
        zc_auth_name  = view.findViewById(Util.getIdByName("id","zc_auth_name"))
        zc_auth_idcard  = view.findViewById(Util.getIdByName("id","zc_auth_idcard"))
        zc_auth_des  = view.findViewById(Util.getIdByName("id","zc_auth_des"))
        zc_auth_btn.setOnClickListener {
            // Trimming before the emptiness check means input made only of whitespace is rejected
            // as empty.
            val realname = zc_auth_name.text.toString().trim()
            if (realname.isEmpty()) ToastView.makeText(context,"真实姓名不能为空")  else {
                val idcard = zc_auth_idcard.text.toString().trim()
                if (idcard.isEmpty()) ToastView.makeText(context,"身份证号不能为空") else{
                    // The button stays unclickable from submission until onComplete re-enables it,
                    // which blocks repeated taps from sending duplicate requests while one is
                    // pending.
                    zc_auth_btn.isClickable = false
                    val auth = PluginApi.service().auth(realname,idcard)
                    manageCall(auth)
                    // The result is typed as Any because only success matters here and the
                    // response body is not read.
                    LoginRepository.anyCallback(activity,auth, object :ResultCallBack<Any>(){
                        override fun onComplete() {
                            zc_auth_btn.isClickable = true
                        }

                        override fun onSuccess(result: Any?) {
                            // Storing the verified flag and the values in the singleton lets this
                            // screen and AccountSafetyFrag show the verified state the next time
                            // their views are set up.
                            UserInfo.getInstance().is_verify_realname =1
                            UserInfo.getInstance().realname =realname
                            UserInfo.getInstance().idcard =idcard
                            ToastView.makeText(context,"实名认证成功")
                            centerHost.goback()
                        }
                    })
                }
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("实名认证")
        val userInfo = UserInfo.getInstance()
        if (userInfo.is_verify_realname== 1){
            val realname = UserInfo.getInstance().realname
            val idcard = UserInfo.getInstance().idcard
            // A missing name, a missing ID or an ID shorter than 14 characters leaves the editable
            // form in place; the length check keeps replaceRange(6, 14) below in bounds.
            if (realname.isNullOrEmpty() || idcard.isNullOrEmpty() || idcard.length < 14)
                return
            zc_auth_btn.visibility = View.GONE
            zc_auth_des.textSize = 15f
            zc_auth_des.setTextColor(Color.parseColor("#333333"))
            val des = "认证状态：已认证"
            val span = ForegroundColorSpan(Color.parseColor("#4ac553"))
            val ss = SpannableStringBuilder(des)
            // The span runs from index 5, just after the full-width colon, to the end, so only the
            // status word is drawn in green.
            ss.setSpan(span,5,des.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            zc_auth_des.text = ss
            // Show only the first character of the name and mask the middle of the ID number
            var hide = ""
            // The loop builds length-1 asterisks, so a three-character name becomes its first
            // character plus "**", and a one-character name is left unchanged.
            for (i in 0 until realname.length-1){
                hide+="*"
            }
            zc_auth_name.setText(realname.replaceRange(1,realname.length,hide))
            // Focus is turned off so the masked text cannot be edited, since the submit button is
            // already hidden.
            zc_auth_name.isFocusable = false
            zc_auth_name.isFocusableInTouchMode = false
            // Indices 6..13 are replaced, so an 18-character ID keeps its first six and last four
            // characters around eight asterisks.
            zc_auth_idcard.setText(idcard.replaceRange(6, 14, "********"))
            zc_auth_idcard.isFocusable = false
            zc_auth_idcard.isFocusableInTouchMode = false
        }
    }
    companion object {
        /**
         * Takes no arguments because all of the prefilled state comes from UserInfo.
         */
        fun newInstance(): AuthFrag {
            return AuthFrag()
        }
    }
}
