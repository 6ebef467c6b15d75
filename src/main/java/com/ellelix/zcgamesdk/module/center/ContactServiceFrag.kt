/*
 * Customer-service screen that inflates a layout looked up by name and fills three labels from
 * ConfigBean's service_tel, service_wechat and service_qq. Clicking a row hands the matching value
 * to a Util launcher. The copy button builds a role summary from the GameRoleInfo and UserInfo
 * singletons and puts it on the clipboard, or shows a toast when no role id is set. The title is
 * pushed to the CenterHost in onActivityCreated, after onAttach has stored the host.
 */
package com.ellelix.zcgamesdk.module.center

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.ext.installed
import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.model.GameRoleInfo
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class ContactServiceFrag : BaseCenterFrag() {

    private lateinit var zc_contact_phone_text: TextView
    private lateinit var zc_contact_wx_text: TextView
    private lateinit var zc_contact_qq_text: TextView
    private lateinit var zc_contact_feedback_layout: LinearLayout
    private lateinit var zc_contact_qq: LinearLayout
    private lateinit var zc_contact_wx: LinearLayout
    private lateinit var zc_contact_phone: LinearLayout
    private lateinit var zc_contact_copy: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Resources are resolved by name through Util.getIdByName, and attachToRoot is false so
        // the fragment manager adds the view itself.
        val view = inflater.inflate(Util.getIdByName("layout", "zc_contact_service"), container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit views are bound only here, so any access before onViewCreated throws.
        zc_contact_phone_text = view.findViewById(Util.getIdByName("id", "zc_contact_phone_text"))
        zc_contact_wx_text = view.findViewById(Util.getIdByName("id", "zc_contact_wx_text"))
        zc_contact_qq_text = view.findViewById(Util.getIdByName("id", "zc_contact_qq_text"))
        zc_contact_feedback_layout = view.findViewById(Util.getIdByName("id", "zc_contact_feedback_layout"))
        zc_contact_qq = view.findViewById(Util.getIdByName("id", "zc_contact_qq"))
        zc_contact_wx = view.findViewById(Util.getIdByName("id", "zc_contact_wx"))
        zc_contact_phone = view.findViewById(Util.getIdByName("id", "zc_contact_phone"))
        zc_contact_copy = view.findViewById(Util.getIdByName("id", "zc_contact_copy"))


        // ConfigBean is read once at bind time, so a later change to the singleton shows only
        // after the view is recreated.
        zc_contact_phone_text.text = "客服电话：${ConfigBean.getInstance().service_tel}"
        zc_contact_wx_text.text = "微信公众号：${ConfigBean.getInstance().service_wechat}"
        zc_contact_qq_text.text = "客服QQ：${ConfigBean.getInstance().service_qq}"
        zc_contact_feedback_layout.setOnClickListener {
            Util.startKPApp(activity,"kepan://intent/feedback")
        }
        zc_contact_qq.setOnClickListener {
            Util.startQQ(context,ConfigBean.getInstance().service_qq)
        }
        zc_contact_wx.setOnClickListener {
            Util.startWx(context,ConfigBean.getInstance().service_wechat)
        }
        zc_contact_phone.setOnClickListener {
            Util.startPhone(context,ConfigBean.getInstance().service_tel)
        }
        zc_contact_copy.setOnClickListener {
            // TextUtils.isEmpty treats both null and "" as missing, so without a role id nothing
            // is copied and only a toast appears.
            if (TextUtils.isEmpty(GameRoleInfo.getInstance().role_id)){
                ToastView.makeText(context,"自动获取失败，请进游戏查看")
            }else{
                val sb = StringBuilder()
                // Builds a multi-line message: the game name first, then account, zone, role name
                // and role id, each on its own line after a fixed label.
                sb.append("您好，我玩的游戏是《").append(GameRoleInfo.getInstance().game_name).append("》(安卓版)")
                        .append("\n账号：").append(UserInfo.getInstance().username)
                        .append("\n区服：").append(GameRoleInfo.getInstance().zone)
                        .append("\n角色名：").append(GameRoleInfo.getInstance().role)
                        .append("\n角色id：").append(GameRoleInfo.getInstance().role_id)
                // activity!! throws if the fragment is detached when the click arrives.
                val cm = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Setting primaryClip replaces whatever the clipboard held; the ClipData label is
                // null.
                cm.primaryClip = ClipData.newPlainText(null, sb.toString())
                ToastView.makeText(context, "角色信息复制成功")
            }


        }


    }

    /**
     * Runs after onAttach, so centerHost is set if the activity is a CenterHost; otherwise reading
     * it throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("联系客服")
    }

    /**
     * Copies number to the clipboard and shows toastStr before launching WeChat's launcher
     * activity. Only startActivity sits inside the try, so the copy and toast happen even if the
     * launch then fails.
     */
    private fun startWX(number: String, toastStr: String) {
        val act = activity!!
        // Returns early with a toast when installed reports the package missing, leaving the
        // clipboard untouched.
        if (!act.installed(WX_PACKAGE_NAME)) {
            ToastView.makeText(context, "您未安装微信")
            return
        }

        //复制内容
        val cm = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.primaryClip = ClipData.newPlainText(null, number)

        ToastView.makeText(context, toastStr)

        val intent = Intent()
        intent.setClassName(WX_PACKAGE_NAME, "com.tencent.mm.ui.LauncherUI")
        intent.action = "android.intent.action.MAIN"
        intent.addCategory("android.intent.category.LAUNCHER")
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than on this activity's
        // stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            activity!!.startActivity(intent)
        } catch (e: Exception) {
            // A launch failure is only logged; the user has already seen toastStr.
            e.printStackTrace()
        }
    }

    /**
     * Starts whatever activity resolves the URI. Only ActivityNotFoundException, raised when
     * nothing resolves it, becomes an install prompt, and other exceptions propagate.
     */
    private fun startKPApp(url: String) {
        try {
            val intent = Intent()
            intent.data = Uri.parse(url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastView.toastInfo(context, "请先安装《可盘游戏》")
        }
    }

    companion object {
        private const val WX_PACKAGE_NAME = "com.tencent.mm"

        /**
         * Takes no arguments, because the fragment reads all its data from singletons when its
         * view is built.
         */
        fun newInstance() = ContactServiceFrag()
    }

}
