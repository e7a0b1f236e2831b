/*
 * Receives content shared from other apps and queues it for upload. onCreate logs the incoming
 * intent and launches AuthenticationActivity for a result, and that result is routed to an auth
 * handler; every handler except the success path shows a toast and finishes. On success the
 * read-storage permission is checked, possibly after a runtime prompt. Then an InsertUriUploadTask
 * is built from the intent's data URI or ClipData and run on a thread pool. The activity finishes
 * once the task reports back through onTaskFinished, or at once when there is nothing to upload.
 */
package com.selbetec.android.ui.share;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.services.upload.FileUploadHelper;
import com.selbetec.android.services.upload.InsertUriUploadTask;
import com.selbetec.android.services.upload.UploadService;
import com.selbetec.android.ui.authentication.AuthenticationActivity;
import com.selbetec.android.utils.AppVersionUtil;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.android.utils.PermissionsUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MediaFireException;

public class ShareActivity extends Activity implements InsertUriUploadTask.Listener {

  private static final String TAG = ShareActivity.class.getSimpleName();
  private final AppLogger logger = new AppLogger(TAG);
  /**
   * Request code for the storage-permission prompt; onRequestPermissionsResult acts only on this
   * value.
   */
  private static final int REQUEST_CODE_PERMISSION_UPLOAD = 12;
  private static final String UPLOAD_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
  /**
   * Request code for the authentication screen; any other code reaching onActivityResult just
   * finishes the activity.
   */
  private static final int REQUEST_CODE_AUTH = 100;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.verbose("onCreate()");

    MediaFireApp.getAnalyticsSender().sendScreen("Share to MediaFire");

    Intent intent = getIntent();
    logger.verbose("intent: " + intent);

    if (intent != null) {
      logger.verbose("action: " + intent.getAction());
      logger.verbose("categories: " + intent.getCategories());
      logger.verbose("data: " + intent.getData());
      logger.verbose("datastring: " + intent.getDataString());
      logger.verbose("package: " + intent.getPackage());
      logger.verbose("scheme: " + intent.getScheme());
      logger.verbose("type: " + intent.getType());

      // getClipData exists only from API 16, so older devices skip the ClipData logging.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        logger.verbose("clipData: " + intent.getClipData());

        if (intent.getClipData() != null) {
          ClipData clipData = intent.getClipData();
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            logger.verbose("clipData.item: " + item);
          }
        }
      }
    }

    // The upload never starts from onCreate itself; it waits for this screen's outcome, which
    // returns through onActivityResult under REQUEST_CODE_AUTH.
    Intent authIntent = new Intent(this, AuthenticationActivity.class);
    authIntent.setAction("com.selbetec.android.ui.authentication.action.AUTH_RESULT_ONLY");
    startActivityForResult(authIntent, REQUEST_CODE_AUTH);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    logger.verbose("onDestroy()");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CODE_PERMISSION_UPLOAD:
        // On a grant the success path runs again, now past the permission check, and the upload
        // proceeds.
        if (PermissionsUtil.checkPermission(UPLOAD_PERMISSION, permissions, grantResults)) {
          handleMediaFireAuthSuccess();
        } else {
          // When the settings-dialog helper returns true the activity stays open and nothing more
          // happens here; only a false return leads to the denial toast and finish.
          if (!PermissionsUtil.showSettingsDialogIfShould(this,
              UPLOAD_PERMISSION,
              R.string.permission_upload_go_to_settings_to_enable,
              REQUEST_CODE_PERMISSION_UPLOAD)) {
            ToastUtils.showShortToast(this, R.string.permission_upload_denied);
            finish();
          }
        }
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_CODE_AUTH:
        handleActivityResultLoggedIn(resultCode, data);
        break;
      default:
        finish();
        break;
    }
  }

  private void handleActivityResultLoggedIn(int resultCode, Intent data) {
    logger.verbose("handleActivityResultLoggedIn()");

    // RESULT_OK means success, and 100, 200 and 300 select the API-error, failure and exception
    // handlers. Any other result code, including RESULT_CANCELED, closes the activity.
    switch (resultCode) {
      case RESULT_OK:
        handleMediaFireAuthSuccess();
        break;
      case AuthenticationActivity.RESULT_API_ERROR:
        handleMediaFireAuthApiError(data);
        break;
      case AuthenticationActivity.RESULT_AUTH_FAILURE:
        handleMediaFireAuthFailure(data);
        break;
      case AuthenticationActivity.RESULT_MEDIAFIRE_EXCEPTION:
        handleMediaFireAuthException(data);
        break;
      default:
        finish();
        break;
    }
  }

  private void handleMediaFireAuthException(Intent data) {
    logger.verbose("handleActivityResultLoggedIn()");
    // A missing extra yields -1, which falls to the generic exception toast unless it equals
    // ERROR_NO_CREDENTIALS.
    int error = data.getIntExtra("com.selbetec.android.ui.authentication.extras.MEDIAFIRE_EXCEPTION_ERROR", -1);
    if (MediaFireException.ERROR_NO_CREDENTIALS == error) {
      ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_share_auth_exception_no_credentials);
    } else {
      ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_share_auth_exception);
    }
    finish();
  }

  private void handleMediaFireAuthApiError(Intent data) {
    logger.verbose("handleActivityResultLoggedIn()");
    // Both values are formatted into the toast; a missing code shows as -1 and a missing message
    // as null.
    String apiErrorMessage = data.getStringExtra("com.selbetec.android.ui.authentication.extras.API_ERROR_MESSAGE");
    int apiError = data.getIntExtra("com.selbetec.android.ui.authentication.extras.API_ERROR", -1);
    ToastUtils.showShortToast(getApplicationContext(),
        getString(R.string.toast_message_share_auth_api_error,
            apiErrorMessage,
            apiError));
    finish();
  }

  private void handleMediaFireAuthFailure(Intent data) {
    logger.verbose("handleActivityResultLoggedIn()");
    ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_share_auth_failure);
    finish();
  }

  private void handleMediaFireAuthSuccess() {
    logger.verbose("handleActivityResultLoggedIn()");

    // Work continues only when handlePermissionNeeded returns false; on true the method exits and
    // the upload waits for onRequestPermissionsResult to call back in.
    if (!PermissionsUtil.handlePermissionNeeded(this, UPLOAD_PERMISSION, REQUEST_CODE_PERMISSION_UPLOAD)) {
      Intent intent = getIntent();
      logger.verbose("intent: " + intent);
      InsertUriUploadTask task = null;
      FileUploadHelper fileUploadHelper = new FileUploadHelper(getApplicationContext(), 0);
      // The upload service is started before the intent is inspected, so it is started even when
      // no task is built below.
      UploadService.startUploadService(getApplicationContext());
      // A single data URI takes priority; ClipData, which can hold several items, is used only
      // when there is no URI and the device is on API 16 or higher.
      if (intent.getData() != null) {
        task = new InsertUriUploadTask(fileUploadHelper, intent.getData(), null, null);
      } else if (AppVersionUtil.isAtLeast16()) {
        // JB and beyond
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
          task = new InsertUriUploadTask(fileUploadHelper, clipData, null, null);
        }
      }
      // No usable URI or ClipData means nothing to upload, so the user is told and the activity
      // closes.
      if (task == null) {
        ToastUtils.showShortToast(this, R.string.toast_message_share_cannot_receive_file);
        finish();
      } else {
        task.showErrorNotifications(this);
        // The listener is set before execution, so onTaskFinished reaches this activity, which
        // then finishes.
        task.setListener(this);
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
      }
    }
  }

  @Override
  public void onTaskFinished(int numberAdded, int numberFailed) {
    // Each count is sent only when non-zero; for example 3 added and 0 failed records just the
    // queued-share event with the value 3.
    if (numberAdded > 0) {
      MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_SHARE, numberAdded);
    }

    if (numberFailed > 0) {
      MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_FAILURE_SHARE, numberFailed);
    }

    finish();
  }
}
