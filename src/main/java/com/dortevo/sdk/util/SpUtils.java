/*
 * Keeps SDK strings in the private preferences file "chat_sdk". Every call opens that file from
 * the given context, and writes use apply, so they show in memory at once and reach disk later.
 */
package com.dortevo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("chat_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns null when the key was never stored or has been removed.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
