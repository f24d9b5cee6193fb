/*
 * Receives WeChat SDK callbacks: onCreate passes the launching intent to the shared
 * Constants.wx_api, which calls back onResp on this activity. For login responses the result goes
 * into the static Constants.wx_code, either the authorization code or a Login_Denied or
 * Login_Cancel marker, so other code reads the outcome from that shared field. Share responses are
 * only logged and passed to ShowMsg. Every response ends with finish(), so the activity lives just
 * long enough to deliver one result.
 */
package com.solmevo.jianyan.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.solmevo.jianyan.Constants;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public void ShowMsg(String text) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Constants.wx_api must be set up before WeChat starts this activity; handleIntent
		// dispatches the intent to onReq or onResp on this handler.
		Constants.wx_api.handleIntent(getIntent(), this);
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		// Every login branch overwrites wx_code except ERR_OK with a response that is not a
		// SendAuth.Resp, which leaves the earlier value in place.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.i("WXTest", "onResp ERR_AUTH_DENIED");
		    	ShowMsg("onResp ERR_AUTH_DENIED");
		    	Constants.wx_code = Constants.Login_Denied;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.i("WXTest", "onResp ERR_USER_CANCEL");
		    	ShowMsg("onResp ERR_USER_CANCEL");
		    	Constants.wx_code = Constants.Login_Cancel;
				break;
			case BaseResp.ErrCode.ERR_OK:
				Log.i("WXTest", "onResp OK");
		    	//用户同意  
				if(resp instanceof SendAuth.Resp)
				{
					SendAuth.Resp authResp = (SendAuth.Resp)resp;
					Constants.wx_code = authResp.code;
					Log.i("WXTest", "onResp code received");
			    	ShowMsg("code:" + Constants.wx_code);
				}
				break;
	    	default:
	    		Log.i("WXTest", "onResp default errCode " + resp.errCode);
		    	ShowMsg("onResp default errCode " + resp.errCode);
		    	Constants.wx_code = Constants.Login_Cancel;
				break;
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.i("WXTest", "onResp ERR_AUTH_DENIED");
				ShowMsg("发送被拒绝");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.i("WXTest", "onResp ERR_USER_CANCEL");
				ShowMsg("发送取消");		
				break;
			case BaseResp.ErrCode.ERR_OK:
				Log.i("WXTest", "onResp OK");
				break;
	    	default:
	    		Log.i("WXTest", "onResp default errCode " + resp.errCode);
	    		ShowMsg("发送异常,异常码: " + resp.errCode);
				break;
			}
		}
		// Runs for every response, including types that match neither branch.
		finish();
	}

}
