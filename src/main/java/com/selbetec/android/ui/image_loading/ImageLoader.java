package com.selbetec.android.ui.image_loading;

import android.widget.ImageView;

/**
 * Loads the picture of a model item into an ImageView.
 * @param <T> model item the picture belongs to
 * @param <L> listener told about the outcome; a null listener lets the loader fill the view itself
 */
public interface ImageLoader<T, L> {

    /**
     * Loads the full picture at the given size.
     */
    void loadImage(T data, ImageView imageView, ImageSize imageSize, L listener);

    /**
     * Loads a list-sized picture at the given size.
     */
    void loadImageThumbnail(T data, ImageView imageView, ImageSize imageSize, L listener);
}
