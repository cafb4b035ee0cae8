/*
 * Reads and writes string values in one private preferences file; each write uses commit, which
 * blocks until the value is on disk, so later reads see it.
 */
package com.alterio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (login, account history, flags), all in one private preferences file.
 */
public class SharedPreferencesUtil
{
    /**
     * The file name is where the values live, so changing it loses every value already saved.
     */
    private static final String PREFERENCES_NAME = "ddl_sdk";

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue)
    {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveValue(Context context, String key, String value)
    {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void removeValue(Context context, String key)
    {
        getPreferences(context).edit().remove(key).commit();
    }
}
