package com.dortevo.sdk.chatview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Reports the soft keyboard from the layout's height: the window resizes when the keyboard opens
 * (adjustResize), so a drop of more than a quarter of the tallest height seen means it is shown.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {
    private OnSoftKeyboardListener listener;
    private int maxHeight;
    private boolean shown;

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxHeight = Math.max(maxHeight, h);
        boolean keyboard = maxHeight - h > maxHeight / 4;
        if (listener != null && keyboard != shown) {
            if (keyboard) {
                listener.onKeyboardShown(maxHeight - h);
            } else {
                listener.onKeyboardHidden();
            }
        }
        shown = keyboard;
    }

    public interface OnSoftKeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
