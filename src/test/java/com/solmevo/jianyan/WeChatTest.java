/*
 * Tests the WeChat bridge against the real Open SDK, with WeChat itself faked. installWeChat adds
 * a package carrying the SDK's expected signature and registers the app id. sentToWeChat reads the
 * intent the SDK started toward that package, and WXEntryActivity and WXPayEntryActivity are built
 * to deliver answers. Results come back through static fields in Constants, which the activity's
 * getters read, so tests seed those fields to see when they change. QR-code login replaces the
 * activity's oauth field with a proxy, so the test can drive the listener directly.
 */
package com.solmevo.jianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.solmevo.jianyan.wxapi.WXEntryActivity;
import com.solmevo.jianyan.wxapi.WXPayEntryActivity;
import com.solmevo.jianyandevice.R;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

public class WeChatTest extends BridgeTest {

    /** WeChat's package, signed with the certificate that the SDK checks, in WeChat's place. */
    void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is read by reflection from the SDK's own WX_APP_SIGNATURE field, so the
        // SDK's signature check on com.tencent.mm accepts this package.
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // The app id is set before RegisterToWX, which registers it with the SDK.
        activity.SetWXAppID("wx123");
        activity.RegisterToWX();
    }

    /** The extras of the request that the SDK sent to WeChat. */
    Bundle sentToWeChat() {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /**
     * Builds a fresh WXEntryActivity on each call, hands it the response with the given errCode,
     * and returns what GetWXCode reports afterward.
     */
    String loginAnswer(int errCode, BaseResp resp) {
        resp.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        return activity.GetWXCode();
    }

    @Test
    public void registerToWXRegistersTheSdkAndAMissingWeChatGivesMinusOne() throws Exception {
        activity.SetWXAppID("wx123");
        activity.RegisterToWX();
        assertNotNull(Constants.wx_api);
        // Without WeChat installed, CheckWXInstall is false, GetWXCode gives "-1", and the
        // wxapp_noinstall toast is shown.
        assertFalse(activity.CheckWXInstall());
        assertEquals("-1", activity.GetWXCode());
        assertEquals(activity.getString(R.string.wxapp_noinstall), ShadowToast.getTextOfLatestToast());

        installWeChat();
        // Once the package exists, registering sends the SDK's app-register action as the first
        // broadcast.
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.CheckWXInstall());
    }

    @Test
    public void wxLoginSendsTheAuthRequestAndTheAnswerSetsTheCode() throws Exception {
        installWeChat();
        // Seeded with "old" so the test shows WXLogin resetting the code to "" before any answer
        // arrives.
        Constants.wx_code = "old";
        activity.WXLogin();
        assertEquals("snsapi_userinfo", sentToWeChat().getString("_wxapi_sendauth_req_scope"));
        assertEquals("", activity.GetWXCode());
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "CODE";
        assertEquals("CODE", loginAnswer(BaseResp.ErrCode.ERR_OK, answer));
    }

    @Test
    public void loginAnswersSetTheirMarkersAndOthersLeaveTheCode() {
        activity.SetWXAppID("wx123");
        activity.RegisterToWX();
        // ERR_AUTH_DENIED gives Login_Denied and ERR_USER_CANCEL gives Login_Cancel.
        assertEquals(Constants.Login_Denied, loginAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED, new SendAuth.Resp()));
        assertEquals(Constants.Login_Cancel, loginAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, new SendAuth.Resp()));
        // Cleared first, so the Login_Cancel read next must come from ERR_SENT_FAILED rather than
        // from the previous answer.
        Constants.wx_code = "";
        assertEquals(Constants.Login_Cancel, loginAnswer(BaseResp.ErrCode.ERR_SENT_FAILED, new SendAuth.Resp()));
        Constants.wx_code = "kept";
        // A cancelled response that is not a SendAuth.Resp leaves the code as it was.
        assertEquals("kept", loginAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, new SendMessageToWX.Resp()));
    }

    /**
     * WXQrcodeAuth with the SDK's QR-code auth, which needs WeChat's servers, replaced by one that
     * keeps the arguments of its auth call: app id, scope, nonce, timestamp, signature, listener.
     */
    Object[] startQrcodeAuth() {
        activity.SetWXAppID("wx123");
        activity.RegisterToWX();
        // A one-element holder lets the lambda store the captured arguments.
        Object[][] auth = new Object[1][];
        ReflectionHelpers.setField(activity, "oauth", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDiffDevOAuth.class}, (proxy, method, args) -> {
                    if (method.getName().equals("auth")) {
                        auth[0] = args;
                    }
                    // The proxy answers every other method with true if it returns boolean and
                    // with null otherwise.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        // "ticket" is the sdk_ticket that goes into the signature checked below.
        activity.WXQrcodeAuth("ticket");
        // Stays null if WXQrcodeAuth never calls auth.
        return auth[0];
    }

    @Test
    public void qrcodeLoginStartsTheAuthAndItsEventsFillTheGetters() {
        Object[] auth = startQrcodeAuth();
        assertEquals("snsapi_userinfo", auth[1]);
        // The listener is the sixth argument that the activity passes to auth.
        OAuthListener listener = (OAuthListener) auth[5];
        byte[] image = {1, 2, 3};
        listener.onAuthGotQrcode("url", image);
        // assertEquals compares arrays by reference here, so the getter must return the very array
        // passed to onAuthGotQrcode.
        assertEquals(image, activity.GetQrcodeImgData());
        assertFalse(activity.GetQrcodeUsed());
        listener.onQrcodeScanned();
        assertTrue(activity.GetQrcodeUsed());
        // A successful finish sets the code to the one delivered and clears the QR image.
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "QRCODE");
        assertEquals("QRCODE", activity.GetWXCode());
        assertNull(activity.GetQrcodeImgData());
    }

    @Test
    public void qrcodeAuthIsSignedWithTheSha1OfItsSortedFieldsAndAFailureIsMarked() {
        Object[] auth = startQrcodeAuth();
        // The nonce is 32 characters long.
        assertEquals(32, ((String) auth[2]).length());
        // The signature is SHA1.encode over appid, noncestr, sdk_ticket and timestamp. These are
        // written as key=value pairs in alphabetical key order and joined with "&".
        assertEquals(SHA1.encode("appid=wx123&noncestr=" + auth[2] + "&sdk_ticket=ticket&timestamp=" + auth[3]), auth[4]);
        // The known SHA-1 of "abc" fixes SHA1.encode as lowercase hexadecimal.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.encode("abc"));
        ((OAuthListener) auth[5]).onAuthFinish(OAuthErrCode.WechatAuth_Err_Timeout, null);
        // A finish with any error, here a timeout with no code, sets QrcodeLogin_Fail.
        assertEquals(Constants.QrcodeLogin_Fail, activity.GetWXCode());
    }

    @Test
    public void wxPaySendsThePayRequestAndTheAnswerSetsThePayCode() throws Exception {
        installWeChat();
        // Seeded with "old" to show WXPay clearing the pay code to "".
        Constants.wxpay_code = "old";
        activity.WXPay("wx123", "mch", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign");
        // The third argument to WXPay travels as the prepay id.
        assertEquals("prepay", sentToWeChat().getString("_wxapi_payreq_prepayid"));
        assertEquals("", activity.GetWXPayCode());
        PayResp answer = new PayResp();
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(answer);
        // A cancelled payment gives "-2" as the pay code.
        assertEquals("-2", activity.GetWXPayCode());
    }

    @Test
    public void sharesAreSentWithTheirThumbnails() throws Exception {
        installWeChat();
        // Called by reflection with scene 0, which is sent as WXSceneSession.
        ReflectionHelpers.callInstanceMethod(activity, "SendWechatShare", from(int.class, 0),
                from(String.class, "https://example.com/run"), from(String.class, "Run"),
                from(String.class, "5 km"));
        Bundle page = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, page.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The page share carries a non-empty thumbnail even though no image is passed in.
        assertTrue(page.getByteArray("_wxobject_thumbdata").length > 0);

        File photo = new File(activity.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 200x100 PNG is written to the files dir as the image to share. Scene 1 is then
            // sent as WXSceneTimeline.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReflectionHelpers.callInstanceMethod(activity, "SendWechatShareImage", from(int.class, 1),
                from(String.class, photo.getPath()));
        Bundle image = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertTrue(image.getByteArray("_wxobject_thumbdata").length > 0);
    }
}
