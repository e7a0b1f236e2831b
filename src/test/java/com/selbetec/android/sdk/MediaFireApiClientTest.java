/*
 * Tests the REST client the application builds, against a StandInServer started once for the
 * class. It covers session requests that log in on demand and pool their token, simultaneous first
 * requests, signature checks, login with each stored credential type, API error reporting, and
 * credential storage. Each test creates a fresh server account and points the app's credential
 * store at it. The app's session and credential stores are shared across tests. appBuilder makes
 * extra clients over those same stores, so a test can watch or change outgoing requests while
 * asserting on the shared pool.
 */
package com.selbetec.android.sdk;

import android.content.Context;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.TestSupport;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.folder.FolderGetInfoResponse;
import com.selbetec.android.api_responses.user.UserGetSessionTokenResponse;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireActionToken;
import com.selbetec.sdk.MFHttpRequester;
import com.selbetec.sdk.MediaFireClient;
import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.sdk.MediaFireException;
import com.selbetec.sdk.MediaFireHttpRequest;
import com.selbetec.sdk.MediaFireHttpResponse;
import com.selbetec.sdk.MediaFireSessionStore;
import com.selbetec.sdk.MediaFireSessionToken;
import com.selbetec.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The REST client as MediaFireApp builds it, against the API stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFireApiClientTest {
    private static int accounts;

    @BeforeClass
    public static void startServer() {
        // One server for the whole class, so accounts from earlier tests remain on it.
        TestSupport.server();
    }

    private static StandInServer.Account newAccount() {
        String email = "sdk" + (++accounts) + "-" + System.nanoTime() + "@example.com";
        return StandInServer.addAccount(email, "pw-" + accounts, "Ann", "Lee");
    }

    private static MediaFireApiClient client() {
        return MediaFireApp.getRESTClient();
    }

    // built as MediaFireApp builds its client, over the app's stores
    private static MediaFireApiClient.Builder appBuilder() {
        // Sharing the app client's session and credential stores means any token this client gets
        // or returns lands in the pool the tests inspect through client().
        MediaFireApiClient.Builder builder = new MediaFireApiClient.Builder(
                System.getProperty("com.selbetec.android.api_app_id"), System.getProperty("com.selbetec.android.api_key"));
        builder.apiBaseUrl(MediaFireApp.getApiBaseUrl())
                .httpRequester(new MediaFireHttpRequester())
                .parser(new MediaFireParser())
                .sessionStore(client().getSessionStore())
                .credentialStore(client().getCredentialStore());
        return builder;
    }

    private static FolderGetInfoResponse getRootInfo(MediaFireClient client) throws MediaFireException {
        // Empty parameters and no body. sessionRequest gets a session token on its own, logging in
        // if the pool has none.
        return client.sessionRequest(new MFApiRequest("/folder/get_info.php", new HashMap<String, Object>(), null, null),
                FolderGetInfoResponse.class);
    }

    @Test
    public void sessionRequestLogsInOnceAndReusesThePooledToken() throws Exception {
        StandInServer.Account account = newAccount();
        client().getCredentialStore().setEmail(new MediaFireCredentialsStore.EmailCredentials(account.getEmail(), account.getPassword()));
        final MediaFireSessionStore store = client().getSessionStore();
        // The recorded trace below relies on the pool being empty at this point.
        assertEquals(0, store.getSessionTokenV2Count());

        // a client over the app's stores that notes the pool size while each API call is on the wire
        final List<String> poolWhileSending = Collections.synchronizedList(new ArrayList<String>());
        MFHttpRequester recording = new MFHttpRequester(5000, 5000) {
            @Override
            public MediaFireHttpResponse get(MediaFireHttpRequest request) throws MediaFireException {
                // Strips everything up to "/api" and the query string. For example,
                // ".../api/folder/get_info.php?a=1" becomes "/folder/get_info.php".
                String path = request.getUrl().replaceAll("^.*/api(/[^?]*).*$", "$1");
                // Records the pool size at send time, pairing each path with how many tokens were
                // pooled while it was on the wire.
                poolWhileSending.add(path + ":" + store.getSessionTokenV2Count());
                return super.get(request);
            }
        };
        MediaFireApiClient.Builder builder = appBuilder();
        builder.httpRequester(recording);
        MediaFireClient client = builder.build();

        assertFalse(getRootInfo(client).hasError());
        assertFalse(getRootInfo(client).hasError());

        // empty pool -> one login; the token is out of the pool during each request and back after
        assertEquals(Arrays.asList("/user/get_session_token.php:0", "/folder/get_info.php:0",
                "/folder/get_info.php:0"), poolWhileSending);
        // Exactly one token is pooled after two requests. This shows the second request took the
        // token logged in for the first instead of logging in again.
        assertEquals(1, store.getSessionTokenV2Count());
        assertEquals(StandInServer.ROOT_KEY, getRootInfo(client()).getFolderInfo().getFolderKey());

        // action tokens keep as rows of the auth table too
        MediaFireActionToken upload = client().requestNewActionToken(2);
        // The action token is stored under type 2, so it answers for type 2 but not for type 1.
        store.store(upload);
        assertTrue(store.isActionTokenAvailable(2));
        assertEquals(upload.getSessionToken(), store.getActionToken(2).getSessionToken());
        assertFalse(store.isActionTokenAvailable(1));
    }

    @Test
    public void sessionRequestsAtOnceOnAnEmptyPoolAllSucceed() throws Exception {
        StandInServer.Account account = newAccount();
        client().getCredentialStore().setEmail(new MediaFireCredentialsStore.EmailCredentials(account.getEmail(), account.getPassword()));
        final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
        // In each of 25 rounds the pool is cleared, and six threads are released by the barrier at
        // once, so they all find the pool empty together.
        for (int round = 0; round < 25; round++) {
            client().getSessionStore().clear();
            final CyclicBarrier together = new CyclicBarrier(6);
            List<Thread> threads = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                Thread thread = new Thread(() -> {
                    try {
                        together.await();
                        FolderGetInfoResponse response = getRootInfo(client());
                        // An API error and a thrown exception are both collected, in a
                        // synchronized list because six threads add to it.
                        if (response.hasError()) {
                            failures.add("API error " + response.getError());
                        }
                    } catch (Exception e) {
                        failures.add(e.toString());
                    }
                });
                thread.start();
                threads.add(thread);
            }
            for (Thread thread : threads) {
                thread.join();
            }
        }
        // Compares against an empty list rather than asserting a size, so any failure message
        // shows up in the assertion output.
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void tamperedSignatureIsRefusedAndTheTokenKept() throws Exception {
        StandInServer.Account account = newAccount();
        client().getCredentialStore().setEmail(new MediaFireCredentialsStore.EmailCredentials(account.getEmail(), account.getPassword()));

        // Signs a query that differs from the one sent, with an extra folder_key, so the signature
        // the server checks cannot match the request.
        MediaFireClient tampering = new MediaFireApiClient(appBuilder()) {
            @Override
            public String getSessionSignature(MediaFireSessionToken token, String uri, Map<String, Object> query) {
                Map<String, Object> other = new HashMap<String, Object>(query);
                other.put("folder_key", "someone-elses");
                return super.getSessionSignature(token, uri, other);
            }
        };
        ApiResponse refused = tampering.sessionRequest(new MFApiRequest("/folder/get_info.php", new HashMap<String, Object>(), null, null),
                ApiResponse.class);

        assertTrue(refused.hasError());
        // The server refuses with error 127.
        assertEquals(127, refused.getError());
        // The session token is still pooled after the refusal, and the next line shows it still
        // works for a correctly signed request.
        assertEquals(1, client().getSessionStore().getSessionTokenV2Count());
        assertFalse(getRootInfo(client()).hasError());
    }

    @Test
    public void logsInWithEachStoredCredentialType() throws Exception {
        StandInServer.Account account = newAccount();
        MediaFireCredentialsStore credentials = client().getCredentialStore();
        MediaFireSessionStore store = client().getSessionStore();

        credentials.setEmail(new MediaFireCredentialsStore.EmailCredentials(account.getEmail(), account.getPassword()));
        UserGetSessionTokenResponse byEmail = client().authenticationRequest(UserGetSessionTokenResponse.class);
        assertFalse(byEmail.hasError());
        // Logging in by email returns the account's ekey.
        assertEquals(account.getEkey(), byEmail.getEkey());

        credentials.setEkey(new MediaFireCredentialsStore.EkeyCredentials(account.getEkey(), account.getPassword()));
        assertFalse(client().authenticationRequest(UserGetSessionTokenResponse.class).hasError());

        // Links this token to the account on the server so the Facebook login below can succeed.
        StandInServer.linkFacebookToken("fb-" + account.getEkey(), account);
        credentials.setFacebook(new MediaFireCredentialsStore.FacebookCredentials("fb-" + account.getEkey()));
        assertFalse(client().authenticationRequest(UserGetSessionTokenResponse.class).hasError());
        // Each successful authenticationRequest pools a token of its own: three logins give a
        // count of 3.
        assertEquals(3, store.getSessionTokenV2Count());

        // the stand-in logs in no Twitter account; a refused login is an API error, and pools nothing
        credentials.setTwitter(new MediaFireCredentialsStore.TwitterCredentials("tw-token", "tw-secret"));
        UserGetSessionTokenResponse byTwitter = client().authenticationRequest(UserGetSessionTokenResponse.class);
        assertTrue(byTwitter.hasError());
        assertEquals(3, store.getSessionTokenV2Count());
    }

    @Test
    public void apiErrorsAndMissingCredentials() throws Exception {
        StandInServer.Account account = newAccount();
        MediaFireCredentialsStore credentials = client().getCredentialStore();

        credentials.setEmail(new MediaFireCredentialsStore.EmailCredentials(account.getEmail(), "wrong"));
        UserGetSessionTokenResponse refused = client().authenticationRequest(UserGetSessionTokenResponse.class);
        assertTrue(refused.hasError());
        // A wrong password comes back as a response carrying error 107, a message and result
        // "Error", not as a thrown exception.
        assertEquals(107, refused.getError());
        assertNotNull(refused.getMessage());
        assertEquals("Error", refused.getResult());
        // a session request that cannot log in says why
        try {
            // sessionRequest cannot log in here, so it throws a MediaFireException carrying the
            // same code instead of returning a response.
            getRootInfo(client());
            fail();
        } catch (MediaFireException e) {
            assertEquals(107, e.getError());
        }

        // With no credentials stored, authenticationRequest throws ERROR_NO_CREDENTIALS before any
        // login is attempted.
        credentials.clear();
        try {
            client().authenticationRequest(UserGetSessionTokenResponse.class);
            fail();
        } catch (MediaFireException e) {
            assertEquals(MediaFireException.ERROR_NO_CREDENTIALS, e.getError());
            assertTrue(e.getMessage().contains("credentials"));
        }
    }

    @Test
    public void credentialsComeBackAndAreNotPlainOnDisk() {
        Context context = MediaFireApp.getContext();
        new MediaFireCredentials(context).setEmail(new MediaFireCredentialsStore.EmailCredentials("ann@example.com", "Secret-Pw-1"));

        // A second instance reads the values back, so they come from the stored preferences and
        // not from the first object's fields.
        MediaFireCredentials reread = new MediaFireCredentials(context);
        assertEquals(MediaFireCredentialsStore.TYPE_EMAIL, reread.getTypeStored());
        assertEquals("ann@example.com", reread.getEmailCredentials().getEmail());
        assertEquals("Secret-Pw-1", reread.getEmailCredentials().getPassword());

        Map<String, ?> raw = context.getSharedPreferences("Pool", Context.MODE_PRIVATE).getAll();
        // The non-empty check makes sure the loop below actually examines stored values.
        assertFalse(raw.isEmpty());
        for (Object value : raw.values()) {
            String text = String.valueOf(value);
            assertFalse(text, text.contains("Secret-Pw-1") || text.contains("ann@example.com"));
        }
    }
}
