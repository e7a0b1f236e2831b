/*
 * Lists current uploads of all three kinds in a RecyclerView fed by a CursorLoader on the upload
 * content provider. onResume starts the loader. onCreateLoader builds a WHERE clause that hides
 * three statuses and, when the auto-upload preference is off, also hides auto uploads in a set of
 * waiting statuses. It also builds a CASE-based ordering that ranks statuses and then puts the
 * newest first, capped at 500 rows. onLoadFinished swaps the cursor into the adapter and toggles
 * between the list and an empty-state text. Row clicks come back from the adapter, are filtered by
 * status, and the rest are forwarded to the hosting activity through Listener, which is captured
 * in onAttach.
 */
package com.selbetec.android.ui.upload_visualization;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.shared_preferences.AppSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class FileTransferFragment extends Fragment implements FileTransferRecyclerViewAdapter.OnUploadClickedListener,
    LoaderManager.LoaderCallbacks<Cursor> {
  private static final String TAG = FileTransferFragment.class.getSimpleName();

  private final AppLogger logger = new AppLogger(TAG);

  /**
   * The fragment is retained so the lazily built adapter survives configuration changes; the empty
   * arguments bundle carries no settings.
   */
  public static FileTransferFragment newInstance() {
    FileTransferFragment fragment = new FileTransferFragment();
    Bundle arguments = new Bundle();

    fragment.setArguments(arguments);
    fragment.setRetainInstance(true);
    fragment.setHasOptionsMenu(true);

    return fragment;
  }

  private TextView textView;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  /**
   * Created once by getAdapter and kept across view recreation, while the view fields above are
   * reassigned on each onCreateView.
   */
  private FileTransferRecyclerViewAdapter adapter;

  /**
   * Implemented by the hosting activity; each method receives an upload whose status fell through
   * to the default branch of the matching onClick.
   */
  public interface Listener {
    void onFailedFileUploadClicked(FileUpload fileUpload);

    void onFailedWebUploadClicked(WebUpload webUpload);

    void onFailedAutoUploadClicked(AutoUpload autoUpload);
  }

  /**
   * Stays null when the activity does not implement Listener; clicks are then logged and dropped.
   */
  private Listener fragmentListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_file_transfer, container, false);

    textView = (TextView) rootView.findViewById(R.id.upload_visualization_fragment_background_text);
    textView.setText("No current file transfers");

    recyclerView = (RecyclerView) rootView.findViewById(R.id.upload_visualization_fragment_recycler_view);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    // Because getAdapter reuses the existing instance, a recreated view shows the previously
    // swapped cursor at once.
    recyclerView.setAdapter(getAdapter());

    return rootView;
  }

  /**
   * The adapter starts without a cursor; rows appear only after onLoadFinished swaps one in.
   */
  private FileTransferRecyclerViewAdapter getAdapter() {
    if (adapter == null) {
      adapter = new FileTransferRecyclerViewAdapter(null);
      adapter.setOnUploadClickedListener(this);
    }

    return adapter;
  }

  @Override
  public void onResume() {
    super.onResume();
    logger.verbose("onResume()");
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle("Uploads");
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // initLoader with id 0 reuses an existing loader and its last result instead of calling
    // onCreateLoader again, so the preference-based query is built only when the loader is first
    // created.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onPause() {
    super.onPause();
    logger.verbose("onPause()");
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    logger.verbose("onAttach()");
    // Checks the activity, not the context argument; if it is not a Listener, the field stays
    // null.
    if (getActivity() instanceof Listener) {
      fragmentListener = (Listener) getActivity();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    logger.verbose("onDetach()");
    // Cleared so that clicks arriving after detach are not sent to an activity that is gone.
    fragmentListener = null;
  }

  @Override
  public void onClick(FileUpload fileUpload) {
    logger.verbose("onClick() " + fileUpload);
    // The listed statuses do nothing; any other value, including ones listed nowhere, reaches the
    // listener. For example, status 11 hits default and calls onFailedFileUploadClicked.
    switch (fileUpload.getUploadStatus()) {
      case -1: // not in failed state, don't show dialog
      case 60:
      case 80:
      case 81:
      case 99:
      case 100:
      case 101:
      case 102:
      case 103:
      case 105:
      case 110:
      case 200: // not in failed state, don't show dialog
        break;
      default:
        if (fragmentListener != null) {
          fragmentListener.onFailedFileUploadClicked(fileUpload);
        }
        break;
    }
  }

  @Override
  public void onClick(AutoUpload autoUpload) {
    logger.verbose("onClick() " + autoUpload);
    switch (autoUpload.getUploadStatus()) {
      case -1: // not in failed state, don't show dialog
      case 60:
      case 80:
      case 81:
      case 99:
      case 100:
      case 101:
      case 102:
      case 103:
      case 105:
      case 110:
      case 200: // not in failed state, don't show dialog
        break;
      default:
        if (fragmentListener != null) {
          fragmentListener.onFailedAutoUploadClicked(autoUpload);
        }
        break;
    }
  }

  @Override
  public void onClick(WebUpload webUpload) {
    logger.verbose("onClick() " + webUpload);
    // The web list is shorter than the file and auto lists: -1, 80, 81, 99 and 110 are absent, so
    // a web upload at status 80 opens the dialog while a file upload at 80 does not.
    switch (webUpload.getUploadStatus()) {
      case 60: // not in failed state, don't show dialog
      case 100:
      case 101:
      case 102:
      case 103:
      case 105:
      case 200: // not in failed state, don't show dialog
        break;
      default:
        if (fragmentListener != null) {
          fragmentListener.onFailedWebUploadClicked(webUpload);
        }
        break;
    }
  }

  /**
   * Three fixed exclusions bind to the first three values from getArgs. With auto upload off, the
   * clause becomes, for two waiting statuses, "... AND (upload_type != ? OR (upload_status != ?
   * AND upload_status != ?))". Its placeholder order must match getArgs exactly.
   */
  private String getSelection(boolean autoUploadOn, List<Integer> waitingStatusList) {
    String selection = "upload_status != ?" + //
        " AND " + "upload_status != ?" + //
        " AND " + "upload_status != ?"; //
    if (!autoUploadOn) {
      // auto-uploads are only included when not in one of the given statuses
      selection += " AND (" + "upload_type != ?" + " OR " + "(";
      // The list must be non-empty, because the closing parentheses are only appended on the last
      // iteration.
      for (int i = 0; i < waitingStatusList.size(); i++) {
        selection += "upload_status != ?";
        if (i == waitingStatusList.size() - 1) {
          selection += "))";
        } else {
          selection += " AND ";
        }
      }
    }

    return selection;
  }

  /**
   * Values follow the placeholder order of getSelection: 200, 80 and 85, then "auto" for
   * upload_type, then each waiting status; the six-entry list from onCreateLoader gives 10 values.
   */
  private String[] getArgs(boolean autoUploadOn, List<Integer> waitingStatusList) {
    String[] selectionArgs = new String[] { //
        String.valueOf(200), String.valueOf(80), //
        String.valueOf(85) //
    };

    if (!autoUploadOn) {
      // Four slots hold the three fixed statuses plus the type string; the waiting statuses fill
      // from index 4.
      selectionArgs = new String[4 + waitingStatusList.size()];
      selectionArgs[0] = String.valueOf(200);
      selectionArgs[1] = String.valueOf(80);
      selectionArgs[2] = String.valueOf(85);
      selectionArgs[3] = "auto";
      for (int i = 0; i < waitingStatusList.size(); i++) {
        selectionArgs[4 + i] = String.valueOf(waitingStatusList.get(i));
      }
    }

    return selectionArgs;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    logger.verbose("onCreateLoader()");
    Uri uri = UploadContract.CONTENT_URI;
    // The preference is read only when the loader is created; it defaults to false, so waiting
    // auto uploads are hidden until the preference is enabled.
    boolean autoUploadOn = AppSharedPreferences.getBoolean("com.selbetec.android.keys.Preferences.AUTO_UPLOAD",
        false);
    // The same list feeds both getSelection and getArgs, which keeps the placeholder count and the
    // argument count equal.
    List<Integer> autoUploadsToNotShowIfTurnedOff = new ArrayList<>();
    /*
      When auto uploads are disabled, auto uploads in these statuses are left out of the visualization,
      while other types of uploads are still shown.
     */
    autoUploadsToNotShowIfTurnedOff.add(100);
    autoUploadsToNotShowIfTurnedOff.add(99);
    autoUploadsToNotShowIfTurnedOff.add(81);
    autoUploadsToNotShowIfTurnedOff.add(60);
    autoUploadsToNotShowIfTurnedOff.add(106);
    autoUploadsToNotShowIfTurnedOff.add(-1);

    String selection = getSelection(autoUploadOn, autoUploadsToNotShowIfTurnedOff);

    String[] selectionArgs = getArgs(autoUploadOn, autoUploadsToNotShowIfTurnedOff);

    // Each call appends "WHEN upload_status = X THEN n "; order is post-incremented, so 102 ranks
    // 0, 101 ranks 1, and so on down to 10 at rank 18.
    String sortOrderCases = null;
    int order = 0;

    sortOrderCases = createSortOrderCase(102, order++);
    sortOrderCases += createSortOrderCase(101, order++);
    sortOrderCases += createSortOrderCase(105, order++);
    sortOrderCases += createSortOrderCase(103, order++);
    sortOrderCases += createSortOrderCase(110, order++);
    sortOrderCases += createSortOrderCase(106, order++);
    sortOrderCases += createSortOrderCase(60, order++);
    sortOrderCases += createSortOrderCase(100, order++);
    sortOrderCases += createSortOrderCase(-1, order++);
    sortOrderCases += createSortOrderCase(99, order++);
    sortOrderCases += createSortOrderCase(81, order++);
    sortOrderCases += createSortOrderCase(11, order++);
    sortOrderCases += createSortOrderCase(13, order++);
    sortOrderCases += createSortOrderCase(12, order++);
    sortOrderCases += createSortOrderCase(52, order++);
    sortOrderCases += createSortOrderCase(14, order++);
    sortOrderCases += createSortOrderCase(50, order++);
    sortOrderCases += createSortOrderCase(51, order++);
    sortOrderCases += createSortOrderCase(10, order++);

    // These statuses share the last position
    sortOrderCases += createSortOrderCase(85, order);
    // order is no longer incremented here, so 85, 80 and 200 all get rank 19; a status with no
    // WHEN clause yields NULL from the CASE.
    sortOrderCases += createSortOrderCase(80, order);
    sortOrderCases += createSortOrderCase(200, order);

    // Rows sort by status rank, then by newest created. The row cap is carried in the sort-order
    // string because CursorLoader takes no separate limit argument.
    String ordering = "CASE " + sortOrderCases + "END, "
        + "created" + " DESC LIMIT " + 500;

    // A null projection requests every column of the upload content URI.
    return new CursorLoader(getActivity(), uri, null, selection, selectionArgs, ordering);
  }

  /**
   * The status is inlined as a literal rather than bound as an argument, and the trailing space
   * lets successive cases be concatenated directly.
   */
  private String createSortOrderCase(Object statusCase, int order) {
    StringBuilder sb = new StringBuilder();
    sb.append("WHEN ");
    sb.append("upload_status");
    sb.append(" = ");
    sb.append(statusCase);
    sb.append(" THEN ");
    sb.append(order);
    sb.append(" ");

    return sb.toString();
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    logger.verbose("onLoadFinished()");
    // The cursor is swapped in first; then a null or empty result shows the background text in
    // place of the list.
    getAdapter().swapCursor(data);
    if (data == null || data.getCount() == 0) {
      textView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    logger.verbose("onLoaderReset()");
    // Drops the adapter's hold on the cursor that the loader is about to release.
    getAdapter().swapCursor(null);
  }
}
