/*
 * Serves as the app's only activity and as a bridge of public methods that outside callers invoke
 * and then poll. It forwards commands to a background HardwareService and reads workout values
 * from the shared ZTYNDevice and HardwareInterface statics. It runs WeChat login, QR-code login,
 * payment and sharing through Constants.wx_api, and manages a heart-rate wearable through
 * ChileafWearDevice. Most calls work in two steps: an action method resets a shared result field
 * and starts a request, a later callback or service writes the result, and the caller reads it
 * through a getter such as GetWXCode, GetQrcodeImgData or ZT_ConnectOver. Permission, photo-picker
 * and settings results come back by request code in onActivityResult and
 * onRequestPermissionsResult.
 */
package com.solmevo.jianyan;

import android.Manifest;
import android.Manifest.permission;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.android.chileaf.fitness.callback.WearManagerCallbacks;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solmevo.jianyandevice.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * Implements WearManagerCallbacks so that InitHeartRateDevice can register this activity with
 * ChileafWearDevice; the callbacks near the end then update that class's static connection flag
 * and heart rate.
 */
public class MainActivity extends UnityPlayerActivity implements WearManagerCallbacks {
    /**
     * Set to this in onCreate; every service start, preference read and system-service lookup goes
     * through it, so none of those methods may run before onCreate.
     */
    private Context mContext = null;
    /**
     * Static reference to the most recently created instance, replaced on each onCreate and never
     * cleared here.
     */
    public static Activity mActivity;
    /**
     * Latest QR-code image bytes from onAuthGotQrcode; null before an image arrives, after
     * WXQrcodeAuth restarts and after onAuthFinish.
     */
    public byte[] qrcodeData = null;
    /**
     * Becomes true once the QR code is scanned and is reset only by WXQrcodeAuth.
     */
    public boolean qrcodeUsed = false;

    /**
     * Created by RegisterToWX, so WXQrcodeAuth must not run before it.
     */
    private IDiffDevOAuth oauth;//微信二维码登录所需
    /**
     * Path of the picked image; empty until a picker returns RESULT_OK, and emptied again by each
     * TakeLocalPhoto.
     */
    private String photoPath = "";
    private static final String TAG = "MainActivity";

    /**
     * Text exposed through GetInfoStr; ConnectDevice overwrites it with the requested type, for
     * example "ConnectDevice:1".
     */
    public static String infostr = "infostr";

    /**
     * Its value 2 must stay distinct from GPS_REQUEST_CODE, LOCALPHOTO and MANAGE_OVERLAY, because
     * all four are case labels in the same switch in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 2;

    /**
     * Set only once the location permissions are already held or have been granted; read back
     * through GetBTPermission.
     */
    public boolean btPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        //启动时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A HardwareService still running from an earlier session is stopped at creation, so that
        // onResume, which starts the service only when it is not running, starts a fresh one.
        if (isServiceWork("com.solmevo.jianyan.HardwareService")) {
            StopDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The superclass is told that focus was gained on every resume and lost on every pause,
        // apart from the real window focus events.
        super.onWindowFocusChanged(true);
        // The service starts only when a hardware type is already chosen and the service is not
        // running, so repeated resumes do not start it twice; the type is passed through getValue
        // into ConnectDevice.
        if (HardwareInterface.GetHardwareType() != HardwareType.None) {
            if (!isServiceWork("com.solmevo.jianyan.HardwareService")) {
                ConnectDevice(HardwareInterface.GetHardwareType().getValue());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        super.onWindowFocusChanged(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Before the service stops, device type 208 gets SetResistance(0), which sends a frame
        // only over BLE; the heart-rate wearable is disconnected in every case.
        if (HardwareInterface.GetHardwareType() != HardwareType.None) {
            if (ZTYNDevice.deviceType == 208) {
                SetResistance(0);
            }
            StopDevice();
        }

        DisconnectHeartRateDevice();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a refusal is reported; success needs no action.
            case REQUEST_ENABLE_BT:
                if (resultCode != RESULT_OK) {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    ShowMsg(R.string.bt_not_enabled_leaving);
                }
                break;
            // Nothing happens when the location settings screen closes; callers re-check with
            // isLocationEnabled.
            case GPS_REQUEST_CODE:
                break;
            case LOCALPHOTO:
                // parseUri needs a non-null result Intent, which is read only on RESULT_OK; a
                // cancelled pick leaves photoPath empty.
                if (resultCode == RESULT_OK) {
                    // Handle the Intent
                    photoPath = parseUri(data);
                }
                break;
            case MANAGE_OVERLAY:
                // The grant is checked through Settings.canDrawOverlays rather than through
                // resultCode; when overlays are allowed, FloatingService is started.
                if (Settings.canDrawOverlays(this)) {
                    ShowMsg(R.string.authorize_success);
                    startService(new Intent(mContext, FloatingService.class));
                } else {
                    // The user decided to reject us...
                    ShowMsg(R.string.authorize_fail);
                }
                break;
        }
    }

    /**
     * 判断服务是否处于运行状态
     *
     * @param serviceName
     * @return
     */
    public boolean isServiceWork(String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(40);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 设置微信的appid
     *
     * @param id 微信的appid
     */
    public void SetWXAppID(String id) {
        // Must run before RegisterToWX, which reads Constants.APP_ID both to create the API and to
        // register it.
        Constants.APP_ID = id;
    }

    /**
     * 在微信	开放平台注册应用
     */
    public void RegisterToWX() {
        // Creates and registers the shared API and the QR-code OAuth object; every WeChat method
        // below needs this to have run first, because they use Constants.wx_api or oauth directly.
        Constants.wx_api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);
        Constants.wx_api.registerApp(Constants.APP_ID);
        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
    }

    /**
     * 检查本机是否已安装微信app
     */
    public boolean CheckWXInstall() {
        // Starts as true, so the result is false only when the API exists and reports the app
        // missing; in that case wx_code becomes "-1" so that a caller polling GetWXCode sees the
        // failure, and a toast is shown.
        boolean isInstall = true;
        if (Constants.wx_api != null) {
            if (!Constants.wx_api.isWXAppInstalled()) {
                Constants.wx_code = "-1";
                isInstall = false;
                ShowMsg(R.string.wxapp_noinstall);
            }
        }
        return isInstall;
    }

    /**
     * 微信支付
     *
     * @param Appid     appid
     * @param Mch_id    商户号
     * @param Prepay_id 预支付订单号
     * @param Package   扩展字段
     * @param Noncestr  随机字符串
     * @param Timestamp 时间戳
     * @param Sign      签名
     */
    public void WXPay(String Appid, String Mch_id, String Prepay_id, String Package,
                      String Noncestr, String Timestamp, String Sign) {

        Log.i(TAG, "appid:" + Appid + ",partnerid:" + Mch_id + ",prepayId:"
                + Prepay_id + ",packageValue:" + Package + ",noncestr:" + Noncestr + ",timestamp:" + Timestamp + ",sign:" + Sign);

        // If the app is missing, the payment stops here, before wxpay_code is cleared.
        if (!CheckWXInstall()) {
            return;
        }

        // Cleared before sending so that GetWXPayCode returns an empty string while the result is
        // pending; the request fields are copied as given, with no checking.
        Constants.wxpay_code = "";
        PayReq req = new PayReq();
        req.appId = Appid;
        req.partnerId = Mch_id;
        req.prepayId = Prepay_id;
        req.packageValue = Package;
        req.nonceStr = Noncestr;
        req.timeStamp = Timestamp;
        req.sign = Sign;
        Constants.wx_api.sendReq(req);
    }

    /**
     * 获取微信支付成功与否
     */
    public String GetWXPayCode() {
        return Constants.wxpay_code;
    }

    /**
     * 微信登录
     */
    public void WXLogin() {
        if (!CheckWXInstall()) {
            return;
        }
        // Emptied so that GetWXCode reads "" while the authorization is pending, which is distinct
        // from the "-1" set by CheckWXInstall.
        Constants.wx_code = "";
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ztyn_jianyansports";
        Constants.wx_api.sendReq(req);
    }

    /**
     * 获取微信登录授权码
     */
    public String GetWXCode() {
        return Constants.wx_code;
    }

    /**
     * Sends a web page card: scene 0 selects a chat session and any other value selects the
     * timeline. The thumbnail is read as a classpath resource, and the current time in
     * milliseconds serves as the transaction id.
     */
    private void SendWechatShare(int scene, String url, String title, String desc) {
        if (!CheckWXInstall()) {
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        Bitmap shareLogo = null;
        try (InputStream fis = this.getClass().getResourceAsStream("/res/drawable/share_logo.png")) {
            shareLogo = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        msg.setThumbImage(shareLogo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        Constants.wx_api.sendReq(req);
    }

    /**
     * Shares the image file at filepath; if the file cannot be opened, nothing is sent and the
     * error is only printed.
     */
    private void SendWechatShareImage(int scene, String filepath) {
        if (!CheckWXInstall()) {
            return;
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(filepath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (null == input) {
            return;
        }
        Bitmap bmp = BitmapFactory.decodeStream(input);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The full bitmap is recycled only after both the image object and the 64 by 64 thumbnail
        // have been built from it.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 64, 64, true);
        bmp.recycle();
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        Constants.wx_api.sendReq(req);
    }

    /**
     * Builds a string of length characters, each drawn by SecureRandom from the 36 lowercase
     * letters and digits; length 0 returns an empty string, and WXQrcodeAuth asks for 32.
     */
    public String getNonceStr(int length) {
        String value = "";
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; ++i) {
            int number = random.nextInt(base.length());
            value += base.substring(number, number + 1);
        }
        return value;
    }

    /**
     * Restarts QR-code login. Any running session and its listeners are stopped first, so an old
     * callback cannot overwrite the fresh state; wx_code, qrcodeData and qrcodeUsed are then reset
     * before the new auth starts.
     */
    public void WXQrcodeAuth(String wx_ticket) {
        oauth.stopAuth();
        oauth.removeAllListeners();
        Constants.wx_code = "";
        qrcodeData = null;
        qrcodeUsed = false;
        String noncestr = getNonceStr(32);
        // The timestamp is in seconds; for example, 12345678 ms gives "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Keys appear in alphabetical order: appid, noncestr, sdk_ticket, timestamp. The
        // SHA1.encode result of this string becomes the signature argument, and the same noncestr
        // and timestamp are passed to auth alongside it.
        String signstring = String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s", Constants.APP_ID,
                noncestr, wx_ticket, timestamp);
        String signSHA1 = SHA1.encode(signstring);
        oauth.auth(Constants.APP_ID, "snsapi_userinfo", noncestr, timestamp, signSHA1, olistener);

    }

    /**
     * Returns null until an image arrives and again after login finishes, so callers must handle
     * null.
     */
    public byte[] GetQrcodeImgData() {
        return qrcodeData;
    }

    public boolean GetQrcodeUsed() {
        return qrcodeUsed;
    }

    /**
     * Receives the QR-code login events and writes the shared fields that GetQrcodeImgData,
     * GetQrcodeUsed and GetWXCode poll: image bytes first, then the scan, then the finish.
     */
    OAuthListener olistener = new OAuthListener() {

        @Override
        public void onAuthGotQrcode(String url, byte[] bitmap) {
            // 保存收到的二维码图片数据
            Log.i(TAG, "onAuthGotQrcode");

            // A null image leaves any earlier data in place.
            if (bitmap != null) {
                Log.i(TAG, "imgBuf");
                qrcodeData = bitmap;
            }
        }

        @Override
        public void onQrcodeScanned() {
            Log.i(TAG, "onQrcodeScanned");
            qrcodeUsed = true;
            // wx_code is reset to "" on scan, so pollers keep waiting for onAuthFinish.
            Constants.wx_code = "";
        }

        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            Log.i(TAG, "errCode:" + errCode + ",authCode:" + authCode);
            // Success stores the code, and every other error code stores
            // Constants.QrcodeLogin_Fail, so wx_code is never left empty after finish.
            if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                Constants.wx_code = authCode;
            } else {
                Constants.wx_code = Constants.QrcodeLogin_Fail;
            }

            // The session ends here and its listeners are removed; another login needs a new
            // WXQrcodeAuth.
            qrcodeData = null;
            oauth.stopAuth();
            oauth.removeAllListeners();
        }
    };

    /**
     * 以最短的方式调用Toast,默认显示时间较短
     *
     * @param strmsg 显示的内容
     */
    public void ShowMsg(String strmsg) {
        // The application context is used, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(), strmsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * id is a string resource id.
     */
    public void ShowMsg(int id) {
        Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
    }

    public String GetPackageName() {
        return getPackageName();
    }

    public String GetInfoStr() {
        return infostr;
    }

    public String ZT_GetDeviceData() {
        return ZTYNDevice.devicedata;
    }

    public int ZT_GetDeviceType() {
        return ZTYNDevice.deviceType;
    }

    public String GetDeviceName() {
        return ZTYNDevice.deviceName;
    }

    public void HideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean ZT_ConnectSuccess() {
        return HardwareInterface.connectSuccess;
    }

    public boolean ZT_ConnectOver() {
        return HardwareInterface.connectOver;
    }

    public short ZT_GetPid() {
        return ZTYNDevice.pid;
    }

    /**
     * Each ZT_ getter indexes ZTYNDevice.ztyn_player by id with no range check, so an id outside
     * the array throws ArrayIndexOutOfBoundsException; the values are whatever the device side
     * last stored.
     */
    public float ZT_GetDeviceSpeed(short id) {
        return ZTYNDevice.ztyn_player[id].devicespeed;
    }

    public int ZT_GetKey(short id) {
        return ZTYNDevice.ztyn_player[id].curkey;
    }

    /**
     * index also goes unchecked into the keys array.
     */
    public short ZT_GetKeys(short id, short index) {
        return ZTYNDevice.ztyn_player[id].keys[index];
    }

    public int ZT_GetPullForce(short id) {
        return ZTYNDevice.ztyn_player[id].pullforce;
    }

    public int ZT_GetTempo(short id) {
        return ZTYNDevice.ztyn_player[id].tempo;
    }

    public int ZT_GetHeartrate(short id) {
        return ZTYNDevice.ztyn_player[id].heartrate;
    }

    public int ZT_GetSpo(short id) {
        return ZTYNDevice.ztyn_player[id].spo;
    }

    public int ZT_GetBattery(short id) {
        return ZTYNDevice.ztyn_player[id].battery;
    }

    public int ZT_GetCalorie(short id) {
        return ZTYNDevice.ztyn_player[id].calorie;
    }

    public int ZT_GetRowingCount(short id) {
        return ZTYNDevice.ztyn_player[id].rowingcount;
    }

    public int ZT_GetRealForce(short id) {
        return ZTYNDevice.ztyn_player[id].realforce;
    }

    public int ZT_GetSpoAndHeartrateState(short id) {
        return ZTYNDevice.ztyn_player[id].shstate;
    }

    public int ZT_GetCurrentResistance(short id) {
        return ZTYNDevice.ztyn_player[id].resistance;
    }

    /**
     * Low values are read once: the stored value is returned, and if it is 1 or less the field is
     * set to -1. For example, 1 is returned once and later calls return -1 until something writes
     * the field again, while 5 stays and is returned on every call.
     */
    public int ZT_GetSpeedSignal(short id) {
        int speedsignal = ZTYNDevice.ztyn_player[id].speedSignal;
        if (ZTYNDevice.ztyn_player[id].speedSignal <= 1) {
            ZTYNDevice.ztyn_player[id].speedSignal = -1;
        }
        return speedsignal;
    }

    public int ZT_GetLeftForce(short id) {
        return ZTYNDevice.ztyn_player[id].leftForce;
    }

    public int ZT_GetRightForce(short id) {
        return ZTYNDevice.ztyn_player[id].rightForce;
    }

    public int ZT_GetCurrentPosition(short id) {
        return ZTYNDevice.ztyn_player[id].position;
    }

    public short ZT_GetRingXAngle(short id) {
        return ZTYNDevice.ztyn_player[id].ringXAngle;
    }

    public short ZT_GetRingYAngle(short id) {
        return ZTYNDevice.ztyn_player[id].ringYAngle;
    }

    public short ZT_GetRingZAngle(short id) {
        return ZTYNDevice.ztyn_player[id].ringZAngle;
    }

    public short ZT_GetRingDCAngle(short id) {
        return ZTYNDevice.ztyn_player[id].ringDCAngle;
    }

    public short ZT_GetLegXAngle(short id) {
        return ZTYNDevice.ztyn_player[id].legXAngle;
    }

    public short ZT_GetLegYAngle(short id) {
        return ZTYNDevice.ztyn_player[id].legYAngle;
    }

    public short ZT_GetLegZAngle(short id) {
        return ZTYNDevice.ztyn_player[id].legZAngle;
    }

    public int ZT_GetPassid(short id) {
        return ZTYNDevice.ztyn_player[id].passid;
    }

    public short ZT_GetYKQKeys(short id, short index) {
        return ZTYNDevice.ztyn_player[id].ykqkeys[index];
    }

    /**
     * 1 selects BLE and 2 selects USB; any other value leaves HardwareService.mHardwareType as it
     * was, but the service is still started.
     */
    public void ConnectDevice(int type) {
        infostr = "ConnectDevice:" + type;
        if (type == 1) {
            HardwareService.mHardwareType = HardwareType.BLE;
        } else if (type == 2) {
            HardwareService.mHardwareType = HardwareType.USB;
        }
        startService(new Intent(mContext, HardwareService.class));
    }

    public void StopDevice() {
        stopService(new Intent(mContext, HardwareService.class));
    }

    public void ClearLocalData() {
        // Clears the whole "data" preferences file, including the saved Bluetooth addresses that
        // GetConnectedAddress reads; commit writes synchronously.
        SharedPreferences prefs = mContext.getSharedPreferences("data", MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    public void InitRowingData() {
        // Sends the reset frame first, then resets the rowing values in ZTYNDevice.
        InitStatistics();
        ZTYNDevice.InitRowingData();
    }

    public void InitStatistics() {
        Log.i(TAG, "InitStatistics type:" + HardwareInterface.GetHardwareType());
        if (HardwareInterface.GetHardwareType() == HardwareType.BLE) {
            // A 16-byte frame bounded by '#' and '$', with command byte 0x01 and zeros elsewhere;
            // it is byte for byte the frame SetResistance(0) sends. USB connections get no frame,
            // and with no interface the call does nothing.
            byte[] senddata = {'#', 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, '$'};
            if (HardwareService.mHardInterface != null) {
                HardwareService.mHardInterface.sendData(senddata);
            }
        }
    }

    public void SetResistance(int level) {
        Log.i(TAG, "SetResistance type:" + HardwareInterface.GetHardwareType());
        if (HardwareInterface.GetHardwareType() == HardwareType.BLE) {
            // level is cast to byte, so only its low 8 bits are sent; 300 becomes 44.
            byte[] senddata = {'#', 0x01, (byte) level, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, '$'};
            if (HardwareService.mHardInterface != null) {
                HardwareService.mHardInterface.sendData(senddata);
            }
        }
    }

    public void SetResistance(int level, int Reset) {
        Log.i(TAG, "SetResistance type:" + HardwareInterface.GetHardwareType());
        // USB only: the 14-byte frame starts with 'h', carries the machine type, the level and
        // Reset, and ends with a checksum.
        if (HardwareInterface.GetHardwareType() == HardwareType.USB) {
            byte[] senddata = new byte[14];
            senddata[0] = 'h';
            senddata[1] = 0x01;
            senddata[2] = (byte) ZTYNDevice.deviceType;//machine type
            senddata[3] = 2;
            senddata[4] = (byte) level;
            senddata[5] = (byte) Reset;
            senddata[6] = 0;
            senddata[7] = 0;
            senddata[8] = 0;
            senddata[9] = 0;
            senddata[10] = 0;
            senddata[11] = 0;
            // A random byte from 0 to 255 makes otherwise identical frames differ.
            senddata[12] = (byte) new Random().nextInt(256);
            int sumcount = 0;
            // The checksum is the low 8 bits of the sum of bytes 0 to 12, and signed bytes do not
            // change it. With type 208, level 3, Reset 0 and random 10, the signed sum
            // 104+1-48+2+3+10 is 72, and the unsigned sum 328 masked with 0xff is also 72.
            for (int i = 0; i < senddata.length - 1; i++) {
                sumcount += senddata[i];
            }
            senddata[13] = (byte) (sumcount & 0xff);
            if (HardwareService.mHardInterface != null) {
                HardwareService.mHardInterface.sendData(senddata);
            }
        }
    }

    public void SendRingDuiMa(int duima) {
        Log.i(TAG, "SendDuiMa type:" + HardwareInterface.GetHardwareType());
        if (HardwareInterface.GetHardwareType() == HardwareType.BLE) {
            // Same BLE framing as SetResistance, with command byte 0x05 and duima cast to byte.
            byte[] senddata = {'#', 0x05, (byte) duima, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, '$'};
            if (HardwareService.mHardInterface != null) {
                HardwareService.mHardInterface.sendData(senddata);
            }
        }
    }

    public void HideConnectView(boolean hide) {
        HardwareInterface.hideConnect = hide;
    }

    /**
     * The Bluetooth scan, list, connect and disconnect methods all forward to
     * HardwareService.mHardInterface; until the service has created it they do nothing, or return
     * null.
     */
    public void ScanBluetoothDevice(boolean on) {
        if (HardwareService.mHardInterface != null) {
            HardwareService.mHardInterface.scanLeDevice(on);
        }
    }

    public void SetAutoScan(boolean auto) {
        HardwareInterface.autoScan = auto;
    }

    public String[] GetBluetoothDeviceNameList() {
        if (HardwareService.mHardInterface != null) {
            return HardwareService.mHardInterface.GetBluetoothDeviceNameList();
        }
        return null;
    }

    public String[] GetBluetoothDeviceAddressList() {
        if (HardwareService.mHardInterface != null) {
            return HardwareService.mHardInterface.GetBluetoothDeviceAddressList();
        }
        return null;
    }

    public String GetConnectedAddress() {
        SharedPreferences spf = mContext.getSharedPreferences("data", MODE_PRIVATE);
        // The key is "BTaddress" followed by HardwareInterface.deviceType as set by SetDeviceType;
        // an unset type gives "BTaddressnull", and an absent key gives an empty string.
        return spf.getString("BTaddress" + HardwareInterface.deviceType, "");
    }

    public void SetDeviceType(String name) {
        HardwareInterface.deviceType = name;
    }

    public void ConnectBluetoothDevice(String address) {
        // connectOver is reset before the attempt, so ZT_ConnectOver reads false until something
        // sets it again; the reset happens even when no interface exists to connect.
        HardwareInterface.connectOver = false;
        if (HardwareService.mHardInterface != null) {
            HardwareService.mHardInterface.connectDevice(address);
        }
    }

    public void DisconnectBluetoothDevice() {
        if (HardwareService.mHardInterface != null) {
            HardwareService.mHardInterface.DisconnectDevice();
        }
    }

    public void StartAPP(String packagename) {
        // Any exception while resolving or starting the launch intent is reported with the
        // noinstall toast.
        try {
            PackageManager manager = getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packagename);
            startActivity(intent);
        } catch (Exception e) {
            ShowMsg(R.string.noinstall);
        }
    }

    public boolean GetBTPermission() {
        return btPermission;
    }

    /**
     * Below Android 6.0 the flag is set at once. Otherwise, if any of the three location
     * permissions is missing, all three are requested together and btPermission waits for
     * onRequestPermissionsResult. The location settings check runs in every case right after,
     * without waiting for the permission answer.
     */
    public void CheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Android 6.0 以上，需要添加权限校验
                String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                requestPermissions(permissions, PERMISSION_LOCATION_STATE);
            } else {
                // 已有权限
                btPermission = true;
            }
        } else {
            btPermission = true;
        }
        OpenGPSSEtting();
    }

    /**
     * These codes are matched only in onRequestPermissionsResult, so sharing the value 1 with
     * GPS_REQUEST_CODE, which is matched in onActivityResult, does not collide.
     */
    public static final int PERMISSION_LOCATION_STATE = 1;
    public static final int PERMISSION_WRITEREAD_STATE = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_LOCATION_STATE:
            case PERMISSION_WRITEREAD_STATE: {
                // Only grantResults[0] is examined, for both request codes; an empty array, as
                // when the dialog is interrupted, leaves btPermission unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限申请成功
                    btPermission = true;
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private boolean checkGpsIsOpen() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isOpen;
    }

    /**
     * From API 19 the LOCATION_MODE setting decides: a missing setting gives false, and any mode
     * other than off gives true. Earlier versions count location as on when the allowed-providers
     * string is non-empty.
     */
    public boolean isLocationEnabled() {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    private static final int GPS_REQUEST_CODE = 1;

    /**
     * Opens the location source settings only when location is off; the result comes back under
     * GPS_REQUEST_CODE and is ignored there.
     */
    private void OpenGPSSEtting() {
        if (!isLocationEnabled()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, GPS_REQUEST_CODE);
        }
    }

    /**
     * A missing write permission is requested together with the read permission in one dialog;
     * with write held, a missing read permission is requested alone. The method returns at once,
     * without waiting for the answer.
     */
    private void CheckWriteReadPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE,
                        permission.READ_EXTERNAL_STORAGE}, PERMISSION_WRITEREAD_STATE);
                return;
            } else {
                Log.d(TAG, "requestMyPermissions: 有写SD权限");
            }
            if (checkSelfPermission(permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                requestPermissions(new String[]{permission.READ_EXTERNAL_STORAGE}, PERMISSION_WRITEREAD_STATE);

            } else {
                Log.d(TAG, "requestMyPermissions: 有读SD权限");
            }
        }
    }

    private static final int LOCALPHOTO = 3;

    /**
     * photoPath is emptied before the picker opens, so GetPhotoPath returns "" until
     * onActivityResult stores the chosen path; the storage permission requests do not delay the
     * picker.
     */
    public void TakeLocalPhoto() {
        CheckWriteReadPermissions();
        photoPath = "";
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, LOCALPHOTO);
    }

    /**
     * Looks up the file path in the MediaStore DATA column of the returned uri; when the resolver
     * gives no cursor, the uri's own path is used instead. The cursor is closed after the first
     * row is read.
     */
    public String parseUri(Intent data) {
        Uri u = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(u, filePathColumn, null, null, null);
        String path = "";
        if (cursor == null) {
            path = u.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
            cursor.close();
        }
        return path;
    }

    public String GetPhotoPath() {
        return photoPath;
    }

    private static final int MANAGE_OVERLAY = 4;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void StartFloatData() {
        // Without overlay permission, a toast is shown and the overlay settings page for this
        // package opens, and this call does not start FloatingService.
        if (!Settings.canDrawOverlays(this)) {
            ShowMsg(R.string.authorize);
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                    MANAGE_OVERLAY);
        } else {
            startService(new Intent(mContext, FloatingService.class));
        }
    }

    public void StopFloatData() {
        stopService(new Intent(mContext, FloatingService.class));
    }

    /***************************** 乐橙心率功能 ******************************/
    public void InitHeartRateDevice() {
        // Registers this activity as the callback target before InitData; the other heart-rate
        // methods check ChileafWearDevice.mManager for null and do nothing before this runs.
        ChileafWearDevice.Initialize(mContext, this);
        ChileafWearDevice.InitData();
    }

    public void ShowHRDeviceScanningDialog() {
        if (ChileafWearDevice.mManager == null) {
            return;
        }

        // The scanner screen opens only while no wearable is connected.
        if (!ChileafWearDevice.mDeviceConnected) {
            Intent intent = new Intent(mContext, ScannerActivity.class);
            mContext.startActivity(intent);
        }
    }

    public void DisconnectHeartRateDevice() {
        if (ChileafWearDevice.mManager != null) {
            ChileafWearDevice.mManager.disConnect();
        }
    }

    public boolean GetHeartRateDeviceConnect() {
        return ChileafWearDevice.mDeviceConnected;
    }

    public int GetHeartRateDeviceHR() {
        // Returns 0 while disconnected; when connected, it returns the last value stored by
        // onHeartRateMeasurementReceived.
        if (ChileafWearDevice.mDeviceConnected) {
            return ChileafWearDevice.heartrate;
        }
        return 0;
    }

    /**
     * Callback method to receive Battery level from the remote device.
     * 回传获取的电池电量
     *
     * @param level the current level, in percents
     */
    @Override
    public void onBatteryLevelChanged(@NonNull BluetoothDevice device, int level) {

    }

    /**
     * Callback receives when device get RSSI.
     *
     * @param device remote
     */
    @Override
    public void onRssiRead(@NonNull BluetoothDevice device, int rssi) {

    }

    /**
     * Callback receives when device connected.
     *
     * @param device remote
     */
    @Override
    public void onDeviceConnected(@NonNull BluetoothDevice device) {
        // This flag gates ShowHRDeviceScanningDialog and GetHeartRateDeviceHR.
        ChileafWearDevice.mDeviceConnected = true;
    }

    /**
     * Callback receives when device disconnected.
     *
     * @param device remote
     */
    @Override
    public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
        // InitData runs before the manager is closed.
        ChileafWearDevice.InitData();
        ChileafWearDevice.mManager.close();
    }

    /**
     * Callback triggered when error occured for the remote device.
     *
     * @param message error message
     * @param error   error code
     */
    @Override
    public void onError(@NonNull BluetoothDevice bluetoothDevice, @NonNull String message, int error) {
        // The message and the numeric code are shown together, for example "timeout (8)".
        ShowMsg(message + " (" + error + ")");
    }

    /**
     * Callback triggered when device is not supported.
     *
     * @param device remote
     */
    @Override
    public void onDeviceNotSupported(@NonNull BluetoothDevice device) {
        ShowMsg(getString(R.string.chileaf_not_support));
    }

    /**
     * Callback receives from the remote device for Heart Rate Measurement.
     *
     * @param hr heart rate value
     */
    @Override
    public void onHeartRateMeasurementReceived(@NonNull BluetoothDevice bluetoothDevice, int hr, @Nullable Boolean aBoolean, @Nullable Integer integer, @Nullable List<Integer> list) {
        // Only the heart rate is kept; the other measurement values are ignored.
        ChileafWearDevice.heartrate = hr;
    }

    /**
     * Callback triggered when received a complete sport data from the remote device.
     */
    @Override
    public void onSportReceived(@NonNull BluetoothDevice bluetoothDevice, int type, int value, int scores) {

    }

    /**
     * Callback triggered when software version received from the remote device.
     *
     * @param version software version
     */
    @Override
    public void onSoftwareVersion(@NonNull BluetoothDevice device, String version) {
        Log.i(TAG, "Version:" + version);
    }

    @Override
    public void onBackPressed() {
        // The wearable is disconnected before the default back handling runs.
        if (ChileafWearDevice.mManager != null) {
            ChileafWearDevice.mManager.disConnect();
        }
        super.onBackPressed();
    }
/*************************** 乐橙心率功能结束 **************************/

    /****************************乐立程******************************/
    public void StartUseLaLiCheng() {
        // isLLCUse marks this mode in ZTYNDevice, and auto-scan is switched off before the manual
        // scan starts.
        ZTYNDevice.isLLCUse = true;
        SetAutoScan(false);
        ScanBluetoothDevice(true);
    }

    /**
     * Stops the scan but leaves autoScan as StartUseLaLiCheng set it.
     */
    public void StopUseLaLiCheng() {
        ZTYNDevice.isLLCUse = false;
        ScanBluetoothDevice(false);
    }

    /**
     * These getters return the last values stored in ZTYNDevice, and InitLLCData delegates to
     * ZTYNDevice.InitLLCData.
     */
    public String GetLLCAddress() {
        return ZTYNDevice.llcAddress;
    }

    public int GetLLCWeight() {
        return ZTYNDevice.llcWeight;
    }

    public int GetLLCResistor() {
        return ZTYNDevice.llcResistor;
    }

    public int GetLLCUnit() {
        return ZTYNDevice.llcUnit;
    }

    public int GetLLCDecimals() {

        return ZTYNDevice.llcDecimals;
    }

    public int GetLLCDataType() {
        return ZTYNDevice.llcDataType;
    }

    public void InitLLCData()
    {
        ZTYNDevice.InitLLCData();
    }
}
