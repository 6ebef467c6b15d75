package com.ellelix.zcgamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.floater.ZCFloater;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.minterface.ZCSDKEventReceiver;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.GameRoleInfo;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.util.AccountFloatingLayer;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * The class the game calls: init with the game's activity, id, key and event receiver, then login,
 * pay and role reports; it also owns the floating button and clears the login on sign-out. Results
 * reach the game only through {@link #zcsdkEventReceiver}.
 */
public class ZCProxy {

	/** The game's activity, set by init; SDK screens, dialogs and the floater use it. */
	public static Activity activity;

	/** The game's listener for login, logout and pay results; null until init. */
	public static ZCSDKEventReceiver zcsdkEventReceiver;

	/** APPID, signed into every request. */
	public static String mGameId = "";

	/** Secret appended to the signed string. */
	public static String mGameKey = "";

	private static ZCFloater floater;

	/**
	 * Must come first: sets the game's data and the global context, loads the SDK config and
	 * reports the activation. Call it on the main thread.
	 */
	public static void init(Activity act, String gameId, String gameKey, ZCSDKEventReceiver receiver) {
		// The activity and receiver are stored before any request, so callbacks that arrive early
		// find them.
		activity = act;
		// A null id or key is stored as an empty string, so later string use never meets null.
		mGameId = gameId == null ? "" : gameId;
		mGameKey = gameKey == null ? "" : gameKey;
		zcsdkEventReceiver = receiver;
		// The global context is set before the two requests below are built.
		PluginApi.application = act.getApplicationContext();

		// Config and activation are sent without waiting. Until config answers, ConfigBean keeps
		// its defaults: zeros and nulls.
		Call<ConfigBean> configCall = PluginApi.service().config();
		LoginRepository.INSTANCE.anyCallbackNeedError(configCall, false, new ResultCallBack<ConfigBean>() {
			@Override
			public void onSuccess(ConfigBean result) {
				// A null result keeps the previous config, since setInstance ignores null.
				ConfigBean.setInstance(result);
			}
		});
		Call<Object> activeCall = PluginApi.service().active();
		// The activation answer is not used.
		LoginRepository.INSTANCE.anyCallbackNeedError(activeCall, false, new ResultCallBack<Object>());
	}

	/**
	 * Opens the login screen over the given activity, or over the game's one when it is null.
	 */
	public static void startLogin(Activity act) {
		// Uses the game's activity when none is given. With neither, nothing opens and the game
		// hears nothing.
		Activity host = act != null ? act : activity;
		if (host == null) {
			return;
		}
		host.startActivity(new Intent(host, ZCLoginActivity.class));
	}

	/**
	 * Opens the checkout for the game's order; the result comes back through zcsdkEventReceiver.
	 * Fails at once when no sub-account is signed in, since the order is charged to that account.
	 */
	public static void pay(Activity act, PayInfo payInfo) {
		Activity host = act != null ? act : activity;
		// A null or empty sub-account id counts as not signed in.
		if (host == null || TextUtils.isEmpty(SubAccount.getInstance().getId())) {
			if (zcsdkEventReceiver != null) {
				// Both a missing activity and a missing login give the same "请先登录" message.
				zcsdkEventReceiver.onZCPayFailed("请先登录");
			}
			return;
		}
		Intent intent = new Intent(host, ZCPayActivity.class);
		intent.putExtra("payinfo", payInfo);
		host.startActivity(intent);
	}

	/**
	 * Keeps the game's zone and role for customer service and reports them for the signed-in
	 * sub-account; without one only the local copy is kept.
	 */
	public static void reportRoleInfo(GameRoleInfo info) {
		if (info == null) {
			return;
		}
		GameRoleInfo role = GameRoleInfo.getInstance();
		// Copies field by field so the singleton stays the object others hold. When the game
		// passes the singleton itself, the copy is skipped.
		if (role != info) {
			role.setRole_id(info.getRole_id());
			role.setRole(info.getRole());
			role.setZone(info.getZone());
			role.setZone_id(info.getZone_id());
			role.setGame_name(info.getGame_name());
			role.setLevel(info.getLevel());
		}
		String accountId = SubAccount.getInstance().getId();
		if (TextUtils.isEmpty(accountId)) {
			return;
		}
		// Same keys as the role part of the pay map in ZCPayActivity.recharge; a form field may
		// not be null, so missing values go out empty.
		Map<String, String> map = new HashMap<String, String>();
		map.put("account_id", accountId);
		map.put("game_zone", orEmpty(role.getZone()));
		map.put("game_zone_id", orEmpty(role.getZone_id()));
		map.put("game_role", orEmpty(role.getRole()));
		map.put("game_role_id", orEmpty(role.getRole_id()));
		map.put("game_name", orEmpty(role.getGame_name()));
		map.put("game_role_level", orEmpty(role.getLevel()));
		Call<Object> call = PluginApi.service().reportRoleInfo(map);
		LoginRepository.INSTANCE.anyCallbackNeedError(call, false, new ResultCallBack<Object>());
	}

	/**
	 * Sets the floating button; a different one replaces the old, which is removed first.
	 */
	public static void registerFloaterImpl(ZCFloater impl) {
		// Registering the same instance again leaves it in place.
		if (floater != null && floater != impl) {
			floater.removed();
		}
		floater = impl;
	}

	/**
	 * After a sub-account is chosen: shows the floater on the game's activity (one window, even
	 * when called again) and the welcome banner.
	 */
	public static void loginSuccess() {
		if (activity == null) {
			return;
		}
		if (floater != null) {
			// Hiding first keeps a repeated call from stacking a second button.
			floater.hide();
			floater.show(activity);
		}
		// A new banner is made on every call.
		new AccountFloatingLayer(activity).show(activity);
	}

	/**
	 * Shows the floater if hidden and hides it if shown; without the game's activity it can only
	 * hide.
	 */
	public static void floaterToggle() {
		if (floater == null) {
			return;
		}
		if (activity == null) {
			// With no game activity there is nothing to show on, so the toggle can only hide.
			floater.hide();
		} else {
			floater.toggle();
		}
	}

	/**
	 * Local sign-out: forgets the token, the user and the sub-account, removes the floater and
	 * tells the game. The argument may be null or already finishing.
	 */
	public static void clearLoginInfo(Activity act) {
		// Without an activity, the context stored by init is used.
		Context context = act != null ? act.getApplicationContext() : PluginApi.application;
		// The stored credentials are blanked before the in-memory user and sub-account are reset.
		UserInfo.setUserInfo(ConfigUtil.ins(context), "", "", "", "");
		UserInfo.getInstance().setUserinfo(new UserInfo());
		SubAccount.getInstance().setSubAccount(new SubAccount());
		// The floater is gone before the game hears of the logout.
		removeFloater();
		if (zcsdkEventReceiver != null) {
			zcsdkEventReceiver.onZCLogoutSuccess();
		}
	}

	/** From the game's activity onResume. */
	public static void onResume() {
		if (floater != null) {
			floater.onResume();
		}
	}

	/** From the game's activity onPause. */
	public static void onPause() {
		if (floater != null) {
			floater.onPause();
		}
	}

	/** Takes the floater off the screen and forgets it until the next registerFloaterImpl. */
	static void removeFloater() {
		// A second call does nothing until a floater is registered again.
		if (floater != null) {
			floater.removed();
			floater = null;
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
