package com.switfpass.pay;

/**
 * Stand-in for the WeChat payment plugin's settings: the trade type of an in-app payment.
 */
public class MainApplication {

    public static final String WX_APP_TYPE = "wechat.app";
}
