/*
 * WeChat state shared by MainActivity and the wxapi activities: the app id, the registered API and
 * the results that GetWXCode and GetWXPayCode poll.
 */
package com.solmevo.jianyan;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {
    public static String APP_ID = "";
    public static IWXAPI wx_api;
    public static String wx_code = "";
    public static String wxpay_code = "";

    // Markers put in wx_code instead of a code; none of them is "" or CheckWXInstall's "-1".
    public static final String Login_Denied = "login_denied";
    public static final String Login_Cancel = "login_cancel";
    public static final String QrcodeLogin_Fail = "qrcode_login_fail";
}
