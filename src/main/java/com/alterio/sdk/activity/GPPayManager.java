/*
 * Runs one Google Play purchase and follows it through to the server check. getInstance sets up
 * the shared billing helper, pay stores the order and launches the purchase, and the result comes
 * back to purchaseListener. checkPurchase reads the purchase data and signature from the fields
 * filled by the setters, not from the listener's arguments, so the setters must run before the
 * listener fires. A purchase the server accepts is consumed and tracked on the main thread, any
 * failure ends in a toast, and onDestroy disposes of the helper and clears it.
 */
package com.alterio.sdk.activity;

import android.app.Activity;

import com.alterio.sdk.AlteRioSDK;
import com.alterio.sdk.activity.gpPayUtil.BillingHelper;
import com.alterio.sdk.activity.gpPayUtil.Helper;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.CallBack;
import com.alterio.sdk.util.HandlerMsgCode;
import com.alterio.sdk.util.MainCallBack;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.Utils;
import com.alterio.sdk.util.dispath;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google Play payment: starts the purchase for an order (user, server, extra data), has the
 * server check the finished purchase, then consumes and tracks it. The purchase answer arrives
 * through AlteRioSDK.onActivityResultGP, which keeps the purchase data and signature here before
 * handing the result to mIabHelper.
 */
public class GPPayManager {

    /**
     * Static, so every instance shares it: a second getInstance replaces the first instance's
     * helper, and onDestroy on any instance disposes of the helper in use.
     */
    public static BillingHelper mIabHelper = null;

    private Activity mActivity;
    private UserInfo mUserInfo;
    private String mServerId;
    /**
     * The game's extra data for the order, sent to the server as ExtraData.
     */
    private String mExtraDate;
    /**
     * Filled by setPurchaseData rather than by the listener; checkPurchase also parses it as JSON
     * to get the productId.
     */
    private String mPurchaseData;
    private String mDataSignature;

    private GPPayManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Sets up the billing helper for purchases started from this activity. Throws when Google
     * Play billing is unavailable.
     */
    public static GPPayManager getInstance(Activity activity) throws Exception {
        // A new helper is made on each call, and when setUp fails the field is cleared so no
        // caller is left with a helper that cannot buy.
        mIabHelper = new BillingHelper();
        if (!mIabHelper.setUp()) {
            mIabHelper = null;
            throw new Exception("google play billing is unavailable");
        }
        return new GPPayManager(activity);
    }

    /**
     * Keeps the order details for checkPurchase, which runs later from the listener, then launches
     * the purchase with MSG_GP_RC_REQUEST.
     */
    public void pay(UserInfo user, String serverId, String extra, String productId) {
        mUserInfo = user;
        mServerId = serverId;
        mExtraDate = extra;
        Utils.logD("google pay productId:" + productId + " serverId:" + serverId);
        try {
            // mIabHelper is static and is null if getInstance failed or onDestroy has run; the
            // resulting exception is caught below and shows the failure toast.
            mIabHelper.launchPurchase(mActivity, productId, HandlerMsgCode.MSG_GP_RC_REQUEST, purchaseListener);
        } catch (Exception e) {
            Utils.logE("google pay launch failed:" + e.getMessage());
            tellFailed();
        }
    }

    public void setPurchaseData(String purchaseData) {
        mPurchaseData = purchaseData;
    }

    public void setDataSignature(String dataSignature) {
        mDataSignature = dataSignature;
    }

    private BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(int response, String purchaseData, String signature) {
            Utils.logD("google pay finished response:" + response + " purchaseData:" + purchaseData);
            // Any response other than RESPONSE_OK only shows the failure toast; the purchaseData
            // argument is only logged, and the signature argument is not used.
            if (response == BillingHelper.RESPONSE_OK) {
                checkPurchase();
            } else {
                tellFailed();
            }
        }
    };

    /**
     * Sends the kept purchase and its signature with the order and the device to the server; only
     * a purchase the server accepts is consumed and tracked.
     */
    private void checkPurchase() {
        // Copied to a final local so the background step and the main-thread step use the same
        // data, even if setPurchaseData is called again in the meantime.
        final String purchaseData = mPurchaseData;
        final Map<String, String> data = new HashMap<String, String>();
        data.put("PurchaseData", purchaseData);
        data.put("Signature", mDataSignature);
        data.put("UserId", mUserInfo.getUserId());
        data.put("ServerId", mServerId);
        data.put("ExtraData", mExtraDate);
        data.put("Device", Helper.getClientDevice());
        data.put("OsVersion", Helper.getClientOsVersion());
        data.put("Screen", Helper.getClientScreen(mActivity));
        // The verify address is read from the app's string resources, so it can change without a
        // code change.
        final String url = mActivity.getString(ResourceUtil.getStringId(mActivity, "ddl_google_pay_verify_url"));
        // The request blocks, so it runs on a new thread, and its reply is judged back on the main
        // thread, where the toast and tracking happen.
        dispath.async(new CallBack() {
            @Override
            public void run() {
                final JSONObject json = Strings.jsonWithContentsOfURL(url, data);
                dispath_main(new MainCallBack() {
                    @Override
                    public void callBack() {
                        Utils.logD("google pay check:" + json);
                        // A null reply means the request or the JSON parse failed, and any status
                        // other than "ok" counts as a rejection; in both cases the purchase is not
                        // consumed.
                        if (json == null || !"ok".equals(json.optString("status"))) {
                            tellFailed();
                            return;
                        }
                        try {
                            // The helper is gone once the pay screen has closed.
                            if (mIabHelper != null) {
                                mIabHelper.consume(purchaseData);
                            }
                            JSONObject valuePayload = new JSONObject();
                            // If productId is missing or the data is not JSON, the exception skips
                            // tracking and is only logged, though consume has already run.
                            valuePayload.put("productId", new JSONObject(purchaseData).getString("productId"));
                            valuePayload.put("orderId", json.optString("orderId"));
                            // The user id is sent with a uid prefix; for example, user 42 gives
                            // uid42.
                            valuePayload.put("puid", "uid" + mUserInfo.getUserId());
                            AlteRioSDK.kochavaTrack("sdk_google_pay_android", valuePayload.toString());
                        } catch (Exception e) {
                            Utils.logE("google pay consume failed:" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void tellFailed() {
        Utils.showToastShort(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "ddl_google_pay_failed")));
    }

    /**
     * After this, checkPurchase still tracks an accepted purchase but can no longer consume it.
     */
    public void onDestroy() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }
}
