/*
 * Holds the server host names and the relative endpoint paths of the account, binding,
 * verification-code, payment and other member APIs as string constants. The paths carry no scheme,
 * host or leading slash, so each has to be joined to a host before use. Nothing in this class does
 * that joining or chooses a host.
 */
package com.quamevo.zcsdk.utils;

/**
 * 接口集合
 */
public class URL {
    /** UC域名 */
    public static final String UC = "uc.platform.example";
    /**
     * These are alternative hosts beside UC, and the class itself does not pick among the three.
     */
    public static final String ENUC = "enuc.platform.example";
    public static final String TWUC = "twuc.platform.example";

    /** 注册 */
    public static final String COMMON_REGISTE_URL = "member/commonadd";
    /**
     * Registration by mobile number, beside the plain-account path above and the mail path further
     * down.
     */
    public static final String MOBILE_REGISTE_URL = "member/mobileadd";

    /** facebook登录 */
    public static final String FACEBOOK_LOGIN_URL = "member/fblogin";
    /** 获取验证码 */
    public static final String SEND_VERIFY_CODE_URL = "seccode/send";

    /** 忘记密码 */
    public static final String GET_MOBILE_BY_USERNAME_URL = "member/getmobile";

    /**
     * Password reset path, grouped with the getmobile lookup under the forgot-password heading.
     */
    public static final String FIND_PASSWORD_URL = "member/findpw";

    /** 校验验证码 */
    public static final String CHECK_VERIFY_CODE_URL = "seccode/check";

    /** 邮箱注册 */
    public static final String MAIL_REGIST_URL = "member/mailadd";

    /** 登录 */
    public static final String LOGIN_URL = "member/login";

    //无感登录
    public static final String TRY_URL = "member/trial";

    /** 用户注册 用户协议 */
    public static final String USER_SERVICE_PROTOCOL_URL = "other/service";

    // ----------- 绑定 ---------
    /** 获得已绑定手机号 */
    public static final String GET_BIND_MOBILE_URL = "member/getbindmobile";
    /** 获得已绑定邮箱 */
    public static final String GET_MAIL_BY_USERNAME_URL = "member/getmail";
    /** 绑定facebook账号 */
    public static final String BIND_FACEBOOK_ACCOUNT_URL = "member/bindfacebook";
    /** 解绑facebook账号 */
    public static final String UNBIND_FACEBOOK_ACCOUNT_URL = "member/unbindfacebook";
    /** 绑定google账号 */
    public static final String BIND_GOOGLE_URL = "member/bindgoogle";
    /** 解绑google账号 */
    public static final String UNBIND_GOOGLE_URL = "member/unbindgoogle";
    /** 是否已绑定手机号 */
    public static final String MOBILE_IS_BIND_URL = "member/isbindmobile";
    /** 是否可以绑定邮箱 */
    public static final String IS_MAIL_BIND_URL = "member/isbindmail";
    /** 绑定邮箱 */
    public static final String BIND_MAIL_URL = "member/bindmail";
    /**
     * Unbind path for the mobile number, listed with the other binding paths though it has no doc
     * comment.
     */
    public static final String UNBIND_MOBILE_URL = "member/unbindmobile";

    /** 支付 */
    public static final String WAP_PAY_URL = "pay/entry";
    /**
     * Same path as ALIPAY_POWERD_URL below, so both constants point at one endpoint; changing
     * either one leaves the other unchanged.
     */
    public static final String ALIPAY_URL = "pay/aliinitiate";

    /** 支付宝安卓版接口 */
    public static final String ALIPAY_POWERD_URL = "pay/aliinitiate";
    /** 银联支付接口 */
    public static final String CHINAPAY_URL = "pay/szfinitiate";
    /** 微信支付接口 */
    public static final String WECHAT_PAY_POWERD_BY_WFT_URL = "pay/wftinitiate";
    /**
     * Callback path paired with the initiate path above; both share the wft segment.
     */
    public static final String WECHAT_PAY_POWERD_BY_WFT_CALLBACK_URL = "pay/wftcallback";
    /** google pay */
    public static final String PAY_GOOGLE_PLAY_URL = "pay/googlepayinitiate";
    /**
     * Callback path paired with the Google Play initiate path above.
     */
    public static final String PAY_GOOGLE_PLAY_CALLBACK_URL = "pay/googlepaycallback";

    /** 游戏推荐/接口 */
    public static final String GAME_RECOMMEND_URL = "member/suspensionballs";
    /**
     * Order list path under pay/ despite its heading, and the only path here with mixed case,
     * which must be kept as written.
     */
    public static final String PAY_ORDER_LIST_URL = "pay/myOrderList";

    /** 查找用户名 */
    public static final String MOBILE_IS_REGIST_URL = "member/ismobileadd";
    /**
     * Username lookup; the path above it checks whether a mobile number is registered, and
     * MAIL_IS_REGIST_URL at the end is the mail counterpart.
     */
    public static final String FIND_USERNAME_URL = "member/findusername";

    /** 用户登出退出sdk接口 */
    public static final String EXIT_SDK_URL = "member/logoutentry";

    /** 获得用户信息 */
    public static final String GET_ROLEINFO_URL = "member/appinfo";

    /** 绑定 手机 的sessionsend */
    public static final String SEND_UNBIND_VERIFY_CODE_URL = "seccode/sessionsend";

    /** 密保手机 */
    public static final String MOBILE_UPDATE_URL = "member/mobileup";
    /** 密保邮箱 */
    public static final String UPDATE_MAIL_ACCOUNT_URL = "member/mailup";

    /** 邮箱找密码接口 */
    public static final String FIND_PASSWORD_BY_MAIL_URL = "member/findpwbymail";

    /** 切换帐号 */
    public static final String SWITCH_NEW_ACCOUNT_URL = "member/switchnew";
    /** 切换facebook帐号 */
    public static final String SWITCH_FACEBOOK_ACCOUNT_URL = "member/switchfacebook";

    /** 切换google帐号 */
    public static final String SWITCH_GOOGLE_URL = "member/switchgoogle";

    /** 账号密码 */
    public static final String COMMON_UPDATE_URL = "member/commonup";
    /** 邮箱验证码验证接口 */
    public static final String MAIL_CODE_CHECK_URL = "seccode/mailcheck";

    /** 邮箱发送验证码接口 */
    public static final String SEND_MAIL_CODE_URL = "seccode/mailsend";

    /** 红点接口 */
    public static final String REDDOT_URL = "member/reddottip";


    /** 工单接口 */
    public static final String WORK_ORDER_URL = "workorder/entry";

    /**
     * 邮箱是否已注册接口
     */
    public static final String MAIL_IS_REGIST_URL = "member/ismailadd";


}
