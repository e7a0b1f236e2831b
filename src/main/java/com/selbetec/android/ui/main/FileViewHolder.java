/*
 * Binds one file row of a cursor to a list item view and forwards clicks on the item to a
 * listener, together with the bound file. bind reads the row into an AccountFile and fills in the
 * name, the download, view and size details, the privacy icon, and either a type icon or a
 * thumbnail. In selection mode a checkbox shows the activated state. Two holders compare equal
 * when their bound files are equal.
 */
package com.selbetec.android.ui.main;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.ui.IconResource;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;
import com.selbetec.android.ui.image_loading.ImageLoader;
import com.selbetec.android.ui.image_loading.ImageSize;
import com.selbetec.android.utils.FormattingUtil;
import com.selbetec.android.utils.ImageProcessingUtil;

public class FileViewHolder extends ContentViewHolder {
    private static final String TAG = FileViewHolder.class.getSimpleName();
    public interface Listener {
        void onClick(SelectableViewHolder holder, AccountFile contentLiteFile);

        void onLongClick(SelectableViewHolder holder, AccountFile contentLiteFile);
    }

    private static final String IMAGE_FILE_TYPE = "image";

    private final AppLogger logger = new AppLogger(TAG);

    private final TextView contentName;
    private final TextView contentDetails;
    private final ImageView contentIcon;
    private final ImageView contentPrivacy;
    private final Listener listener;
    private final ImageLoader<AccountFile, GlideMediaFireImageLoader.Listener> imageLoader;

    private final CheckBox contentCheckBox;

    /**
     * selectable controls whether the checkbox is visible; activated changes only while selectable
     * is true.
     */
    private boolean selectable;
    private boolean activated;

    /**
     * File from the last bind call; it is null before the first bind and is then passed to the
     * listener as null.
     */
    private AccountFile boundFile;

    public FileViewHolder(View itemView, Listener listener, ImageLoader<AccountFile, GlideMediaFireImageLoader.Listener> imageLoader) {
        super(itemView);

        // The holder itself handles clicks and long clicks on the whole item view.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        this.listener = listener;
        this.imageLoader = imageLoader;

        contentName = (TextView) itemView.findViewById(R.id.content_name_text_view);
        contentDetails = (TextView) itemView.findViewById(R.id.content_details_text_view);
        contentIcon = (ImageView) itemView.findViewById(R.id.content_type_icon_image_view);
        contentPrivacy = (ImageView) itemView.findViewById(R.id.content_privacy_icon_image_view);

        contentCheckBox = (CheckBox) itemView.findViewById(R.id.content_relevancy);
        // Hidden until setSelectable(true) is called.
        contentCheckBox.setVisibility(View.GONE);
    }


    @Override
    public void bind(Cursor data) {
        // The cursor must already be positioned on this item's row.
        boundFile = new AccountFile(data);
        String contentName = boundFile.getContentName();
        int downloadCount = boundFile.getDownloadCount();
        int viewCount = boundFile.getViewCount();
        long size = boundFile.getSize();
        String contentType = boundFile.getFileType();
        byte[] thumbnailBytes = boundFile.getLowResolutionThumbnailData();
        String privacy = boundFile.getPrivacy();

        this.contentName.setText(contentName);
        // Example: 12 downloads and 40 views give "12 downloads, 40 views, " followed by the
        // readable size.
        String details = downloadCount + " downloads, ";
        details += viewCount + " views, ";
        details += FormattingUtil.getFileSizeReadable(size);
        contentDetails.setText(details);

        // A privacy value other than public or private leaves the icon's visibility as an earlier
        // bind left it.
        if("public".equals(privacy)) {
            contentPrivacy.setVisibility(View.GONE);
        } else if ("private".equals(privacy)){
            contentPrivacy.setVisibility(View.VISIBLE);
        }

        // Non-image files get a fixed icon chosen from the file, and images get a thumbnail.
        if (!IMAGE_FILE_TYPE.equals(contentType)) {
            contentIcon.setImageResource(IconResource.getResourceFromFile(boundFile));
        } else {
            // With a loader, the thumbnail is fetched at the size given by the icon dimension
            // resources, with ImageSize taking the height first. Without a loader, the
            // low-resolution bytes stored with the file are decoded instead. If those bytes are
            // null too, the icon keeps whatever image it showed before.
            if (imageLoader != null) {
                logger.verbose("loading thumbnail with width: " + contentIcon.getWidth() + ", and height: " + contentIcon.getHeight());
                int width = (int)itemView.getResources().getDimension(R.dimen.cloud_list_item_icon_width);
                int height = (int)itemView.getResources().getDimension(R.dimen.cloud_list_item_icon_height);
                imageLoader.loadImageThumbnail(boundFile, contentIcon, new ImageSize(height, width), null);
            } else if (thumbnailBytes != null) {
                Bitmap bitmap = ImageProcessingUtil.getBitmapForThumbnailByteArray(thumbnailBytes);
                contentIcon.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this, boundFile);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press only when a listener received it.
        if (listener != null) {
            listener.onLongClick(this, boundFile);
            return true;
        }

        return false;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if(selectable) {
            contentCheckBox.setVisibility(View.VISIBLE);
        } else {
            contentCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // Ignored while not selectable, so activated keeps its last value; setSelectable(false)
        // does not reset it.
        if(isSelectable()) {
            this.activated = activated;
            contentCheckBox.setChecked(activated);
        }
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileViewHolder that = (FileViewHolder) o;

        // Equal when both bound files are null or both are equal; hashCode uses the same file, so
        // the two stay consistent.
        return !(boundFile != null ? !boundFile.equals(that.boundFile) : that.boundFile != null);

    }

    @Override
    public int hashCode() {
        return boundFile != null ? boundFile.hashCode() : 0;
    }
}
