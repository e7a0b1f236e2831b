/*
 * Turns a list of account files into system downloads on a background thread. It asks the
 * MediaFire API for the direct download links of all files in one request, queues each returned
 * link with the Android DownloadManager, and reports the outcome as a toast. doInBackground builds
 * the message text and records in allDownloadsQueued whether any file got no link. onPostExecute
 * shows that message on the UI thread and, when the flag was cleared, a second warning toast.
 */
package com.selbetec.android.ui.main;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.data_models.LinkModel;
import com.selbetec.android.api_responses.file.FileGetLinksResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.utils.CollectionUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link AsyncTask} implementation that downloads files using links retrieved from MediaFire API.
 *
 * It returns a String message for displaying status to the user.
 */
public class DownloadFilesTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = DownloadFilesTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String QUERY_PARAM_QUICK_KEY = "quick_key";
    private static final String QUERY_PARAM_LINK_TYPE = "link_type";
    private static final String DIRECT_DOWNLOAD = "direct_download";

    private final Context context;
    private final MediaFireApiClient restClient;
    private final ArrayList<AccountFile> files;
    /**
     * Starts true and is cleared only on doInBackground's success path when fewer links than files
     * came back; onPostExecute reads it after the background work ends.
     */
    private boolean allDownloadsQueued = true;

    public DownloadFilesTask(Context context, MediaFireApiClient restClient, ArrayList<AccountFile> files) {
        this.context = context;
        this.restClient = restClient;
        this.files = files;
    }

    @Override
    protected String doInBackground(Void... params) {
        logger.verbose("doInBackground()");
        int requestedCount = files.size();
        String toastMessage;
        try {
            // All files go in a single request as one comma-separated list of quick keys.
            String keys = CollectionUtil.commaSeparatedQuickKeys(files);
            FileGetLinksResponse response = getLinks(keys);
            // An API error leaves allDownloadsQueued true, so only the server's message is shown.
            if(response.hasError()) {
                toastMessage = response.getMessage();
            } else {
                LinkModel[] linkModels = response.getLinks();
                String directDownloadLink;
                ArrayList<String> directDownloadLinks = new ArrayList<>();

                for(LinkModel linkModel : linkModels) {
                    directDownloadLink = linkModel.getDirectDownloadLink();
                    linkModel.getDirectDownloadLinkErrorCode();
                    linkModel.getDirectDownloadLinkErrorMessage();

                    // Files without a direct link are dropped here, and the size check below
                    // catches them. Example: three files requested and two links returned gives 2
                    // < 3, which clears allDownloadsQueued.
                    if(directDownloadLink != null) {
                        directDownloadLinks.add(directDownloadLink);
                    }
                }

                if(directDownloadLinks.size() < requestedCount) {
                    allDownloadsQueued = false;
                }

                ArrayList<Long> downloadIds = queueDownloads(directDownloadLinks);
                // The analytics count is the number of downloads actually enqueued, not the number
                // requested.
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.REQUEST_DOWNLOAD, downloadIds.size());

                toastMessage = context.getResources().getString(R.string.toast_message_downloads_started);
            }
        } catch (MediaFireException | SecurityException | IllegalStateException e) {
            toastMessage = context.getResources().getString(R.string.toast_message_downloads_not_started_connection_problem);
        }

        return toastMessage;
    }

    /**
     * Requires WRITE_EXTERNAL_STORAGE before anything is enqueued; without it no download is
     * queued at all. Each link becomes one DownloadManager request saved to the public Downloads
     * directory under the link's last path segment, and the returned ids follow the order of the
     * links.
     */
    private ArrayList<Long> queueDownloads(ArrayList<String> directDownloadLinks) throws SecurityException, IllegalStateException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Write permission needed for download");
        }

        logger.verbose("queueDownloads()");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ArrayList<Long> enqueuedDownloadIds = new ArrayList<>();
        for (String directDownloadLink : directDownloadLinks) {
            Uri uri = Uri.parse(directDownloadLink);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            enqueuedDownloadIds.add(downloadManager.enqueue(request));
        }

        return enqueuedDownloadIds;
    }

    private FileGetLinksResponse getLinks(String quickKeys) throws MediaFireException {
        logger.verbose("getLinks()");
        Map<String, Object> queryMap = new HashMap<>();
        // Asks get_links.php for links of the direct_download type only, for every quick key in
        // the list.
        queryMap.put(QUERY_PARAM_QUICK_KEY, quickKeys);
        queryMap.put(QUERY_PARAM_LINK_TYPE, DIRECT_DOWNLOAD);

        MediaFireApiRequest request = new MFApiRequest("/file/get_links.php", queryMap, null, null);
        return restClient.sessionRequest(request, FileGetLinksResponse.class);
    }

    @Override
    protected void onPostExecute(String message) {
        // Runs on the UI thread, where toasts can be shown; when links were missing, the warning
        // follows the main message.
        super.onPostExecute(message);
        ToastUtils.showShortToast(context, message);
        if (!allDownloadsQueued) {
            ToastUtils.showShortToast(context, R.string.toast_message_downloads_not_all_downlaods_started);
        }
    }
}
