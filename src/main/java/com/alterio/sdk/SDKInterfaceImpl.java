/*
 * Bridges a Unity game to the AlteRio SDK. Each interface method Unity calls hands off to a
 * private helper that calls the SDK, and SDK callbacks report back to named Unity objects through
 * UnityPlayer.UnitySendMessage. The SDK must be set up by init before login is called. A
 * successful login stores the user info that pay needs, so pay does nothing until some login has
 * succeeded. Event tracking, Facebook sharing and log writing each read string fields from the
 * Bundle they are given.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.common.inface.SDKEnterGameInterface;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.callback.LoginCallback;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.DDLLog;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.unity3d.player.UnityPlayer;

public class SDKInterfaceImpl implements SDKInterface, SDKEnterGameInterface {
	private static final String APP_ID = "YOUR_APP_ID"; // APP ID
	private static final String APP_KEY = "YOUR_APP_KEY"; // APP Key
	private static final String KochavaKey = "YOUR_KOCHAVA_KEY"; // Kochava 接入key

	 //保存已登录成功的数值
    private UserInfo mUserInfo;
    
	@Override
	public void init() {
		log("sdkInit");
		initSDK();
	}
	private void log(String msg)
    {
    	Log.d("Unity","=====msg"+msg);
    }

	@Override
	public void login() {
		sdkLogin();
	}
    
	@Override
	@HasNoPayFaceUI
	public void pay(int money, Context context) {
		sdkPay();
	}

	 //退出登录
	@Override
	public void logout() {
		AlteRioSDK.logout();	
	}
    
	@Override
	public void changeAccount() {
		
	}

	@Override
	public void expandMessage(int iType) {
		
	}

	// 进入游戏回调
	@Override
	public void enterGame() {
		
	}

    //初始化SDK
    private void initSDK() {
    	    // Passes the current Unity activity and the three constant keys, then fixes the SDK
    	    // screens to landscape and turns its debug log off.
    	    AlteRioSDK.init(UnityPlayer.currentActivity, APP_ID, APP_KEY, KochavaKey, false);
			AlteRioSDK.setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    AlteRioSDK.openDebugLog(false);
    }
    
    //登录SDK
    private void sdkLogin() {
    	log("sdkLogin");
    	AlteRioSDK.login(new LoginCallback() {
			
			@Override
			public void visitorBindSuccess(String type) {
				log("visitorBindSuccess type:"+type);
			}
			
			@Override
			public void logout() {
				log("logout");
				// An SDK-side logout is forwarded to MainLogic.OnMessageLogout with an empty
				// payload.
				UnityPlayer.UnitySendMessage("MainLogic", "OnMessageLogout", "");
			}
			
			@Override
			public void loginSuccess(UserInfo info) {
				mUserInfo = info;
				String userId = info.getUserId();
				String userName = info.getUserName();
				String token = info.getToken();
                int isReleaseEnvironment = 1; // 1：正式环境, 0：测试环境
                if (AlteRioSDK.isSandBox()) {
                	isReleaseEnvironment = 0;
                }
                log("sandbox="+isReleaseEnvironment);
                // Joins the fields with "&@&". For example, userId "u1", name "bob" and token "t"
                // in release give "u1&@&bob&@&t&@&1", while sandbox ends in 0 instead.
                String msg = userId + "&@&" + userName + "&@&" + token + "&@&"+isReleaseEnvironment;
                UnityPlayer.UnitySendMessage("UI_ThirdLogin", "OnMessageAsia", msg);
			}
			
			@Override
			public void loginFailed() {
				log("login failed");
			}
		});
    }
    //SDK付费
    private void sdkPay() {
    	log("sdkPay");
    	// 未登录时不发起支付
    if (mUserInfo != null) {
			// The split needs at least one underscore, or index 1 throws
			// ArrayIndexOutOfBoundsException. With "1001_7_x", the account is 1001, the server is
			// 7, and later parts are ignored.
			String[] strPayment_Details = SDKManager.paymentString.split("_");
			String mAccountId = strPayment_Details[0];
			String serverId = strPayment_Details[1];		
			log("serverId==="+serverId);
			AlteRioSDK.pay(mUserInfo, serverId, mAccountId);
    	}
    }
  
    //事件监测  
    @Override
    public void eventTrack(Bundle eventInfo){
    	// A missing key yields null, and that null is passed on to kochavaTrack.
    	String event_name = eventInfo.getString("event_name");
    	String event_value = eventInfo.getString("event_value");
    	AlteRioSDK.kochavaTrack(event_name, event_value);
    	log("Kochava====eventName:"+event_name+"====eventValue:"+event_value);
    }

    //分享
	@Override
	public void facebookShare(Bundle shareInfo) {
		log("fb share");
		final Activity m_Context=UnityPlayer.currentActivity;
		final String path = shareInfo.getString("DDL_URLPATH");
		// This value is held for the callback and sent to MainLogic.OnShareSuc only on success.
		// Cancel and error are just logged.
		final String changjing=shareInfo.getString("DDL_CHANGJING");
		AlteRioSDK.facebookShare(m_Context, path, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onCancel() {
				log("fb share onCancel");
			}
			
			@Override
			public void onError(FacebookException error) {
				log("fb share FacebookException");
			}
			
			@Override
			public void onSuccess(Sharer.Result result) {
				log("===fb share success:");											
				UnityPlayer.UnitySendMessage("MainLogic", "OnShareSuc", changjing);
			}
		});
	}
	@Override
	public void logWriteFile(Bundle logInfo) {
		sdkLogWriteFile(logInfo);
	}
	 private void sdkLogWriteFile(Bundle msg){
		 // Each entry goes to logcat under the "Unity" tag and also to DDLLog.V with the current
		 // activity.
		 String content = msg.getString("CONTENT");
		 String tag = msg.getString("TAG");
    	 Log.d("Unity","=====tag:"+tag+"=====msg:"+content);
    	 DDLLog.V(UnityPlayer.currentActivity, content, tag);
	 }
	
	
}
