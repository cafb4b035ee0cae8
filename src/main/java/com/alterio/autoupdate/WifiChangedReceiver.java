/*
 * On each broadcast it receives, sets the static isHasWifi flag to whether ConnectivityManager
 * reports the Wi-Fi network as connected. Missing Wi-Fi info counts as not connected.
 */
package com.alterio.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Keeps isHasWifi up to date while a download runs (Downloader registers it). */
public class WifiChangedReceiver extends BroadcastReceiver {
    public static boolean isHasWifi = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isHasWifi = info != null && info.isConnected();
    }
}
