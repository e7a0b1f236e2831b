/*
 * Shows the signed-in user's name, email and storage usage on a settings screen and passes clicks
 * on its controls to the host activity. The view is first filled from values cached in two
 * preference stores, and every resume starts a user-info request unless one is still pending or
 * running. When the response arrives, setNewUserInfo compares each value with the cached one and
 * writes back and redraws only what changed. Clicks are forwarded to the host activity only when
 * it implements Listener; otherwise they are ignored.
 */
package com.selbetec.android.ui.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.data_models.UserInfoModel;
import com.selbetec.android.api_responses.user.UserGetInfoResponse;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.shared_preferences.ObscuredSharedPreferences;
import com.selbetec.android.ui.UserGetInfoTask;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MediaFireException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts both as the callback target of UserGetInfoTask and as the single click handler for every
 * control in the layout, telling controls apart by view id.
 */
public class SettingsFragment extends Fragment implements UserGetInfoTask.Listener, View.OnClickListener {
  @SuppressWarnings("unused")
  private static final String TAG = SettingsFragment.class.getSimpleName();

  /**
   * Host activity, set in onAttach only if it implements Listener and cleared in onDetach; while
   * null, onClick does nothing.
   */
  private Listener mListener;
  /**
   * Last request started in onResume; onResume checks its status to avoid starting a second
   * request while this one has not finished.
   */
  private UserGetInfoTask mUserGetInfoTask;
  /**
   * Holds the cached display name and email; storage totals and checkbox states are kept in
   * AppSharedPreferences instead. Set in onCreate, so onCreateView and later methods rely on it.
   */
  private ObscuredSharedPreferences mPrefs;

  public static Fragment newInstance() {
    Fragment settingsFragment = new SettingsFragment();
    // Retaining the instance keeps this object and its fields, including mUserGetInfoTask, when
    // the activity is recreated.
    settingsFragment.setRetainInstance(true);
    return settingsFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before onCreateView, which reads the cached name and email from this store.
    mPrefs = ObscuredSharedPreferences.getPrefs(getActivity(), "MediaFire", Context.MODE_PRIVATE);
  }

  // Inflates the settings view and wires up its controls.
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);

    ProgressBar storageUsedProgressBar = (ProgressBar) view.findViewById(R.id.settings_used_progress);
    // Stays indeterminate until totals are known; setUpProgressBar switches it to a real fraction.
    storageUsedProgressBar.setIndeterminate(true);

    // Logout
    TextView logoutTextView = (TextView) view.findViewById(R.id.settings_logout);
    logoutTextView.setOnClickListener(this);

    // Back up over Wi-Fi only
    CheckBox wifiBackupCheckBox = (CheckBox) view.findViewById(R.id.settings_backup_over_wifi_only);
    wifiBackupCheckBox.setOnClickListener(this);

    // Back up from camera roll
    CheckBox cameraRollBackupCheckBox = (CheckBox) view.findViewById(R.id.settings_backup_from_camera);
    cameraRollBackupCheckBox.setOnClickListener(this);

    // Send a bug report
    TextView sendBugReportTextView = (TextView) view.findViewById(R.id.settings_send_a_bug_report);
    sendBugReportTextView.setOnClickListener(this);

    // Send general feedback
    TextView sendFeedbackTextView = (TextView) view.findViewById(R.id.settings_send_general_feedback);
    sendFeedbackTextView.setOnClickListener(this);

    // Rate the app
    TextView rateAppText = (TextView) view.findViewById(R.id.settings_rate_app);
    rateAppText.setOnClickListener(this);

    // Clear Cache
    TextView clearCache = (TextView) view.findViewById(R.id.settings_clear_cache);
    clearCache.setOnClickListener(this);

    // App Version
    setupAppVersion(view);

    // User's Name
    TextView userNameTextView = (TextView) view.findViewById(R.id.settings_username);
    String defaultUsername = getString(R.string.settings_user_name_placeholder);
    // The placeholder default covers a missing key, and the isEmpty check below also shows the
    // placeholder when an empty value was stored.
    String storedUserName = mPrefs.getString("com.selbetec.android.keys.USER_DISPLAY_NAME", defaultUsername);
    if (TextUtils.isEmpty(storedUserName)) {
      userNameTextView.setText(defaultUsername);
    } else {
      userNameTextView.setText(storedUserName);
    }

    // User's Email
    TextView userEmailTextView = (TextView) view.findViewById(R.id.settings_email_address);
    String defaultEmail = getString(R.string.settings_email_placeholder);
    String storedUserEmail = mPrefs.getString("com.selbetec.android.keys.USER_DISPLAY_EMAIL", defaultEmail);
    if (TextUtils.isEmpty(storedUserEmail)) {
      userEmailTextView.setText(defaultEmail);
    } else {
      userEmailTextView.setText(storedUserEmail);
    }

    // Storage Used
    TextView storageUsedAmountTextView = (TextView) view.findViewById(R.id.settings_storage_used_amount);
    String defaultStorageValue = getString(R.string.settings_storage_used_placeholder);
    // Both totals default to 0 when nothing has been cached yet.
    long storedUsedStorage = AppSharedPreferences.getLong("com.selbetec.android.keys.STORAGE_USED_BYTES", 0);
    long storedTotalStorage = AppSharedPreferences.getLong("com.selbetec.android.keys.STORAGE_TOTAL_BYTES", 0);
    // A zero total means nothing is cached yet. It also avoids a progress bar with a max of 0.
    if (storedTotalStorage != 0) {
      setUpProgressBar(storageUsedProgressBar, storedUsedStorage, storedTotalStorage);
      // For example 5368709120 used of 53687091200 total gives "5.00 GB / 50.00 GB".
      String storageValue = formatStorageString(storedUsedStorage, storedTotalStorage);
      storageUsedAmountTextView.setText(storageValue);
    } else {
      storageUsedAmountTextView.setText(defaultStorageValue);
    }


    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Restore checkbox values
    setCheckboxValues();

    // Start loading user info unless a request is already running
    if (mUserGetInfoTask == null || mUserGetInfoTask.getStatus() == AsyncTask.Status.FINISHED) {
      // The request is built with an empty query map.
      Map<String, Object> query = new HashMap<>();
      mUserGetInfoTask = new UserGetInfoTask(MediaFireApp.getRESTClient(), query, this);
      // Runs on a shared pool executor; the outcome comes back through the
      // UserGetInfoTask.Listener methods below.
      mUserGetInfoTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }
  }

  private void setupAppVersion(View view) {
    TextView versionTextView = (TextView) view.findViewById(R.id.settings_application_version);
    String versionString;
    try {
      // Flags 0 are enough because only versionName is read.
      PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
      versionString = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // The lookup failure is sent as an error report with its message and stack trace, and the
      // placeholder text is shown in place of a version.
      ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.UI, ErrorReportIntentService.ErrorNumber.PACKAGE_MANAGER_NAME_NOT_FOUND_EXCEPTION, e.getMessage(),
        Arrays.deepToString(e.getStackTrace()));
      versionString = getResources().getString(R.string.settings_application_version_placeholder);
    }

    versionTextView.setText(versionString);
  }

  /**
   * Uses getView(), so it only works after onCreateView; onResume calls it on every resume so
   * changes saved while away are shown.
   */
  private void setCheckboxValues() {
    boolean autoUploadToCloud = AppSharedPreferences.getBoolean("com.selbetec.android.keys.Preferences.AUTO_UPLOAD", false);
    boolean uploadViaWifiOnly = AppSharedPreferences.getBoolean("com.selbetec.android.keys.Preferences.UPLOAD_VIA_WIFI_ONLY", false);
    CheckBox autoUploadBox = (CheckBox) getView().findViewById(R.id.settings_backup_from_camera);
    CheckBox wifiOnlyCheckBox = (CheckBox) getView().findViewById(R.id.settings_backup_over_wifi_only);
    autoUploadBox.setChecked(autoUploadToCloud);
    wifiOnlyCheckBox.setChecked(uploadViaWifiOnly);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Checks the activity rather than the context argument; a host without Listener leaves
    // mListener null.
    if (getActivity() instanceof SettingsFragment.Listener) {
      mListener = (SettingsFragment.Listener) getActivity();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // After this, onClick ignores every click until the fragment is attached again.
    mListener = null;
  }

  private void setNewUserInfo(String displayName, String userEmail, long storageUsedBytes, long totalStorageBytes) {
    // If the view is not rendered, we cannot set anything in it.
    if (getView() == null) {
      return;
    }

    // Analyze information and see what changed, set information where it's proper
    // Display Name
    if (isDisplayNameChanged(displayName)) {
      // Set new Display Name in preferences and display it in the view
      mPrefs.edit().putString("com.selbetec.android.keys.USER_DISPLAY_NAME", displayName).commit();
      TextView textViewUserName = (TextView) getView().findViewById(R.id.settings_username);
      textViewUserName.setText(displayName);
    }

    // Display Email
    if (isDisplayEmailChanged(userEmail)) {
      // Set new Email in preferences and display it in the view
      mPrefs.edit().putString("com.selbetec.android.keys.USER_DISPLAY_EMAIL", userEmail).commit();
      TextView textViewEmail = (TextView) getView().findViewById(R.id.settings_email_address);
      textViewEmail.setText(userEmail);
    }

    // Storage Used (in bytes)
    // Total available storage
    if (isUsedStorageChanged(storageUsedBytes) || isTotalStorageChanged(totalStorageBytes)) {
      AppSharedPreferences.putLong("com.selbetec.android.keys.STORAGE_USED_BYTES", storageUsedBytes);
      AppSharedPreferences.putLong("com.selbetec.android.keys.STORAGE_TOTAL_BYTES", totalStorageBytes);

      String storageText = formatStorageString(storageUsedBytes, totalStorageBytes);
      TextView storageUsedAmountTextView = (TextView) getView().findViewById(R.id.settings_storage_used_amount);
      storageUsedAmountTextView.setText(storageText);

      ProgressBar storageUsedProgressBar = (ProgressBar) getView().findViewById(R.id.settings_used_progress);
      setUpProgressBar(storageUsedProgressBar, storageUsedBytes, totalStorageBytes);
    }
  }

  private boolean isDisplayNameChanged(String newDisplayName) {
    String oldName = mPrefs.getString("com.selbetec.android.keys.USER_DISPLAY_NAME", null);
    // A missing stored name or a null new name both count as a change, so the first fetch always
    // writes and shows the name.
    return (newDisplayName == null || oldName == null || !oldName.equals(newDisplayName));
  }

  private boolean isDisplayEmailChanged(String newDisplayEmail) {
    String oldDisplayEmail = mPrefs.getString("com.selbetec.android.keys.USER_DISPLAY_EMAIL", null);
    // Same rule as for the name: null on either side counts as a change.
    return (newDisplayEmail == null || oldDisplayEmail == null || !oldDisplayEmail.equals(newDisplayEmail));
  }

  private boolean isUsedStorageChanged(long newUsedStorage) {
    long oldUsedStorage = AppSharedPreferences.getLong("com.selbetec.android.keys.STORAGE_USED_BYTES", 0);
    // With nothing stored, the old value reads as 0, so a fetched used amount of 0 counts as
    // unchanged.
    return (oldUsedStorage != newUsedStorage);
  }

  private boolean isTotalStorageChanged(long newTotalStorage) {
    long oldTotalStorage = AppSharedPreferences.getLong("com.selbetec.android.keys.STORAGE_TOTAL_BYTES", 0);
    // With nothing stored the old total reads as 0, so any nonzero fetched total counts as
    // changed.
    return oldTotalStorage != newTotalStorage;
  }

  /**
   * The long byte counts widen to double and are divided by 1024 three times. String.format uses
   * the default locale, so the decimal separator may differ from a dot.
   */
  private String formatStorageString(double usedStorage, double totalStorage) {
    String usedStorageString = String.format("%.2f GB", (usedStorage / 1024 / 1024 / 1024));
    String totalStorageString = String.format("%.2f GB", (totalStorage / 1024 / 1024 / 1024));
    return usedStorageString + " / " + totalStorageString;
  }

  private void setUpProgressBar(ProgressBar progressBar, long storageUsedBytes, long totalStorageBytes) {
    // Scaling to megabytes keeps values within int range for setMax and setProgress; 53687091200
    // bytes become a max of 51200. Fractions of a megabyte are truncated by the cast.
    int storageUsedMB = (int) (storageUsedBytes / 1024.0 / 1024.0);
    int totalStorageMB = (int) (totalStorageBytes / 1024.0 / 1024.0);
    // Turned off here because onCreateView starts the bar as indeterminate.
    progressBar.setIndeterminate(false);
    progressBar.setMax(totalStorageMB);
    progressBar.setProgress(storageUsedMB);
  }

  @Override
  public void onUserGetInfoTaskStarted() {
    // Do nothing
  }

  @Override
  public void onUserGetInfoTaskApiError(String message, int error) {
    // Do nothing
  }

  @Override
  public void onUserGetInfoTaskFailed() {
    // Do nothing
  }

  @Override
  public void onUserGetInfoTaskFinished(UserGetInfoResponse response) {
    // A null response is treated as a failed request and shows a generic message.
    if (response == null) {
      ToastUtils.showShortToast(getActivity(), R.string.api_request_failed);
      return;
    } else if (response.hasError()) {
      // An API-level error shows the server's own message, and no cached value is touched.
      ToastUtils.showShortToast(getActivity(), response.getMessage());
      return;
    }

    // The view may already be destroyed when the request ends; setNewUserInfo repeats this check.
    if (getView() != null) {
      UserInfoModel userInfo = response.getUserInfo();
      String userName = userInfo.getDisplayName();
      String userEmail = userInfo.getEmail();
      long storageUsed = userInfo.getUsedStorageSize();
      long storageTotal = userInfo.getStorageLimit();
      setNewUserInfo(userName, userEmail, storageUsed, storageTotal);
    }
  }

  @Override
  public void onSessionRequestFinishedWithException(MediaFireException e) {
    // The fragment may be detached when the exception arrives, in which case no toast is shown.
    if (getActivity() != null) {
      ToastUtils.showShortToast(getActivity(), R.string.api_request_failed);
    }
  }

  @Override
  public void onClick(View view) {
    // Without a listener the checkboxes still toggle on screen, but nothing is told about the
    // change.
    if (mListener != null) {
      switch (view.getId()) {
        case R.id.settings_logout:
          mListener.onLogoutClicked();
          break;
        case R.id.settings_send_a_bug_report:
          mListener.onSendBugReportClicked();
          break;
        case R.id.settings_send_general_feedback:
          mListener.onSendGeneralFeedbackClicked();
          break;
        case R.id.settings_rate_app:
          mListener.onRateAppClicked();
          break;
        case R.id.settings_clear_cache:
          mListener.onClearCache();
          break;
        case R.id.settings_backup_from_camera:
          // CheckBox toggles itself before its click listener runs, so isChecked here is the new
          // state.
          mListener.onBackupFromCameraRollOptionClicked(((CheckBox) view).isChecked());
          break;
        case R.id.settings_backup_over_wifi_only:
          // Passes the checkbox itself so the host can read or reset its state.
          mListener.onBackupOverWifiOptionClicked((CheckBox) view);
          break;
        default:
          // Do nothing
          break;
      }
    }
  }

  /**
   * Implemented by the host activity; each method matches one control in the layout and is called
   * from onClick.
   */
  public interface Listener {
    void onLogoutClicked();

    void onSendBugReportClicked();

    void onSendGeneralFeedbackClicked();

    void onRateAppClicked();

    /**
     * Receives the checkbox's state after the click.
     */
    void onBackupFromCameraRollOptionClicked(boolean isChecked);

    void onBackupOverWifiOptionClicked(CheckBox wifiOption);

    void onClearCache();
  }
}
