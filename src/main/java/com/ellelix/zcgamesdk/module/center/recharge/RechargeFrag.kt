/*
 * Shows a recharge screen where the user picks a preset amount from a grid or types a custom one,
 * chooses WeChat or Alipay, and pays. The choice is saved as a preference. Pressing the button
 * asks the server for an order. The returned signature either opens a WeChat web pay URL or is
 * handed to the Alipay SDK wrapper. queryPayResult then checks the order. The fields selection,
 * order_no, isWxPay and recallWxSuccess carry state between the grid, the text box, the network
 * callbacks and onResume. Views are bound in onViewCreated before onActivityCreated attaches
 * listeners that use them.
 */
package com.ellelix.zcgamesdk.module.center.recharge

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.RechargeBean
import com.ellelix.zcgamesdk.model.RechargeSignatureBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.pay.alipay.Alipay
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.DensityUtil
import com.ellelix.zcgamesdk.util.GsonUtils
import com.ellelix.zcgamesdk.util.SPUtil
import com.ellelix.zcgamesdk.util.SpaceItemDecoration
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.Util

/**
 *  Description: 充值页面
 */

class RechargeFrag : BaseCenterFrag() {

  private lateinit var zc_recharge_back: ImageView
  private lateinit var zc_recharge_wx_layout: LinearLayout
  private lateinit var zc_recharge_ali_layout: LinearLayout
  private lateinit var zc_recharge_wx_box: CheckBox
  private lateinit var zc_recharge_ali_box: CheckBox
  private lateinit var zc_recharge_btn: TextView
  private lateinit var zc_fr_edittext: EditText
  private lateinit var zc_fr_recharge_recycler: RecyclerView
  /**
   * Index into chooseList of the chosen preset, or -1 when a custom amount is typed; starting at 0
   * preselects the first preset, "10".
   */
  var selection: Int = 0
  var chooseList = arrayOf("10", "20", "50", "100", "200", "500")
  /**
   * True means WeChat and false means Alipay; it is loaded from the saved preference in
   * onActivityCreated and written back on every switch.
   */
  var isWxPay = true
  var order_no = "" // 充值单号
  var recallWxSuccess = false // 是否已成功拉起微信支付（回到页面时需查询支付结果）
  private var cfg : ConfigUtil ?= null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Layouts and view ids are looked up by resource name through Util.getIdByName rather than by
    // generated constants.
    return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge"), container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    zc_recharge_back = view.findViewById(Util.getIdByName("id", "zc_recharge_back"))
    zc_recharge_wx_layout = view.findViewById(Util.getIdByName("id", "zc_recharge_wx_layout"))
    zc_recharge_ali_layout = view.findViewById(Util.getIdByName("id", "zc_recharge_ali_layout"))
    zc_recharge_wx_box = view.findViewById(Util.getIdByName("id", "zc_recharge_wx_box"))
    zc_recharge_ali_box = view.findViewById(Util.getIdByName("id", "zc_recharge_ali_box"))
    zc_recharge_btn = view.findViewById(Util.getIdByName("id", "zc_recharge_btn"))
    zc_fr_edittext = view.findViewById(Util.getIdByName("id", "zc_fr_edittext"))
    zc_fr_recharge_recycler = view.findViewById(Util.getIdByName("id", "zc_fr_recharge_recycler"))

    zc_recharge_back.setOnClickListener {
      centerHost.goback()
    }

  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    centerHost.setTitleVisiable(View.GONE)
    // cfg is created lazily and reused by both payment-method click listeners.
    if (cfg == null) cfg = ConfigUtil.ins(context)
    isWxPay = SPUtil.isWxPayMethod(cfg)

    setupRecyclerView()

    // The row of the current method is disabled, so only the other row takes clicks; this keeps
    // the two boxes opposite when a click toggles both.
    zc_recharge_wx_layout.setEnabled(!isWxPay)
    zc_recharge_ali_layout.setEnabled(isWxPay)
    zc_recharge_wx_box.setChecked(isWxPay)
    zc_recharge_ali_box.setChecked(!isWxPay)

    zc_recharge_wx_layout.setOnClickListener {
      // 微信
      zc_recharge_wx_box.toggle()
      // Both boxes flip together, so exactly one stays checked; isWxPay is then read back from the
      // WeChat box.
      zc_recharge_ali_box.toggle()
      isWxPay = zc_recharge_wx_box.isChecked
      if (cfg == null) cfg = ConfigUtil.ins(context)
      SPUtil.setWxPayMethod(cfg, isWxPay)
      zc_recharge_ali_layout.setEnabled(true)
      zc_recharge_wx_layout.setEnabled(false)
    }

    zc_recharge_ali_layout.setOnClickListener {
      // 支付宝
      zc_recharge_wx_box.toggle()
      zc_recharge_ali_box.toggle()
      isWxPay = zc_recharge_wx_box.isChecked
      if (cfg == null) cfg = ConfigUtil.ins(context)
      SPUtil.setWxPayMethod(cfg, isWxPay)
      zc_recharge_ali_layout.setEnabled(false)
      zc_recharge_wx_layout.setEnabled(true)
    }

    zc_recharge_btn.setOnClickListener {
      // 充值类型：2微信 1支付宝
      val type: String = if(isWxPay) "2" else "1"
      // Example: selection 2 gives chooseList[2] = "50"; selection -1 takes the trimmed text box
      // value instead.
      val money = if(selection >= 0) chooseList[selection] else zc_fr_edittext.text.toString().trim()
      // Only the custom path can produce an empty amount, such as a blank or whitespace-only text
      // box.
      if (money.isEmpty()) {
        ToastView.makeText(context, "请选择充值金额")
      } else {
        LoginRepository.anyCallback(Util.getFragmentActivity(it.context),
                PluginApi.service().recharge(type, money),
                object : ResultCallBack<RechargeBean>() {
                  override fun onSuccess(result: RechargeBean) {

                    // Saved on the fragment so queryPayResult can use it after either payment app
                    // returns.
                    order_no = result.order_no

                    if (isWxPay) {
                      // 微信支付
                      val rechargeSignatureBean: RechargeSignatureBean = GsonUtils.parserJsonToBean(result.signature, RechargeSignatureBean::class.java)
                      // The signature is a JSON string; only its mweb_url is used here, and a true
                      // result from startWXPay arms the result check in onResume.
                      recallWxSuccess = Util.startWXPay(activity, rechargeSignatureBean.mweb_url)

                    } else {
                      doAlipay(result.signature)
                    }

                  }
                })
      }

    }

    zc_fr_edittext.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 编辑框填写金额
        if (s!!.isNotEmpty()) {
          if (selection >= 0) {
            selection = -1
            // Rebinds every cell so none shows as selected.
            zc_fr_recharge_recycler.adapter.notifyDataSetChanged()
          }
        }
      }
    })

  }

  private fun setupRecyclerView() {
    var layoutManager = GridLayoutManager(context, 3)
    zc_fr_recharge_recycler.layoutManager = layoutManager
    // Three columns with a 10dp gap, matching the span count of the grid manager.
    zc_fr_recharge_recycler.addItemDecoration(SpaceItemDecoration(3, DensityUtil.dip2px(10f), 0, true))
    zc_fr_recharge_recycler.adapter = object : RecyclerView.Adapter<RechargeHolder>() {
      override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RechargeHolder {
        return RechargeHolder(LayoutInflater.from(context).inflate(Util.getIdByName(context, "layout", "zc_adapter_recharge_choose_item"), parent, false))

      }

      override fun getItemCount(): Int {
        return chooseList.size
      }

      override fun onBindViewHolder(holder: RechargeHolder?, position: Int) {
        (holder as RechargeHolder).bind(chooseList[position], position)

      }
    }
  }

  fun doAlipay(pay_param: String) {
    // The Alipay wrapper reports through these callbacks; only onSuccess goes on to query the
    // server, the others just show a toast.
    Alipay(activity, pay_param, object : Alipay.AlipayResultCallBack() {
      override fun onSuccess() {
        queryPayResult(order_no)
      }

      override fun onDealing() {
        ToastView.toastInfo(context, "支付处理中...")
      }

      override fun onError(error_code: Int) {
        // Codes 1, 2 and 3 each get their own message; any other code gets the generic error text.
        when (error_code) {
          1 -> {
            ToastView.makeText(context, "支付失败:支付结果解析错误")
          }
          2 -> {
            ToastView.makeText(context, "支付错误:支付码支付失败")
          }
          3 -> {
            ToastView.makeText(context, "支付失败:网络连接错误")
          }
          else -> {
            ToastView.makeText(context, "支付错误")
          }
        }
      }

      override fun onCancel() {
        ToastView.makeText(context, "已取消支付")
      }

      override fun onComplete() {
      }
    }).doPay()
  }

  /**
   * Asks the server about the current order; an empty number skips the call, so nothing is sent
   * before an order exists or after one has been finished.
   */
  fun queryPayResult(no: String) {
    if (no.isNotEmpty()) {
        // Cleared before the request so that later onResume calls don't query the same order
        // again.
        recallWxSuccess = false
        LoginRepository.anyCallback(activity,
                PluginApi.service().queryPayResult(order_no),
                object : ResultCallBack<Any>() {
                    override fun onSuccess(result: Any?) {
                        // On success the user info is refreshed and the host goes back to the
                        // center screen.
                        centerHost.refreshUserinfo()
                        ToastView.makeText(context, "充值成功")
                        centerHost.startCenter()
                    }

                    override fun onComplete() {
                        // Runs after the request ends, whatever the outcome, so the finished order
                        // can't be queried twice.
                        order_no = ""
                    }
                })
    }
  }

  override fun onResume() {
    super.onResume()
    // Coming back from the WeChat pay page lands here; the query only runs when WeChat was chosen
    // and startWXPay reported a launch.
    if(isWxPay && recallWxSuccess) queryPayResult(order_no)
  }

  inner class RechargeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var zc_adapter_recharge_choose_text: TextView

    fun bind(num: String, position: Int) {

      zc_adapter_recharge_choose_text = itemView.findViewById(Util.getIdByName("id", "zc_adapter_recharge_choose_text"))
      zc_adapter_recharge_choose_text.text = num
      // The selected cell is shown disabled, so the enabled state marks which preset is chosen.
      zc_adapter_recharge_choose_text.isEnabled = selection != position
      zc_adapter_recharge_choose_text.setOnClickListener {
        selection = position
        zc_fr_recharge_recycler.adapter.notifyDataSetChanged()
        // Clearing the custom amount keeps the grid choice the only source of the amount.
        zc_fr_edittext.setText("")

        // Moves focus off the text box onto the grid.
        zc_fr_recharge_recycler.requestFocus()
        zc_fr_recharge_recycler.isFocusableInTouchMode = true
      }

    }
  }

  companion object {
    fun newInstance(): RechargeFrag {
      return RechargeFrag()
    }
  }

}
