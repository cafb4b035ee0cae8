/*
 * Handles the result of a BluePay payment. onFinished picks a dialog title and message from the
 * result code: 200 is success, 201 is in progress, anything else is a failure with the SDK's
 * description. It then shows the result in a cancelable dialog. On success it converts the price
 * into whole units and calls analytic. analytic sends the amount and user id to Kochava and logs
 * two Facebook App Events in THB. Analytics failures are swallowed, so the dialog still appears.
 */
package com.alterio.sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.IPayCallback;
import com.alterio.sdk.AlteRioSDK;
import com.alterio.sdk.util.Utils;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

/**
 * bluepay pay callback
 */
public class BluePayCallback extends IPayCallback {

	/**
	 * type :serializable<br>
	 */
	private static final long serialVersionUID = 1000001L;

	/**
	 * Used both to build the result dialog and to create the Facebook logger.
	 */
	private Context mContext;

	/**
	 * 通道表示
	 */
	private static final String FBPAY = "Android_BluePay_pay";
	
	/**
	 * Set only on code 200, just before analytic reads it.
	 */
	double fbPriceTrack;

	public BluePayCallback(Context context) {
		mContext = context;
	}

	@Override
	public String onPrepared() {
		return null;
	}

	@Override
	public void onFinished(BlueMessage msg) {
		Utils.logD(" message:" + msg.getDesc() + " code :" + msg.getCode() + " prop's name:" + msg.getPropsName());
		String title;
		String message = "";
		if (msg.getCode() == 200) {
			title = "Success";
			message = "pay success";
			
			Utils.logD("title:" + title);
			
			// Integer division happens before widening, so a price string of "12345" becomes 123
			// and then 123.0; the remainder is dropped.
			fbPriceTrack = Integer.parseInt(msg.getPrice()) / 100;
			analytic();
			
		} else if (msg.getCode() == 201) {
			// The in-progress case keeps an empty message.
			title = "Request success,in progressing...";
		} else {
			title = "Fail";
			message = msg.getDesc();
		}

		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// The OK button has no action of its own; pressing it just closes the dialog.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	
	private void analytic () {
		// Every failure here, including a missing user, is caught and ignored.
		try {
			String mPuid = AlteRioSDK.getInstance().getUserInfo().getUserId();

			/**
			 * kochava
			 */
			JSONObject valuePayload = new JSONObject();
			// Kochava gets a JSON string holding the price and a "uid"-prefixed user id.
			valuePayload.put("price", String.valueOf(fbPriceTrack));
			valuePayload.put("puid", "uid" + mPuid);
			AlteRioSDK.kochavaTrack("sdk_blue_pay_android", valuePayload.toString());
			Utils.logD("kochava track bluepay pay price:" + fbPriceTrack);

			/**
			 * facebook
			 */
			Bundle parameters = new Bundle();
			parameters.putString("fb_currency", "THB");
			parameters.putString("fb_content_type", "Success");
			parameters.putString("fb_content_id", "BLUEPAY_Android_Payment");
			AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
			// The same amount and parameters are logged under two event names.
			logger.logEvent("fb_mobile_add_payment_info", fbPriceTrack, parameters);
			logger.logEvent(FBPAY, fbPriceTrack, parameters);
			Utils.logD("facebook trace bluepay pay price:" + fbPriceTrack);
		}catch(Exception e) {
		}
    }
}
