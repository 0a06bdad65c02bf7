/*
 * The zoom level is kept in scale, and each pinch step is applied on top of the current image
 * matrix. onTouchEvent gives every event to the detector and passes single-finger events on to
 * ImageView.
 */
package com.dortevo.sdk.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that pinch-zooms between 1x and 4x around the fingers; a tap still clicks.
 */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the total zoom to 1..4. For example, at 3.5 with a factor of 1.5 the
                // target is 4, so the step applied is 4/3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                // The step is relative to the matrix and centred on the focus point, so the spot
                // under the fingers stays in place.
                matrix.postScale(target / scale, target / scale, d.getFocusX(), d.getFocusY());
                scale = target;
                // MATRIX makes the view draw with the matrix set here instead of its own fitting.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Multi-finger events are consumed even before the detector starts a gesture, so they
        // never reach click handling.
        if (detector.isInProgress() || event.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
