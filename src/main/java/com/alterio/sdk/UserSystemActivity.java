/*
 * Hosts the SDK's web account screens in a WebView and links them to native login state. Once the
 * page finishes loading, intent extras pick the screen to show: user center, account binding, or
 * the login view with Facebook login registered. Methods marked as called by JS take login,
 * binding and user-info results from the page and write them into the UserInfo held by the
 * AlteRioSDK singleton. They also keep an account history in SharedPreferences and reply through
 * nativeInvokeJS. Facebook login goes through fbHandler: the access token is posted as a message,
 * a worker thread exchanges it at the server's thirdlogin endpoint, and a second message closes
 * the screen on the handler's thread.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.CalledByJS;
import com.alterio.sdk.util.DDLLog;
import com.alterio.sdk.util.KeyBoardListener;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.Utils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pageFinished, nativeInvokeJS, loadUri, close and getValue are not declared here and come from
 * BaseWebViewActivity.
 */
public class UserSystemActivity extends BaseWebViewActivity {
	
 	public static String TAG = "UserSystemActivity";
 	
 	/** 用户管理 uri */
    public static final String USER_MANAGER_URI = "ddlUserManager.html";
    
    /**
     * 普通方式注册登陆即滴乐账号,如果是游客登陆的话,USER_TYPE为50
     */
    public static final String USERTYPE_ALTERIO = "1";
    /**
     * 绑定成功后的新账号，原有游客自动绑定为手机账号
     */
    public static final String USERTYPE_PHONE = "2"; 
    /**
     * 游客方式登陆的USER_TYPE
     */
    public static final String USERTYPE_VISITOR = "50"; 
    /**
     * 界面初始化方向
     */
    private int screenOrientation;
    /**
     * 保存用户最近几次的登录情况
     */
    private final int ACCOUNT_HISTORY_MAX = 5;
    /**
     * Supplies both the DES key material and the CBC IV in getDesString.
     */
    private final String DESKEY = "";
    
    /**
     * 请求api的url,由跳转过来的Intent携带
     */
    private String apiUrl;
    
    /**
     * Message codes read by fbHandler: LOGIN_SUCCESS carries the Facebook token bundle,
     * DDL_LOGIN_SUCCESS closes the screen after server login, and DDL_LOGOUT forwards a logout to
     * the game's callback.
     */
    private static final int FACEBOOK_MSG_LOGIN = 69633;
    private static final int FACEBOOK_MSG_LOGIN_SUCCESS = 69634;
    private static final int FACEBOOK_MSG_DDL_LOGIN_SUCCESS = 69635;
    private static final int FACEBOOK_MSG_DDL_LOGOUT = 69636;
    
    public boolean isFloatWindowInit = false;
    
    //---------------------Activity life Cycle Start-------------
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.logV("onCreate start");

		// Keyboard listener setup is wrapped so that a failure there only prints a stack trace and
		// does not stop the activity from being created.
		try {
			KeyBoardListener.getInstance(this).init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		apiUrl = getIntent().getStringExtra("apiUrl");
		
		// Falls back to portrait when the launching intent has no "screen" extra, and the value is
		// applied straight away below.
		screenOrientation = getIntent().getIntExtra("screen", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Utils.logD("screenOrientation:" + String.valueOf(screenOrientation));
		
		setRequestedOrientation(screenOrientation);
		
		Utils.logV("onCreate end");
	}
	
	@Override
	public void pageFinished() {
		
		Utils.logD("pageFinished");

		// The extras are checked in order, so showUserInfo wins over showPayInfo, which wins over
		// showBindAccount. When none is set, the login view opens, and only this path registers
		// the Facebook callback.
		if(getIntent().getBooleanExtra("showUserInfo", false)){
			showUserCenter();
			Utils.logV("onCreate showUserCenter");
		}else if(getIntent().getBooleanExtra("showPayInfo", false)){
			setPayInfo();
		}else if(getIntent().getBooleanExtra("showBindAccount", false)){
			showBindAccount();
		}else {
			Utils.logV("onCreate setLastAccess");
			setLastAccess();
			initFacebook();
		}

	}
	
    private void setLastAccess() {
    	try {
	    	// The login view is shown before modalInit passes apiUrl to the page. The last
	    	// credentials are prefilled only when both stored values are non-empty.
	    	nativeInvokeJS("showLoginView","1","1",Strings.getDeviceId(this));
	    	Utils.logV("setLastAccess start");
	    	nativeInvokeJS("modalInit", apiUrl);
	    	String userName = SharedPreferencesUtil.getValue(this, "username", "");
	    	String pwMD5 = SharedPreferencesUtil.getValue(this, "", "");
	    	// This brace-less if guards only the callback call; the end log below runs in every
	    	// case.
	    	if(!"".equals(userName) && !"".equals(pwMD5))
	    		 nativeInvokeJS("setLastAccessCallback", userName,pwMD5);
	    		Utils.logV("setLastAccess end");
    	}catch (Exception e) {
    		Utils.logE("setLastAccess catch = " + Log.getStackTraceString(e));
		}
	}


	/**
     * 显示用户信息
     */
    private void showUserCenter() {
		try {
			JSONObject userinfo = userInfoToJSON();	
			nativeInvokeJS("modalInit", apiUrl);
			nativeInvokeJS("showUserCenter",userinfo.toString(),Strings.getDeviceId(this));
		} catch (Exception e) {
			Utils.logE("showUserCenter catch = " + Log.getStackTraceString(e));
		}
	}
    /**
     * 注册成功回调
     */
    public void registerSuc(String uid) {
    	// Reports the new uid to the tracker and then notifies the game's register callback, if
    	// one is set.
    	AlteRioSDK.kochavaTrack("", "uid" + uid);
		AlteRioSDK.kochavaTrack("", "uid" + uid);
		if (AlteRioSDK.loginRegisterCallback != null)
			AlteRioSDK.loginRegisterCallback.normalRegisterSuccess(uid);
    }
    

    private void showBindAccount() {
		// Unlike showUserCenter, this has no try block, so any exception from the JS calls goes up
		// to pageFinished.
		JSONObject userinfo = userInfoToJSON();	
		nativeInvokeJS("modalInit", apiUrl);
		nativeInvokeJS("showBindAccount",userinfo.toString(),Strings.getDeviceId(this));
	}
	/**
     * 将当前用户信息转换json格式，方便绑定账号和查看用户信息的展示
     */
    private JSONObject userInfoToJSON() {
    	// Returns an empty object when no user is logged in. The username is base64-encoded
    	// without line breaks so it can pass as a plain JS argument; for example "ab" becomes
    	// "YWI=".
    	UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();	
    	JSONObject userInfoJson = new JSONObject();
		try {
			if(userInfo!=null){
				userInfoJson.put("username", Base64.encodeToString(userInfo.getUserName().getBytes(), Base64.NO_WRAP));
				userInfoJson.put("uid", userInfo.getUserId());
				userInfoJson.put("token", userInfo.getToken());
				userInfoJson.put("changedPassword", userInfo.getChangedPassword());
				userInfoJson.put("bindType", userInfo.getBindType());
				userInfoJson.put("userType", userInfo.getUserType());
			}
		} catch (JSONException e) {
			Utils.logE("userInfoToJSON catch = " + Log.getStackTraceString(e));
			e.printStackTrace();
		}
		
		return userInfoJson;
	}
	
	//---------------------Activity life Cycle End-------------
	
	//---------------------JS Interface Start-------------
    @CalledByJS
    public void setApp() {
    	String appid = AlteRioSDK.getInstance().appId;
    	String appKey = AlteRioSDK.getInstance().appKey;
    	// Hands the page the appId and appKey held by the SDK singleton.
    	nativeInvokeJS("setAppCallback", appid, appKey);
    }
    
    /**
     * <h3>绑定游客账号成功后更新SDK的BindType</h3>
     * @param bindType 账号绑定状态
     */
    @CalledByJS
    public void updateBindType(String bindType) {
    	// A user must already be logged in, because the result of getUserInfo is used here with no
    	// null check.
    	UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
    	userInfo.setBindType(bindType);
    }
    
    /**
     * <h3>绑定游客账号成功后更新SDK的token</h3>
     * @param token
     */
    @CalledByJS
    public void updateToken(String token) {
    	// Same precondition as updateBindType: the current UserInfo is used directly.
    	UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
    	userInfo.setToken(token);
    }
    
    /**
     * <h3>绑定游客账号成功后，SDK回调CP方式返回到游戏</h3>
     * @param username 被绑定的账号的username
     * @param userType 账号类型
     */
    @CalledByJS
    public void bindSuccessCallback(String username, String userType) {
    	// The game is told about the new userType before the local UserInfo is updated. The
    	// history is then saved and the float window switched to the non-visitor variant.
    	if(AlteRioSDK.getInstance().loginCallback != null)
    		AlteRioSDK.getInstance().loginCallback.visitorBindSuccess(userType);
    	
    	UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
    	if(userInfo != null){
    		userInfo.setUserName(username);
    		userInfo.setUserType(userType);
    	}
    	
    	saveAccountHistory();
    	AlteRioSDK.getInstance().replaceUserFloatWindow(AlteRioSDK.getInstance().context);
    }
    
    /**
     * <h3>更新SDK的用户信息</h3>
     * @param userinfoJson 包含uid，token等的json
     */
    @CalledByJS
    public void updateUserInfo(String userinfoJson) {
    	try {
			// Uri.decode undoes the percent-encoding before parsing. If any key is missing, a
			// JSONException shows the toast, but the fields set before the missing key stay
			// updated.
			JSONObject json = new JSONObject(Uri.decode(userinfoJson));
			UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
			if(userInfo != null){
				userInfo.setUserName(json.getString("username"));
				userInfo.setUserType(json.getString("userType"));
				userInfo.setUserId(json.getString("uid"));
				userInfo.setToken(json.getString("token"));
				userInfo.setChangedPassword(json.getString("changedPassword"));
				userInfo.setBindType(json.getString("bindType"));
			}
		} catch (JSONException e) {
			Toast.makeText(this, ResourceUtil.getStringId(this, "ddl_usersys_json_error"), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
    }
    
    /**
     * 登陆和切换账号回调 SDK提供的登陆方法调用的回调方法
     * @param ret json
     */
    @CalledByJS
    public void loginCallBack(String ret) {
    	
        try {
			// URLDecoder also turns '+' into a space, unlike Uri.decode in updateUserInfo. A JSON
			// error shows a toast, while an encoding error is only logged.
			JSONObject json = new JSONObject(URLDecoder.decode(ret, "utf-8"));
			
	    	// When the checked key is present the login succeeded; otherwise the failure branch
	    	// below runs.
	    	if (json.has("")) {
	    		
	    		// When switching accounts, the game's logout callback fires before the new user is
	    		// built and installed.
	    		boolean isSwitchAccount = getIntent().getBooleanExtra("isSwitchAccount", false);
	    		if (isSwitchAccount && AlteRioSDK.getInstance().loginCallback != null)
	    			AlteRioSDK.getInstance().loginCallback.logout();
	    		
	    		UserInfo userInfo = new UserInfo();
	    		userInfo.setUserId(json.getString(""));
	    		userInfo.setUserName(json.getString("UserName"));
	    		userInfo.setToken(json.getString("Token"));
	    		userInfo.setChangedPassword(json.getString("ChangedPassword"));
	    		userInfo.setBindType(json.getString("BindType"));
	    		userInfo.setUserType(json.getString("UserType"));

	    		// Visitor accounts (type "50") get the visitor float window, and every other type
	    		// gets the user float window.
	    		if(userInfo.getUserType().equals(USERTYPE_VISITOR)){
	    			AlteRioSDK.getInstance().replaceVisitorFloatWindow(AlteRioSDK.getInstance().context);
	    			try {
	    				String mVisitorFirstLogin = SharedPreferencesUtil.getValue(this, "visitor_first_login", "0");
	    				String mVisitorPuid = SharedPreferencesUtil.getValue(this, "visitor_first_puid", "null");

	    				String mPuidString = userInfo.getUserId();
	    				
	    				Utils.logD("mVisitorfirstLogin:" + mVisitorFirstLogin + "uid:" + mPuidString);
	    				
	    				// First-visitor tracking runs only while the flag is still "0" and the uid
	    				// differs from the stored one. For example, a first visitor login with uid
	    				// 123, flag "0" and stored "null" tracks the uid and saves "1" and "123";
	    				// later logins skip it because the flag is "1".
	    				if("0".equals(mVisitorFirstLogin) && !userInfo.getUserId().equals(mVisitorPuid))
    					{
    						Utils.logD("uid" + userInfo.getUserId());
    						AlteRioSDK.kochavaTrack("","uid" + mPuidString);
    						AlteRioSDK.kochavaTrack("","uid" + mPuidString);
    						SharedPreferencesUtil.saveValue(this, "visitor_first_login", "1");
    						SharedPreferencesUtil.saveValue(this, "visitor_first_puid", mPuidString);
    					}
    				}catch(Exception e){
    					e.printStackTrace();
    				}
	    		
	    		}else{
	    			AlteRioSDK.getInstance().replaceUserFloatWindow(AlteRioSDK.getInstance().context);
	    		}
	    		// The new UserInfo replaces the SDK's current user only after the float window has
	    		// been swapped.
	    		AlteRioSDK.getInstance().setUserInfo(userInfo);

	    		// Only types "1" and "2" are written to the account history, so visitor logins
	    		// never appear in it.
	    		if (USERTYPE_ALTERIO.equals(userInfo.getUserType()) ||USERTYPE_PHONE.equals(userInfo.getUserType()))
	    			saveAccountHistory();
	    		
	    		// The screen closes only when neither changedPassword nor bindType is "0". The
	    		// welcome view pops up in both cases.
	    		if(!"0".equals(userInfo.getChangedPassword()) && !"0".equals(userInfo.getBindType()))
	    				close();
	    		
	    		AlteRioSDK.getInstance().popupWelcomeView();
	    		
	    	} else {
	    		// The failure tracking event fires only when a login callback is set.
	    		if(AlteRioSDK.getInstance().loginCallback != null) {
	    			AlteRioSDK.getInstance().loginCallback.loginFailed();
	    			AlteRioSDK.kochavaTrack("sdk_login_failed", "");
	    		}
	    	}
			
        } catch (JSONException e) {
        	DDLLog.E(this, "loginCallBack JSONException catch = " + Log.getStackTraceString(e), TAG);
			e.printStackTrace();
			Toast.makeText(this, ResourceUtil.getStringId(this, "ddl_usersys_json_error2"), Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e) {
			DDLLog.E(this, "loginCallBack UnsupportedEncodingException catch = " + Log.getStackTraceString(e), TAG);         
			e.printStackTrace();
		}
    }
    
    /**
     * 保存登陆历史
     */
	@CalledByJS
    public void saveAccountHistory() {
    	// Builds the current entry from the username and credential stored in preferences, not
    	// from UserInfo. If the stored history is not valid JSON, the catch skips the save and the
    	// old value stays.
    	String accountsJson = SharedPreferencesUtil.getValue(this, "accountsHistory", "");
    	try {
    		// 存储当前登陆用户
        	String userName = SharedPreferencesUtil.getValue(this, "username", "");
        	String pwMD5 = SharedPreferencesUtil.getValue(this, "", "");
        
        	JSONObject account = new JSONObject();
        	account.put("username", userName);
        	account.put("", pwMD5);
        	
        	JSONArray array = null;
			// The new list puts the current account first, then copies older entries, skipping the
			// same username and empty usernames. It holds at most ACCOUNT_HISTORY_MAX entries.
			// With history [A,B,C,D,E], logging in as B gives [B,A,C,D,E], and logging in as F
			// gives [F,A,B,C,D].
			if (accountsJson == null || accountsJson == "") {
				array = new JSONArray();
			} else {
				array = new JSONArray(accountsJson);
			}
			
			/**
			 * 保持仅有一个user保存，相同的user清除后再保存
			 * 逻辑：先用一个新的数组来装新的accountList，把当前需要保存的放入，后把之前的合法数据放入新的数组中
			 */
			JSONArray newArray = new JSONArray();
			// With an empty current username, no new entry is added and only the older non-empty
			// entries are kept.
			if(!"".equals(account.get("username")))
				newArray.put(account);
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				
				if (newArray.length() < ACCOUNT_HISTORY_MAX)
					if (!obj.get("username").equals(account.getString("username"))) {
						if("".equals(obj.getString("username")))
							continue;
						else {
							obj.put("username", obj.getString("username"));
							newArray.put(obj);
						}
					}
			}
			// Overwrites the whole stored history with the rebuilt list.
			SharedPreferencesUtil.saveValue(this, "accountsHistory", newArray.toString());
    	} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public void logout() {
		// Clears auto-login and the stored username, credential and sign before the SDK-wide
		// logout, then closes this screen.
		SharedPreferencesUtil.saveValue(this, "autoLoginChecked", "false");
		SharedPreferencesUtil.removeValue(this, "username");
		SharedPreferencesUtil.removeValue(this, "");
		SharedPreferencesUtil.removeValue(this, "sign");
		AlteRioSDK.logout();
		finish();
	}
	
	
	@CalledByJS
	public void sinaLogin(String state, String code) {
		
	}
	
	
	/**
     * 读取所有的历史用户名
     */
	@CalledByJS
	public void setAllUsername() {
		// An empty history is sent as an empty string. Otherwise each username is base64-encoded
		// in the parsed copy only, so the stored history keeps plain usernames.
		String accountsJson = SharedPreferencesUtil.getValue(this, "accountsHistory", "");
    	if(Strings.isEmpty(accountsJson))
    		nativeInvokeJS("setAllUsernameCallBack", "");
		else{
			try {
				JSONArray accounts = new JSONArray(accountsJson);
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject obj = accounts.getJSONObject(i);
			        String base64Username= Base64.encodeToString(obj.getString("username").getBytes(), Base64.NO_WRAP);
			        obj.put("username", base64Username);
				}
				nativeInvokeJS("setAllUsernameCallBack", accounts.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//隐藏悬浮窗
		if(AlteRioSDK.getFloatWindowManager() != null){
			AlteRioSDK.getFloatWindowManager().dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the Facebook callback that initFacebook registered on the shared
		// CallbackManager. The float window comes back only if a user is logged in.
		LoginManager.getInstance().unregisterCallback(AlteRioSDK.getCallbackManager());
		//显示悬浮窗
		if(AlteRioSDK.getInstance().getUserInfo() != null && AlteRioSDK.getFloatWindowManager() != null){
			AlteRioSDK.getFloatWindowManager().show();
		}
	}

	@CalledByJS
	public void sinaLogin(String error_uri, String error, String error_description, String errorcode,  String state) {
		
		// Any error passed to this five-argument overload just reloads the user management page;
		// none of its arguments are read.
		loadUri(UserSystemActivity.USER_MANAGER_URI);
		
	}

	/**
     * 提供自动登录复选框的状态
     */
	@CalledByJS
	public void setAutoLoginCheckbox() {
		// Sends an empty string when the value was never stored; logout and Facebook login store
		// "false".
		String autoLoginChecked = getValue("autoLoginChecked", "");
		nativeInvokeJS("setAutoLoginCheckboxCallback",autoLoginChecked);
	}
	
	private void setPayInfo() {
	}

	@CalledByJS
	@SuppressLint("TrulyRandom")
	public void getDesString(String phone, String callbackString) {
		String phoneStr = "";
		try {
			// Encrypts the phone number with DES/CBC/PKCS5Padding, using DESKEY for both the key
			// and the IV, then base64-encodes it without wrapping. If any step throws, phoneStr
			// stays empty and the page's named callback is still called with it.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec desKeySpec = new DESKeySpec(DESKEY.getBytes("UTF-8"));
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			IvParameterSpec iv = new IvParameterSpec(DESKEY.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] encryptbyte = cipher.doFinal(phone.getBytes());
			phoneStr = new String(Base64.encode(encryptbyte, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
			Utils.logE(e.getMessage());
		}
		Utils.logE("callbackString:" + callbackString);
		Utils.logE("phoneDES:" + phoneStr);
		nativeInvokeJS(callbackString, phoneStr);
	}
	
	@CalledByJS
	public void DDLog(String msg){
		Utils.logE(msg);
	}
	
	private void initFacebook()
	{
		Utils.logD("initFacebook ");

		// Registers on the CallbackManager that onActivityResult feeds. Only success acts, passing
		// the token on, while cancel and error are only logged.
		LoginManager.getInstance().registerCallback(AlteRioSDK.getCallbackManager(),
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Utils.logD("facebookLoginSuccess userId: " + loginResult.getAccessToken().getUserId());

						
						fbLoginSuccess(loginResult.getAccessToken());
						
					}

					@Override
					public void onCancel() {
						Utils.logD("onCancel");
					}

					@Override
					public void onError(FacebookException exception) {
						Utils.logD("onError : " + exception.getMessage());
					}
				});
	}
	
	private void fbLoginSuccess(AccessToken token)
	{
		// Packs the token and user id under the keys that facebookLoginSuccess reads back, then
		// posts them to fbHandler instead of handling them inline.
		Bundle bd = new Bundle();
		bd.putString("FACEBOOK_MSG_LOGIN_SUCCESS_TOKEN", token.getToken());
		bd.putString("FACEBOOK_MSG_LOGIN_SUCCESS_ID", token.getUserId());

		Message msg = new Message();
		msg.what = FACEBOOK_MSG_LOGIN_SUCCESS;
		msg.setData(bd);
		fbHandler.sendMessage(msg);
	}
	
	@CalledByJS
	public void ThirdFacebookLogin() {
		
		facebookLoginHanlder();
		
	}
	
	private void facebookLoginHanlder()
	{
		
		String pkName = getPackageName();

		Utils.logD("facebookLoginHanlder pkName:" + pkName);

		// Only logs the app's signature hashes; the login flow does not use them.
		getHashKey(pkName);

		// An existing Facebook token is reused, which skips the login dialog entirely.
		if (AccessToken.getCurrentAccessToken() != null) {
			Utils.logD("ThirdFacebookLogin already login");

			fbLoginSuccess(AccessToken.getCurrentAccessToken());

		} else {
			Utils.logD("ThirdFacebookLogin login");
			LoginManager.getInstance().logInWithPublishPermissions(this, null);
		}
	}
	
	private void facebookLoginSuccess(Bundle data) {
		// Runs on the worker thread started by fbHandler, so UI work is sent elsewhere: the toast
		// through runOnUiThread and the close through fbHandler.
		Log.d("", "facebookLoginSuccess");
		String mUid = data.getString("FACEBOOK_MSG_LOGIN_SUCCESS_ID");
		String mToken = data.getString("FACEBOOK_MSG_LOGIN_SUCCESS_TOKEN");

		JSONObject fbLoginData = new JSONObject();
		try {
			fbLoginData.put("", mUid);
			fbLoginData.put("AccessToken", mToken);
			// Facebook logins are sent to the server with UserType "4" and the SDK's appId.
			fbLoginData.put("UserType", "4");
			fbLoginData.put("AppId", AlteRioSDK.getInstance().appId);

			Log.d("", "facebookLoginSuccess fbLoginData uid: " + mUid);
			// apiUrl is joined directly to "thirdlogin", so it must already end with a path
			// separator.
			JSONObject ddlThirdLoginJson = Strings.jsonWithContentsOfURL(apiUrl+ "thirdlogin", fbLoginData);

			// A null server reply is only logged, and the screen stays open.
			if (ddlThirdLoginJson == null) {
				Utils.logD("fb login failed the ddlThirdLoginJson is null");
			} else {
				Log.d("", "facebookLoginSuccess get the ddl server post result");
				if(!ddlThirdLoginJson.has(""))
				{
					Log.d("", "fb login failed the ddlThirdLoginJson has no UId：" + ddlThirdLoginJson.toString());
					runOnUiThread(new Runnable() { public void run() {
					Utils.showToastShort(UserSystemActivity.this, getString(Utils.getStringId(UserSystemActivity.this,"ddl_facebook_login_result_failed")));
					} });
				}
				else{
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId(ddlThirdLoginJson.getString(""));
					userInfo.setUserName(ddlThirdLoginJson.getString("UserName"));
					userInfo.setToken(ddlThirdLoginJson.getString("Token"));
					userInfo.setChangedPassword(ddlThirdLoginJson.getString("ChangedPassword"));
					userInfo.setBindType(ddlThirdLoginJson.getString("BindType"));
					userInfo.setUserType(ddlThirdLoginJson.getString("UserType"));
					AlteRioSDK.getInstance().setUserInfo(userInfo);

					// Auto-login is turned off after a Facebook login, and the close plus welcome
					// view run through the handler.
					SharedPreferencesUtil.saveValue(UserSystemActivity.this, "autoLoginChecked", "false");
					fbHandler.sendEmptyMessage(FACEBOOK_MSG_DDL_LOGIN_SUCCESS);

					// A missing FirstLogin key throws into the outer catch. By then the user is
					// already set and the close message is already sent.
					boolean mFBRegisterResult = ddlThirdLoginJson.getBoolean("FirstLogin");
					
					Utils.logD("fbRegisterResult  " + mFBRegisterResult);
					
					// A first login tracks the uid, while a returning login tracks
					// "sdk_fblogin_success" with it.
					if (mFBRegisterResult)
					{
						AlteRioSDK.kochavaTrack("", "uid" + userInfo.getUserId());
						AlteRioSDK.kochavaTrack("", "uid" + userInfo.getUserId());
					}
					else
						AlteRioSDK.kochavaTrack("sdk_fblogin_success", "uid" + userInfo.getUserId());

					if (AlteRioSDK.loginRegisterCallback != null)
						AlteRioSDK.loginRegisterCallback.facebookRegisterSuccess(mFBRegisterResult,userInfo);						
					}
				}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Utils.logD("facebookLogin error. " + ex.toString());
		}
	}
	
	@SuppressLint("NewApi")
	public void getHashKey(String packageName){
		 
		  PackageInfo info;
	
		  try{
	
		   // Hashes each signing certificate with "SHA", which Java providers resolve to SHA-1,
		   // and logs it in base64. Base64.DEFAULT adds a trailing newline to each hash.
		   info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	
		   for (Signature signature : info.signatures) {
	
		    MessageDigest md;
	
		    md = MessageDigest.getInstance("SHA");
	
		    md.update(signature.toByteArray());
	
		    Utils.logD("keyhash="+Base64.encodeToString(md.digest(), Base64.DEFAULT));
	
		   }
	
		  }catch (PackageManager.NameNotFoundException e) {
	
			   Utils.logD("NameNotFoundException");
	
		  } catch (NoSuchAlgorithmException e) {
	
			  Utils.logD("NoSuchAlgorithmException");
	
		  }
	
	}
	
	 /**
	  * Created as a field initializer, so the handler is tied to the looper of the thread that
	  * builds the activity.
	  */
	 @SuppressLint("HandlerLeak")
	 Handler fbHandler = new Handler() {
		 
		  public void handleMessage(Message msg) {
	
		         switch (msg.what) {
	
		         case FACEBOOK_MSG_LOGIN_SUCCESS: {
		        	 Bundle data = msg.getData();
		        	 // The server exchange runs on a new thread with the captured Bundle, which
		        	 // keeps the main thread free.
		        	 new Thread(new Runnable() {  
	    				 @Override  
	    				 public void run() {  
	    					 Utils.logD("msg FACEBOOK_MSG_LOGIN_SUCCESS");
	    					 facebookLoginSuccess(data);  
	    				 }    
	    			 }).start(); 
		                 break;
		         }
		         case FACEBOOK_MSG_DDL_LOGIN_SUCCESS:
		        	 Utils.logD("msg FACEBOOK_MSG_DDL_LOGIN_SUCCESS");
					 close();
					 AlteRioSDK.getInstance().popupWelcomeView();
		             break;
		         case FACEBOOK_MSG_DDL_LOGOUT:
		        	 	Utils.logD("msg FACEBOOK_MSG_DDL_LOGOUT");
		        	 	// The game's loginCallback must be set, because it is used here with no
		        	 	// null check.
		        	 	AlteRioSDK.getInstance().loginCallback.logout();
		             break;
		         }
	
		    };
	 };
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult( requestCode, resultCode, data );
		 Utils.logD("callbackManager onActivityResult");
		 // Forwards every result to the shared CallbackManager so that the Facebook login result
		 // reaches the callback registered in initFacebook.
		 AlteRioSDK.getCallbackManager().onActivityResult( requestCode, resultCode, data );
	 }
}
