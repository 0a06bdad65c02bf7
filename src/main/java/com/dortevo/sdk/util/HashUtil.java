package com.dortevo.sdk.util;

import com.belritor.lyt.chat.manager.util.LYTMd5Utils;

public final class HashUtil {
    /** MD5 of the text as 32 hex digits, usable as a file name. */
    public static String hash(String text) {
        return LYTMd5Utils.getMD5(text);
    }
}
