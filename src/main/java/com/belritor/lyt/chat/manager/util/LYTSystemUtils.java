/*
 * Reads the app's versionName from its own package info; a missing package surfaces to the caller
 * as NameNotFoundException.
 */
package com.belritor.lyt.chat.manager.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class LYTSystemUtils {

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
