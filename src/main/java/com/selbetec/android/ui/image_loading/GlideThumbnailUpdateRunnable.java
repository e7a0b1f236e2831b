/*
 * Turns a drawable already loaded by Glide into a small JPEG and writes the bytes into the file's
 * row through the content resolver. A plain bitmap drawable gives its bitmap and a GIF gives its
 * first frame; any other drawable type yields nothing, and run only logs. A single call to run
 * scales the bitmap, compresses it and updates the provider.
 */
package com.selbetec.android.ui.image_loading;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountProvider;

import java.io.ByteArrayOutputStream;

/**
 * Stores a small JPEG copy of a loaded image as the file's low resolution thumbnail, so lists can
 * show it at once the next time.
 */
public class GlideThumbnailUpdateRunnable implements Runnable {
    private static final String TAG = GlideThumbnailUpdateRunnable.class.getSimpleName();
    /** Longest edge of the stored copy, in pixels. */
    private static final int THUMBNAIL_MAX_EDGE = 64;
    /**
     * Quality handed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 70;

    private final AppLogger logger = new AppLogger(TAG);

    private final AccountFile file;
    private final GlideDrawable resource;
    private final ContentResolver contentResolver;

    public GlideThumbnailUpdateRunnable(AccountFile file, GlideDrawable resource, ContentResolver contentResolver) {
        this.file = file;
        this.resource = resource;
        this.contentResolver = contentResolver;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        if (resource instanceof GlideBitmapDrawable) {
            bitmap = ((GlideBitmapDrawable) resource).getBitmap();
        } else if (resource instanceof GifDrawable) {
            bitmap = ((GifDrawable) resource).getFirstFrame();
        }
        // Glide may recycle the bitmap once the view lets go of it; then there is nothing to copy.
        if (bitmap == null || bitmap.isRecycled()) {
            logger.warning("no bitmap to store a thumbnail from for " + file.getContentKey());
            return;
        }

        // The scale fits the longer edge into THUMBNAIL_MAX_EDGE and never enlarges. For example,
        // a 1024x768 bitmap gives 64/1024 = 0.0625, and a 40x30 bitmap gives min(1, 1.6) = 1.
        float scale = Math.min(1f, (float) THUMBNAIL_MAX_EDGE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Rounding plus a floor of 1 keeps every size valid. A 1024x768 bitmap becomes 64x48, and
        // a 4000x10 strip becomes 64x1 instead of 64x0, which createScaledBitmap would reject.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, width, height, true);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // createScaledBitmap can return the source itself when the size is unchanged. That bitmap
        // is still Glide's, so only a separate copy is recycled here.
        if (thumbnail != bitmap) {
            thumbnail.recycle();
        }

        ContentValues values = new ContentValues();
        values.put("low_resolution_thumbnail_data", out.toByteArray());
        // The update targets the file's own row by its content key; rows is 0 when no such local
        // row exists, and that is only logged.
        int rows = contentResolver.update(AccountProvider.fileUri(file.getContentKey()), values, null, null);
        logger.verbose("stored thumbnail of " + out.size() + " bytes for " + file.getContentKey() + ", rows: " + rows);
    }
}
