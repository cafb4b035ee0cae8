/*
 * Appends one line per call, made of the time, tag and message, to a text file on external
 * storage, creating the file's folder first.
 */
package com.alterio.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to the SDK's log file, AlteRio/sdk_log.txt on the external storage.
 */
public class LogWriteFile
{
    /**
     * Synchronized, so lines written from different threads do not interleave in the file.
     */
    public static synchronized void writeLogFile(String msg, String tag)
    {
        File file = new File(Environment.getExternalStorageDirectory(), "AlteRio/sdk_log.txt");
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try
        {
            FileWriter writer = new FileWriter(file, true);
            writer.write(time + " [" + tag + "] " + msg + "\n");
            writer.close();
        } catch (IOException e)
        {
            // A write failure is only logged, so writing the log never throws to the caller.
            Log.e("LogWriteFile", "writeLogFile " + e.getMessage());
        }
    }
}
