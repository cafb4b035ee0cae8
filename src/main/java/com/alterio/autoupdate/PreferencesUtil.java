/*
 * Static wrappers store and read strings, longs and booleans in one private SharedPreferences
 * file, which is obtained through AutoUpdate.activity each time. The activity must therefore be
 * set before any call. Each save commits synchronously, and missing keys read as "" for strings, 0
 * for longs and true for booleans.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	
	private static final String CONFIG_NAME = "patch_config";
	
	static void save(String key, String val){
		SharedPreferences pCache = getSP();
		SharedPreferences.Editor edt = pCache.edit();
		edt.putString(key, val);
		// commit writes to disk before it returns, so a read that follows sees the new value.
		edt.commit();
	}
	
	static String get(String key){
		SharedPreferences pCache = getSP();
		return pCache.getString(key,"");
	}
	
	private static SharedPreferences getSP(){
		return AutoUpdate.activity.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}
	
	public static void saveLong(String key, long number) {
        SharedPreferences pCache = getSP();
        SharedPreferences.Editor edt = pCache.edit();
        edt.putLong(key, number);
        edt.commit();
    }

    public static long getLong(String key) {
        SharedPreferences pCache = getSP();
        return pCache.getLong(key, 0);
    }

    public static void saveBoolean(String key, boolean isTrue) {
        SharedPreferences pCache = getSP();
        SharedPreferences.Editor edt = pCache.edit();
        edt.putBoolean(key, isTrue);
        edt.commit();
    }

    public static boolean getBoolean(String key) {
        SharedPreferences pCache = getSP();
        // The default of true means a flag that was never saved reads as set.
        return pCache.getBoolean(key,true);
    }
	
}
