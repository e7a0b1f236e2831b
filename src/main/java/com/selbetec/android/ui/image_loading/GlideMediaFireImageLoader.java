/*
 * Shows an AccountFile in an ImageView in two stages. First it shows the file's stored
 * low-resolution thumbnail, or a placeholder resource, right away. Then it starts a Glide request
 * for the full image, which Glide resolves through the model loader registered in the constructor.
 * Whatever the view shows after the first stage becomes the request's placeholder, so it stays on
 * screen until the download ends. A private request listener passes results to the caller's
 * Listener, and after a successful load of a file with no stored thumbnail it queues thumbnail
 * work on a background executor.
 */
package com.selbetec.android.ui.image_loading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.utils.ExecutorUtil;

import java.io.InputStream;

public class GlideMediaFireImageLoader implements ImageLoader<AccountFile, GlideMediaFireImageLoader.Listener> {
    private static final String TAG = GlideMediaFireImageLoader.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final RequestManager glideRequestManager;
    private int placeholderImageResource;

    public GlideMediaFireImageLoader(RequestManager glideRequestManager, int placeholderImageResource) {
        this.glideRequestManager = glideRequestManager;
        this.placeholderImageResource = placeholderImageResource;
        // Registers the AccountFile-to-stream factory on the app-wide Glide instance, which
        // glideRequestManager.load(accountFile) needs in order to find a loader. Every new
        // instance registers it again.
        Glide.get(MediaFireApp.getContext()).register(AccountFile.class, InputStream.class, new GlideImageStreamModelLoader.Factory());
    }

    public interface Listener {
        void onImageLoadSuccess(final GlideDrawable resource);
        void onImageLoadFailed(final Exception exception);
    }

    @Override
    public void loadImage(AccountFile accountFile, ImageView imageView, final ImageSize imageSize, Listener listener) {
        logger.verbose("data: " + accountFile + ", imageView: " + imageView + ", imageSize: " + imageSize);
        byte[] thumbnail = accountFile.getLowResolutionThumbnailData();

        if (thumbnail != null) {
            logger.verbose("loading low res thumbnail data");
            // Bytes that BitmapFactory cannot decode give a null bitmap, which leaves the view
            // empty rather than showing the placeholder.
            Bitmap thumb = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            imageView.setImageBitmap(thumb);
        } else {
            imageView.setImageResource(placeholderImageResource);
        }

        DrawableTypeRequest<AccountFile> drawableTypeRequest = glideRequestManager.load(accountFile);
        // Disables the crossfade from the thumbnail to the full image. loadImageThumbnail leaves
        // this out and keeps Glide's default animation.
        drawableTypeRequest.dontAnimate();

        drawableTypeRequest.placeholder(imageView.getDrawable());

        // Each call wraps the caller's listener, which may be null, in a new MyRequestListener.
        drawableTypeRequest.listener(new MyRequestListener(listener)).into(new GlideImageViewTarget(imageView, imageSize.getWidth(), imageSize.getHeight()));
    }

    @Override
    public void loadImageThumbnail(AccountFile accountFile, ImageView imageView, final ImageSize imageSize, Listener listener) {
        byte[] thumbnail = accountFile.getLowResolutionThumbnailData();
        if (thumbnail != null) {
            logger.verbose("loading low res thumbnail data");
            Bitmap thumb = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            imageView.setImageBitmap(thumb);
        } else {
            imageView.setImageResource(placeholderImageResource);
        }

        DrawableTypeRequest<AccountFile> drawableTypeRequest = glideRequestManager.load(accountFile);
        drawableTypeRequest.placeholder(imageView.getDrawable());
        drawableTypeRequest.listener(new MyRequestListener(listener)).into(new GlideImageViewTarget(imageView, imageSize.getWidth(), imageSize.getHeight()));
    }

    /**
     * Returning true from either callback tells Glide the event was handled, so Glide skips its
     * own target update. With a non-null Listener the caller must put the drawable or error into
     * the view itself; with a null one, Glide updates the target as usual.
     */
    private static class MyRequestListener implements RequestListener<AccountFile, GlideDrawable> {
        private Listener listener;

        MyRequestListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onException(Exception e, AccountFile model, Target<GlideDrawable> target, boolean isFirstResource) {
            boolean consumed = false;
            if (listener != null) {
                listener.onImageLoadFailed(e);
                consumed = true;
            }
            return consumed;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, AccountFile model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

            // Only files without stored thumbnail bytes are handed, with the loaded drawable and
            // the content resolver, to GlideThumbnailUpdateRunnable on THUMB_POOL_EXECUTOR, off
            // the calling thread. Without an app context nothing is queued.
            if (model.getLowResolutionThumbnailData() == null && MediaFireApp.getContext() != null) {
                Runnable runnable = new GlideThumbnailUpdateRunnable(model, resource, MediaFireApp.getContext().getContentResolver());
                ExecutorUtil.THUMB_POOL_EXECUTOR.execute(runnable);
            }

            boolean consumed = false;
            if (listener != null) {
                listener.onImageLoadSuccess(resource);
                consumed = true;
            }
            return consumed;
        }
    }
}
