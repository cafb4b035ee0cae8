/*
 * Lists the calls a channel SDK answers for the game: setup, login and account changes, payment,
 * and events, shares and log writes passed as Bundles.
 */
package com.alterio.common.inface;

import android.content.Context;
import android.os.Bundle;

/**
 * What a channel SDK does for the game.
 */
public interface SDKInterface
{
    public void init();

    public void login();

    public void pay(int money, Context context);

    public void logout();

    public void changeAccount();

    public void expandMessage(int iType);

    public void eventTrack(Bundle eventInfo);

    public void facebookShare(Bundle shareInfo);

    public void logWriteFile(Bundle logInfo);
}
