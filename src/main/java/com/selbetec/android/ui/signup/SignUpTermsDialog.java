/*
 * Shows the terms of service in a WebView inside an alert dialog, fetching the text from the
 * server with SystemGetInfoTask. onStart starts a fetch unless the text is already cached or an
 * earlier fetch is still pending. The task's callbacks feed the result, or an error string, into
 * setTermsOfServiceText, which caches it and loads it into the WebView. The fragment is retained,
 * so the cached text survives rotation; both the close button and cancelling the dialog cancel a
 * pending fetch.
 */
package com.selbetec.android.ui.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.system.SystemGetInfoResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

public class SignUpTermsDialog extends DialogFragment implements SystemGetInfoTask.Listener {

  private static final String TAG = SignUpTermsDialog.class.getSimpleName();
  private final AppLogger logger = new AppLogger(TAG);

  /**
   * MIME type and encoding handed to WebView.loadData for the terms HTML.
   */
  private static final String TERMS_OF_SERVICE_MIME_TYPE = "text/html; charset=utf-8";
  private static final String TERMS_OF_SERVICE_ENCODING = "UTF-8";
  private static final int SYSTEM_GET_INFO_ID = 1;

  private SystemGetInfoTask systemGetInfoTask;
  private String termsOfServiceText;
  private WebView webView;

  public static SignUpTermsDialog newInstance() {
    SignUpTermsDialog termsOfServiceFragment = new SignUpTermsDialog();
    termsOfServiceFragment.setRetainInstance(true);
    return termsOfServiceFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      MediaFireApp.getAnalyticsSender().sendScreen("Terms of Service");
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    logger.debug("onCreateDialog()");

    LayoutInflater inflater = getActivity().getLayoutInflater();

    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity(), R.style.Theme_MediaFire_Dialog_Alert);
    builder.setTitle(R.string.fragment_create_account_text_view_tos);
    builder.setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        if (systemGetInfoTask != null) {
          systemGetInfoTask.cancel(true);
        }
      }
    });

    View view = inflater.inflate(R.layout.dialog_terms_of_service, null, false);
    // The WebView reference is kept so later callbacks can load text into it; it is replaced each
    // time the dialog is rebuilt.
    webView = (WebView) view.findViewById(R.id.terms_of_service_web_view);
    builder.setView(view);

    builder.setCancelable(true);
    return builder.create();
  }

  @Override
  public void onStart() {
    super.onStart();

    // A new fetch starts only when no text is cached and either no task exists or the last one has
    // finished; otherwise the else branch loads the cached field into the current WebView.
    if (termsOfServiceText == null
        && (systemGetInfoTask == null || systemGetInfoTask.getStatus() == AsyncTask.Status.FINISHED)) {
      Map<String, Object> queryParams = new HashMap<>();
      systemGetInfoTask = new SystemGetInfoTask(MediaFireApp.getRESTClient(), queryParams, this);
      systemGetInfoTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    } else {
      setTermsOfServiceText(termsOfServiceText);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Closing the dialog with Back cancels an in-flight fetch too.
    if (systemGetInfoTask != null) {
      systemGetInfoTask.cancel(true);
    }
  }

  @Override
  public void onDestroyView() {
    if (getDialog() != null) {
      if (getRetainInstance()) {
        // For a retained dialog, clearing the dismiss message keeps the fragment from being
        // dismissed when its view is torn down during a configuration change.
        getDialog().setDismissMessage(null);
      }
    }
    super.onDestroyView();
  }

  private void setTermsOfServiceText(String terms) {
    // Text arriving while there is no WebView is neither shown nor cached, so the next onStart
    // fetches again.
    if (webView != null) {
      termsOfServiceText = terms;
      webView.loadData(terms, TERMS_OF_SERVICE_MIME_TYPE, TERMS_OF_SERVICE_ENCODING);
    }
  }

  @Override
  public void onSystemGetInfoTaskStarted() {
  }

  @Override
  public void onSystemGetInfoTaskFinished(SystemGetInfoResponse systemGetInfoResponse) {
    // A null response and an error response both show the same fixed message; only a response
    // without an error supplies the real terms.
    if (systemGetInfoResponse == null) {
      setTermsOfServiceText("server problem");
    } else if (systemGetInfoResponse.hasError()) {
      setTermsOfServiceText("server problem");
    } else {
      String terms = systemGetInfoResponse.getTermsOfService().getTerms();
      logger.verbose("terms: " + terms);
      setTermsOfServiceText(terms);
    }
  }

  @Override
  public void onNoAuthRequestFinishedWithException(MediaFireException e) {
    setTermsOfServiceText(getString(R.string.api_request_failed));
  }
}
