/*
 * Opens a MOL payment page in a WebView. onCreate reads the order from the Intent extras and loads
 * the endpoint URLs, application code, API version and secret key from string resources. It then
 * builds the view. initViewData builds a reference id, sets amount, currency and description by
 * channel, maps the channel name to a numeric id and signs all fields with MD5. A worker thread
 * formats the POST body and hands it to molWebHandler on the main thread. loadPage posts the body
 * through PostAsync and waits for the reply. It reads "paymentUrl" from the JSON reply and loads
 * that URL in the WebView. The back key and the close view both finish the screen.
 */
package com.alterio.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alterio.sdk.AlteRioSDK;
import com.alterio.sdk.activity.gpPayUtil.PostAsync;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.UtilMD5;
import com.alterio.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DDLMoLPayWebActivity extends BasePayActivity implements View.OnClickListener {

    private WebView molWebView;
    
    private String mCallBackUrl = null;
    private String mReferenceId = null;
    private String mApplicationCode = null;
    private String mSecretKey = null;
    private String mAPIVersion = null;
    private String mPrice = "";
    private String mDescription = "";
    /**
     * Sent as the currency unless the channel is one of the card channels, which clear it.
     */
    String mCurrencyCode = "USD";
    int mChannelId = 0;
    private String mReturnUrl = null;
    String mUserId = null;
    
    private static final String MOL_WEB_URL = "mol_web_url";
    private static final String MOL_WEB_POST_DATA = "mol_web_post_data";
    
    /**
     * Marks the message that carries the POST request to the handler.
     */
    private static final int MOL_WEB_RESULT = 400000001;
    
    String postData = null;
    
    String mCallUrl = null;
  
    @SuppressLint("HandlerLeak")
	private Handler molWebHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
                case MOL_WEB_RESULT:{
                    loadPage(msg.getData());
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the Intent sets mContext, which the resource lookups need, and initView
        // uses the loaded config.
        getIntentParam();
        initDataForArray();
        initView();
    }

    private void getIntentParam() {
        mContext = AlteRioSDK.getInstance().getContext();
        mBundle = getIntent().getExtras();
        // The extras must include a UserInfo, because its user id is read right below.
        mUserInfo = (UserInfo) mBundle.getSerializable("userinfo_key");
        mServerId = mBundle.getString("server_id_key");
        mExtraDate = mBundle.getString("extra_date_key");
        mGameCode = mBundle.getString("game_code_key");
        mChannelName = mBundle.getString("channelname_key");
        mPrice = mBundle.getString("mol_price_key");
        mDescription = mBundle.getString("mol_itme_name_key");
        mUserId = mUserInfo.getUserId();
    }
    private void initDataForArray() {
        // All endpoint and signing settings come from string resources.
        mCallBackUrl = mContext.getResources().getString(getStringId("mol_callback_release_url"));
        mApplicationCode = mContext.getResources().getString(getStringId("mol_applicationCode"));
        mAPIVersion = mContext.getResources().getString(getStringId("mol_api_version"));
        mSecretKey = mContext.getResources().getString(getStringId("mol_secret_key"));
        mReturnUrl = mContext.getResources().getString(getStringId("mol_return_url"));
    }
    
    private void initView() {

        setContentView(getLayoutId("ddl_pay_web"));
        findViewById(getId("ddl_pay_web_close")).setOnClickListener(this);
        molWebView = (WebView) findViewById(getId("ddl_pay_web_view"));

        molWebView.clearCache(true);
        // JavaScript is turned on for the payment page, with zoom disabled.
        molWebView.getSettings().setJavaScriptEnabled(true);
        molWebView.getSettings().setDefaultTextEncodingName("gb2312");
        molWebView.getSettings().setSupportZoom(false);
        molWebView.setWebViewClient(new DDLWebviewClient(this));
		molWebView.setWebChromeClient(MOLWebChromeClient);

        initViewData();
    }
    
    private void initViewData(){

        if(mReturnUrl == null || molWebView == null) {
        	Utils.logD("molpay mReturnUrl or molWebView is null");
        	// Without a return URL or WebView the screen closes without sending a request.
        	finish();
        }else {
        	mCallUrl = mCallBackUrl;
        	// The last part of the reference id: 1 for release, 0 in sandbox.
        	int isReleaseEnvironment=1;
        	if(AlteRioSDK.isSandBox()){
          	   isReleaseEnvironment=0;
          	}
    	  
    	   Long seconds_num=System.currentTimeMillis()/1000;
   	       // Example: extra data "abc", 1000 seconds and server "s1" in release give
   	       // "a_abc_1000_s1_1".
   	       mReferenceId = "a_"+mExtraDate+"_"+seconds_num+"_"+mServerId+"_"+isReleaseEnvironment;
   	       Utils.logD("molpay locorderid="+mReferenceId);
           
           // These five card channels are sent with an empty amount and currency and the
           // description "TOPUP".
           if(mChannelName.equals("second_molpointscard")||mChannelName.equals("second_mol12call")||mChannelName.equals("second_moltruemoney")||
            		mChannelName.equals("second_molnganluong")||mChannelName.equals("second_moleasy2pay")){
        	   Utils.logE("molpayCard channleName="+mChannelName);
               mPrice = "";
               mCurrencyCode="";
               mDescription = "TOPUP";
           }
          //添加参考Id
          mDescription = mDescription+"(RefID:"+mReferenceId+")";
          Utils.logD("molpay description= "+mDescription);
          
          //获取渠道Id
          mChannelId = getChannelId(mChannelName);
          Utils.logD("molpay mChannelId="+mChannelId);
          //生成签名数据
          String signString = mPrice + mApplicationCode + mChannelId + mCurrencyCode + mUserId + mDescription + mReferenceId + mReturnUrl + mAPIVersion + mSecretKey;
          final String mSign = UtilMD5.getMD5(signString);
    
          new Thread(new Runnable(){

              @Override
              public void run() {
                  // The POST body carries the same values as the signature, plus the signature
                  // itself.
                  postData = String.format("applicationCode=%s&referenceId=%s&version=%s&channelId=%s&amount=%s&currencyCode=%s&returnUrl=%s&description=%s&customerId=%s&signature=%s", mApplicationCode, mReferenceId, mAPIVersion, mChannelId, mPrice, mCurrencyCode, mReturnUrl, mDescription, mUserId, mSign);
                  Utils.logD("molpay load web view url="+mCallUrl +"?"+postData);
                  Message webMsg = new Message();
                  webMsg.what = MOL_WEB_RESULT;
                  Bundle bundle = new Bundle();
                  bundle.putString(MOL_WEB_URL, mCallUrl);
                  bundle.putString(MOL_WEB_POST_DATA, postData);
                  webMsg.setData(bundle);
                  // Hands the URL and body to the main thread; loadPage runs there.
                  molWebHandler.sendMessage(webMsg);
              }
          }).start();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen instead of moving back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int getChannelId(String channeName){
        int channeid = 0;
        // The table is rebuilt on each call, e.g. "second_mol12call" gives 601.
        Map<String,Integer>channeIds = new HashMap<String,Integer>();
        channeIds.put("second_molpointscard", 3);
        channeIds.put("second_mol12call", 601);
        channeIds.put("second_moltruemoney", 602);
        channeIds.put("second_molnganluong", 7);
        channeIds.put("second_moleasy2pay", 8);
        channeIds.put("second_molpoints", 1);
        channeIds.put("second_molpaybal", 11);
        if(channeName!=null&&channeIds.containsKey(channeName)){
        	channeid = channeIds.get(channeName);
        }
        return channeid;
    }
    
     /**
      * Only logs the page title as it loads.
      */
     WebChromeClient MOLWebChromeClient = new WebChromeClient(){
    	 @Override
    	 public void onReceivedTitle(WebView view, String title) {
    		super.onReceivedTitle(view, title);
    		Utils.logD("molpay load web viesw title:"+title);
    	}
     };
    private void loadPage(Bundle bundle){
        if(bundle != null) {
            String url = bundle.getString(MOL_WEB_URL);
            String postData = bundle.getString(MOL_WEB_POST_DATA);

            final PostAsync postAsync = new PostAsync();
            postAsync.setUri(url);
            postAsync.setPostData(postData);
            try{
                // get() waits for the PostAsync response before the JSON is read.
                String paymentUrl = postAsync.execute().get();
                JSONObject payMoLUrlJson = new JSONObject(paymentUrl);
                // A failed request, bad JSON or a missing "paymentUrl" is caught and ignored, and
                // the WebView then loads nothing.
                String callbackUrl = payMoLUrlJson.getString("paymentUrl");
                Utils.logD("mol paymentURL"+callbackUrl);
                if(molWebView != null) {
                    molWebView.loadUrl(callbackUrl);
                }
            }catch (Exception e){
            }
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close view finishes the screen without any result.
        if (id == getId("ddl_pay_web_close")) {
            finish();          
        }
    }
}
