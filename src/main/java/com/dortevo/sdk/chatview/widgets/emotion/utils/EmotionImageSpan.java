package com.dortevo.sdk.chatview.widgets.emotion.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.dortevo.sdk.chatview.utils.ViewSizeUtils;

/**
 * Draws an emoji drawable at size dp, centred on the text line. The drawable is drawn anew each
 * time, so an animated one shows its current frame.
 */
public class EmotionImageSpan extends ImageSpan {
    private final Drawable drawable;

    public EmotionImageSpan(Context context, Drawable drawable, int size) {
        super(drawable);
        int px = ViewSizeUtils.dpToPx(context, size);
        drawable.setBounds(0, 0, px, px);
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        canvas.translate(x, top + (bottom - top - drawable.getBounds().height()) / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
