/*
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application context it is started with.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        System.out.println("FacebookSdk initialized for " + applicationContext.getPackageName());
    }
}
