/*
 * A dialog fragment that lets the user browse account folders and pick a destination for copying
 * or moving a given set of files and folders. The static show methods pack the items and the
 * action type into arguments. onCreateDialog reads them back and builds a folder navigator
 * starting at an entry with a null key. It wraps a recycler list in an alert dialog. The navigator
 * reports loading through the LoadingInterface callbacks, which switch the status text, list and
 * refresh spinner. Tapping a folder descends into it and the back key ascends. The positive button
 * hands the current folder key and the items to the host context, but only if that context
 * implements OnRelocateItemsListener.
 */
package com.selbetec.android.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;
import com.selbetec.android.ui.image_loading.ImageLoader;

import java.util.ArrayList;

public class RelocateItemsDialog extends DialogFragment implements
        DialogInterface.OnClickListener,
        AccountContentRecyclerViewAdapter.OnContentClickedListener,
        SwipeRefreshLayout.OnRefreshListener,
        DialogInterface.OnKeyListener,
        DialogFolderCursorNavigator.LoadingInterface {

    private static final String TAG = RelocateItemsDialog.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * The show methods write these argument keys and onCreateDialog reads them back.
     */
    private static final String EXTRA_PARCELABLE_ARRAY_LIST_FILES = "com.selbetec.android.ui.main.extras.FILES";
    private static final String EXTRA_PARCELABLE_ARRAY_LIST_FOLDERS = "com.selbetec.android.ui.main.extras.FOLDERS";
    private static final String EXTRA_INT_ACTION_TYPE = "com.selbetec.android.ui.main.extras.ACTION_TYPE";
    /**
     * onClick calls onCopyItemsConfirmed for TYPE_COPY and onMoveItemsConfirmed for TYPE_MOVE. Any
     * other value calls neither.
     */
    private static final int TYPE_COPY = 100;
    private static final int TYPE_MOVE = 200;
    private int actionType;

    private ArrayList<AccountFolder> folders;
    private ArrayList<AccountFile> files;

    private TextView textView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AccountContentRecyclerViewAdapter cursorRecyclerViewAdapter;

    /**
     * Created in onCreateDialog. onResume, onRefresh, onKey and the click handlers all depend on
     * it having been built there first.
     */
    private DialogFolderCursorNavigator<FolderInfo> folderNavigator;

    private OnRelocateItemsListener fragmentListener;

    public static void showCopyDialog(FragmentManager fragmentManager,
                                      ArrayList<AccountFile> files,
                                      ArrayList<AccountFolder> folders) {
        // Nothing is shown, and no analytics screen is sent, when the fragment manager is already
        // destroyed.
        if (!fragmentManager.isDestroyed()) {
            // relocate dialog fragment
            RelocateItemsDialog relocateFragment = new RelocateItemsDialog();

            Bundle args = new Bundle();
            args.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES, files);
            args.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FOLDERS, folders);
            args.putInt(EXTRA_INT_ACTION_TYPE, TYPE_COPY);
            relocateFragment.setArguments(args);
            // The instance is retained across configuration changes. onDestroyView clears the
            // dismiss message so the retained dialog is not dismissed when its view is torn down.
            relocateFragment.setRetainInstance(true);
            relocateFragment.setHasOptionsMenu(true);

            relocateFragment.show(fragmentManager, TAG);

            MediaFireApp.getAnalyticsSender().sendScreen("Copy");
        }
    }

    public static void showMoveDialog(FragmentManager fragmentManager,
                                      ArrayList<AccountFile> files,
                                      ArrayList<AccountFolder> folders) {
        if (!fragmentManager.isDestroyed()) {
            // relocate dialog fragment
            RelocateItemsDialog relocateFragment = new RelocateItemsDialog();

            Bundle args = new Bundle();
            args.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES, files);
            args.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FOLDERS, folders);
            args.putInt(EXTRA_INT_ACTION_TYPE, TYPE_MOVE);
            relocateFragment.setArguments(args);
            relocateFragment.setRetainInstance(true);
            relocateFragment.setHasOptionsMenu(true);

            relocateFragment.show(fragmentManager, TAG);

            MediaFireApp.getAnalyticsSender().sendScreen("Move");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.verbose("onCreateDialog()");

        // The starting folder has a null key and the relocate title. Confirming before navigating
        // anywhere passes that null key to the listener.
        FolderInfo initialFolder = new FolderInfo(null, getString(R.string.dialog_title_relocate));
        folderNavigator = new DialogFolderCursorNavigator<>(getLoaderManager(),
                getContext(), initialFolder, this);

        // This expects the arguments set by showCopyDialog or showMoveDialog. Without them
        // getArguments returns null and these reads throw.
        actionType = getArguments().getInt(EXTRA_INT_ACTION_TYPE);

        files = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES);
        folders = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FOLDERS);

        View view = setupView();

        // The button label template receives "Copy" for TYPE_COPY and "Move" for any other action
        // type.
        String positiveTemplateString = getString(R.string.dialog_button_relocate_to_this_folder,
                TYPE_COPY == actionType ? "Copy" : "Move");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(initialFolder.folderName);
        builder.setPositiveButton(positiveTemplateString, this);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);
        builder.setOnKeyListener(this);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    private View setupView() {
        // The fragment_main layout is reused, and only its background text, recycler view and
        // swipe refresh layout are looked up.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_main, null);

        textView = (TextView) view.findViewById(R.id.background_text);

        recyclerView = (RecyclerView) view.findViewById(R.id.folder_contents_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.verbose("onResume()");

        // Every resume reloads the current folder with false. A swipe refresh in onRefresh passes
        // true instead.
        folderNavigator.reloadCurrentFolder(false);
    }

    /**
     * The adapter is created once with no cursor, and onLoadCursor supplies data later through
     * swapCursor. Multi-select and file interaction are switched off for this picker.
     */
    private AccountContentRecyclerViewAdapter getAdapter() {
        if (cursorRecyclerViewAdapter == null) {
            ImageLoader<AccountFile, GlideMediaFireImageLoader.Listener> imageLoader = new GlideMediaFireImageLoader(Glide.with(this), R.drawable.ic_file_image);
            cursorRecyclerViewAdapter = new AccountContentRecyclerViewAdapter(null, imageLoader);
            cursorRecyclerViewAdapter.setOnContentClickedListener(this);
            cursorRecyclerViewAdapter.setAllowMultiSelect(false);
            cursorRecyclerViewAdapter.setAllowFileInteraction(false);
        }
        return cursorRecyclerViewAdapter;
    }

    /**
     * This makes both the text and the list visible. updateTextWithString changes only the text,
     * and showFiles hides the text.
     */
    private void showTextWithString(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void updateTextWithString(String text) {
        textView.setText(text);
    }

    private void showFiles() {
        textView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the host context only if it implements OnRelocateItemsListener.
        // Otherwise the positive button just closes the dialog through AlertDialog's default
        // dismissal.
        if (context instanceof OnRelocateItemsListener) {
            fragmentListener = (OnRelocateItemsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The current folder is read before the switch, so the confirmed key is the folder shown
        // when the button was pressed.
        FolderInfo currentFolder = folderNavigator.getCurrentFolderKeyObject();
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // if we have a listener, we will let them know the action was confirmed
                if (fragmentListener == null) {
                    break;
                }

                if (TYPE_COPY == actionType) {
                    fragmentListener.onCopyItemsConfirmed(currentFolder.getFolderKey(), files, folders);
                } else if (TYPE_MOVE == actionType) {
                    fragmentListener.onMoveItemsConfirmed(currentFolder.getFolderKey(), files, folders);
                }
                break;
            // The default case falls through to BUTTON_NEGATIVE, so any button other than positive
            // dismisses the dialog.
            default:
            case Dialog.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(AccountFolder folder) {
        logger.verbose("onClick() " + folder + "]");
        // The tapped folder's content key and name become the next navigation entry, and the title
        // comes from that name in onLoadStart.
        FolderInfo target = new FolderInfo(folder.getContentKey(), folder.getContentName());
        folderNavigator.gotoChildFolder(target);
    }

    @Override
    public void onClick(AccountFile file) {
        // Taps on files are only logged. Files cannot be chosen as a destination.
        logger.verbose("onClick() " + file);
    }

    @Override
    public void onRefresh() {
        logger.verbose("onRefresh()");
        folderNavigator.reloadCurrentFolder(true);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back is handled. If gotoParentFolder returns false the key is not
        // consumed, and the dialog's own back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return folderNavigator.gotoParentFolder();
        }
        return false;
    }

    @Override
    public void onLoadStart(boolean newFolder) {
        logger.verbose("onLoadStart [newFolder: " + newFolder + "]");

        FolderInfo currentFolder = folderNavigator.getCurrentFolderKeyObject();

        // The title follows the current folder on every load. getDialog can be null here, so it is
        // checked first.
        if (getDialog() != null) {
            getDialog().setTitle(currentFolder.folderName);
        }

        // Loading a new folder re-shows the text and the list. A reload of the same folder only
        // replaces the text, keeping the current visibility.
        if (newFolder) {
            showTextWithString("Loading\u2026");
        } else {
            updateTextWithString("Loading\u2026");
        }

        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onLoadCursor(Cursor cursor) {
        logger.verbose("onLoadCursor [cursor: " + cursor + "]");

        boolean hasContents = false;
        // A null cursor or a count of zero keeps the status text visible. The cursor is still
        // swapped in, so the list empties.
        if (cursor != null && cursor.getCount() != 0) {
            hasContents = true;
        }

        if (hasContents) {
            showFiles();
        }

        getAdapter().swapCursor(cursor);
    }

    @Override
    public void onLoadFinish(boolean hasContents) {
        logger.verbose("onLoadFinish [hasContents: " + hasContents + "]");

        swipeRefreshLayout.setRefreshing(false);

        // The spinner stops in every case, and the empty message appears only when the load found
        // no contents.
        if (!hasContents) {
            showTextWithString("Folder is empty. Add a folder, upload files, or refresh.");
        }
    }

    @Override
    public void onLoadError(Exception e) {
        logger.verbose("onLoadError [e: " + e + "]");

        swipeRefreshLayout.setRefreshing(false);

        // The error text replaces the loading text without changing visibility, so a previously
        // shown list stays visible.
        updateTextWithString("There was an error in getting the contents for this folder. Please try again later.");
    }

    public interface OnRelocateItemsListener {
        void onCopyItemsConfirmed(String folderKey, ArrayList<AccountFile> files, ArrayList<AccountFolder> folders);
        void onMoveItemsConfirmed(String folderKey, ArrayList<AccountFile> files, ArrayList<AccountFolder> folders);
    }

    /**
     * Holds a folder key and a display name. The outer class reads folderName directly for dialog
     * titles, while the navigator only uses getFolderKey.
     */
    private static class FolderInfo implements DialogFolderCursorNavigator.FolderKeyObject {
        private String folderKey;
        private String folderName;

        FolderInfo(String folderKey, String folderName) {
            this.folderKey = folderKey;
            this.folderName = folderName;
        }

        @Override
        public String getFolderKey() {
            return folderKey;
        }
    }
}
