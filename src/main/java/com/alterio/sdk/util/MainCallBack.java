package com.alterio.sdk.util;

/**
 * Work that dispath hands back to the main thread.
 */
public interface MainCallBack
{
    public void callBack();
}
