/*
 * Declares the listener that XDSDK.setCallback hands to XDCore for init, login, payment, logout,
 * guest binding, real-name and protocol outcomes. Each failure callback carries a message string,
 * and login success carries the uid.
 */
package com.xd.xdsdk;

public interface XDCallback {
    //初始化
    void onInitSucceed();
    void onInitFailed(String message);

    //登录
    void onLoginSucceed(String uid);
    void onLoginFailed(String message);
    void onLoginCanceled();

    //充值
    void onPayCompleted();
    void onPayFailed(String message);
    void onPayCanceled();

    //登出
    void onLogoutSucceed();

    //游客相关
    void onGuestBindSucceed(String message);
    void onGuestBindFailed(String message);

    //实名认证相关
    void onRealNameSucceed();
    void onRealNameFailed(String message);

    //遵守协议
    void onProtocolAgreed();

    // 打开用户协议
    void onProtocolOpenSucceed();
    void onProtocolOpenFailed(String message);
}
