package com.ellelix.zcgamesdk.minterface;

import com.ellelix.zcgamesdk.model.SubAccount;

/**
 * 用户登录接口
 */
public interface ZCLoginListener {
    /**
     * 注销登录成功
     */
    void onZCLogoutSuccess();

    /**
     * 登录成功
     *
     * @param subAccount 当前登录账号信息
     */
    void onZCLoginSuccess(SubAccount subAccount);

    /**
     * 登录失败
     *
     * @param msg 失败信息
     */
    void onZCLoginFailed(String msg);

    /**
     * 登录取消
     */
    void onZCLoginCancel(String msg);
}
