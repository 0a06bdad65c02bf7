/*
 * Works in two passes. A bounds-only decode reads the size, and the sample factor doubles until
 * the longer side fits. A real decode at that factor is then written out as PNG. init sets the
 * limit that compress reads, so it has to run first.
 */
package com.dortevo.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down so that its longer side is at most maxSide pixels before upload.
 */
public final class ImageCompressor {
    private static int maxSide;

    public static void init() {
        maxSide = 1280;
    }

    public static void compress(String src, String dst) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // E.g. 4000x3000 with 1280: 4000 > 1280, then 2000 > 1280, then 1000 fits, so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + src);
        }
        FileOutputStream out = new FileOutputStream(dst);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            IoUtil.closeQuietly(out);
            bitmap.recycle();
        }
    }
}
