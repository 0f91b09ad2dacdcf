/*
 * Keeps one string token in the private "settings" shared preferences file: setToken writes it
 * synchronously through commit, and getToken reads the same key back.
 */
package com.garlavo.android.collegesports.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsUtil {

    private static final String KEY_DISPLAY_TOKEN = "Token";

    public static void setToken(Context context, String token) {
        // A null token removes the key, so getToken then returns its null default.
        if (token == null) {
            getSharedPreferences(context).edit().remove(KEY_DISPLAY_TOKEN).commit();
        } else {
            getSharedPreferences(context).edit().putString(KEY_DISPLAY_TOKEN, token).commit();
        }
    }

    public static String getToken(Context context) {
        return getSharedPreferences(context).getString(KEY_DISPLAY_TOKEN, null);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

}
