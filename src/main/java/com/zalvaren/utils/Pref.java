/*
 * Wraps a single SharedPreferences read from the private file Const.PREF_FILE, returning
 * defaultValue when the key is absent.
 */
package com.zalvaren.utils;

import android.content.Context;

/**
 * Reads values from the app's SharedPreferences file, Const.PREF_FILE.
 */
public class Pref {

    public static String getStringValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
