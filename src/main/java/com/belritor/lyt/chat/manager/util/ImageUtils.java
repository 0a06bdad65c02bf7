package com.belritor.lyt.chat.manager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final int MAX_WIDTH = 640;
    private static final int MAX_HEIGHT = 960;

    /**
     * Writes a copy no larger than MAX_WIDTH x MAX_HEIGHT, as JPEG, to the cache folder and returns
     * its path; an image that is small enough, or that cannot be decoded, keeps its own path.
     */
    public static String getScaledImage(Context context, String path) {
        BitmapFactory.Options options = getBitmapOptions(path);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_WIDTH || options.outHeight / sampleSize > MAX_HEIGHT) {
            sampleSize *= 2;
        }
        if (sampleSize == 1) {
            return path;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            return path;
        }
        File scaled = new File(context.getCacheDir(), "scaled_" + new File(path).getName());
        try (FileOutputStream out = new FileOutputStream(scaled)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
        return scaled.getAbsolutePath();
    }

    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
