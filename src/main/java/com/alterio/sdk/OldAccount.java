package com.alterio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterio.sdk.util.SharedPreferencesUtil;

/**
 * Moves the login that an earlier version of the SDK kept in its own preferences file,
 * "ddl_account", into the keys AlteRioSDK.login reads. The old file is emptied afterwards, so
 * this happens once.
 */
class OldAccount
{
    private static final String OLD_PREFERENCES = "ddl_account";
    private static final String[] KEYS = {"username", "pwMD5", "sign", "userType", "ChangedPassword"};

    static void switchToNew(Context context)
    {
        SharedPreferences old = context.getSharedPreferences(OLD_PREFERENCES, Context.MODE_PRIVATE);
        if (!old.contains("username"))
            return;
        for (String key : KEYS)
        {
            if (old.contains(key))
                SharedPreferencesUtil.saveValue(context, key, old.getString(key, ""));
        }
        old.edit().clear().commit();
    }
}
