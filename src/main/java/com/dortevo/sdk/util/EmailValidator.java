/*
 * Checks email text against a pattern and reads the host app's version name through a helper,
 * returning null when that fails.
 */
package com.dortevo.sdk.util;

import android.content.Context;

import com.belritor.lyt.chat.manager.util.LYTSystemUtils;

import java.util.regex.Pattern;

public final class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** The host app's versionName, or null when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return LYTSystemUtils.getVersionName(context);
        } catch (Exception e) {
            return null;
        }
    }
}
