/*
 * Gathers static helpers used across the SDK: level-specific logging gated by a runtime switch,
 * short and long toasts, and resource id lookups by name. The id getters add no logic of their
 * own; each passes its context and name straight to the matching ResourceUtil method, so callers
 * get one entry point for layouts, strings, drawables, colors, animations, styles and raw files.
 * LoadingDialog calls ResourceUtil directly for the same kind of lookups.
 */
package com.alterio.sdk.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alterio.sdk.AlteRioSDK;

public class Utils
{
    private final static String TAG = "DDLLog";
    
    /**
     * Each log method writes under the tag DDLLog, and only while AlteRioSDK.isLogSandbox()
     * returns true.
     */
    public static void logV(String next)
    {
        // The switch is read on every call, so turning sandbox logging on or off takes effect at
        // once, though callers still build the message string when it is off.
        if (AlteRioSDK.isLogSandbox())
        {
            Log.v(TAG, next);
        }
    }

    public static void logD(String next)
    {
        if (AlteRioSDK.isLogSandbox())
        {
            Log.d(TAG, next);
        }
    }

    public static void logE(String next)
    {
        if (AlteRioSDK.isLogSandbox())
        {
            Log.e(TAG, next);
        }
    }

    public static void logI(String next)
    {
        if (AlteRioSDK.isLogSandbox())
        {
            Log.i(TAG, next);
        }
    }

    public static void showToastShort(Context context, String text)
    {
        // Toasts appear regardless of the log switch; Toast.makeText needs a thread with a Looper,
        // usually the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Whatever ResourceUtil returns, including for a name it cannot match, is passed back
     * unchanged.
     */
    public static int getId(Context context, String name)
    {
    	return ResourceUtil.getId(context, name);
    }

    public static int getStringId(Context context,String name)
    {
    	return ResourceUtil.getStringId(context, name);
    }

    public static int getStringArrayId(Context context,String name)
    {
    	return ResourceUtil.getStringArrayId(context, name);
    }

    public static int getDrawableId(Context context,String name)
    {
    	return ResourceUtil.getDrawableId(context, name);
    }

    public static int getColorId(Context context,String name)
    {
    	return ResourceUtil.getColorId(context, name);
    }

    public static int getAnimId(Context context,String name)
    {
    	return ResourceUtil.getAnimId(context, name);
    }

    public static int getLayoutId(Context context,String name)
    {
    	return ResourceUtil.getLayoutId(context, name);
    }

    public static int getStyleId(Context context,String name)
    {
    	return ResourceUtil.getStyleId(context, name);
    }

    public static int getRawId(Context context,String name)
    {
    	return ResourceUtil.getRawId(context, name);
    }

}
