/*
 * Stands in for the Google Play in-app billing service helper, with only what GPPayManager calls.
 * Set-up always succeeds. Launching a purchase starts the store's purchase screen with
 * startActivityForResult; the started intent already carries the screen's answer in the extras
 * RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, so a test (or the example) hands it
 * back as the result: shadowOf(activity).receiveResult(started, Activity.RESULT_OK, started).
 * The answer is "cancelled" (unpaid) unless setNextPurchasePaid(true) was called before the launch.
 * A paid purchase is signed with SIGNING_KEY (HMAC-SHA256), which the purchase check of the server
 * stand-in shares, and its product stays owned until consumed.
 */
package com.alterio.sdk.activity.gpPayUtil;

import android.app.Activity;
import android.content.Intent;

import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class BillingHelper {
    public static final String PURCHASE_SCREEN = "com.alterio.stub.billing.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ERROR = 6;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    public static final String SIGNING_KEY = "play-store-stand-in-key";

    private static boolean nextPaid;
    private static final Set<String> owned = new HashSet<String>();

    /** Called on the main thread with the screen's answer: paid gives RESPONSE_OK and the signed purchase. */
    public interface PurchaseListener {
        void onPurchaseFinished(int response, String purchaseData, String signature);
    }

    private PurchaseListener listener;
    private int requestCode;

    /** The next purchase screen answers paid (once). */
    public static void setNextPurchasePaid(boolean paid) {
        nextPaid = paid;
    }

    /** Bought and not yet consumed. */
    public static boolean owns(String productId) {
        return owned.contains(productId);
    }

    public static String sign(String purchaseData) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(purchaseData.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when billing is available; the stand-in's store always is. */
    public boolean setUp() {
        return true;
    }

    public void launchPurchase(Activity activity, String productId, int requestCode, PurchaseListener listener) throws Exception {
        this.listener = listener;
        this.requestCode = requestCode;
        Intent screen = new Intent(PURCHASE_SCREEN).putExtra("productId", productId);
        if (owned.contains(productId)) {
            screen.putExtra(RESPONSE_CODE, RESPONSE_ITEM_ALREADY_OWNED);
        } else if (nextPaid) {
            nextPaid = false;
            String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", activity.getPackageName()).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            owned.add(productId);
            screen.putExtra(RESPONSE_CODE, RESPONSE_OK).putExtra(INAPP_PURCHASE_DATA, data)
                    .putExtra(INAPP_DATA_SIGNATURE, sign(data));
        } else {
            screen.putExtra(RESPONSE_CODE, RESPONSE_USER_CANCELED);
        }
        activity.startActivityForResult(screen, requestCode);
    }

    /** Hands the screen's answer to the purchase's listener; false when the result is not ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        PurchaseListener finished = listener;
        listener = null;
        int response = data == null || resultCode != Activity.RESULT_OK ? RESPONSE_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, RESPONSE_ERROR);
        if (response == RESPONSE_OK) {
            finished.onPurchaseFinished(response, data.getStringExtra(INAPP_PURCHASE_DATA), data.getStringExtra(INAPP_DATA_SIGNATURE));
        } else {
            finished.onPurchaseFinished(response, null, null);
        }
        return true;
    }

    /** Uses up the purchase, so its product can be bought again. */
    public void consume(String purchaseData) throws Exception {
        if (!owned.remove(new JSONObject(purchaseData).getString("productId"))) {
            throw new IllegalStateException("not owned: " + purchaseData);
        }
    }

    public void dispose() {
        listener = null;
    }
}
