/*
 * Binds cursor rows of folders and files to view holders and tracks which rows the user has
 * selected. Each row's type comes from its content type column. Both holder kinds report clicks
 * and long clicks back here through their listener interfaces. When multi-select is allowed, a
 * long click starts selection; later clicks toggle rows, and the choice mode is recomputed from
 * how many files and folders are selected. Selection is kept in two places: by adapter position
 * for the activated look, and as model sets for counts and callers. Listeners hear about mode
 * changes, count changes and plain clicks made while nothing is selected.
 */
package com.selbetec.android.ui.main;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContent;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.ui.CursorRecyclerViewAdapter;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;
import com.selbetec.android.ui.image_loading.ImageLoader;

import java.util.HashSet;
import java.util.Set;

public class AccountContentRecyclerViewAdapter extends CursorRecyclerViewAdapter<ContentViewHolder> implements FolderViewHolder.Listener, FileViewHolder.Listener {
    private static final String TAG = AccountContentRecyclerViewAdapter.class.getSimpleName();

    /**
     * Distinct view type ids that getItemViewType returns, besides RecyclerView.INVALID_TYPE;
     * onCreateViewHolder picks the holder class from them.
     */
    private static final int VIEW_TYPE_FILE = 100;
    private static final int VIEW_TYPE_FOLDER = 200;

    private final AppLogger logger = new AppLogger(TAG);
    private final ImageLoader<AccountFile, GlideMediaFireImageLoader.Listener> imageLoader;

    /**
     * Holders are only ever added here, at creation and at each bind; the set lets the start and
     * end of selection reach rows already on screen without rebinding them.
     */
    private Set<SelectableViewHolder> boundHolders = new HashSet<>();
    /**
     * Activated state keyed by adapter position and read back in onBindViewHolderCursor; a
     * position never put reads as false, which is the SparseBooleanArray default.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Selected model objects; their sizes drive updateChoiceMode and the count callback, and the
     * getters hand these same set instances to callers.
     */
    private Set<AccountFolder> selectedFolderSet = new HashSet<>();
    private Set<AccountFile> selectedFileSet = new HashSet<>();

    private static final boolean DEFAULT_ALLOW_MULTI_SELECT = true;
    private static final boolean DEFAULT_ALLOW_FILE_INTERACTION = true;
    private boolean allowMultiSelect = DEFAULT_ALLOW_MULTI_SELECT;
    private boolean allowFileInteraction = DEFAULT_ALLOW_FILE_INTERACTION;
    /**
     * NONE means nothing is selected, so clicks go to onContentClickedListener instead of toggling
     * selection.
     */
    private ChoiceMode choiceMode = ChoiceMode.NONE;

    private OnChoiceModeChangeListener onChoiceModeChangeListener;
    private OnContentClickedListener onContentClickedListener;
    private OnSelectedCountChangeListener onSelectedCountChangeListener;

    public AccountContentRecyclerViewAdapter(Cursor cursor, ImageLoader<AccountFile, GlideMediaFireImageLoader.Listener> fileImageLoader) {
        super(cursor);
        this.imageLoader = fileImageLoader;
    }

    public void setAllowMultiSelect(boolean multiSelect) {
        this.allowMultiSelect = multiSelect;
    }

    public void setAllowFileInteraction(boolean fileInteraction) {
        this.allowFileInteraction = fileInteraction;
    }

    public boolean canMultiSelect() {
        return allowMultiSelect;
    }

    public boolean canFileInteract() {
        return allowFileInteraction;
    }

    public enum ChoiceMode {
        NONE, FILE, FILES, FOLDER, FOLDERS, MULTIPLE,
    }

    /**
     * Listens for when user changes choices between NONE,FILE,FILES,FOLDER,FOLDERS,
     * and MULTIPLE
     */
    public interface OnChoiceModeChangeListener {
        void onChoiceModeChanged(ChoiceMode choiceMode);
    }

    /**
     * Listens to when user clicks on a file or folder when ChoiceMode is NONE,
     * or in other words when there are no items selected.
     */
    public interface OnContentClickedListener {
        void onClick(AccountFile accountFile);

        void onClick(AccountFolder accountFolder);
    }

    /**
     * Listens to when selected counts of files and folders change in the adapter
     */
    public interface OnSelectedCountChangeListener {
        void onSelectedCountChanged(int selectedFoldersCount, int selectedFilesCount);
    }

    public void setOnChoiceModeChangeListener(OnChoiceModeChangeListener listener) {
        this.onChoiceModeChangeListener = listener;
    }

    public void setOnContentClickedListener(OnContentClickedListener listener) {
        this.onContentClickedListener = listener;
    }

    public void setOnSelectedCountChangeListener(OnSelectedCountChangeListener listener) {
        this.onSelectedCountChangeListener = listener;
    }

    /**
     * Ends selection from outside. Holders first lose their selectable and activated look, and
     * both selection stores are emptied. updateChoiceMode then moves to NONE and notifies only if
     * the mode was something else. The count callback always fires, with 0 and 0.
     */
    public void turnOffMultiSelect() {
        logger.verbose("turnOffMultiSelect()");
        setAllHoldersAsNotSelectable();
        selectedItems.clear();
        selectedFolderSet.clear();
        selectedFileSet.clear();
        updateChoiceMode();
        notifySelectedCountChanged();
    }

    /**
     * Returns the adapter's own set rather than a copy, so later selection changes show through it
     * and any change made by the caller alters the adapter's selection.
     */
    public Set<AccountFile> getSelectedFiles() {
        logger.verbose("getSelectedFiles()");
        return selectedFileSet;
    }

    public Set<AccountFolder> getSelectedFolders() {
        logger.verbose("getSelectedFolders()");
        return selectedFolderSet;
    }

    /**
     * Deactivating every row here lets the long-click handlers start selection from a clean look
     * before they activate the pressed row.
     */
    private void setAllHoldersAsSelectable() {
        logger.verbose("setAllHoldersAsSelectable()");
        for (SelectableViewHolder holder : boundHolders) {
            holder.setSelectable(true);
            holder.setActivated(false);
        }
    }

    private void setAllHoldersAsNotSelectable() {
        logger.verbose("setAllHoldersAsNotSelectable()");
        for (SelectableViewHolder holder : boundHolders) {
            holder.setActivated(false);
            holder.setSelectable(false);
        }
    }

    /**
     * The holder overloads record the look by position, and the model overloads further down
     * update the sets; click handlers call both so the two stores stay in step.
     */
    private void setFolderActivated(SelectableViewHolder holder) {
        logger.verbose("setFolderActivated() holder: " + holder);
        holder.setActivated(true);
        selectedItems.put(holder.getAdapterPosition(), true);
    }

    private void setFileActivated(SelectableViewHolder holder) {
        logger.verbose("setFileActivated() holder: " + holder);
        holder.setActivated(true);
        selectedItems.put(holder.getAdapterPosition(), true);
    }

    private void setFolderDeActivated(SelectableViewHolder holder) {
        logger.verbose("setFolderDeActivated() holder: " + holder);
        holder.setActivated(false);
        selectedItems.put(holder.getAdapterPosition(), false);
    }

    private void setFileDeActivated(SelectableViewHolder holder) {
        logger.verbose("setFileDeActivated() holder: " + holder);
        holder.setActivated(false);
        selectedItems.put(holder.getAdapterPosition(), false);
    }

    private void setFileActivated(AccountFile accountFile) {
        selectedFileSet.add(accountFile);
    }

    private void setFileDeActivated(AccountFile accountFile) {
        selectedFileSet.remove(accountFile);
    }

    private void setFolderActivated(AccountFolder accountFolder) {
        selectedFolderSet.add(accountFolder);
    }

    private void setFolderDeActivated(AccountFolder accountFolder) {
        selectedFolderSet.remove(accountFolder);
    }

    private void notifyChoiceModeChanged() {
        logger.verbose("notifyChoiceModeChanged()");
        if (onChoiceModeChangeListener != null) {
            onChoiceModeChangeListener.onChoiceModeChanged(choiceMode);
        }
    }

    private void notifySelectedCountChanged() {
        logger.verbose("notifySelectedCountChanged()");
        if (onSelectedCountChangeListener != null) {
            onSelectedCountChangeListener.onSelectedCountChanged(selectedFolderSet.size(), selectedFileSet.size());
        }
    }

    /**
     * Derives the mode from the two set sizes. For example, 1 file and 0 folders gives FILE, 3
     * files and 0 folders gives FILES, 0 files and 2 folders gives FOLDERS, 2 files and 1 folder
     * falls through to MULTIPLE, and two empty sets give NONE.
     */
    private void updateChoiceMode() {
        logger.verbose("updateChoiceMode()");
        ChoiceMode oldChoiceMode = choiceMode;
        ChoiceMode newChoiceMode;
        if (selectedFileSet.size() == 0 && selectedFolderSet.size() == 0) {
            newChoiceMode = ChoiceMode.NONE;
        } else if (selectedFileSet.size() == 1 && selectedFolderSet.size() == 0) {
            newChoiceMode = ChoiceMode.FILE;
        } else if (selectedFileSet.size() == 0 && selectedFolderSet.size() == 1) {
            newChoiceMode = ChoiceMode.FOLDER;
        } else if (selectedFileSet.size() > 1 && selectedFolderSet.size() == 0) {
            newChoiceMode = ChoiceMode.FILES;
        } else if (selectedFileSet.size() == 0 && selectedFolderSet.size() > 1) {
            newChoiceMode = ChoiceMode.FOLDERS;
        } else {
            newChoiceMode = ChoiceMode.MULTIPLE;
        }

        // The listener hears only real transitions. Dropping back to NONE, as when the last
        // selected row is clicked off, also turns every bound holder back to not selectable.
        if (oldChoiceMode != newChoiceMode) {
            choiceMode = newChoiceMode;

            notifyChoiceModeChanged();

            if (choiceMode == ChoiceMode.NONE) {
                setAllHoldersAsNotSelectable();
            }
        }
    }

    /**
     * Moves the shared cursor to the row and reads its content type; a row that is neither folder
     * nor file, or a null cursor, yields RecyclerView.INVALID_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = RecyclerView.INVALID_TYPE;
        Cursor cursor = getCursor();
        if (cursor == null) {
            logger.warning("cursor null, invalid view type for recycler at position " + position);
        } else {
            cursor.moveToPosition(position);
            AccountContent content = new AccountContent(cursor);
            if ("folder".equals(content.getContentType())) {
                viewType = VIEW_TYPE_FOLDER;
            } else if ("file".equals(content.getContentType())) {
                viewType = VIEW_TYPE_FILE;
            } else {
                logger.warning("invalid view type for recycler at position " + position);
            }
        }
        return viewType;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ContentViewHolder cvh = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Both kinds inflate the same layout and differ only in holder class; the file holder also
        // gets the image loader.
        if (VIEW_TYPE_FOLDER == viewType) {
            View v = inflater.inflate(R.layout.view_holder_account_content, viewGroup, false);
            cvh = new FolderViewHolder(v, this);
            boundHolders.add(cvh);

        } else if (VIEW_TYPE_FILE == viewType) {
            View v = inflater.inflate(R.layout.view_holder_account_content, viewGroup, false);
            cvh = new FileViewHolder(v, this, imageLoader);
            boundHolders.add(cvh);
        }

        return cvh;
    }

    /**
     * A recycled holder may still show another row's state, so after binding, selectable is reset
     * from the current mode and activated is read from the position map at the cursor's position.
     */
    @Override
    public void onBindViewHolderCursor(ContentViewHolder viewHolder, Cursor cursor) {
        if (viewHolder != null) {
            if (viewHolder instanceof FolderViewHolder) {
                viewHolder.bind(cursor);
                viewHolder.setSelectable(ChoiceMode.NONE != choiceMode);
                viewHolder.setActivated(selectedItems.get(cursor.getPosition()));
                boundHolders.add(viewHolder);
            } else if (viewHolder instanceof FileViewHolder) {
                viewHolder.bind(cursor);
                viewHolder.setSelectable(ChoiceMode.NONE != choiceMode);
                viewHolder.setActivated(selectedItems.get(cursor.getPosition()));
                boundHolders.add(viewHolder);
            }
        }
    }

    @Override
    public void onClick(SelectableViewHolder holder, AccountFile accountFile) {
        logger.verbose("onClick() choiceMode: " + choiceMode + ", holder: " + holder + ", file: " + accountFile);
        // Both plain clicks and selection clicks on files are ignored when file interaction is
        // off; the folder handler below has no such check.
        if (canFileInteract()) {
            if (choiceMode == ChoiceMode.NONE) {
                if (onContentClickedListener != null) {
                    onContentClickedListener.onClick(accountFile);
                }
            } else {
                // selection is active, so a click toggles the file's selection
                if (holder.isActivated()) {
                    setFileDeActivated(holder);
                    setFileDeActivated(accountFile);
                } else {
                    setFileActivated(holder);
                    setFileActivated(accountFile);
                }
                // The mode is recomputed before counts are sent, so a listener reacting to either
                // callback sees the sets already updated.
                updateChoiceMode();
                notifySelectedCountChanged();
            }
        }
    }

    @Override
    public void onClick(SelectableViewHolder holder, AccountFolder accountFolder) {
        logger.verbose("onClick() choiceMode: " + choiceMode + ", holder: " + holder + ", folder: " + accountFolder);
        if (choiceMode == ChoiceMode.NONE) {
            if (onContentClickedListener != null) {
                onContentClickedListener.onClick(accountFolder);
            }
        } else {
            if (holder.isActivated()) {
                setFolderDeActivated(holder);
                setFolderDeActivated(accountFolder);
            } else {
                setFolderActivated(holder);
                setFolderActivated(accountFolder);
            }
            updateChoiceMode();
            notifySelectedCountChanged();
        }
    }

    /**
     * Starts selection only from NONE and only when multi-select is allowed; a long click during
     * selection does nothing. The mode is set to FILE directly because exactly one file becomes
     * selected.
     */
    @Override
    public void onLongClick(SelectableViewHolder holder, AccountFile accountFile) {
        logger.verbose("onLongClick() choiceMode: " + choiceMode + ", holder: " + holder + ", file: " + accountFile);
        if (canMultiSelect()) {
            if (choiceMode == ChoiceMode.NONE) {
                choiceMode = ChoiceMode.FILE;
                notifyChoiceModeChanged();
                // Must run before the pressed row is activated, because it deactivates every bound
                // holder.
                setAllHoldersAsSelectable();
                setFileActivated(holder);
                setFileActivated(accountFile);
                notifySelectedCountChanged();
            }
        }
    }

    @Override
    public void onLongClick(SelectableViewHolder holder, AccountFolder accountFolder) {
        logger.verbose("onLongClick() choiceMode: " + choiceMode + ", holder: " + holder + ", folder: " + accountFolder);
        if (canMultiSelect()) {
            if (choiceMode == ChoiceMode.NONE) {
                choiceMode = ChoiceMode.FOLDER;
                notifyChoiceModeChanged();
                // Same order as for files: deactivate all bound rows first, then activate the
                // pressed folder.
                setAllHoldersAsSelectable();
                setFolderActivated(holder);
                setFolderActivated(accountFolder);
                notifySelectedCountChanged();
            }
        }
    }
}
