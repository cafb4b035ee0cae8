/*
 * Shows a grid of six Google Play products and starts a purchase for the one tapped. onCreate runs
 * three steps in order. First it reads the user, server id and extra data from the Intent and sets
 * mContext to the SDK context, which the later steps need. Then it loads the product id array and
 * creates the shared GPPayManager if there is none, showing a toast if that fails. Last it
 * inflates the product layout and wires the seven clickable views to onClick. Purchases go through
 * AlteRioSDK.pay_GP, and billing results come back via onActivityResult. onDestroy shuts the
 * manager down and clears it, so the next launch creates a new one.
 */
package com.alterio.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alterio.sdk.AlteRioSDK;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.Utils;

public class DDLGooglePayActivity extends BasePayActivity implements View.OnClickListener{
	
	/**
	 * Ordered to match items 1 to 6, so item n buys productIds[n - 1].
	 */
	private String[] productIds = null;
	private String mProductId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// super runs first so the SDK orientation is applied before the view is built.
		super.onCreate(savedInstanceState);
		//获取跳转携带的参数
		getIntentParam();
		//初始化谷歌支付的数据
		initDataForArray();
		//显示支付选择窗口
		showView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
	    Utils.logD("AlteRioGooglePayActivity onActivityResult requestCode:"+requestCode+"===="+"resultCode:"+resultCode);
        // Passes every result to the SDK, so the Google Play flow can finish its purchase.
        AlteRioSDK.onActivityResultGP(requestCode, resultCode, data);
    }
	
	@Override
	protected void onDestroy(){
		
		super.onDestroy();
        // The manager lives with this screen; setting it to null lets the next initDataForArray
        // create a new one.
        AlteRioSDK.getGpPayManager().onDestroy();
        
        AlteRioSDK.setGpPayManager(null);
	}
	
	private void initDataForArray(){
		// The lookup goes through mContext, which getIntentParam must already have set.
		productIds = mContext.getResources().getStringArray(getStringArrayId("ddl_google_pay_productId"));
		//判断GPPayManager是否已经实例化
		if(AlteRioSDK.getGpPayManager() == null){
			Utils.logD("getGpPayManager is null");
        	//GPPayManager实例化
			try {
                AlteRioSDK.setGpPayManager(GPPayManager.getInstance(this));
            } catch (Exception e) {

            	// If creation fails the manager is left null and a localized toast is shown.
            	AlteRioSDK.setGpPayManager(null);
            	String msgToast = mContext.getResources().getString(getStringId("ddl_google_pay_check"));
            	showToastShort(this, msgToast);

            }
        }
	}
	
	/**
	 * 获取跳转携带的参数
	 */
	private void getIntentParam(){
		
		// Resources and the inflater come from the SDK context, not from this Activity.
		mContext = AlteRioSDK.getInstance().getContext();
        mBundle = getIntent().getExtras();
        // The extras must carry these keys; they are passed to pay_GP unchanged.
        mUserInfo = (UserInfo) mBundle.getSerializable("userinfo_key");
        mServerId = mBundle.getString("server_id_key");
        mExtraDate = mBundle.getString("extra_date_key");
		
	}
	
	private void showView(){
		
		final LayoutInflater inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(getLayoutId("ddl_google_pay"), null);
		setContentView(view);
		view.findViewById(getId("ddl_google_pay_item_1")).setOnClickListener(this);
		view.findViewById(getId("ddl_google_pay_item_2")).setOnClickListener(this);
		view.findViewById(getId("ddl_google_pay_item_3")).setOnClickListener(this);
		view.findViewById(getId("ddl_google_pay_item_4")).setOnClickListener(this);
		view.findViewById(getId("ddl_google_pay_item_5")).setOnClickListener(this);
		view.findViewById(getId("ddl_google_pay_item_6")).setOnClickListener(this);
		view.findViewById(getId("ddl_pay_switch_close")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		
		// Tapping item 3 matches the third branch and selects productIds[2].
		int id = -1;
		if(productIds != null && productIds.length >= 0){

			id = v.getId();
			if(id == getId("ddl_google_pay_item_1")){
				
				mProductId = productIds[0];
			}else if(id == getId("ddl_google_pay_item_2")){
				
				mProductId = productIds[1];
			}else if(id == getId("ddl_google_pay_item_3")){
				
				mProductId = productIds[2];
			}else if(id == getId("ddl_google_pay_item_4")){
				
				mProductId = productIds[3];
			}else if(id == getId("ddl_google_pay_item_5")){
				
				mProductId = productIds[4];
			}else if(id == getId("ddl_google_pay_item_6")){
				
				mProductId = productIds[5];
			}else if(id == getId("ddl_pay_switch_close")){
				
				// Close clears the selection and finishes, so no purchase starts.
				mProductId = null;
				this.finish();
			}
			//进行谷歌支付
			if(mProductId != null){
				
				ggPay(mProductId);
			}
		}
	}
	
	/**
	 * 方法名：ggPay(String) <br>
	 * 功能：ddl sdk google pay<br>
	 * @param productId
	 */
	private void ggPay(String productId){

        // Sends the stored user, server id and extra data together with the chosen product.
        AlteRioSDK.pay_GP(mUserInfo, mServerId, mExtraDate, productId);
	}
}
