/*
 * Base Activity for the payment screens. In onCreate it applies the SDK's screen orientation
 * before the platform setup. It holds the order fields that subclasses fill from their launch
 * Intent. Its resource-id helpers look up names through mContext and return -1 until a subclass
 * has set it. The remaining lifecycle overrides only call through to super, and the toast helpers
 * pass through to Utils.
 */
package com.alterio.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alterio.sdk.AlteRioSDK;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.Utils;

public class BasePayActivity extends Activity{

	/**
	 * Subclasses must assign this before any resource helper is used; while it is null every
	 * lookup returns -1.
	 */
	protected Context mContext = null;
	protected Bundle mBundle = null;
	protected UserInfo mUserInfo = null;
	protected String mServerId = null;
	protected String mPuid = null;
	protected String mRoleId = null;
	protected String mGameCode = null;
	protected String mExtraDate = null;
	protected boolean mSandbox = false;
	protected String mChannelName = null;
	
	protected String mOrderId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Orientation is requested before super.onCreate. A failure is printed and ignored, so the
		// screen still opens.
		try{
			Utils.logD("onCreate:"+AlteRioSDK.getScreenOritation());
			setRequestedOrientation(AlteRioSDK.getScreenOritation());
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	protected int getId(String resName){
		// -1 is returned both when mContext is unset and whatever Utils.getId reports otherwise.
		int id = -1;
		if(mContext != null){
			id = Utils.getId(mContext, resName);
		}
		return id;
	}
	
	protected int getStringId(String resName){
		int id = -1;
		if(mContext != null){
			id = Utils.getStringId(mContext, resName);
		}
		return id;
	}
	
	protected int getDrawableId(String resName){
		int id = -1;
		if(mContext != null){
			id = Utils.getDrawableId(mContext, resName);
		}
		return id;
	}
	
	protected int getLayoutId(String resName){
		int id = -1;
		if(mContext != null){
			id = Utils.getLayoutId(mContext, resName);
		}
		return id;
	}
	
	protected int getStringArrayId(String resName){
		int id = -1;
		if(mContext != null){
			id = Utils.getStringArrayId(mContext, resName);
		}
		return id;
	}
	
	/**
	 * 短提示
	 * @param msg
	 */
	public void showToastShort(Context context,String msg){
		// Takes an explicit context rather than using this Activity.
		Utils.showToastShort(context, msg);
	}
	
	/**
	 * 长提示
	 * @param msg
	 */
	public void showToastLong(Context context,String msg){
		Utils.showToastLong(context, msg);
	}
	
	
}
