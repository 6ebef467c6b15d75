package com.ellelix.zcgamesdk.minterface;

/**
 * 充值结果接口
 */
public interface ZCPayListener {
    /**
     * 充值成功
     */
    void onZCPaySuccess();

    /**
     * 充值失败
     *
     * @param msg 失败信息
     */
    void onZCPayFailed(String msg);

    /**
     * 充值取消
     */
    void onZCPayCancel();
}
