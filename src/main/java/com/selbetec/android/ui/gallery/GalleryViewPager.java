package com.selbetec.android.ui.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selbetec.android.logging.AppLogger;

/**
 * ViewPager for the gallery. Multi-touch gestures on a page can hand the pager a pointer index it
 * no longer tracks, which makes ViewPager throw; such events are dropped instead of crashing.
 */
public class GalleryViewPager extends ViewPager {
    private static final String TAG = GalleryViewPager.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            logger.warning("dropped touch event: " + e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            logger.warning("dropped touch event: " + e);
            return false;
        }
    }
}
