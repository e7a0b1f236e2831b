/*
 * A Glide target that draws into an ImageView but reports a width and height fixed at construction
 * instead of measuring the view.
 */
package com.selbetec.android.ui.image_loading;

import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * ImageView target with a size fixed by the caller, so a load starts at once instead of waiting
 * for the view to be laid out (list rows and off-screen gallery pages may not be yet).
 */
public class GlideImageViewTarget extends GlideDrawableImageViewTarget {
    private final int width;
    private final int height;

    public GlideImageViewTarget(ImageView view, int width, int height) {
        super(view);
        this.width = width;
        this.height = height;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Glide sizes the request from this pair at once, so the decoded size does not depend on
        // how the view is later laid out.
        cb.onSizeReady(width, height);
    }
}
