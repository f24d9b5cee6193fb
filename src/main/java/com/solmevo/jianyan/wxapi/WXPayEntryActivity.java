/*
 * Receives WeChat payment results: onCreate hands the intent to the shared Constants.wx_api, and
 * onResp stores the error code in the static Constants.wxpay_code for other code to read, then
 * closes the activity.
 */
package com.solmevo.jianyan.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.solmevo.jianyan.Constants;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private static final String TAG = "wxapi.WXPayEntryActivity";

	public void ShowMsg(String text) {
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Constants.wx_api.handleIntent(getIntent(), this);
    }
    
	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Stored as text, so an errCode of 0 becomes "0".
		Constants.wxpay_code = String.valueOf(resp.errCode);
		finish();
	}
}
