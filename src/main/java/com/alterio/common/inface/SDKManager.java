package com.alterio.common.inface;

import android.os.Bundle;

import com.alterio.sdk.SDKInterfaceImpl;
import com.unity3d.player.UnityPlayer;

/**
 * The entry points the Unity game calls. Each passes the call on to the one SDKInterfaceImpl.
 */
public class SDKManager
{
    /**
     * The payment the game asked for, as "accountId_serverId".
     */
    public static String paymentString = "";

    private static SDKInterfaceImpl sdk;

    private static synchronized SDKInterfaceImpl getSDK()
    {
        if (sdk == null)
            sdk = new SDKInterfaceImpl();
        return sdk;
    }

    public static void init()
    {
        getSDK().init();
    }

    public static void login()
    {
        getSDK().login();
    }

    public static void pay(String payment)
    {
        paymentString = payment;
        getSDK().pay(0, UnityPlayer.currentActivity);
    }

    public static void logout()
    {
        getSDK().logout();
    }

    public static void changeAccount()
    {
        getSDK().changeAccount();
    }

    public static void expandMessage(int iType)
    {
        getSDK().expandMessage(iType);
    }

    public static void enterGame()
    {
        getSDK().enterGame();
    }

    public static void eventTrack(Bundle eventInfo)
    {
        getSDK().eventTrack(eventInfo);
    }

    public static void facebookShare(Bundle shareInfo)
    {
        getSDK().facebookShare(shareInfo);
    }

    public static void logWriteFile(Bundle logInfo)
    {
        getSDK().logWriteFile(logInfo);
    }

    /**
     * Tracks one event, as eventTrack does with "event_name" and "event_value".
     */
    public static void event(String name, String value)
    {
        Bundle bundle = new Bundle();
        bundle.putString("event_name", name);
        bundle.putString("event_value", value);
        eventTrack(bundle);
    }
}
