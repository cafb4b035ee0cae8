package com.alterio.sdk.util;

public class dispath
{
    /**
     * Runs the CallBack's run() on a new background thread.
     */
    public static void async(final CallBack callBack)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                callBack.run();
            }
        }).start();
    }
}
