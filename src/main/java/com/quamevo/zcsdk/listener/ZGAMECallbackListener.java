/*
 * Abstract callback set that the caller implements to receive login, logout, payment, exit and
 * red-dot refresh events.
 */
package com.quamevo.zcsdk.listener;

import com.quamevo.zcsdk.bean.ZGameLoginResult;

import java.util.List;

public abstract class ZGAMECallbackListener {
    /**
     * These are instance constants rather than static ones, so they can only be read through a
     * listener object.
     */
    public final int PAY_COMPLETED = 1;
    public final int PAY_UNCOMPLETED = 0;

    public abstract void loginSuccess(ZGameLoginResult zgflResult);

    public abstract void loginFail(int code, String reason);

    public abstract void logoutSuccess();

    public abstract void payComplete(String payResult, String reason);

    public abstract void payFailure(String paycode, String reason);

    public abstract void payCancel(String reason);

    public abstract void confirmExit(); //退出游戏


    /**
     * 刷新小红点的回调
     */
    public abstract void refreshReddot(List<Integer> data);

}
