/*
 * Lets one decoded gif drive redraws in every chat text view that displays it. Views register
 * themselves in viewRefs. Each invalidateSelf call reaches the callback installed in the
 * constructor, which prunes collected or emoji-free views. It then invalidates only those views
 * that are unsuppressed and positioned inside the screen.
 */
package com.dortevo.sdk.chatview.widgets;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import com.dortevo.sdk.thirdParty.gif.GifDrawable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EmotionGifDrawable extends GifDrawable {
    /**
     * 保存显示该表情的CustomTextView,方便刷新GIF
     */
    public ConcurrentHashMap<Integer, WeakReference<CustomTextView>> viewRefs;

    /**
     * 用来刷新GIF
     */
    public Callback callback = new Callback() {
        @Override
        public final void invalidateDrawable(@NonNull Drawable who) {
            //刷新该表情所在的所有View
            if (viewRefs != null) {
                // ConcurrentHashMap iteration tolerates the removals below without a
                // ConcurrentModificationException.
                for (Map.Entry<Integer, WeakReference<CustomTextView>> entry : viewRefs.entrySet()) {
                    // Entries whose view was garbage collected are pruned.
                    if (entry.getValue().get() == null) {
                        viewRefs.remove(entry.getKey());
                    } else {
                        CustomTextView view = entry.getValue().get();
                        // 过滤掉不需要刷新的view
                        if (view != null && view.hasEmoji) {
                            boolean isInTheScreen = false;
                            if (view != null) {
                                // A view never given a FlagState is treated as visible, with no
                                // position check.
                                if (view.state == null) {
                                    isInTheScreen = true;
                                } else {
                                    boolean isSuppressed = view.state.suppressed;
                                    if (!isSuppressed) {
                                        // On a 1080x1920 screen, a view at (0, 400) is skipped and
                                        // one at (12, 400) is redrawn. Suppressed views skip this
                                        // lookup entirely.
                                        int location[] = new int[2];
                                        view.getLocationOnScreen(location);
                                        // A view at or past a side edge, at or above the top
                                        // edge, or at or below the bottom edge, is not redrawn.
                                        isInTheScreen = (!(location[0] <= 0 || location[0] >= view.screenWidth) && !(location[1] <= 0 || location[1] >= view.screenHeight));
                                    }
                                }
                            }
                            // 动画刷新
                            if (isInTheScreen && view != null) {
                                view.invalidate();
                            }
                        } else {
                            // A view whose latest setEmojiText found no token is unregistered
                            // here.
                            viewRefs.remove(entry.getKey());
                        }
                    }
                }
            }
        }

        // This method and unscheduleDrawable are no-ops, so scheduling requests from the drawable
        // are ignored.
        @Override
        public final void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        }

        @Override
        public final void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        }
    };

    /**
     * 创建GifDrawable
     */
    public EmotionGifDrawable(@NonNull Resources res, @DrawableRes @RawRes int resId) throws Resources.NotFoundException, IOException {
        super(res, resId);
        // Drawable stores its callback only weakly, so the callback field is what keeps this
        // listener alive.
        setCallback(callback);
    }
}
