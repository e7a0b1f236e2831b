/*
 * Shows one account file as a gallery page. newInstance packs the file into the arguments and
 * onCreate reads it back. onCreateView finds the image, progress and error views.
 * onActivityCreated asks the hosting GalleryActivity's loader for the image at screen size, with
 * this fragment as the listener. The loader answers through onImageLoadSuccess or
 * onImageLoadFailed, which may run after the view is gone, so both check imageView, which
 * onDestroyView clears after cancelling the load.
 */
package com.selbetec.android.ui.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;
import com.selbetec.android.ui.image_loading.ImageSize;

/**
 * One gallery page: a single image, loaded at screen size through GalleryActivity's image loader.
 */
public class GalleryPagerFragment extends Fragment implements GlideMediaFireImageLoader.Listener {
    private static final String TAG = GalleryPagerFragment.class.getSimpleName();
    private static final String ARG_PARCELABLE_FILE = "com.selbetec.android.ui.gallery.args.FILE";

    private final AppLogger logger = new AppLogger(TAG);

    private AccountFile file;
    private ImageView imageView;
    private View progressBar;
    private View errorView;

    /**
     * The file travels in the arguments rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static GalleryPagerFragment newInstance(AccountFile file) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARCELABLE_FILE, file);
        GalleryPagerFragment fragment = new GalleryPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        file = getArguments().getParcelable(ARG_PARCELABLE_FILE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_pager, container, false);
        imageView = (ImageView) view.findViewById(R.id.gallery_image_view);
        progressBar = view.findViewById(R.id.gallery_progress_bar);
        errorView = view.findViewById(R.id.gallery_error_text_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.verbose("loading " + file);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The cast requires the host to be GalleryActivity; any other host throws
        // ClassCastException here.
        GlideMediaFireImageLoader imageLoader = ((GalleryActivity) getActivity()).getImageLoader();
        // The screen's full pixel size is requested, heightPixels passed before widthPixels,
        // rather than the page's own measured size.
        imageLoader.loadImage(file, imageView, new ImageSize(metrics.heightPixels, metrics.widthPixels), this);
    }

    @Override
    public void onDestroyView() {
        // The load was made through the activity's request manager, so it would outlive this page.
        Glide.clear(imageView);
        imageView = null;
        super.onDestroyView();
    }

    @Override
    public void onImageLoadSuccess(GlideDrawable resource) {
        // imageView is null once onDestroyView has run, so a result that arrives for a destroyed
        // page is dropped.
        if (imageView != null) {
            imageView.setImageDrawable(resource);
            // An animated GIF only plays once started.
            if (resource.isAnimated()) {
                resource.start();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageLoadFailed(Exception exception) {
        logger.warning("image load failed for " + file + ": " + exception);
        // The failure is logged even for a destroyed page, but the progress and error views are
        // only touched while the view exists.
        if (imageView != null) {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
