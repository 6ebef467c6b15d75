/*
 * Runs a password-change screen inside the user center. onCreateView inflates the layout, and
 * onViewCreated binds its views, shows the current username and sets the button handler. The
 * handler checks the three fields, then sends MD5 hashes of them to the modify-password service.
 * The button stays disabled while the request runs. On success, the saved login is cleared and the
 * host activity closes.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.DialogUtil
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText

/**
 *@description 当前类描述：修改密码
 */
class ModifyPwdFrag : BaseCenterFrag() {

    private lateinit var zc_modify_username: TextView

    private lateinit var zc_modify_pwd_btn: TextView

    private lateinit var zc_modify_pwd_old: ClearEditText

    private lateinit var zc_modify_pwd_new: ClearEditText

    private lateinit var zc_modify_pwd_repwd: ClearEditText


    companion object {
        fun newInstance() = ModifyPwdFrag()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout and view ids are looked up by name at runtime through Util.getIdByName, not
        // through generated R constants.
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_modify_pwd"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_modify_username = view.findViewById(Util.getIdByName("id", "zc_modify_username"))
        zc_modify_pwd_btn = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_btn"))
        zc_modify_pwd_old = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_old"))
        zc_modify_pwd_new = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_new"))
        zc_modify_pwd_repwd = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_repwd"))


        val userInfo = UserInfo.getInstance()
        zc_modify_username.text = "当前用户名：" + userInfo.username

        zc_modify_pwd_btn.setOnClickListener {
            val oldPwd = zc_modify_pwd_old.text.toString().trim()
            // The check runs on trimmed input, so "ab12  " counts as four characters and is
            // rejected.
            if (oldPwd.isEmpty() || oldPwd.length < 6) {
                ToastView.makeText(context, "请输入6-20位旧密码")
                return@setOnClickListener
            }
            val newPwd = zc_modify_pwd_new.text.toString().trim()
            if (newPwd.isEmpty() || newPwd.length < 6) {
                ToastView.makeText(context, "请输入6-20位新密码")
                return@setOnClickListener
            }
            val reNewPwd = zc_modify_pwd_repwd.text.toString().trim()
            // Both new-password fields are trimmed before they are compared, so trailing spaces in
            // either one do not cause a mismatch.
            if (oldPwd.isEmpty() || newPwd != reNewPwd) {
                ToastView.makeText(context, "新密码不一致")
                return@setOnClickListener
            }
            // Disabling the button blocks repeat submissions while the call is pending. The second
            // callback passed to asyncCall turns it back on.
            zc_modify_pwd_btn.isClickable = false
            val call = PluginApi.service().modifyPwd(
                MD5Util.MD5(oldPwd), MD5Util.MD5(newPwd), MD5Util.MD5(reNewPwd)
            )
            manageCall(call)
            call.asyncCall(
                {},
                { zc_modify_pwd_btn.isClickable = true },
                {
                    ToastView.makeText(context, "密码修改成功")
                    // Clearing the stored login and finishing the center activity is the exit that
                    // the dialog in onActivityCreated warns about.
                    ZCProxy.clearLoginInfo(activity)
                    centerHost.finishActivity()
                }
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("修改密码")
        // This notice is shown every time the activity is created, before the user enters
        // anything.
        DialogUtil.getInstance().setTitle("温馨提示").setDesc("密码修改成功后将会退出当前游戏！")
            .showDialog(activity)
    }
}
