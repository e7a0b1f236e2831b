/*
 * Shows a dialog that looks up a direct link for one account file and opens it in another app with
 * an ACTION_VIEW intent. showDialog puts the file into the fragment arguments, and onCreateDialog
 * reads it back, starts GetDirectDownloadLinkTask and builds an AlertDialog with a spinner and a
 * message view. The task reports back through onGetUrlSuccess or onGetUrlError. Success goes to
 * startStreamingIntent, which widens audio and video MIME types, records analytics and launches
 * the viewer. Errors replace the spinner with a message. The close button and onDismiss both
 * cancel the task so it does not outlive the dialog.
 */
package com.selbetec.android.ui.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.utils.ExecutorUtil;

public class StreamMediaDialog extends DialogFragment implements GetDirectDownloadLinkTask.Listener{
    /**
     * Does nothing once the manager is destroyed, since committing a fragment transaction then
     * would fail. No tag is passed, so each call adds a separate dialog.
     */
    public static void showDialog(FragmentManager fragmentManager, AccountFile file) {
        if (!fragmentManager.isDestroyed()) {
            StreamMediaDialog fragment = new StreamMediaDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_PARCELABLE_FILE, file);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, null);
        }
    }

    /**
     * Key under which showDialog stores the AccountFile and onCreateDialog reads it back.
     */
    private static final String EXTRA_PARCELABLE_FILE = "com.selbetec.android.ui.main.extras.FILE";
    private static final String TAG = StreamMediaDialog.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);
    /**
     * Kept so that the close button and onDismiss can cancel the lookup while it is still running.
     */
    private GetDirectDownloadLinkTask mGetDirectDownloadLinkTask;

    /**
     * Both views stay null until onCreateDialog inflates the layout, which is why setText checks
     * them before use.
     */
    private TextView dialogMessageTextView;
    private ProgressBar dialogProgressBar;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.verbose("onCreateDialog() with args: " + getArguments());
        // start GetDirectDownloadLinkTask
        AccountFile file = getArguments().getParcelable(EXTRA_PARCELABLE_FILE);
        // The task starts before the views are assigned below, so a result that arrives early only
        // loses its message in setText.
        mGetDirectDownloadLinkTask = new GetDirectDownloadLinkTask(MediaFireApp.getRESTClient(), file, this);
        mGetDirectDownloadLinkTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Cancels the link lookup. The button also closes the dialog, which then passes through
        // onDismiss.
        builder.setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancelTasks();
            }
        });

        // prepare and set the view
        View view = inflater.inflate(R.layout.dialog_stream_media, null, false);

        dialogMessageTextView = (TextView) view.findViewById(R.id.stream_media_dialog_text_view);
        dialogProgressBar = (ProgressBar) view.findViewById(R.id.stream_media_dialog_progress_bar);

        builder.setView(view);
        // A back press cancels the dialog, which also dismisses it, so onDismiss cancels the task
        // in that case too.
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        logger.verbose("onDismiss() with args: " + getArguments());
        // Cancels the lookup first so a late result cannot start a viewer for a dialog the user
        // has closed.
        cancelTasks();
        super.onDismiss(dialog);
    }

    private void cancelTasks() {
        if (mGetDirectDownloadLinkTask != null) {
            mGetDirectDownloadLinkTask.cancel(true);
        }
    }

    /**
     * Hides the spinner and shows the text in its place. Before the views exist the call does
     * nothing.
     */
    private void setText(String text) {
        if(dialogProgressBar != null && dialogMessageTextView != null) {
            dialogProgressBar.setVisibility(View.GONE);
            dialogMessageTextView.setText(text);
        }
    }

    private void startStreamingIntent(String mediaUrl, String mime){
        logger.verbose("startStreamingIntent() with args: " + getArguments());

        if(mime == null){
            setText("did not receive a valid mime type");
        }else {
            if (mime.startsWith("audio") || mime.startsWith("video")){
                int index = mime.indexOf("/")+1;
                mime = mime.substring(0, index);
                mime = mime + "*";
            }

            googleAnalyticsAttempt(mime);

            Uri uri = Uri.parse(mediaUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);

            // When the fragment is no longer attached, the intent is dropped without any analytics
            // or message.
            try{
                if (isAdded()) {
                    startActivity(intent);
                    googleAnalyticsSuccess(mime);
                    // Allowing state loss lets the dialog close even when the result arrives after
                    // the state has been saved, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                }
            }catch (ActivityNotFoundException e){
                googleAnalyticsFailure(mime);
                setText("could not stream this file");
            }
        }
    }

    /**
     * The two prefixes cannot both match, so at most one event is sent. Other types send nothing.
     */
    private void googleAnalyticsAttempt(String mime) {
        if (mime.startsWith("audio")) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUDIO_CONSUMED_ATTEMPT);
        }

        if (mime.startsWith("video")) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.VIDEO_CONSUMED_ATTEMPT);
        }
    }

    private void googleAnalyticsSuccess(String mime) {
        if (mime.startsWith("audio")) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUDIO_CONSUMED_SUCCESS);
        } else if (mime.startsWith("video")) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.VIDEO_CONSUMED_SUCCESS);
        }
    }

    /**
     * Only logs and tracks audio or video types. Any other type records nothing.
     */
    private void googleAnalyticsFailure(String mime) {
        if (mime.startsWith("audio")){
            logger.verbose("audio consumed failure");
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUDIO_CONSUMED_FAILURE);
        }else if(mime.startsWith("video")){
            logger.verbose("video consumed failure");
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.VIDEO_CONSUMED_FAILURE);
        }
    }

    @Override
    public void onGetUrlError(String errorMessage, AccountFile accountFile) {
        logger.verbose("onGenericError()");
        if (accountFile.getMimeType() != null) {
            googleAnalyticsFailure(accountFile.getMimeType());
        }
        if(accountFile.getMimeType() != null && accountFile.getMimeType().startsWith("video")){
            setText(getString(R.string.streaming_video_error));
        }else{
            setText(getString(R.string.streaming_audio_error));
        }
    }

    @Override
    public void onGetUrlSuccess(String url, AccountFile accountFile) {
        logger.verbose("onGetUrlSuccess()");
        startStreamingIntent(url, accountFile.getMimeType());
    }
}
