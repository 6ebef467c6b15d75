/*
 * Runs the registration screen, where the user signs up either with a mobile number, SMS code and
 * password or with a username and password, switching between the two layouts in place. onCreate
 * inflates the layout by resource name, binds views in init, wires listeners in initListener and
 * prefills a random username and a generated password. Registration sends the MD5 of the password,
 * stores the returned "token_type token" string and the credentials through ConfigUtil and as a
 * LoggedUser row, then getUserinfo loads the profile and opens the next screen. The register
 * button is disabled while a request is pending and re-enabled from failure or completion
 * callbacks, and a privacy checkbox gates both kinds of submit.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.Account;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.RandomUsernameBean;
import com.ellelix.zcgamesdk.model.TokenBean;
import com.ellelix.zcgamesdk.model.data.LoggedUser;
import com.ellelix.zcgamesdk.model.data.ZCSDKRepository;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.module.login.ZCLoginAuthActivity;
import com.ellelix.zcgamesdk.util.AccountParse;
import com.ellelix.zcgamesdk.util.AccountScreenshot;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.PluginExecutors;
import com.ellelix.zcgamesdk.util.StringRandom;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import retrofit2.Call;

/**
 * 注册页面
 */

public class ZCRegistActivity extends BaseActivity {
	/**
	 * Token parts and user id from the register response. The register callbacks fill them, and
	 * getUserinfo later writes authToken and userid to config, so they must be set before that
	 * call.
	 */
	String authToken;
	String token;
	String token_type;
	String userid;

	private String userPwdAgain;

	private Context mContext;
	/**
	 * 存储相关的参数
	 */
	private ConfigUtil cfg;
	/**
	 * Values are read from the inputs at submit time and kept as fields so the disk-I/O task and
	 * the screenshot step can still use them after the method returns.
	 */
	private String username;
	private String password;
	private String mobile;
	private String code;
	private String userPwd;
	private EditText zc_regist_code_edittext;
	private EditText zc_regist_mobile_edittext;
	private EditText zc_regist_mobile_pwd_edittext;
	private TextView zc_regist_mobile_sendcode_btn;
	private TextView zc_regist_mobile_regbtn;
	private EditText zc_username_regist_account;
	private EditText zc_username_regist_pwd;
	private TextView zc_regist_switch_btn;
	private TextView zc_regist_title;
	private TextView zc_username_random;

	/**
	 * These two containers are swapped between VISIBLE and GONE by the switch button, so only one
	 * form is shown at a time.
	 */
	private View usernameLayout;
	private View mobileLayout;
	private CheckBox zc_regist_privacy_box;
	private View zc_regist_privacy_layout;

	/**
	 * 默认为手机注册 true
	 */
	private boolean mobileRegist = true;
	/**
	 * 勾选隐私
	 */
	private boolean agressPrivacy = true;

	// 发送验证码时间请求码
	private static final int SMS_CODE_REQUEST_CODE = 203;
	// 手机注册请求码
	private static final int MOBILE_REGIST_REQUEST_CODE = 204;

	// 获取userinfo请求码
	private static final int USERINFO_REQUEST_CODE = 205;
	// 用户名注册请求码
	private static final int USERNAME_REGIST_REQUEST_CODE = 206;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for resource lookups and toasts, while startActivity and
		// the repository callbacks use the activity itself.
		mContext = getApplicationContext();
		// The layout and every view id below are resolved by name at run time through
		// Util.getIdByName rather than through generated R constants.
		setContentView(Util.getIdByName(mContext, "layout", "zc_regist"));
		init();
		initListener();
		// cfg is assigned after the listeners are attached but before any user action or network
		// callback can reach UserInfo.setUserInfo, which needs it.
		if (cfg == null) {
			cfg = ConfigUtil.ins(mContext);
		}
		// Prefills the username form on open. Unlike randomAccount, this call to anyCallback is
		// not given the activity.
		randomAccountNoDialog();

	}

	private void init() {
		zc_username_random = findViewById(Util.getIdByName(mContext, "id", "zc_username_random"));
		mobileLayout = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_layout"));
		usernameLayout = findViewById(Util.getIdByName(mContext, "id", "zc_regist_username_layout"));
		zc_regist_mobile_edittext = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_edittext"));
		zc_regist_code_edittext = findViewById(Util.getIdByName(mContext, "id", "zc_regist_code_edittext"));
		zc_regist_mobile_pwd_edittext = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_pwd_edittext"));
		zc_regist_mobile_sendcode_btn = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_sendcode_btn"));
		zc_regist_mobile_regbtn = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_regbtn"));
		zc_username_regist_account = findViewById(Util.getIdByName(mContext, "id", "zc_username_regist_account"));
		zc_username_regist_pwd = findViewById(Util.getIdByName(mContext, "id", "zc_username_regist_pwd"));
		zc_regist_switch_btn = findViewById(Util.getIdByName(mContext, "id", "zc_regist_switch_btn"));
		zc_regist_title = findViewById(Util.getIdByName(mContext, "id", "zc_regist_title"));

		zc_regist_privacy_box = findViewById(Util.getIdByName("id", "zc_regist_privacy_box"));
		zc_regist_privacy_layout = findViewById(Util.getIdByName("id", "zc_regist_privacy_layout"));
		// The box starts checked, matching the initial agressPrivacy value of true.
		zc_regist_privacy_box.setChecked(agressPrivacy);

	}

	/**
	 * 生成用户名和密码
	 */
	private void randomAccount() {
		// Only the username comes from the server; the password is generated locally by
		// StringRandom.
		Call<RandomUsernameBean> newCall = PluginApi.service().getRandomUsername();
		LoginRepository.INSTANCE.anyCallback(this, newCall, new ResultCallBack<RandomUsernameBean>() {
			@Override
			public void onSuccess(RandomUsernameBean randomUsernameBean) {
				// A null body leaves both fields untouched. Otherwise the username text is set
				// even when it is empty, and only the cursor move is skipped; for example, an
				// empty username clears the field.
				if (randomUsernameBean != null) {
					zc_username_regist_account.setText(randomUsernameBean.getUsername());
					if (!TextUtils.isEmpty(randomUsernameBean.getUsername())) {
						zc_username_regist_account.setSelection(randomUsernameBean.getUsername().length());
					}

					String pwd = StringRandom.getNumberRandom(6);
					zc_username_regist_pwd.setText(pwd);
					if (!TextUtils.isEmpty(pwd)) {
						zc_username_regist_pwd.setSelection(pwd.length());
					}
				}
			}

		});
	}

	private void randomAccountNoDialog() {

		Call<RandomUsernameBean> newCall = PluginApi.service().getRandomUsername();
		LoginRepository.INSTANCE.anyCallback(newCall, new ResultCallBack<RandomUsernameBean>() {


			@Override
			public void onSuccess(RandomUsernameBean randomUsernameBean) {
				// Same flow as randomAccount, except that an empty username or password leaves the
				// existing field text in place instead of overwriting it.
				if (randomUsernameBean != null) {
					if (!TextUtils.isEmpty(randomUsernameBean.getUsername())) {
						zc_username_regist_account.setText(randomUsernameBean.getUsername());
						zc_username_regist_account.setSelection(randomUsernameBean.getUsername().length());
					}

					String pwd = StringRandom.getNumberRandom(6);
					if (!TextUtils.isEmpty(pwd)) {
						zc_username_regist_pwd.setText(pwd);
						zc_username_regist_pwd.setSelection(pwd.length());
					}
				}
			}

		});
	}

	private void initListener() {

		// Showing the cursor on ACTION_DOWN undoes getRegCode hiding it. Returning false lets the
		// EditText still take focus and handle the touch normally.
		zc_regist_mobile_edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zc_regist_mobile_edittext.setCursorVisible(true);
				}
				return false;
			}
		});
		zc_regist_mobile_pwd_edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zc_regist_mobile_pwd_edittext.setCursorVisible(true);
				}
				return false;
			}
		});
		zc_regist_code_edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zc_regist_code_edittext.setCursorVisible(true);
				}
				return false;
			}
		});

		zc_username_random.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				randomAccount();
			}
		});
		findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_back")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(Util.getIdByName(mContext, "id", "zc_regist_switch_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This flag is the only state the register button reads to choose which form to
				// submit, so the title, the button label and the visible layout are flipped
				// together with it.
				mobileRegist = !mobileRegist;
				if (mobileRegist) {
					zc_regist_title.setText("手机号注册");
					zc_regist_switch_btn.setText("用户名注册");
					usernameLayout.setVisibility(View.GONE);
					mobileLayout.setVisibility(View.VISIBLE);
				} else {
					zc_regist_title.setText("用户名注册");
					zc_regist_switch_btn.setText("手机号注册");
					usernameLayout.setVisibility(View.VISIBLE);
					mobileLayout.setVisibility(View.GONE);
				}
			}
		});


		findViewById(Util.getIdByName(mContext, "id", "zc_mobile_privacy")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZCRegistActivity.this, ZCPrivacyActivity.class);
				startActivity(intent);
			}
		});

		zc_regist_mobile_sendcode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getRegCode();
			}
		});
		zc_regist_mobile_regbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before either form is validated, so no request is sent while the box is
				// unticked.
				if (!agressPrivacy) {
					ToastView.toastInfo(mContext, "请先同意用户协议");
					return;
				}
				if (mobileRegist) {
					mobileRegist();
				} else {
					usernameRegist();
				}
			}
		});

		zc_regist_privacy_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the surrounding layout toggles the box and copies its state into
				// agressPrivacy, the flag that the register button checks.
				zc_regist_privacy_box.toggle();
				agressPrivacy = zc_regist_privacy_box.isChecked();
			}
		});
	}

	/**
	 * 点击获取验证码执行计时器
	 */
	private int progress_r;
	private CountDownTimer mTimer_r;

	private void startTimer_R() {
		// Keeps the send button disabled for the whole countdown; getRegCode already disabled it
		// before the request.
		zc_regist_mobile_sendcode_btn.setEnabled(false);
		progress_r = 60;
		// 开启计时器
		mTimer_r = new CountDownTimer(62000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// CountDownTimer fires onTick once at start and then about every second, so the
				// label runs 60s, 59s … 1s over the first 60 ticks. The 61st tick, about 60 s in,
				// finds progress_r at 0, re-enables the button and cancels the timer. The 62000 ms
				// span lets that tick arrive before the timer would finish, so onFinish has
				// nothing to do.
				if (progress_r > 0) {
					zc_regist_mobile_sendcode_btn.setText("重新发送 " + progress_r + "s");
					progress_r--;
				} else {
					zc_regist_mobile_sendcode_btn.setEnabled(true);
					zc_regist_mobile_sendcode_btn.setText("重新获取");
					stopTimer_R();
				}
			}

			@Override
			public void onFinish() {

			}
		};
		mTimer_r.start();
	}

	/**
	 * 结束计数器
	 */
	private void stopTimer_R() {
		// The null check makes repeat calls harmless: the tick handler stops the timer, and
		// onDestroy calls this again.
		if (mTimer_r != null) {
			mTimer_r.cancel();
			mTimer_r = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a running countdown so its ticks stop touching the button once the activity is
		// destroyed.
		stopTimer_R();
		super.onDestroy();
	}

	private Map<String, String> getBaseMap() {
		return new HashMap<String, String>();
	}

	/**
	 * 获取注册验证码
	 */
	private void getRegCode() {
		// Hides all three cursors when a code is requested; the touch listeners show them again.
		zc_regist_mobile_edittext.setCursorVisible(false);
		zc_regist_mobile_pwd_edittext.setCursorVisible(false);
		zc_regist_code_edittext.setCursorVisible(false);
		String mobile = zc_regist_mobile_edittext.getText().toString().trim();
		// The trimmed number must pass Util.checkMobile before anything is sent. The button is
		// disabled first so repeat taps can't send a second request. Failure re-enables it, and
		// success hands it to the countdown.
		if (!Util.checkMobile(mobile)) {
			ToastView.makeText(mContext, "请输入正确的手机号码");
		} else {
			zc_regist_mobile_sendcode_btn.setEnabled(false);
			Call<Object> newCall = PluginApi.service().smsCode(mobile, "1");

			manageCall(newCall);

			LoginRepository.INSTANCE.anyCallbackNeedError(this, newCall, new ResultCallBack<Object>() {

				@Override
				public void onSuccess(Object obj) {
					startTimer_R();
				}

				@Override
				public void onFailure(String error) {
					ToastView.makeText(mContext, error);
					zc_regist_mobile_sendcode_btn.setEnabled(true);
				}

			});
		}
	}

	/**
	 * 手机号注册
	 */
	private void mobileRegist() {
		// Checks run in form order (number, then code, then password) and stop at the first
		// failure with its toast, leaving the button enabled.
		mobile = zc_regist_mobile_edittext.getText().toString();
		if (!Util.checkMobile(mobile)) {
			ToastView.toastInfo(mContext, "请输入正确的手机号码");
			return;
		}
		code = zc_regist_code_edittext.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastView.toastInfo(mContext, "请输入验证码");
			return;
		}
		password = zc_regist_mobile_pwd_edittext.getText().toString();
		// Only an empty password or one shorter than 6 characters is rejected here.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			ToastView.toastInfo(mContext, "请设置6-20位密码");
			return;
		}


		zc_regist_mobile_regbtn.setEnabled(false);


		// The server receives the password's MD5 digest, while the plain text is what gets stored
		// locally below.
		Call newCall = PluginApi.service().mobileRegist(mobile, MD5Util.MD5(password), code);

		manageCall(newCall);

		LoginRepository.INSTANCE.anyCallbackNeedError(this, newCall, false, new ResultCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				// Only a TokenBean body counts as success; any other body just re-enables the
				// button.
				if (obj instanceof TokenBean) {
					ToastView.toastInfo(mContext, "注册成功");
					String id = ((TokenBean) obj).getId();
					token_type = ((TokenBean) obj).getToken_type();
					token = ((TokenBean) obj).getToken();
					userid = id;
					// For example, token_type "Bearer" and token "abc" give authToken "Bearer
					// abc".
					authToken = token_type + " " + token;
					UserInfo.setUserInfo(cfg, mobile, password, authToken, userid);

					// The LoggedUser insert is handed to PluginExecutors.runOnDiskIo instead of
					// running inline, and the lambda reads the mobile, password and userid fields
					// when it runs.
					PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
						@Override
						public Unit invoke() {
							ZCSDKRepository.insertLoggedUser(
									new LoggedUser(mobile, password, userid, ZCProxy.mGameId, Util.getAppName())
							);
							return Unit.INSTANCE;
						}
					});
					// The register button stays disabled on this path until getUserinfo's
					// onComplete re-enables it.
					getUserinfo();

				} else {
					zc_regist_mobile_regbtn.setEnabled(true);
				}

			}

			@Override
			public void onFailure(String error) {
				// Closes the repository's dialog, shows the server error and re-enables the button
				// so the user can retry.
				LoginRepository.INSTANCE.closeDialog();
				ToastView.makeText(mContext, error);
				zc_regist_mobile_regbtn.setEnabled(true);
			}

		});
	}

	/**
	 * 用户名注册
	 */
	private void usernameRegist() {
		username = zc_username_regist_account.getText().toString();
		// The username and the password each need at least 6 characters before a request is sent.
		if (TextUtils.isEmpty(username) || username.length() < 6) {
			ToastView.toastInfo(mContext, "请输入6-16位用户名");
			return;
		}
		userPwd = zc_username_regist_pwd.getText().toString();
		if (TextUtils.isEmpty(userPwd) || userPwd.length() < 6) {
			ToastView.toastInfo(mContext, "请设置6-20位密码");
			return;
		}

		zc_regist_mobile_regbtn.setEnabled(false);

		// The same MD5 digest is passed for both password arguments.
		Call<TokenBean> newCall = PluginApi.service().usernameRegister(username, MD5Util.MD5(userPwd), MD5Util.MD5(userPwd));
		LoginRepository.INSTANCE.anyCallbackNeedError(this, newCall, false, new ResultCallBack<TokenBean>() {

			@Override
			public void onSuccess(TokenBean obj) {
				ToastView.toastInfo(mContext, "注册成功");
				String id = obj.getId();
				// These locals shadow the token_type and token fields, so this path updates only
				// the authToken and userid fields.
				String token_type = obj.getToken_type();
				String token = obj.getToken();
				userid = id;
				authToken = token_type + " " + token;
				UserInfo.setUserInfo(cfg, username, userPwd, authToken, userid);

				//存入db列表
				PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
					@Override
					public Unit invoke() {
						ZCSDKRepository.insertLoggedUser(
								new LoggedUser(username, userPwd, userid, ZCProxy.mGameId, Util.getAppName())
						);
						return Unit.INSTANCE;
					}
				});

				//用用户名和密码生成一份账号截图
				AccountScreenshot.INSTANCE.createAccountScreenshot(ZCRegistActivity.this, username, userPwd);

				getUserinfo();
			}


			@Override
			public void onFailure(String error) {
				LoginRepository.INSTANCE.closeDialog();
			}

			// Here the button is re-enabled from onComplete, whereas the mobile path re-enables it
			// itself only on failure or on a non-TokenBean body.
			@Override
			public void onComplete() {
				zc_regist_mobile_regbtn.setEnabled(true);
			}
		});
	}

	/**
	 * 获取userinfo
	 */
	private void getUserinfo() {

		final Call newCall = PluginApi.service().getUserinfo();
		manageCall(newCall);
		LoginRepository.INSTANCE.anyCallbackNeedError(this, newCall, new ResultCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				// Only a UserInfo body is applied: it fills the shared UserInfo instance, clears
				// its first flag, and saves authToken and userid through cfg.
				if (obj instanceof UserInfo) {
					UserInfo.getInstance().setUserinfo((UserInfo) obj);
					UserInfo.getInstance().setFirst(false);
					UserInfo.setUserInfo(cfg, authToken, userid);
					// If either value equals 1, ZCSwitchSubaccountActivity opens; otherwise
					// ZCLoginAuthActivity opens. This activity is not finished in either case.
					if (ConfigBean.getInstance().getVerify_realname_model() == 1 || UserInfo.getInstance().getIs_verify_realname() == 1) {
						startActivity(new Intent(ZCRegistActivity.this, ZCSwitchSubaccountActivity.class));
					} else {
						startActivity(new Intent(ZCRegistActivity.this, ZCLoginAuthActivity.class));
					}

				}
			}

			@Override
			public void onFailure(String error) {
				// Failure overwrites the four values saved at registration with empty strings
				// before showing the error.
				UserInfo.setUserInfo(cfg, "", "", "", "");
				ToastView.makeText(mContext, error);
			}

			@Override
			public void onComplete() {
				zc_regist_mobile_regbtn.setEnabled(true);
			}

		});
	}


	/**
	 * 保存一份
	 *
	 * @param userName
	 * @param pwd
	 * @param userid
	 */
	private void saveAccount(String userName, String pwd, String userid) {
		// Keeps a most-recent-first account list serialized in config. An existing entry with the
		// same name is removed and the new one is inserted at index 0; for example, [a, b, c]
		// saving b gives [b, a, c]. When the list holds maxNum entries, index maxNum - 1 is
		// dropped first. With no stored string, a new one-entry list is written, and an empty
		// userName saves nothing.
		if (!TextUtils.isEmpty(userName)) {
			String account = UserInfo.getAccount(cfg);
			if (!TextUtils.isEmpty(account)) {
				int pos = -1;
				int maxNum = 999999;
				ArrayList<Account> list = AccountParse.stringToList(account);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getAccount().equals(userName)) {
						pos = i;
						break;
					}
				}
				if (pos != -1) {
					list.remove(pos);
				}
				if (list.size() >= maxNum) {
					list.remove(maxNum - 1);
				}
				list.add(0, new Account(userName, pwd, userid).setAddtime(DateCompat.getTime()));
				UserInfo.setAccount(cfg, AccountParse.listToString(list));
			} else {
				ArrayList<Account> list = new ArrayList<Account>();
				list.add(0, new Account(userName, pwd, userid).setAddtime(DateCompat.getTime()));
				UserInfo.setAccount(cfg, AccountParse.listToString(list));
			}
		}
	}

	/**
	 * Opens whichever activity handles the URI in a new task. If none is installed,
	 * ActivityNotFoundException is caught and a toast asks the user to install the app.
	 */
	private void startKPApp(String uri) {
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			ToastView.toastInfo(mContext, "请先安装 可盘游戏");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume re-ticks the box and sets agressPrivacy to true, so returning from the
		// privacy page or from the background resets an unticked box.
		zc_regist_privacy_box.setChecked(true);
		agressPrivacy = true;
	}
}
