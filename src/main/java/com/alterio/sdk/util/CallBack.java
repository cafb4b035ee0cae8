package com.alterio.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Work for dispath.async. run() is called on a background thread; dispath_main hands a
 * MainCallBack to the main thread.
 */
public abstract class CallBack
{
    public abstract void run();

    public void dispath_main(final MainCallBack mainCallBack)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                mainCallBack.callBack();
            }
        });
    }
}
