/*
 * Runs the password-reset screen of the SDK: the user enters a phone number, requests an SMS code,
 * then submits the code with a new password. init binds the views and fills in the support
 * contacts from ConfigBean; initListener then wires the touch and click handlers, so init must run
 * first. The send-code button starts a request and, once it succeeds, a countdown that keeps the
 * button disabled. A successful reset returns the phone number to the caller as the "account"
 * extra and closes the screen.
 */
package com.ellelix.zcgamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public class ZCForgetPwdActivity extends BaseActivity {
    //手机，密码，验证码
    private EditText zc_forget_mobile, zc_forget_code, zc_forget_pwd;
    /**
     * Hold the last values read from the inputs. The success callback of forgetPwd reads mobile
     * again after the request returns.
     */
    private String mobile, password, code;
    private TextView zc_forget_send_code, zc_forget_confirm, zc_forget_service, zc_forget_qq;
    /**
     * mTimer_r is the live resend countdown and is null when none is running. progress_r counts
     * the seconds left to show on the button.
     */
    private CountDownTimer mTimer_r;
    private int progress_r;
    //上下文
    private Context mContext;
    private ConfigUtil cfg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for resource lookups and toasts. The layout itself is
        // still set on this activity.
        mContext = getApplicationContext();
        // Resources are found by name at runtime through Util.getIdByName rather than through
        // generated R fields.
        setContentView(Util.getIdByName(mContext, "layout", "zc_forget"));
        init();
        initListener();
        if (cfg == null) {
            cfg = ConfigUtil.ins(mContext);
        }
    }

    private void initListener() {
        zc_forget_mobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor is shown only when the field is pressed. Returning false lets the
                // EditText still handle the touch itself, for focus and the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_forget_mobile.setCursorVisible(true);
                }
                return false;
            }
        });
        zc_forget_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_forget_code.setCursorVisible(true);
                }
                return false;
            }
        });
        //发送验证码
        zc_forget_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zc_forget_code.setCursorVisible(false);
                zc_forget_mobile.setCursorVisible(false);
                // The number is trimmed here, so stray spaces do not fail checkMobile. forgetPwd
                // reads the field without trimming.
                mobile = zc_forget_mobile.getText().toString().trim();
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(mContext, "请输入正确的手机号码");
                } else {
                    // The button is disabled before the request is sent, which stops repeat taps
                    // while it is pending. Only the failure path turns it back on, because on
                    // success the countdown takes over.
                    zc_forget_send_code.setEnabled(false);
                    // The second argument is passed to the SMS endpoint exactly as written here.
                    Call call = PluginApi.service().smsCode(mobile, "2");
                    manageCall(call);
                    LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            ToastView.toastInfo(mContext, "短信验证码已发送，请注意查收短信");
                            startTimer_R();
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            ToastView.makeText(mContext, errMsg);
                            zc_forget_send_code.setEnabled(true);
                        }
                    });
                }
            }
        });
        //修改密码
        zc_forget_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_forget_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_forget_service")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = ConfigBean.getInstance().getService_tel();
                // ConfigBean may hold the literal text "null" as well as an empty value. Both
                // cases are treated as having no contact, so nothing is dialled.
                if (!TextUtils.isEmpty(tel) && !"null".equals(tel))
                    Util.startPhone(mContext, ConfigBean.getInstance().getService_tel());
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_forget_qq")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = ConfigBean.getInstance().getService_qq();
                // The same empty or "null" guard as the phone handler; the QQ launcher is called
                // only when a real value is set.
                if (!TextUtils.isEmpty(qq) && !"null".equals(qq))
                    Util.startQQ(mContext, ConfigBean.getInstance().getService_qq());
            }
        });
    }

    private void init() {
        zc_forget_mobile = findViewById(Util.getIdByName(mContext, "id", "zc_forget_mobile"));
        zc_forget_code = findViewById(Util.getIdByName(mContext, "id", "zc_forget_code"));
        zc_forget_pwd = findViewById(Util.getIdByName(mContext, "id", "zc_forget_pwd"));
        zc_forget_send_code = findViewById(Util.getIdByName(mContext, "id", "zc_forget_send_code"));
        zc_forget_confirm = findViewById(Util.getIdByName(mContext, "id", "zc_forget_confirm"));
        zc_forget_service = findViewById(Util.getIdByName(mContext, "id", "zc_forget_service"));
        zc_forget_qq = findViewById(Util.getIdByName(mContext, "id", "zc_forget_qq"));
        String tel = ConfigBean.getInstance().getService_tel();
        String qq = ConfigBean.getInstance().getService_qq();
        // When there is no usable contact value, the label keeps whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(tel) && !"null".equals(tel))
            zc_forget_service.setText("客服电话：" + tel);
        if (!TextUtils.isEmpty(qq) && !"null".equals(qq))
            zc_forget_qq.setText("QQ：" + qq);
    }

    private void startTimer_R() {
        zc_forget_send_code.setEnabled(false);
        progress_r = 60;
        // onTick also fires once at the moment the timer starts. Over 62 s at 1 s steps, ticks 1
        // to 60 show "60s" down to "1s", and tick 61 finds progress_r at 0. The two spare seconds
        // let that final tick run before the timer ends, which is why onFinish can stay empty.
        mTimer_r = new CountDownTimer(62000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progress_r > 0) {
                    zc_forget_send_code.setText("重新发送 " + progress_r + "s");
                    progress_r--;
                } else {
                    zc_forget_send_code.setEnabled(true);
                    zc_forget_send_code.setText("重新获取");
                    // Cancelling from inside onTick ends the countdown early, so the button is
                    // reset only once.
                    stopTimer_R();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        mTimer_r.start();
    }

    private void stopTimer_R() {
        if (mTimer_r != null) {
            mTimer_r.cancel();
            mTimer_r = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any countdown that is still running, so its ticks do not keep updating the
        // button after the screen is gone.
        stopTimer_R();
        super.onDestroy();
    }

    /**
     * The checks run in order: phone number, then code, then password. Each one shows a toast and
     * returns before any request is made.
     */
    private void forgetPwd() {
        mobile = zc_forget_mobile.getText().toString();
        //检查手机号码
        if (!Util.checkMobile(mobile)) {
            ToastView.toastInfo(mContext, "请输入正确的手机号码");
            return;
        }
        //检查验证码
        code = zc_forget_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastView.toastInfo(mContext, "请输入验证码");
            return;
        }
        //检查密码
        password = zc_forget_pwd.getText().toString();
        // Any non-empty password of at least six characters is accepted here.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastView.toastInfo(mContext, "请设置6-18位密码");
            return;
        }
        zc_forget_confirm.setEnabled(false);
        // The password is sent as its MD5 value, never as plain text. The mobile and code values
        // go as entered.
        Call call = PluginApi.service().forget(mobile, MD5Util.MD5(password), code);
        manageCall(call);
        LoginRepository.INSTANCE.anyCallbackNeedError(ZCForgetPwdActivity.this, call, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastView.toastInfo(mContext, "修改密码成功");
                Intent intent = new Intent();
                // The starting activity receives the number in the "account" extra along with
                // RESULT_OK.
                intent.putExtra("account", mobile);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String errMsg) {
                ToastView.makeText(mContext, errMsg);
            }

            // The confirm button is turned back on here, whatever the outcome, so a failed attempt
            // can be retried.
            @Override
            public void onComplete() {
                zc_forget_confirm.setEnabled(true);
            }
        });
    }

}
