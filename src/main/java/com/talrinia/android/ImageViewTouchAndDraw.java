package com.talrinia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ImageViewTouch that moves and zooms its picture only once it is in IMAGE mode; until then its
 * touches are left to its listener, which draws.
 */
public class ImageViewTouchAndDraw extends ImageViewTouch {
    public enum TouchMode {
        IMAGE
    }

    /**
     * Null until setDrawMode is called, which counts as not IMAGE.
     */
    private TouchMode mode;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(TouchMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside IMAGE mode, super is not called and false is returned, so the event is not
        // consumed.
        return mode == TouchMode.IMAGE && super.onTouchEvent(event);
    }
}
