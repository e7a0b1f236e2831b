/*
 * A ViewPager that adds nothing of its own: the constructor for code and the constructor for
 * layout XML attributes both pass straight to the superclass.
 */
package com.selbetec.android.ui.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery's pager, one image per page.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
