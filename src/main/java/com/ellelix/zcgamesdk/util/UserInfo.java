package com.ellelix.zcgamesdk.util;

import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.SubAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: Gson body of user/info, and the in-memory singleton the screens read. The
 * static helpers keep the login (account, token, user id) in the SDK preferences.
 */
public class UserInfo {
    private static final String KEY_ACCOUNT = "user_account";
    private static final String KEY_PWD = "user_pwd";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_USERID = "user_id";
    private static final String KEY_ACCOUNT_LIST = "user_account_list";

    // Static, so Gson neither reads nor writes it.
    private static final UserInfo instance = new UserInfo();

    /**
     * Gson fills these fields by name, so under its default naming a renamed field no longer
     * receives its JSON value.
     */
    private String id;
    private String username;
    private String nickname;
    private String mobile;
    private String avatar;
    /** Platform-coin balance as a decimal string, e.g. "0.00". */
    private String balance = "0";
    /** 1 when the real-name check is done. */
    private int is_verify_realname;
    /** 1 when coupons and balance may not be used for payment. */
    private int is_lock_user_payment_deduction;
    private String realname;
    private String idcard;
    /** Sub-accounts of the user; never null, refilled in place. */
    private List<SubAccount> accounts = new ArrayList<>();
    /** Coupons of the user; never null, refilled in place. */
    private List<CouponBean> couponBeans = new ArrayList<>();
    /** Not from the server: true until the first login of this process, so auto-login runs once. */
    private transient boolean first = true;

    /**
     * One shared instance per process; setUserinfo updates it in place.
     */
    public static UserInfo getInstance() {
        return instance;
    }

    /**
     * Copies the server fields of user into this object (a new UserInfo clears it). Null is
     * ignored, first is kept, and the lists are refilled in place.
     */
    public void setUserinfo(UserInfo user) {
        // this is skipped: clearing accounts below would empty the very lists being copied from.
        if (user == null || user == this) {
            return;
        }
        id = user.id;
        username = user.username;
        nickname = user.nickname;
        mobile = user.mobile;
        avatar = user.avatar;
        // A missing balance becomes "0", so a copy never leaves a null balance.
        balance = user.balance == null ? "0" : user.balance;
        is_verify_realname = user.is_verify_realname;
        is_lock_user_payment_deduction = user.is_lock_user_payment_deduction;
        realname = user.realname;
        idcard = user.idcard;
        // Cleared and refilled rather than reassigned, so lists already returned by getAccounts
        // and getCouponBeans see the new content.
        accounts.clear();
        if (user.accounts != null) {
            accounts.addAll(user.accounts);
        }
        couponBeans.clear();
        if (user.couponBeans != null) {
            couponBeans.addAll(user.couponBeans);
        }
    }

    /** Saves a login; all "" clears it. The password is stored encrypted. */
    public static void setUserInfo(ConfigUtil cfg, String account, String pwd, String authToken, String userid) {
        if (cfg == null) {
            return;
        }
        cfg.putString(KEY_ACCOUNT, account);
        // Only the password goes through ApiCrypter; account, token and user id are stored as
        // given.
        cfg.putString(KEY_PWD, ApiCrypter.encryptPwd(pwd));
        cfg.putString(KEY_TOKEN, authToken);
        cfg.putString(KEY_USERID, userid);
    }

    /** Saves the token ("&lt;token_type&gt; &lt;token&gt;") and the user id only. */
    public static void setUserInfo(ConfigUtil cfg, String authToken, String userid) {
        if (cfg == null) {
            return;
        }
        // The saved account and password are left untouched.
        cfg.putString(KEY_TOKEN, authToken);
        cfg.putString(KEY_USERID, userid);
    }

    /** The stored Authorization value, "" when signed out. */
    public static String getToken(ConfigUtil cfg) {
        return stored(cfg, KEY_TOKEN);
    }

    /** The stored login name, "" when signed out. */
    public static String getUsername(ConfigUtil cfg) {
        return stored(cfg, KEY_ACCOUNT);
    }

    /** Saved-accounts JSON array (AccountParse format), "" when none. */
    public static String getAccount(ConfigUtil cfg) {
        return stored(cfg, KEY_ACCOUNT_LIST);
    }

    public static void setAccount(ConfigUtil cfg, String accountJson) {
        if (cfg != null) {
            cfg.putString(KEY_ACCOUNT_LIST, accountJson);
        }
    }

    private static String stored(ConfigUtil cfg, String key) {
        if (cfg == null) {
            return "";
        }
        String value = cfg.getString(key, "");
        // A null stored value still reaches callers as "".
        return value == null ? "" : value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getIs_verify_realname() {
        return is_verify_realname;
    }

    public void setIs_verify_realname(int is_verify_realname) {
        this.is_verify_realname = is_verify_realname;
    }

    public int getIs_lock_user_payment_deduction() {
        return is_lock_user_payment_deduction;
    }

    public void setIs_lock_user_payment_deduction(int is_lock_user_payment_deduction) {
        this.is_lock_user_payment_deduction = is_lock_user_payment_deduction;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    /**
     * The live list of the singleton; changes by the caller change it too.
     */
    public List<SubAccount> getAccounts() {
        return accounts;
    }

    /**
     * The live list of the singleton; changes by the caller change it too.
     */
    public List<CouponBean> getCouponBeans() {
        return couponBeans;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
