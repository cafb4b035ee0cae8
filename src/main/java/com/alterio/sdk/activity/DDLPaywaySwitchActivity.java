/*
 * Shows the payment methods as an expandable list and starts the payment for the child the user
 * taps. Channel keys from the bundle are sorted into two kinds. first_* keys become group header
 * icons. second_* keys become child items in four per-provider lists, which are then numbered into
 * groups and given to ExpandableListAdapter. A child click either forwards the bundle to the
 * Google or Mol activities, or pays through BluePay with a generated transaction id. onCreate must
 * read the parameters, then build the data, then build the view, because the view only wires the
 * list when the adapter exists.
 */
package com.alterio.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bluepay.pay.BluePay;
import com.alterio.sdk.AlteRioSDK;
import com.alterio.sdk.activity.Adapter.ExpandableListAdapter;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付方式切换Activity
 *
 */
public class DDLPaywaySwitchActivity extends BasePayActivity {
    /**
     * Taken from the channel_key extra. If it is null, no adapter is built and the list stays
     * empty.
     */
    private ArrayList<String> channels = null;
    
    ExpandableListAdapter adapter;
    
    private ImageView close = null;
    private ExpandableListView expandableListView;
    
    private BluePay mBluePay;
    private BluePayCallback callback;
    /**
     * Public static fields, overwritten by every BluePay payment started here.
     */
    public static String customId;
    public static String transationId = "";
    /**
     * Passed to payByCashcard as the props name.
     */
    private String propsName = "acmeplay";
    
    /**
     * Drawable ids for the group headers, in the order their first_* keys appear.
     */
    List<Integer> first;
    List<ExpandableListChildItem> googleSecond;
    List<ExpandableListChildItem> molCardandE2PSecond;
    List<ExpandableListChildItem> bluepaySecond;
    List<ExpandableListChildItem> molEWalletSecond;
    
    /**
     * Maps a group index to its child items; it is filled by addItem2ListGroup.
     */
    Map<Integer, List<ExpandableListChildItem>> second;
    
    private String channelName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, so it is called ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getIntentParam();
        initData();
        initView();
    }
    
    /**
     * 
     * 获取Intent传递过来的参数
     *
     */
    private void getIntentParam() {
        mBundle = getIntent().getExtras();
        mContext = AlteRioSDK.getInstance().getContext();
        // A missing userinfo leaves mUserInfo null, and bluepayCard then does nothing.
        mUserInfo = (UserInfo)mBundle.getSerializable("userinfo_key");
        mServerId = mBundle.getString("server_id_key");
        mGameCode = mBundle.getString("game_code_key");
        mExtraDate = mBundle.getString("extra_date_key");
        mSandbox = mBundle.getBoolean("sandbox_key");
        
        channels= mBundle.getStringArrayList("channel_key");
        Utils.logD("paychannels======"+channels);
        // Receives the results of payByCashcard.
        callback = new BluePayCallback(this);
    }
    
    /**
     * 
     * 初始化支付方式列表的数据
     *
     */
    private void initData() {
        if(channels!=null){
            first = new ArrayList<Integer>();
            
            googleSecond = new ArrayList<ExpandableListChildItem>();
            molCardandE2PSecond = new ArrayList<ExpandableListChildItem>();
            bluepaySecond = new ArrayList<ExpandableListChildItem>();
            molEWalletSecond = new ArrayList<ExpandableListChildItem>();
            
            // Unknown keys are skipped. Within each child list, items keep the order of the
            // channel keys.
            for (int i = 0; i < channels.size(); i++) {
                String mChannelItem = channels.get(i);
                if (mChannelItem.equals("first_google")) {  // google支付
                    first.add(getDrawableId("ddl_pay_google_first"));
                } else if (mChannelItem.equals("first_bluepay")) {  // bluepay支付
                    first.add(getDrawableId("ddl_pay_bluepay_first"));
                } else if (mChannelItem.equals("first_molprepaidcard")) {  // mol prepaidcard支付
                    first.add(getDrawableId("ddl_pay_molcard_first"));
                } else if (mChannelItem.equals("first_molewallet")) {   // mol e-wallet支付
                    first.add(getDrawableId("ddl_pay_molewallet_first"));
                } else if (mChannelItem.equals("second_google")) {   // google普通支付
                    addItem2SecondList(googleSecond, "second_google", "ddl_pay_second_google");
                } else if (mChannelItem.equals("second_bp12call")) {  // bluepay的12Call
                    addItem2SecondList(bluepaySecond, "second_bp12call", "ddl_pay_second_12call");
                } else if (mChannelItem.equals("second_bptruemoney")) {  // bluepay的truemoney
                    addItem2SecondList(bluepaySecond, "second_bptruemoney", "ddl_pay_second_truemoney");
                } else if (mChannelItem.equals("second_bpdtachappy")) {  // bluepay的dtac
                    addItem2SecondList(bluepaySecond, "second_bpdtachappy", "ddl_pay_second_dtac");
                } else if (mChannelItem.equals("second_bpbluecoins")) {  // bluepay的bluecoins
                    addItem2SecondList(bluepaySecond, "second_bpbluecoins", "ddl_pay_second_bluecoins");
                } else if (mChannelItem.equals("second_bpviettel")) {  // bluepay的viettel
                    addItem2SecondList(bluepaySecond, "second_bpviettel", "ddl_pay_second_viettel");
                } else if (mChannelItem.equals("second_bpvinaphone")) {  // bluepay的vinaphone
                    addItem2SecondList(bluepaySecond, "second_bpvinaphone", "ddl_pay_second_vinaphone");
                } else if (mChannelItem.equals("second_bpmobifone")) {  // bluepay的mobifone
                    addItem2SecondList(bluepaySecond, "second_bpmobifone", "ddl_pay_second_mobifone");
                } else if (mChannelItem.equals("second_bpvtc")) {  // bluepay的vtc
                    addItem2SecondList(bluepaySecond, "second_bpvtc", "ddl_pay_second_vtc");
                } else if (mChannelItem.equals("second_bpmogplay")) {  // bluepay的mogplay
                    addItem2SecondList(bluepaySecond, "second_bpmogplay", "ddl_pay_second_mogplay");
                } else if (mChannelItem.equals("second_bpgameon")) {  // bluepay的gameon
                    addItem2SecondList(bluepaySecond, "second_bpgameon", "ddl_pay_second_gameon");
                } else if (mChannelItem.equals("second_molpointscard")) {   // mol prepaidcard的molPointscard
                    addItem2SecondList(molCardandE2PSecond, "second_molpointscard", "ddl_pay_second_molpoints");
                } else if (mChannelItem.equals("second_mol12call")) {   // mol prepaidcard的12call
                    addItem2SecondList(molCardandE2PSecond, "second_mol12call", "ddl_pay_second_ais12call");
                } else if (mChannelItem.equals("second_moltruemoney")) {   // mol prepaidcard的truemoney
                    addItem2SecondList(molCardandE2PSecond, "second_moltruemoney", "ddl_pay_second_truemoney");
                } else if (mChannelItem.equals("second_molnganluong")) {   // mol prepaidcard的nganluong
                    addItem2SecondList(molCardandE2PSecond, "second_molnganluong", "ddl_pay_second_nganluong");
                } else if (mChannelItem.equals("second_moleasy2pay")) {   // mol prepaidcard的easy2pay
                    addItem2SecondList(molCardandE2PSecond, "second_moleasy2pay", "ddl_pay_second_easy2pay");
                } else if (mChannelItem.equals("second_molpoints")) {  // mol e-wallet的molpoints
                    addItem2SecondList(molEWalletSecond, "second_molpoints", "ddl_pay_second_molpoints");
                } else if (mChannelItem.equals("second_molpaybal")) {  // mol e-wallet的paybal
                    addItem2SecondList(molEWalletSecond, "second_molpaybal", "ddl_pay_second_paybal");
                }
            }
            // Groups are numbered in a fixed order: Google, BluePay, Mol card, Mol e-wallet. Empty
            // lists are skipped, so if Google has no children, BluePay becomes group 0. Headers in
            // first are matched to groups by index, so the first_* keys must arrive in that same
            // order, one for each non-empty list.
            second = new HashMap<Integer, List<ExpandableListChildItem>>();
            int group = 0;
            group = addItem2ListGroup(group, googleSecond);
            group = addItem2ListGroup(group, bluepaySecond);
            group = addItem2ListGroup(group, molCardandE2PSecond);
            addItem2ListGroup(group, molEWalletSecond);
            adapter = new ExpandableListAdapter(mContext, first, second);
        }
    }
    
    /**
     * 
     * 初始化布局
     *
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(
                getLayoutId("ddl_payswitch"), null);
        setContentView(view);
        
        expandableListView = (ExpandableListView) findViewById(getId("ddl_pay_switch_list"));
        // Removes the default group arrow, the selection highlight, the scrollbar and the
        // dividers.
        expandableListView.setGroupIndicator(null);
        expandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        expandableListView.setVerticalScrollBarEnabled(false);
        expandableListView.setDividerHeight(0);
        close = (ImageView) view.findViewById(getId("ddl_pay_switch_close"));
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        initListener();
    }
    
    
    /**
     * 
     * 初始化事件监听器
     *
     */
    private void initListener() {
        // With no adapter, the list gets no data and no click handling.
        if(adapter != null){
            expandableListView.setAdapter(adapter);
            
            expandableListView
                    .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        public boolean onChildClick(ExpandableListView parent,
                                View v, int groupPosition, int childPosition, long id) {
                            // The child is cast to String and compared with the second_* channel
                            // keys below.
                            String mClickItem = (String)adapter.getChild(
                                    groupPosition, childPosition);
                            Utils.logD("mClickItem:"+mClickItem);
                            if (mClickItem.equals("second_google")) {   // 普通google支付
                                googlePay();
                            } else if (mClickItem.equals("second_molpointscard")
                                    || mClickItem.equals("second_mol12call") 
                                    || mClickItem.equals("second_moltruemoney")
                                    || mClickItem.equals("second_molnganluong")
                                    || mClickItem.equals("second_moleasy2pay")) {   // mol prepaidcard支付
                                // Records the chosen channel for the activity that runs next.
                                mBundle.putString("channelname_key", mClickItem);
                                molCard();
                            } else if (mClickItem.equals("second_molpoints")
                                    || mClickItem.equals("second_molpaybal")) {   // mol e-wallet支付
                                mBundle.putString("channelname_key", mClickItem);
                                molEWallet();
                            } else if (mClickItem.equals("second_bp12call") 
                                    || mClickItem.equals("second_bptruemoney") 
                                    || mClickItem.equals("second_bpdtachappy") 
                                    || mClickItem.equals("second_bpbluecoins") 
                                    || mClickItem.equals("second_bpviettel") 
                                    || mClickItem.equals("second_bpvinaphone") 
                                    || mClickItem.equals("second_bpmobifone") 
                                    || mClickItem.equals("second_bpvtc") 
                                    || mClickItem.equals("second_bpmogplay") 
                                    || mClickItem.equals("second_bpgameon")) {   // bluepay支付
                                
                                mBundle.putString("channelname_key", mClickItem);
                                channelName=mClickItem;
                                // channelName is also kept in a field, beside the bundle entry.
                                bluepayCard(channelName);
                            }
                            // Always reports the click as handled, even for a key no branch
                            // matches.
                            return true;
                        }
                    });
        }
    }
    
    /**
     * 
     * Mol e-wallet 支付
     *
     */
    private void molEWallet() {
        startIntentActivity(DDLMolEWalletPayActivity.class, mBundle);
    }
    
    /**
     * 
     * Mol prepaidcard 支付
     *
     */
    private void molCard(){
        startIntentActivity(DDLMoLPayWebActivity.class, mBundle);
    }
    
    /**
     * 
     * Google支付
     *
     */
    private void googlePay() {
        startIntentActivity(DDLGooglePayActivity.class, mBundle);
    }
    
    /**
     * 
     * Bluepay支付
     * 
     * @param channelName	支付方式
     */
    private void bluepayCard(String channelName) {
        Utils.logD("bluepayCard");
        // A game code and user info are required; without either, no payment starts.
        if (mGameCode != null && mGameCode.length() > 0) {
            if (mUserInfo != null) {
                customId = mUserInfo.getUserId();
                // 1 marks release and 0 marks sandbox; the flag is the last part of the
                // transaction id.
                int isReleaseEnvironment = 1;
                if (mSandbox) {
                    isReleaseEnvironment = 0;
                }
                // Seconds since the epoch, so two payments in the same second share this part of
                // the id.
                long orderId = System.currentTimeMillis() / 1000;
                // Example: server "s1", orderId 123, extra "x", user "u9" in release gives
                // "a_s1_123_x_u9_1".
                transationId = "a_"+mServerId + "_" + orderId + "_" + mExtraDate+ "_" 
                        + customId + "_" + isReleaseEnvironment;
                mBluePay = BluePay.getInstance();
                String mcode = "";
                // Maps each channel key to the method code passed to BluePay; an unmatched key
                // leaves "".
                if(channelName.equals("second_bp12call")){
                    mcode = "12call";
                }else if(channelName.equals("second_bptruemoney")){
                    mcode = "truemoney";
                }else if(channelName.equals("second_bpdtachappy")){
                    mcode = "dtac";
                }else if(channelName.equals("second_bpbluecoins")){
                    mcode = "bluecoins";
                }else if(channelName.equals("second_bpviettel")){
                    mcode = "viettel";
                }else if(channelName.equals("second_bpvinaphone")){
                    mcode = "vinaphone";
                }else if(channelName.equals("second_bpmobifone")){
                    mcode = "mobifone";
                }else if(channelName.equals("second_bpvtc")){
                    mcode = "vtc";
                }else if(channelName.equals("second_bpmogplay")){
                    mcode = "indomog";
                }else if(channelName.equals("second_bpgameon")){
                    mcode = "lytocard";
                }
                bluePayCashCard(customId,transationId,channelName,mcode);
            }
        }
    }
    
    /**
     * 
     * Bluepay 点卡支付
     * 
     * @param customId			用户id
     * @param transationId		交易id
     * @param channelName		支付方式
     * @param mcode				支付方式唯一标识
     */
    private void bluePayCashCard(String customId,String transationId,String channelName,String mcode){
        // Gets the BluePay instance if bluepayCard has not already set it.
        if(mBluePay == null){
            mBluePay = BluePay.getInstance();
        }
        // The result arrives through callback; the "" and null arguments are passed to BluePay
        // unchanged.
        mBluePay.payByCashcard(this, customId, transationId, propsName, mcode, "", null, callback);
        Utils.logD(channelName+" method："+" customId:"+customId+"--transationId："+transationId);
    }
    
    /**
     * 
     * 跳转至指定的Activity
     * 
     * @param cls	指定的Activity
     * @param options	传递之参数
     */
    private void startIntentActivity(Class<?> cls, Bundle options) {
        // The bundle in mBundle becomes the extras. When it is null, nothing is started.
        if (mBundle != null) {
            Intent mIntent = new Intent(DDLPaywaySwitchActivity.this,
                    cls);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        }
    }

    private void addItem2SecondList(List<ExpandableListChildItem> mList, String title, String key) {
        // The channel key is the title, which later drives click routing. The drawable is resolved
        // by name.
        ExpandableListChildItem mItem = new ExpandableListChildItem(title, getDrawableId(key));
        mList.add(mItem);
    }
    
    private int addItem2ListGroup(int group, List<ExpandableListChildItem> mList) {
        // The group number advances only when a list is stored, so numbers stay contiguous from 0.
        if (second != null && mList != null && mList.size() > 0) {
            second.put(group, mList);
            group++;
        }
        return group;
    }
}
