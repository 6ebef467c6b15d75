/*
 * Screen for binding a phone number to the account, or, when the action is 2, for binding the new
 * number in the second step of changing it. onCreate reads the action and token from the arguments
 * and picks the SMS code type. The code button sends an SMS request and starts a countdown that
 * keeps it disabled. The submit button checks the input, calls bindMobile or changeMobile with the
 * token, then stores the number, stops the countdown and calls centerHost.startCenter(). Build
 * instances with newInstance; without arguments the screen acts as a plain bind.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText

class BindMobileFrag : BaseCenterFrag() {

    /**
     * 绑定时1，换绑第二步（绑定新手机）时2
     */
    var mAction: Int = 1

    /**
     * Sent only with changeMobile in action 2; in action 1 it is never read.
     */
    var token: String = ""

    private lateinit var zc_fr_bind_mobile: ClearEditText
    private lateinit var zc_fr_bind_encrypt: EditText
    private lateinit var zc_fr_bind_encrypt_btn: TextView
    private lateinit var zc_fr_bind_text: TextView
    private lateinit var zc_fr_bind_btn: TextView

    private var mTimer_r: CountDownTimer? = null
    /**
     * Seconds left for the countdown label; only startTimer_R sets it, and onTick counts it down.
     */
    private var progress_r: Int = 0

    /**
     * Passed as the type to smsCode. onCreate sets it from mAction, so any action other than 2
     * uses "101".
     */
    var sendCodeType = "101"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key falls back to a plain bind with an empty token.
        mAction = arguments?.getInt(KEY_ACTION) ?: 1
        token = arguments?.getString(KEY_TOKEN) ?: ""
        sendCodeType = if (mAction == 2) {
            "104"
        } else {
            "101"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_bind"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_fr_bind_encrypt_btn = view.findViewById(Util.getIdByName("id", "zc_fr_bind_encrypt_btn"))
        zc_fr_bind_mobile = view.findViewById(Util.getIdByName("id", "zc_fr_bind_mobile"))
        zc_fr_bind_btn = view.findViewById(Util.getIdByName("id", "zc_fr_bind_btn"))
        zc_fr_bind_encrypt = view.findViewById(Util.getIdByName("id", "zc_fr_bind_encrypt"))
        zc_fr_bind_text = view.findViewById(Util.getIdByName("id", "zc_fr_bind_text"))

        zc_fr_bind_mobile.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_bind_mobile.setCursorVisible(true)
                }
                return false
            }
        })
        zc_fr_bind_encrypt.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_bind_encrypt.setCursorVisible(true)
                }
                return false
            }
        })
        zc_fr_bind_encrypt_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Hides both cursors so the fields look inactive while the request runs; touching
                // a field shows its cursor again.
                zc_fr_bind_mobile.setCursorVisible(false)
                zc_fr_bind_encrypt.setCursorVisible(false)
                val mobile = zc_fr_bind_mobile.getText().toString().trim()
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(context, "手机号错误")
                    return
                }
                // Disabled before the request so a second tap cannot send another SMS. It is
                // enabled again only on failure or when the countdown ends.
                zc_fr_bind_encrypt_btn.setEnabled(false)

                val request = PluginApi.service().smsCode(mobile, sendCodeType)
                manageCall(request)
                LoginRepository.anyCallbackNeedError(request, object : ResultCallBack<Any>() {
                    override fun onSuccess(result: Any?) {
                        startTimer_R()
                        ToastView.toastInfo(context, "短信验证码已发送，请注意查收短信")
                    }

                    // The countdown never started, so the button is enabled here to allow a retry.
                    override fun onFailure(error: String?) {
                        ToastView.makeText(context, error)
                        zc_fr_bind_encrypt_btn.setEnabled(true)
                    }
                })
            }
        })

        zc_fr_bind_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val mobile = zc_fr_bind_mobile.getText().toString().trim()
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(context, "手机号错误")
                    return
                }
                val code = zc_fr_bind_encrypt.getText().toString().trim()
                if (code.isEmpty()) {
                    ToastView.makeText(context, "验证码不能为空")
                    return
                }
                // Blocks double submission; onComplete enables it again.
                zc_fr_bind_btn.setEnabled(false)

                // Action 2 sends the token with the new number and code; any other value takes the
                // plain bind path.
                val request = if (mAction == 2) {
                    //换绑第二步验证新手机
                    PluginApi.service().changeMobile(mobile, code, token)
                } else {
                    //安全中心绑定
                    PluginApi.service().bindMobile(mobile, code)
                }
                manageCall(request)
                LoginRepository.anyCallback(activity, request, object : ResultCallBack<Any>() {
                    override fun onSuccess(result: Any?) {
                        // The number is cached locally only after the server accepts it.
                        UserInfo.getInstance().setMobile(mobile)
                        ToastView.makeText(context, "绑定成功")
                        stopTimer_R()
                        centerHost.startCenter()
                    }

                    // Runs for both outcomes, so a failed bind still leaves the button usable.
                    override fun onComplete() {
                        zc_fr_bind_btn.setEnabled(true)
                    }
                })
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only actions 1 and 2 set a title and hint; any other value leaves both untouched.
        if (mAction == 1) {
            centerHost.setCenterTitle("绑定手机")
            zc_fr_bind_text.setText("当前账号：" + UserInfo.getInstance().getUsername())
        } else if (mAction == 2) {
            centerHost.setCenterTitle("换绑手机第二步")
            zc_fr_bind_text.setText("暂时只支持中国大陆手机号")
        }
    }

    /**
     * Restarting overwrites mTimer_r without cancelling the old timer, so callers stop it first
     * when needed.
     */
    fun startTimer_R() {
        zc_fr_bind_encrypt_btn.setEnabled(false)
        progress_r = 60
        // The 62 s span is longer than the count: progress_r starts at 60, so the labels run from
        // 60 s down to 1 s, and one more tick finds 0, re-enables the button and cancels the timer
        // before the span ends.
        mTimer_r = object : CountDownTimer(62 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (progress_r > 0) {
                    zc_fr_bind_encrypt_btn.setText("重新获取 " + progress_r.toString() + "s")
                    progress_r--
                } else {
                    zc_fr_bind_encrypt_btn.setEnabled(true)
                    zc_fr_bind_encrypt_btn.setText("重新获取")
                    // Cancels this timer from inside its own tick, so onFinish is not relied on.
                    stopTimer_R()
                }
            }

            override fun onFinish() {
            }
        }.start()
    }

    /**
     * Safe to call when no timer is running; clearing the field lets the next startTimer_R begin
     * fresh.
     */
    fun stopTimer_R() {
        if (mTimer_r != null) {
            mTimer_r?.cancel()
            mTimer_r = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the timer so no later tick writes to the views of a destroyed layout.
        stopTimer_R()
    }

    companion object {
        private const val KEY_ACTION: String = "ACTION"
        private const val KEY_TOKEN: String = "TOKEN"


        /**
         * Puts action and token in the arguments bundle, which onCreate reads, so both values come
         * back when the fragment is created again.
         */
        fun newInstance(action: Int, token: String): BindMobileFrag {
            val instance = BindMobileFrag()
            val bundle = Bundle()
            bundle.putInt(KEY_ACTION, action)
            bundle.putString(KEY_TOKEN, token)
            instance.arguments = bundle
            return instance
        }
    }
}
