/*
 * Turns stored thumbnail bytes into a Bitmap.
 */
package com.selbetec.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageProcessingUtil {
    private ImageProcessingUtil() {}

    /**
     * Decodes stored thumbnail bytes; null when there are none or they are no image.
     */
    public static Bitmap getBitmapForThumbnailByteArray(byte[] thumbnailBytes) {
        // Null or empty input skips decoding.
        if (thumbnailBytes == null || thumbnailBytes.length == 0) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode, so callers get null in that case
        // too.
        return BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
    }
}
