/*
 * Stand-in for the BluePay SDK's Client: starts the billing client and reports "200" when ready.
 */
package com.bluepay.pay;

import android.content.Context;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {

    public static void init(Context context, BlueInitCallback callback) {
        System.out.println("BluePay client started for " + context.getPackageName());
        callback.initComplete("200", "init success");
    }
}
