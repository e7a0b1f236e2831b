/*
 * Builds the address Glide downloads a sized image from, using a file key, its hash and an
 * ImageSize. toURL assembles a conversion-server query that carries a session token from the REST
 * client's session store, percent-encodes it, and keeps the result on the instance for reuse. If
 * any of the three inputs is null, it falls back to GlideUrl's own handling of the key string
 * passed to super.
 */
package com.selbetec.android.ui.image_loading;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;
import com.selbetec.android.MediaFireApp;
import com.selbetec.sdk.MediaFireActionToken;
import com.selbetec.sdk.MediaFireException;
import com.selbetec.sdk.MediaFireSessionStore;

import java.net.MalformedURLException;
import java.net.URL;

public class GlideQuickKeyUrl extends GlideUrl {
    private static final String BASE_PATH = "conversion_server.php?";
    private static final String PARAM_QUICK_KEY = "quickkey";
    private static final String PARAM_DOC_TYPE = "doc_type";
    private static final String PARAM_SIZE_ID = "size_id";
    private static final String PARAM_SESSION_TOKEN = "session_token";

    private static final int ACTION_TOKEN_MAX_ATTEMPT_COUNT = 3;
    private static final long ACTION_TOKEN_MILLIS_BETWEEN_ATTEMPTS = 300L;

    /**
     * Uri.encode leaves these characters unchanged. Keeping '%', '&', '=', '?', '/' and ':'
     * preserves the query's structure and any escapes already present.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    private final String quickKey;
    private final String hash;
    private final ImageSize imageSize;
    private URL safeUrl;

    public GlideQuickKeyUrl(String quickKey, String hash, ImageSize imageSize) {
        super(quickKey);
        this.quickKey = quickKey;
        this.hash = hash;
        this.imageSize = imageSize;
    }

    @Override
    public URL toURL() throws MalformedURLException {
        return quickKey != null && hash != null && imageSize != null? getSafeUrl() : super.toURL();
    }

    private URL getSafeUrl() throws MalformedURLException {
        // Only a successful build is cached. After a thrown exception, the next call tries for a
        // token again.
        if (safeUrl != null) {
            return safeUrl;
        }

        String result = getCloudUrl(quickKey, hash, imageSize);

        result = Uri.encode(result, ALLOWED_URI_CHARS);
        safeUrl = new URL(result);
        return safeUrl;
    }

    public static String getCloudUrl(String quickKey, String hash, ImageSize imageSize) throws MalformedURLException {
        String actionToken = getActionTokenRetry();

        // A missing token is reported as a malformed URL, so the failure surfaces through toURL to
        // whatever fetches this URL.
        if (actionToken == null) {
            throw new MalformedURLException("Error getting action token");
        }

        String url = MediaFireApp.getApiBaseUrl() + "/" + BASE_PATH;

        url += constructQueryPortionOfUrl(quickKey, hash, imageSize, actionToken);
        return url;
    }

    private static String constructQueryPortionOfUrl(String quickKey, String hash, ImageSize imageSize, String actionToken) {
        // The first four characters of the hash follow the '?' directly, so hash must be at least
        // four long. For example, hash abcd…, key K, bucket 2 and token T give
        // abcd&quickkey=K&doc_type=i&size_id=2&session_token=T.
        return hash.substring(0, 4) +
                getKeyValue(PARAM_QUICK_KEY, quickKey) +
                getKeyValue(PARAM_DOC_TYPE, "i") +
                getKeyValue(PARAM_SIZE_ID, imageSize.getSizeId()) +
                getKeyValue(PARAM_SESSION_TOKEN, actionToken);
    }

    private static String getKeyValue(String key, String value) {
        return "&" + key + "=" + value;
    }

    private static String getActionToken() {
        try {
            String actionTokenString = null;
            MediaFireSessionStore sessionStore = MediaFireApp.getRESTClient().getSessionStore();
            MediaFireActionToken actionToken;
            // Reuses an available stored token for argument 1, or else asks the REST client for a
            // new one. Either way the token is stored back before its session token string is
            // returned. A MediaFireException or a null token gives null.
            if (sessionStore.isActionTokenAvailable(1)) {
                actionToken = sessionStore.getActionToken(1);
            } else {
                actionToken = MediaFireApp.getRESTClient().requestNewActionToken(1);
            }
            if (actionToken != null) {
                sessionStore.store(actionToken);
                actionTokenString = actionToken.getSessionToken();
            }
            return actionTokenString;
        } catch (MediaFireException e) {
            return null;
        }
    }

    private static String getActionTokenRetry() {
        String actionToken;
        int nAttempts = 0;

        // Makes up to three tries, pausing 300 ms after every failure, including the last. A total
        // failure therefore blocks the calling thread for about 900 ms, and an interrupt during a
        // pause stops retrying and returns null.
        do {
            nAttempts++;
            actionToken = getActionToken();
            if (actionToken == null) {
                try {
                    Thread.sleep(ACTION_TOKEN_MILLIS_BETWEEN_ATTEMPTS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } while (actionToken == null && nAttempts < ACTION_TOKEN_MAX_ATTEMPT_COUNT);

        return actionToken;
    }

}
