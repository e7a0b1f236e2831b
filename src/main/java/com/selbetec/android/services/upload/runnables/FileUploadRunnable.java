/*
 * Uploads one local file through a chain of upload API calls that run on the calling thread. run()
 * sends a check request. afterCheck then does one of three things: it finishes at once with the
 * existing duplicate, it asks the server to create the file from its hash (instantUpload), or it
 * sends the file in units (resumableUpload). Given a poll key, pollUpload then polls until the
 * server reports a result. Every outcome goes to the Listener instead of being returned or thrown.
 * The handle* methods may call run() again, restarting the whole chain on the same stack with the
 * uploadUnits bitmap and hash kept.
 */
package com.selbetec.android.services.upload.runnables;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.DoUploadPollModel;
import com.selbetec.android.api_responses.data_models.DoUploadResumableModel;
import com.selbetec.android.api_responses.data_models.ResumableBitmapModel;
import com.selbetec.android.api_responses.data_models.ResumableUploadModel;
import com.selbetec.android.api_responses.upload.UploadCheckResponse;
import com.selbetec.android.api_responses.upload.UploadInstantResponse;
import com.selbetec.android.api_responses.upload.UploadPollUploadResponse;
import com.selbetec.android.api_responses.upload.UploadResumableResponse;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileUploadRunnable<UploadType extends FileUpload> implements Runnable {

    /**
     * Polling goes on while pollCount is at most 24, so up to 25 counted polls, about 125 seconds
     * of sleeping at TIME_BETWEEN_POLLS_MILLIS, before onUploadPollLimitExceeded.
     */
    private static final int MAX_POLLS = 24;
    private static final int TIME_BETWEEN_POLLS_MILLIS = 5000;
    /**
     * Passed to listener.onNetworkCheck between polls and between units; the first check in
     * checkUpload passes 0 and 0 instead.
     */
    private static final int NETWORK_RETRY_COUNT = 2;
    private static final int NETWORK_RETRY_TIME_BETWEEN = 5000;

    /**
     * These paths are appended to the base URL from urlRetryHandler.getBaseUploadUrl(), which is
     * read again for every request.
     */
    private static final String PATH_CHECK_UPLOAD = "/upload/check.php";
    private static final String PATH_INSTANT_UPLOAD = "/upload/instant.php";
    private static final String PATH_POLL_UPLOAD = "/upload/poll_upload.php";
    private static final String PATH_RESUMABLE_UPLOAD = "/upload/resumable.php";

    private static final String PARAM_RESUMABLE = "resumable";
    private static final String PARAM_SIZE = "size";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_FILENAME = "filename";
    private static final String PARAM_FOLDER_KEY = "folder_key";
    private static final String PARAM_FOLDER_PATH = "path";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_ACTION_ON_DUPLICATE = "action_on_duplicate";

    /**
     * Sent with each resumable unit; the x-unit-* values are overwritten for every unit while the
     * others stay fixed for the whole file.
     */
    private static final String HEADER_X_FILENAME = "x-filename";
    private static final String HEADER_X_FILESIZE = "x-filesize";
    private static final String HEADER_X_FILEHASH = "x-filehash";
    private static final String HEADER_X_UNIT_SIZE = "x-unit-size";
    private static final String HEADER_X_UNIT_ID = "x-unit-id";
    private static final String HEADER_X_UNIT_HASH = "x-unit-hash";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    // assume complete by default
    private int STATUS_TO_FINISH = 98;

    private final MediaFireApiClient mediaFire;
    private final UploadType upload;
    private final Listener<UploadType> listener;
    /**
     * Supplies the base URL for every request and, through errorHandled(), decides whether a
     * failure restarts the chain via run() or reaches the listener.
     */
    private final UrlRetryHandler urlRetryHandler;

    /**
     * Per-unit flags decoded from the server's bitmap: index n is true once unit n is reported
     * received. The list is empty until the first bitmap arrives, and it is not cleared when run()
     * restarts.
     */
    private List<Boolean> uploadUnits = new LinkedList<Boolean>();

    public FileUploadRunnable(MediaFireApiClient mediaFire, UploadType upload, @NonNull Listener<UploadType> listener) {
        this.mediaFire = mediaFire;
        this.upload = upload;
        this.listener = listener;
        urlRetryHandler = new UrlRetryHandler();
    }

    @Override
    public void run() {
        checkUpload();
    }

    /**
     * Asks the listener for the SHA-256 hash only when it is missing, so a restart through run()
     * reuses it, though onUploadStarted fires again. If onNetworkCheck(upload, 0, 0) returns
     * false, the method ends with no further callback from this class.
     */
    private void checkUpload() {
        if (upload.getSha256Hash() == null) {
            upload.setSha256hash(listener.getHash(upload));
        }
        listener.onUploadStarted(upload);

        if (listener.onNetworkCheck(upload, 0, 0)) {
            // most upload calls are session requests, only the resumable uploads should be uploadRequests
            LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
            // resumable=yes makes the check response carry the unit count and unit size that
            // afterCheck hands to resumableUpload.
            params.put(PARAM_RESUMABLE, "yes");
            params.put(PARAM_SIZE, upload.getSize());
            params.put(PARAM_HASH, upload.getSha256Hash());
            params.put(PARAM_FILENAME, upload.getFileName());
            if (!TextUtils.isEmpty(upload.getFolderKey())) {
                params.put(PARAM_FOLDER_KEY, upload.getFolderKey());
            }
            if (!TextUtils.isEmpty(upload.getMediaFirePath())) {
                params.put(PARAM_FOLDER_PATH, upload.getMediaFirePath());
            }
            MFApiRequest request = new MFApiRequest(PATH_CHECK_UPLOAD, params, null, null);
            request.setBasePath(urlRetryHandler.getBaseUploadUrl()); // set upload url for check upload request
            try {
                UploadCheckResponse response = mediaFire.sessionRequest(request, UploadCheckResponse.class);
                // An error response goes through handleApiException and an exception through
                // handleUploadFailed; either may restart from here.
                if (response.hasError()) {
                    handleApiException(upload, response);
                } else {
                    afterCheck(response);
                }
            } catch (MediaFireException e) {
                handleUploadFailed(upload, e);
            }
        }
    }

    /**
     * When the file is already in the account, actionOnInAccount 0 always re-creates it by hash,
     * and 100 re-creates it only if it is not in the target folder. Any other value finishes with
     * the duplicate's quick key. Otherwise a hash known to the server allows an instant upload,
     * and only a wholly new file is sent in units.
     */
    private void afterCheck(UploadCheckResponse response) {
        String hashExists = response.getHashExists();
        String inAccount = response.getInAccount();
        String inFolder = response.getInFolder();
        String duplicateQuickKey = response.getDuplicateQuickkey();

        if ("yes".equals(inAccount)) {
            switch (upload.getActionOnInAccount()) {
                case 0:
                    instantUpload();
                    break;
                case 100:
                    if ("no".equals(inFolder)) {
                        instantUpload();
                    } else {
                        listener.onUploadFinished(upload, duplicateQuickKey, null);
                    }
                    break;
                default:
                    listener.onUploadFinished(upload, duplicateQuickKey, null);
                    break;
            }
        } else if ("yes".equals(hashExists)) {
            instantUpload();
        } else {
            ResumableUploadModel resumableUpload = response.getResumableUpload();
            if (resumableUpload == null) {
                listener.onUploadFailedNoUploadKey(upload);
            } else {
                // resumableUpload returns null on every failure path after telling the listener
                // itself, so polling starts only with a real key.
                String pollKey = resumableUpload(resumableUpload.getNumberOfUnits(), resumableUpload.getUnitSize());
                if (!TextUtils.isEmpty(pollKey)) {
                    pollUpload(pollKey);
                }
            }
        }
    }

    /**
     * Asks the server to create the file from size and hash alone, sending no bytes. Unlike
     * checkUpload, an error response here goes straight to onApiError without consulting
     * urlRetryHandler.
     */
    private void instantUpload() {
        listener.onUploadInstantStarting(upload);
        // most upload calls are session requests, only the resumable uploads should be uploadRequests
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(PARAM_SIZE, upload.getSize());
        params.put(PARAM_HASH, upload.getSha256Hash());
        params.put(PARAM_FILENAME, upload.getFileName());
        if (!TextUtils.isEmpty(upload.getFolderKey())) {
            params.put(PARAM_FOLDER_KEY, upload.getFolderKey());
        }
        if (!TextUtils.isEmpty(upload.getMediaFirePath())) {
            params.put(PARAM_FOLDER_PATH, upload.getMediaFirePath());
        }
        MFApiRequest request = new MFApiRequest(PATH_INSTANT_UPLOAD, params, null, null);
        request.setBasePath(urlRetryHandler.getBaseUploadUrl());
        try {
            UploadInstantResponse response = mediaFire.sessionRequest(request, UploadInstantResponse.class);
            if (response.hasError()) {
                listener.onApiError(upload, response);
            } else {
                listener.onUploadFinished(upload, response.getQuickKey(), response.getFileName());
            }
        } catch (MediaFireException e) {
            handleUploadFailed(upload, e);
        }
    }

    /**
     * A non-empty quick key, or a status code of at least STATUS_TO_FINISH, ends with
     * onUploadFinished; in the second case the quick key passed on is empty. A non-zero file error
     * or result code goes to handleUploadError. Any other result reports progress, sleeps five
     * seconds and counts one poll if the network check passes.
     */
    private void pollUpload(String uploadKey) {
        long pollCount = 0;
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(PARAM_KEY, uploadKey);

        do {
            MFApiRequest request = new MFApiRequest(PATH_POLL_UPLOAD, params, null, null);
            request.setBasePath(urlRetryHandler.getBaseUploadUrl());
            UploadPollUploadResponse response;
            try {
                response = mediaFire.sessionRequest(request, UploadPollUploadResponse.class);
            } catch (MediaFireException e) {
                handleUploadFailed(upload, e);
                return;
            }

            if (response.hasError()) {
                listener.onApiError(upload, response);
                return;
            }
            DoUploadPollModel doUpload = response.getDoUpload();

            int fileErrorCode = doUpload.getFileErrorCode(); // should be 0
            int resultCode = doUpload.getResultCode(); // error free should be 0
            int statusCode = doUpload.getStatusCode();
            String description = doUpload.getDescription();
            String quickKey = doUpload.getQuickKey();
            String filename = doUpload.getFilename();

            // a non-empty quickKey means the upload is finished
            if (!TextUtils.isEmpty(quickKey)) {
                listener.onUploadFinished(upload, quickKey, filename);
                return;
            } else {
                if (statusCode >= STATUS_TO_FINISH) {
                    listener.onUploadFinished(upload, quickKey, filename);
                    return;
                } else {
                    if (fileErrorCode != 0) {
                        handleUploadError(upload, fileErrorCode, resultCode, statusCode, description);
                        return;
                    } else if (resultCode != 0) {
                        handleUploadError(upload, fileErrorCode, resultCode, statusCode, description);
                        return;
                    }

                    // still processing, report progress and wait before polling again
                    listener.onUploadProgress(upload, statusCode, description);

                    try {
                        Thread.sleep(TIME_BETWEEN_POLLS_MILLIS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that sleep cleared, then reports the failure
                        // and stops.
                        Thread.currentThread().interrupt();
                        listener.onUploadFailed(upload, e);
                        return;
                    }
                    // A failed network check ends polling with no further callback from this
                    // class.
                    if (listener.onNetworkCheck(upload, NETWORK_RETRY_COUNT, NETWORK_RETRY_TIME_BETWEEN)) {
                        pollCount++;
                    } else {
                        return;
                    }
                }

            }

        } while (pollCount <= MAX_POLLS);
        // Reached only once the counter passes MAX_POLLS without a finished, error or
        // network-check exit.
        listener.onUploadPollLimitExceeded(upload);
    }

    /**
     * Sends, in index order, each unit the bitmap does not mark as received, and returns the poll
     * key once the server says all units are ready. After every accepted unit, the bitmap is
     * replaced from the response, progress is reported as a percentage, and a network check
     * decides whether to go on. Every failure notifies the listener and returns null. Running out
     * of units without the ready signal ends with onUploadIncomplete.
     */
    private String resumableUpload(int numUnits, int unitSize) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(PARAM_ACTION_ON_DUPLICATE, "keep");
        if (!TextUtils.isEmpty(upload.getFolderKey())) {
            params.put(PARAM_FOLDER_KEY, upload.getFolderKey());
        }
        if (!TextUtils.isEmpty(upload.getMediaFirePath())) {
            params.put(PARAM_FOLDER_PATH, upload.getMediaFirePath());
        }

        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put(HEADER_X_FILESIZE, upload.getSize());
        headers.put(HEADER_X_FILEHASH, upload.getSha256Hash());
        headers.put(HEADER_CONTENT_TYPE, CONTENT_TYPE_OCTET_STREAM);
        headers.put(HEADER_X_FILENAME, upload.getFileName());

        // Units skipped here were marked received by an earlier bitmap; indices already passed are
        // not visited again.
        for (int i = 0; i < numUnits; i++) {
            if (!isChunkUploaded(i)) {
                // chunkSize only feeds the x-unit-size header; makeChunk reads up to unitSize
                // bytes and simply gets fewer at the end of the file.
                int chunkSize = getChunkSize(i, numUnits, upload.getSize(), unitSize);

                byte[] chunk;
                try {
                    chunk = makeChunk(unitSize, i);
                } catch (IOException e) {
                    listener.onUploadFailed(upload, e);
                    return null;
                }
                // The unit hash covers exactly the bytes sent as this request's body.
                String chunkHash = mediaFire.getHasher().sha256(chunk);

                headers.put(HEADER_X_UNIT_ID, i);
                headers.put(HEADER_X_UNIT_SIZE, chunkSize);
                headers.put(HEADER_X_UNIT_HASH, chunkHash);

                MFApiRequest request = new MFApiRequest(PATH_RESUMABLE_UPLOAD, params, chunk, headers);
                request.setBasePath(urlRetryHandler.getBaseUploadUrl());
                UploadResumableResponse response;
                try {
                    // Units go through uploadRequest with the chunk as body, unlike the session
                    // requests used for every other call.
                    response = mediaFire.uploadRequest(request, UploadResumableResponse.class);
                } catch (MediaFireException e) {
                    handleUploadFailed(upload, e);
                    return null;
                }
                Log.v("fileupload", "response: " + response);
                if (response.hasError()) {
                    listener.onApiError(upload, response);
                    return null;
                } else {
                    //check if we've finished yet? or need to continue uploading bits?
                    DoUploadResumableModel doUpload = response.getDoUpload();
                    ResumableUploadModel resumableUploadModel = response.getResumableUpload();
                    String allUnitsReady = resumableUploadModel.getAllUnitsReady();
                    // Ready needs both the yes flag and a do_upload block; the block's key is what
                    // pollUpload later polls with.
                    if (allUnitsReady != null && "yes".equals(allUnitsReady) && doUpload != null) {
                        if (TextUtils.isEmpty(doUpload.getKey())) {
                            listener.onUploadFailedNoUploadKey(upload);
                            return null;
                        } else {
                            return doUpload.getKey();
                        }
                    } else {
                        ResumableBitmapModel bitmap = resumableUploadModel.getBitmap();
                        if (bitmap != null) {
                            int count = bitmap.getCount();
                            String[] words = bitmap.getWords();
                            updateUploadBitmap(count, words);
                        }

                        int numUploaded = 0;
                        for (int j = 0; j < numUnits; j++) {
                            if (isChunkUploaded(j)) {
                                numUploaded++;
                            }
                        }
                        // For example, 3 of 4 units marked uploaded gives 75.0.
                        double percentFinished = ((double) numUploaded / numUnits) * 100;
                        listener.onUploadProgress(upload, percentFinished);
                        if (listener.onNetworkCheck(upload, NETWORK_RETRY_COUNT, NETWORK_RETRY_TIME_BETWEEN)) {
                            // Moves on to the next index; the refreshed bitmap lets later units be
                            // skipped if the server already holds them.
                            continue;
                        } else {
                            return null;
                        }
                    }

                }

            }
        }
        listener.onUploadIncomplete(upload);
        return null;
    }

    /**
     * Before any bitmap, every unit counts as missing; after one, i must be below the bitmap
     * length of count × 16 entries.
     */
    private boolean isChunkUploaded(int i) {
        if (uploadUnits.isEmpty()) {
            return false;
        } else {
            return uploadUnits.get(i);
        }
    }

    /**
     * Each word is a decimal number whose bit j marks unit i*16+j. For example, word 0 of "5" is
     * binary 101, padded to 0000000000000101, so charAt(15) and charAt(13) are '1' and units 0 and
     * 2 are marked received. Null or empty words leave the previous bitmap in place, since the new
     * list is built locally and assigned only at the end.
     */
    private void updateUploadBitmap(int count, String[] words) {
        List<Boolean> uploadUnits = new LinkedList<Boolean>();
        if (words == null || words.length == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            String word = Integer.toBinaryString(Integer.valueOf(words[i]));
            while (word.length() < 16) {
                word = "0" + word;
            }
            for (int j = 0; j < word.length(); j ++) {
                uploadUnits.add((i * 16) + j, word.charAt(15 - j) == '1');
            }
        }
        this.uploadUnits = uploadUnits;
    }

    /**
     * Opens a fresh stream on the file for every unit; try-with-resources closes both streams even
     * when reading throws.
     */
    private byte[] makeChunk(int unitSize, int i) throws IOException {
        try (FileInputStream fis = new FileInputStream(upload.getPathToFileOnDisk());
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            return createUploadChunk(unitSize, i, bis);
        }
    }

    /**
     * Returns the byte count announced for unit i: unitSize for every unit except the last, which
     * carries the remainder unless size divides evenly. For example, size 10,000,000 with unitSize
     * 4,194,304 gives units 0 and 1 of 4,194,304 bytes and unit 2 of 1,611,392. An index at or
     * past numUnits gives 0.
     */
    private int getChunkSize(int i, int numUnits, long size, int unitSize) {
        int chunkSize;
        if (i >= numUnits) {
            chunkSize = 0;
        } else if (size % unitSize == 0) {
            chunkSize = unitSize;
        } else if (i < numUnits - 1) {
            chunkSize = unitSize;
        } else {
            chunkSize = (int) (size % unitSize);
        }
        return chunkSize;
    }

    /**
     * Skips to offset i × unitSize, then copies 64 KiB reads into the output, trimming the last
     * write so the chunk never exceeds unitSize. With unitSize 102,400, the first read writes
     * 65,536 bytes and the second writes only 36,864; totalRead is then 131,072, above unitSize,
     * so the loop stops. At end of file read returns -1 and the chunk holds only what remained.
     */
    private byte[] createUploadChunk(long unitSize, int i, BufferedInputStream fileStream) throws IOException {
        //skip the right number of units
        long offset = i * unitSize;
        fileStream.skip(offset);

        //read in the right number of maximum unitSize bytes
        ByteArrayOutputStream output = new ByteArrayOutputStream((int) unitSize);
        int bufferSize = 64 * 1024;
        byte[] buffer = new byte[bufferSize];
        int readSize;
        int totalRead = 0;
        while ((readSize = fileStream.read(buffer)) > 0 && totalRead <= unitSize) {
            if (output.size() + readSize > unitSize) {
                int actualReadSize = ((int) unitSize) - output.size();
                output.write(buffer, 0, actualReadSize);
            } else {
                output.write(buffer, 0, readSize);
            }

            if (readSize > 0) {
                totalRead += readSize;
            }
        }
        //return the chunk
        return output.toByteArray();
    }

    /**
     * When urlRetryHandler.errorHandled() reports the error handled, the upload restarts from
     * checkUpload through run() on the current stack. Otherwise the listener gets the exception.
     */
    private void handleUploadFailed(UploadType upload, MediaFireException e) {
        if (!urlRetryHandler.errorHandled()) {
            listener.onUploadFailed(upload, e);
        } else {
            run();
        }
    }

    /**
     * Same retry rule as handleUploadFailed, for a poll result with a non-zero error code.
     */
    private void handleUploadError(UploadType upload, int fileErrorCode, int resultCode, int statusCode, String description) {
        if (!urlRetryHandler.errorHandled()) {
            listener.onUploadError(upload, fileErrorCode, resultCode, statusCode, description);
        } else {
            run();
        }
    }

    /**
     * Same retry rule, for an error response to the check request.
     */
    private void handleApiException(UploadType upload, ApiResponse response) {
        if (!urlRetryHandler.errorHandled()) {
            listener.onApiError(upload, response);
        } else {
            run();
        }
    }

    /**
     * Adds to UploadListener: getHash supplies the SHA-256 when the upload has none, the
     * percentage onUploadProgress comes from unit uploads and the status-code one from polling,
     * and onUploadInstantStarting comes before an instant upload.
     */
    public interface Listener<UploadType extends FileUpload> extends UploadListener<UploadType> {
        String getHash(UploadType upload);

        void onUploadProgress(UploadType upload, double percentFinished);

        void onUploadInstantStarting(UploadType upload);

        void onUploadProgress(UploadType upload, int statusCode, String description);

        void onUploadError(UploadType upload, int fileErrorCode, int resultCode, int statusCode, String description);

        void onUploadIncomplete(UploadType upload);
    }
}
