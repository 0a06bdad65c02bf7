package com.belritor.lyt.chat.manager.util;

import java.io.File;

public class LYTFileUtils {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The part of the name after its last dot, or "" when it has none.
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
