/*
 * Holds the integer codes that report SDK action and payment results, plus the codes that choose
 * which protocol to open. Result codes run without gaps from 0 to 31 and protocol actions use 100
 * to 102. Protocol types reuse 0 to 2, so a value only has meaning in the context it was passed
 * in.
 */
package com.xd.xdsdk;

public class Constants {
    /**
     * 启动/激活
     */
    public static final int XD_ACTION_RET_INIT_SUCCESS = 0;
    /**
     * 启动/激活失败
     */
    public static final int XD_ACTION_RET_INIT_FAIL = 1;
    /**
     * 登录\切换账号成功
     */
    public static final int XD_ACTION_RET_LOGIN_SUCCESS = 2;
    /**
     * 登录\切换账号超时
     */
    public static final int XD_ACTION_RET_LOGIN_TIMEOUT = 3;
    /**
     * 无需登录
     */
    public static final int XD_ACTION_RET_LOGIN_NO_NEED = 4;
    /**
     * 登录\切换取消
     */
    public static final int XD_ACTION_RET_LOGIN_CANCEL = 5;
    /**
     * 登录\切换失败
     */
    public static final int XD_ACTION_RET_LOGIN_FAIL = 6;
    /**
     * 登出成功
     */
    public static final int XD_ACTION_RET_LOGOUT_SUCCESS = 7;
    /**
     * 登出失败||取消
     */
    public static final int XD_ACTION_RET_LOGOUT_FAIL = 8;
    /**
     * 进入平台
     */
    public static final int XD_ACTION_RET_PLATFORM_ENTER = 9;
    /**
     * 退出平台
     */
    public static final int XD_ACTION_RET_PLATFORM_BACK = 10;
    /**
     * 切换账号相关：游戏客户端需要这个信息来判断是否要进行暂停需要
     */
    public static final int XD_ACTION_RET_PAUSE_PAGE = 11;
    /**
     * 切换账号相关：游戏客户端需要这个信息来判断是否要进行退出
     */
    public static final int XD_ACTION_RET_EXIT_PAGE = 12;
    /**
     * 防沉迷信息
     */
    public static final int XD_ACTION_RET_ANTIADDICTIONQUERY = 13;
    /**
     * 实名认证信息
     */
    public static final int XD_ACTION_RET_REALNAMEREGISTER = 14;
    /**
     * 切换账号相关：切换账号成功
     */
    public static final int XD_ACTION_RET_ACCOUNTSWITCH_SUCCESS = 15;
    /**
     * 切换账号相关：切换账号失败或取消
     */
    public static final int XD_ACTION_RET_ACCOUNTSWITCH_FAIL = 16;
    /**
     * 支付通用信息
     */
    public static final int XD_PAYRESULT_SUCCESS = 17;
    /**
     * Payment outcomes follow the success code at 17 and run to 21; 22 carries a platform-error
     * prefix but continues the same sequence.
     */
    public static final int XD_PAYRESULT_FAIL = 18;
    public static final int XD_PAYRESULT_CANCEL = 19;
    public static final int XD_PAYRESULT_NETWORK_ERROR = 20;
    public static final int XD_PAYRESULT_PRODUCTIONINFOR_INCOMPLETE = 21;
    public static final int XD_PLATFORM_ERROR_ORDER_SERIAL_SUBMITTED = 22;

    /**
     * Guest-mode login and the guest, real-name and mobile binding results take 23 to 29; guest
     * bind failure at 27 sits apart from its success code at 24.
     */
    public static final int XD_ACTION_RET_LOGIN_GUESTMODE = 23;
    public static final int XD_ACTION_GUEST_BIND_SUCCESS = 24; //游客账号绑定成功
    public static final int XD_ACTION_RET_REALNAME_SUCCESS = 25; //实名认证中心onSuccess
    public static final int XD_ACTION_RET_REALNAME_FAILED = 26; //实名认证中心onFail

    public static final int XD_ACTION_GUEST_BIND_FAILED = 27; //游客账号绑定失败

    public static final int XD_ACTION_RET_BINDMOBILE_SUCCESS = 28; //绑定手机成功
    public static final int XD_ACTION_RET_BINDMOBILE_FAILED = 29; //绑定手机失败或取消

    /**
     * The TapTap codes 30 and 31 close the contiguous result range.
     */
    public static final int XD_ACTION_BIND_TAP_RESULT = 30; // 绑定TapTap账号结果
    public static final int XD_ACTION_GET_TAP_TOKEN_RESULT = 31; // 获取TapTap登录/注册凭证的结果

    /**
     * Starting at 100 keeps these apart from every result code from 0 to 31.
     */
    public static final int XD_ACTION_AGREE_PROTOCOL = 100; // 同意用户协议
    public static final int XD_ACTION_OPEN_PROTOCOL_SUCCESS = 101; // 打开用户协议成功
    public static final int XD_ACTION_OPEN_PROTOCOL_FAIL = 102; // 打开用户协议失败

    /**
     * These selectors reuse 0 to 2, the same values as XD_ACTION_RET_INIT_SUCCESS,
     * XD_ACTION_RET_INIT_FAIL and XD_ACTION_RET_LOGIN_SUCCESS.
     */
    public static final int XD_PROTOCOL_TYPE_USER = 0; // 打开用户协议
    public static final int XD_PROTOCOL_TYPE_GAME = 1; // 打开游戏协议
    public static final int XD_PROTOCOL_TYPE_PRIVACY = 2; // 打开隐私协议

    /**
     * The class holds no state, so an instance adds nothing over the static fields.
     */
    public Constants() {
    }
}
