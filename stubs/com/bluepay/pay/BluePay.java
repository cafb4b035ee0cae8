/*
 * Stand-in for the BluePay SDK's BluePay (cash-card billing): keeps each card payment asked for
 * and answers it unpaid, unless a test has set a paid price with setPaidPrice.
 */
package com.bluepay.pay;

import android.app.Activity;

public class BluePay {

    public static final int CODE_PAID = 200;
    public static final int CODE_NOT_PAID = 603;

    /** The transaction id and publisher (card) code of the last card payment asked for. */
    public static volatile String lastTransactionId;
    public static volatile String lastPublisher;

    private static BluePay instance;
    private static int paidPrice;
    private static boolean landscape;
    private static boolean showCardLoading;
    private static boolean showResult;

    public static synchronized BluePay getInstance() {
        if (instance == null) {
            instance = new BluePay();
        }
        return instance;
    }

    /** Makes the next payments answer paid with this price in cents; 0 makes them answer unpaid. */
    public static synchronized void setPaidPrice(int cents) {
        paidPrice = cents;
    }

    public static void setLandscape(boolean value) {
        landscape = value;
    }

    public static void setShowCardLoading(boolean value) {
        showCardLoading = value;
    }

    public static void setShowResult(boolean value) {
        showResult = value;
    }

    public void payByCashcard(Activity activity, String customId, String transactionId, String propsName,
                              String publisher, String cardNo, String serialNo, IPayCallback callback) {
        lastTransactionId = transactionId;
        lastPublisher = publisher;
        System.out.println("BluePay cash card " + publisher + " for " + customId + ", transaction " + transactionId);
        int price;
        synchronized (BluePay.class) {
            price = paidPrice;
        }
        if (price > 0) {
            callback.onFinished(new BlueMessage(CODE_PAID, "pay success", propsName, String.valueOf(price)));
        } else {
            callback.onFinished(new BlueMessage(CODE_NOT_PAID, "the card payment was not completed", propsName, "0"));
        }
    }
}
