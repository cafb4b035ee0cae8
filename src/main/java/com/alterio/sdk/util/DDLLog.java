package com.alterio.sdk.util;

import android.content.Context;
import android.util.Log;

import com.alterio.util.LogWriteFile;

/**
 * Logs a line and keeps it in the SDK's log file, which LogWriteFile alone writes.
 */
public class DDLLog
{
    public static void V(Context context, String msg, String tag)
    {
        Log.v(tag == null ? "DDLLog" : tag, String.valueOf(msg));
        LogWriteFile.writeLogFile(msg, tag);
    }

    public static void E(Context context, String msg, String tag)
    {
        Log.e(tag == null ? "DDLLog" : tag, String.valueOf(msg));
        LogWriteFile.writeLogFile(msg, tag);
    }
}
