package com.selbetec.android.ui.main;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetec.android.R;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.ui.IconResource;

/**
 * The ViewHolder used by FolderViewFragment's RecyclerView
 */
public class FolderViewHolder extends ContentViewHolder {

    private static final String TAG = FolderViewHolder.class.getSimpleName();

    private final Listener listener;

    private AccountFolder boundFolder;

    // Views for the name, details, type icon and privacy icon
    private TextView contentName;
    private TextView contentDetails;
    private ImageView contentIcon;
    private ImageView contentPrivacy;

    private final CheckBox contentCheckBox;
    private boolean activated;
    private boolean selectable;

    public FolderViewHolder(View itemView, Listener listener) {
        super(itemView);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        this.listener = listener;


        contentName = (TextView) itemView.findViewById(R.id.content_name_text_view);

        contentDetails = (TextView) itemView.findViewById(R.id.content_details_text_view);
        contentIcon = (ImageView) itemView.findViewById(R.id.content_type_icon_image_view);
        contentPrivacy = (ImageView) itemView.findViewById(R.id.content_privacy_icon_image_view);

        // selection checkbox, hidden until the holder becomes selectable
        contentCheckBox = (CheckBox) itemView.findViewById(R.id.content_relevancy);
        // The checkbox stays hidden until setSelectable(true).
        contentCheckBox.setVisibility(View.GONE);
    }

    /**
     * Sets the values of the associated Views with the values in the given cursor.
     *
     * @param itemCursor A cursor pointing to the folder data
     */
    @Override
    public void bind(Cursor itemCursor) {
        // pulls columns data from item cursor
        boundFolder = new AccountFolder(itemCursor);

        // set text value for folder name label
        String folderName = boundFolder.getContentName();

        // Each bind builds a fresh AccountFolder from the cursor's current row. Before the first
        // bind, boundFolder is null and clicks pass null to the listener.
        int numberOfFolders = boundFolder.getFolderCount();
        int numberOfFiles = boundFolder.getFileCount();
        boundFolder.getDropboxEnabled();
        String privacySetting = boundFolder.getPrivacy();

        contentName.setText(folderName);

        // The counts are shown as plain numbers with plural words, for example "1 folders, 0
        // files".
        contentDetails.setText(numberOfFolders + " folders, " + numberOfFiles + " files");

        if ("public".equals(privacySetting)) {
            contentPrivacy.setVisibility(View.GONE);
        } else if ("private".equals(privacySetting)) {
            contentPrivacy.setVisibility(View.VISIBLE);
        }

        contentIcon.setImageResource(IconResource.getResourceForFolder(boundFolder));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this, boundFolder);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long click is consumed only when a listener exists.
        boolean eventHandled = false;
        if (listener != null) {
            eventHandled = true;
            listener.onLongClick(this, boundFolder);
        }
        return eventHandled;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (selectable) {
            contentCheckBox.setVisibility(View.VISIBLE);
        } else {
            contentCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // Calls are ignored while not selectable. Turning selectability off keeps the last
        // activated value and checkbox state.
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

        FolderViewHolder that = (FolderViewHolder) o;

        // Two holders are equal when they are bound to equal folders. Two unbound holders are
        // equal to each other.
        return !(boundFolder != null ? !boundFolder.equals(that.boundFolder) : that.boundFolder != null);

    }

    @Override
    public int hashCode() {
        // Matches equals: the bound folder's hash, or 0 while unbound.
        return boundFolder != null ? boundFolder.hashCode() : 0;
    }

    /**
     * An interface for handling ViewHolder events
     */
    public interface Listener {

        /**
         * Called when the ViewHolder is clicked
         *
         * @param folderViewHolder The ViewHolder that was clicked
         * @param folder           The associated folder
         */
        void onClick(SelectableViewHolder folderViewHolder, AccountFolder folder);

        /**
         * Called when the ViewHolder is long clicked
         *
         * @param folderViewHolder The ViewHolder that was long clicked
         * @param folder           The associated folder
         */
        void onLongClick(SelectableViewHolder folderViewHolder, AccountFolder folder);
    }
}
