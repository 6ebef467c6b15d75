/*
 * Shows the signed-in user's sub-accounts in a list, lets the user rename one through a dialog and
 * opens a separate screen to add new ones. The view is inflated first, then onActivityCreated sets
 * the title, builds the RecyclerView and records the account count. onResume compares that count
 * with the current list to decide whether to redraw. The adapter and the holder read and change
 * the shared UserInfo account list directly and keep no copy of their own. A rename is sent
 * through PluginApi and, once it succeeds, written back into the same SubAccount object.
 */
package com.ellelix.zcgamesdk.module.center

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.ellelix.zcgamesdk.ZCAddSubaccountActivity
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.DensityUtil
import com.ellelix.zcgamesdk.util.SpaceItemDecoration
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class ManageSubAccountFrag : BaseCenterFrag() {
    /**
     * Account count seen at the last refresh; onResume redraws only when the live count differs
     * from it.
     */
    private var size: Int = 0
    private lateinit var zc_manage_subaccount_add: TextView
    private lateinit var zc_manage_subaccount_recycler: RecyclerView

    companion object {
        fun newInstance(): ManageSubAccountFrag {
            return ManageSubAccountFrag()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Layout and view ids are looked up by resource name at runtime through Util.getIdByName,
        // not through generated R constants.
        return inflater.inflate(Util.getIdByName("layout", "zc_manage_subaccount"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_manage_subaccount_add = view.findViewById(Util.getIdByName("id", "zc_manage_subaccount_add"))
        zc_manage_subaccount_recycler = view.findViewById(Util.getIdByName("id", "zc_manage_subaccount_recycler"))
        // Runs before the adapter exists, so the add button's enabled state is set from the
        // account list as it is when the view is created.
        updateBtnState()
        zc_manage_subaccount_add.setOnClickListener {
            startActivity(Intent(activity, ZCAddSubaccountActivity::class.java))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("小号管理")
        setupRecyclerView()
        // Taken after the adapter is attached, so the first onResume finds no difference unless
        // the list has changed in the meantime.
        size = UserInfo.getInstance().accounts.size
    }

    /**
     * Landscape gets a two-column grid with pixel spacing converted from dp; portrait gets a
     * single vertical list.
     */
    private fun setupRecyclerView() {
        var configuration = resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val layoutManager = GridLayoutManager(context, 2)
            zc_manage_subaccount_recycler.layoutManager = layoutManager
            zc_manage_subaccount_recycler.addItemDecoration(SpaceItemDecoration(2, DensityUtil.dip2px(10f), DensityUtil.dip2px(15f), 0, true))
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            zc_manage_subaccount_recycler.layoutManager = layoutManager
        }
        // Every count and bind reads UserInfo's list live, so this list must only change in ways
        // that are followed by a notify call.
        zc_manage_subaccount_recycler.adapter = object : RecyclerView.Adapter<SubAccountHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SubAccountHolder {
                val view = LayoutInflater.from(context).inflate(Util.getIdByName(context, "layout", "zc_adapter_manage_subaccount_item"), parent, false)
                return SubAccountHolder(view)
            }

            override fun getItemCount(): Int {
                return UserInfo.getInstance().accounts.size
            }

            override fun onBindViewHolder(holder: SubAccountHolder?, position: Int) {
                val item: SubAccount = UserInfo.getInstance().accounts[position]
                (holder as SubAccountHolder).bind(item)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Only a change in the number of accounts, such as one added in ZCAddSubaccountActivity,
        // triggers a full refresh here; an edit that keeps the count the same goes undetected.
        if (size != UserInfo.getInstance().accounts.size) {
            size = UserInfo.getInstance().accounts.size
            zc_manage_subaccount_recycler.adapter.notifyDataSetChanged()
            updateBtnState()
        }
    }

    fun updateBtnState() {
        // The add button stays enabled while there are fewer than 10 accounts: with 9 it is
        // enabled, with 10 it is disabled.
        zc_manage_subaccount_add.isEnabled = UserInfo.getInstance().accounts.size < 10
    }

    class SubAccountHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        private lateinit var zc_adapter_manage_subaccout_name: TextView

        fun bind(subAccount: SubAccount) {
            // The label view is looked up again on each bind and stored in the holder, and the
            // rename callback below writes to that stored view.
            zc_adapter_manage_subaccout_name = this.itemView.findViewById(Util.getIdByName("id", "zc_adapter_manage_subaccout_name"))
            // The row is marked when its id matches the id of the account held by
            // SubAccount.getInstance().
            if (SubAccount.getInstance().id == subAccount.id) {
                var con= subAccount.name + "【当前登录】"
                var colorSpan = ForegroundColorSpan(Color.parseColor("#ff5d5d"))
                var spanner = SpannableStringBuilder(con)
                // The suffix is six characters long, so the span covers just that suffix. For
                // example, the name "abc" gives a 9-character string, and the span runs from 3 to
                // 9.
                spanner.setSpan(colorSpan, con.length - 6, con.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                zc_adapter_manage_subaccout_name.setText(spanner)
            } else {
                zc_adapter_manage_subaccout_name.setText(subAccount.name)
            }

            itemView.setOnClickListener {
                var mDialog = AlertDialog.Builder(Util.getFragmentActivity(it.context)).create()
                // show() is called before setContentView, so the custom layout replaces the
                // content the AlertDialog sets up when it is first shown.
                mDialog.show()
                val window = mDialog.window
                window.setContentView(Util.getIdByName(it.context, "layout", "zc_dialog_modify_subaccount"))
                // Clearing this flag lets the EditText inside the dialog bring up the soft
                // keyboard.
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                mDialog.window.findViewById<View>(Util.getIdByName(it.context, "id", "zc_modify_subaccount_back")).setOnClickListener {
                    mDialog.dismiss()
                }
                var zc_modify_subaccount_name = window.findViewById<EditText>(Util.getIdByName(it.context, "id", "zc_modify_subaccount_name"))
                var zc_modify_subaccount_btn = window.findViewById<View>(Util.getIdByName(it.context, "id", "zc_modify_subaccount_btn"))

                if (!TextUtils.isEmpty(subAccount.name)) {
                    zc_modify_subaccount_name.setText(subAccount.name)
                    // The field is pre-filled with the current name and the cursor placed at its
                    // end; an empty name leaves the field blank.
                    zc_modify_subaccount_name.setSelection(subAccount.name.length)
                }
                zc_modify_subaccount_btn.setOnClickListener {
                    val context = it.context
                    val newName = zc_modify_subaccount_name.text.toString().trim()
                    // The name is trimmed first, so input made only of spaces is rejected with a
                    // toast and no request is sent.
                    if (newName.isEmpty()) {
                        ToastView.makeText(it.context, "名称不能为空")
                    } else {
                        // The button is made unclickable while the request is in flight to block
                        // duplicate submits, and the complete callback makes it clickable again.
                        zc_modify_subaccount_btn.isClickable = false
                        PluginApi.service().modifySubaccount(subAccount.id, newName).asyncCall(complete = { zc_modify_subaccount_btn.isClickable = true }) {
                            // This runs only on success: the shared SubAccount is renamed in
                            // memory, so later binds show the new name without a reload.
                            subAccount.name = newName
                            ToastView.makeText(context, "修改成功")

                            if (SubAccount.getInstance().id == subAccount.id) {
                                var con= subAccount.name + "【当前登录】"
                                var colorSpan = ForegroundColorSpan(Color.parseColor("#ff5d5d"))
                                var spanner = SpannableStringBuilder(con)
                                spanner.setSpan(colorSpan, con.length-6, con.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                zc_adapter_manage_subaccout_name.setText(spanner)
                            } else {
                                zc_adapter_manage_subaccout_name.setText(subAccount.name)
                            }
                            // The dialog closes only after a successful rename; after a failure it
                            // stays open so the user can try again.
                            mDialog.dismiss()
                        }
                    }
                }
            }
        }
    }
}
