/*
 * Wraps the app's private preferences file "lshworkuser". Writes use apply, and getString returns
 * an empty string for a missing key.
 */
package com.jalvilin.lshworkuser;

import android.content.Context;
import android.content.SharedPreferences;

public class MyShare {

    static final String PREFS_NAME = "lshworkuser";
    private final SharedPreferences mPrefs;

    private MyShare(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Nothing is cached, so each call builds a new wrapper over the same shared file.
     */
    public static MyShare get(Context context) {
        return new MyShare(context);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return mPrefs.getString(key, "");
    }
}
