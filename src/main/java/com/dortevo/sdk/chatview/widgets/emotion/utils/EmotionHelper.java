package com.dortevo.sdk.chatview.widgets.emotion.utils;

import android.content.res.Resources;

import com.dortevo.sdk.chatview.widgets.CustomTextView;
import com.dortevo.sdk.chatview.widgets.EmotionGifDrawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one EmotionGifDrawable per emoji resource, shared by every text view that shows it.
 */
public final class EmotionHelper {
    private static final Map<Integer, EmotionGifDrawable> CACHE = new HashMap<>();

    public static synchronized EmotionGifDrawable getGifDrawable(Resources res, int resId) {
        EmotionGifDrawable drawable = CACHE.get(resId);
        if (drawable == null) {
            try {
                drawable = new EmotionGifDrawable(res, resId);
                CACHE.put(resId, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /** Redraws the emoji in every registered view, e.g. once a list stops scrolling. */
    public static synchronized void reset() {
        for (EmotionGifDrawable drawable : CACHE.values()) {
            drawable.invalidateSelf();
        }
    }

    /** A list started at startTime is released: its views stop being redrawn by the emoji. */
    public static synchronized void releaseList(Long startTime) {
        for (EmotionGifDrawable drawable : CACHE.values()) {
            if (drawable.viewRefs == null) {
                continue;
            }
            for (Map.Entry<Integer, WeakReference<CustomTextView>> entry : drawable.viewRefs.entrySet()) {
                CustomTextView view = entry.getValue().get();
                if (view == null || startTime.equals(view.getIdentify())) {
                    drawable.viewRefs.remove(entry.getKey());
                }
            }
        }
    }
}
