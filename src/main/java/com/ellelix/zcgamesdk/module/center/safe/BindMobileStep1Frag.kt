/*
 * First step of changing an account's bound phone number: it shows the user's stored number
 * masked, requests an SMS code for it, and submits that code to the unbind call. A successful
 * unbind returns a token, which is passed to the host's startChangeMobile to open the next step.
 * The send button and a countdown timer share state: the timer keeps the button disabled, and the
 * timer is cancelled when unbinding succeeds or the view is destroyed. Click handlers are only
 * attached when a user profile exists and its mobile passes Util.checkMobile.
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
import com.ellelix.zcgamesdk.model.ChangeMobileBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class BindMobileStep1Frag : BaseCenterFrag() {
    companion object {
        fun newInstance(): BindMobileStep1Frag {
            return BindMobileStep1Frag()
        }
    }

    private lateinit var zc_fr_step_1_mobile: TextView
    private lateinit var zc_fr_step_1_encrypt_btn: TextView
    private lateinit var zc_fr_step_1_btn: TextView
    private lateinit var zc_fr_step_1_encrypt: EditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            Util.getIdByName("layout", "zc_fr_bind_step_1"),
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        zc_fr_step_1_mobile = view.findViewById(Util.getIdByName("id", "zc_fr_step_1_mobile"))
        zc_fr_step_1_encrypt_btn =
            view.findViewById(Util.getIdByName("id", "zc_fr_step_1_encrypt_btn"))
        zc_fr_step_1_btn = view.findViewById(Util.getIdByName("id", "zc_fr_step_1_btn"))
        zc_fr_step_1_encrypt = view.findViewById(Util.getIdByName("id", "zc_fr_step_1_encrypt"))


        // Returning false lets the view's normal touch handling, such as focus and keyboard, run
        // after the cursor is made visible on press.
        zc_fr_step_1_mobile.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_step_1_mobile.isCursorVisible = true
                }
                return false
            }
        })

        zc_fr_step_1_encrypt.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_step_1_encrypt.isCursorVisible = true
                }
                return false
            }
        })

        // With no profile the fragment returns here, so neither button gets a click handler and
        // the number label is left unset.
        val userProfile = UserInfo.getInstance() ?: return

        val mobileLabel = StringBuilder("您的手机号：")

        if (Util.checkMobile(userProfile.mobile)) {
            // Pressing send hides both cursors before the request goes out.
            zc_fr_step_1_encrypt_btn.setOnClickListener {
                zc_fr_step_1_mobile.isCursorVisible = false
                zc_fr_step_1_encrypt.isCursorVisible = false
                if (!Util.checkMobile(userProfile.mobile)) {
                    ToastView.makeText(context, "手机号错误，请联系客服处理")
                    return@setOnClickListener
                }

                // Disabled before the request so repeated taps cannot send duplicate codes; only
                // onFailure turns it back on, while success hands control to the timer.
                zc_fr_step_1_encrypt_btn.isEnabled = false

                val request = PluginApi.service().smsCode(userProfile.mobile, "103")
                manageCall(request)

                // The timer starts only after the server accepts the SMS request.
                LoginRepository.anyCallbackNeedError(request, object : ResultCallBack<Any>() {
                    override fun onSuccess(t: Any?) {
                        startTimer_R()
                        ToastView.toastInfo(context, "短信验证码已发送，请注意查收短信")
                    }

                    override fun onFailure(message: String?) {
                        ToastView.makeText(context, message)
                        zc_fr_step_1_encrypt_btn.isEnabled = true
                    }
                })
            }

            //step next
            zc_fr_step_1_btn.setOnClickListener {
                if (!Util.checkMobile(userProfile.mobile)) {
                    ToastView.makeText(context, "手机号错误，请联系客服处理")
                    return@setOnClickListener
                }
                val code = zc_fr_step_1_encrypt.text.toString().trim()
                if (code.isEmpty()) {
                    ToastView.makeText(context, "验证码不能为空")
                    return@setOnClickListener
                }
                zc_fr_step_1_btn.isEnabled = false

                // The mobile comes from the stored profile and the code from the input, trimmed;
                // an empty code is rejected before this point.
                val request = PluginApi.service().unbind(userProfile.mobile, code)
                manageCall(request)

                LoginRepository.anyCallback(activity, request, object : ResultCallBack<ChangeMobileBean>() {
                    override fun onSuccess(t: ChangeMobileBean?) {
                        // A null body only re-enables the button through onComplete, leaving the
                        // user on this step.
                        if (t != null){
                            stopTimer_R()
                            centerHost.startChangeMobile(t.token)
                        }
                    }

                    // Runs after either outcome, so the next button is usable again whether or not
                    // the unbind worked.
                    override fun onComplete() {
                        zc_fr_step_1_btn.isEnabled = true
                    }
                })
            }

            // replaceRange swaps indices 3 to 6 for asterisks, e.g. 13812345678 becomes
            // 138****5678 after the label prefix.
            zc_fr_step_1_mobile.text = mobileLabel.append(userProfile.mobile.replaceRange(3, 7, "****"))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("换绑手机第一步")
    }

    /**
     * Seconds still shown on the send button; onTick counts it down.
     */
    private var progress_r: Int = 0
    private var mTimer_r: CountDownTimer? = null

    private fun startTimer_R() {
        zc_fr_step_1_encrypt_btn.isEnabled = false
        progress_r = 60
        // The 62000 ms span is longer than the 60 ticks needed, so the stop normally comes from
        // the progress_r check in onTick rather than from onFinish.
        mTimer_r = object : CountDownTimer(62000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (progress_r > 0) {
                    // Post-decrement shows the current value first, so the labels run from 60s
                    // down to 1s. The next tick sees 0, re-enables the button and cancels the
                    // timer.
                    zc_fr_step_1_encrypt_btn.text = "重新获取 ${progress_r--}s"
                } else {
                    zc_fr_step_1_encrypt_btn.isEnabled = true
                    zc_fr_step_1_encrypt_btn.text = "重新获取"
                    stopTimer_R()
                }
            }

            override fun onFinish() {

            }
        }
        mTimer_r?.start()
    }

    /**
     * Nulling the field makes later calls no-ops. This allows it to be called from onTick, after
     * unbinding, and in onDestroyView.
     */
    private fun stopTimer_R() {
        if (null != mTimer_r) {
            mTimer_r?.cancel()
            mTimer_r = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops ticks from writing to button views that no longer exist.
        stopTimer_R()
    }

}
