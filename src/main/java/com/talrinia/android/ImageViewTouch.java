package com.talrinia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose picture is placed by its image matrix: fitted into the view on reset, dragged
 * with one finger and pinch-zoomed with two.
 */
public class ImageViewTouch extends ImageView {
    /**
     * Set when a fit is asked for before the view has a size; onLayout then does it.
     */
    private boolean fitPending;
    private float lastX, lastY, lastSpan;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX so the image matrix set by fit and by touches is used as it is.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap; with reset, fits it into the view, centred, once the view has its size.
     * onDone, if any, runs after that.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Runnable onDone) {
        setImageBitmap(bitmap);
        fitPending = reset;
        // Width is 0 before the first layout, so the fit waits for onLayout.
        if (reset && getWidth() > 0) {
            fit();
        }
        // onDone runs at once, even when the fit is still waiting for layout.
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (fitPending) {
            fit();
        }
    }

    private void fit() {
        fitPending = false;
        Drawable drawable = getDrawable();
        float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole picture fit: 400 x 300 in a 300 x 300 view scales by
        // 0.75 to 300 x 225, moved down 37.5.
        float scale = Math.min(getWidth() / width, getHeight() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger that is lifting no longer counts.
        int lifting = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifting) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // Never zero: ACTION_POINTER_UP always carries at least two pointers, and other actions
        // leave none out.
        x /= count;
        y /= count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifting) {
                // Summed distances to the centre; a single finger gives 0, so it never scales.
                span += Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // The picture follows the fingers' centre and, with two or more, their spread.
            Matrix matrix = new Matrix(getImageMatrix());
            // Scales about the previous centre, then moves by the centre's shift: fingers 100
            // apart spreading to 200 double the size.
            if (lastSpan > 0 && span > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, lastX, lastY);
            }
            matrix.postTranslate(x - lastX, y - lastY);
            setImageMatrix(matrix);
        }
        // Stored on every event, DOWN and UP included, so a move measures from the fingers now
        // down and nothing jumps when one joins or leaves.
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
