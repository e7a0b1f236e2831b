/*
 * STAND-IN: a small in-memory replacement for the storage service's REST API, for tests and the
 * start run only (it is not part of the app). JDK com.sun.net.httpserver on 127.0.0.1, a free port.
 * Every answer is computed from its state and the request.
 */
package com.selbetec.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final String ROOT_KEY = "myfiles";
    /**
     * Every new account gets this fixed limit of 10 GiB until setStorageLimit changes it, whereas
     * on the service the limit depends on the account.
     */
    private static final long DEFAULT_STORAGE_LIMIT = 10L * 1024 * 1024 * 1024;
    private static final Object LOCK = new Object();
    private static final StandInServer INSTANCE = new StandInServer();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    private static HttpServer http;
    private static ExecutorService executor;
    private static String appId;
    private static String apiKey;
    private static int unitSize;
    private static long revisions;
    private static String terms;
    private static int termsRevision;
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Account> facebookTokens = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, ActionToken> actionTokens = new HashMap<>();
    private static final Map<String, Folder> folders = new HashMap<>();
    private static final Map<String, FileItem> files = new HashMap<>();
    private static final Map<String, byte[]> blobs = new HashMap<>();
    private static final Map<String, Resumable> resumables = new HashMap<>();
    private static final Map<String, Map<String, Object>> polls = new HashMap<>();
    private static final Map<String, WebUpload> webUploads = new LinkedHashMap<>();
    private static final Map<String, List<String>> incidents = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static final List<String> trackedErrors = new ArrayList<>();

    private StandInServer() {}

    // ---------------------------------------------------------------- seeding API (tests)

    /** Starts (or restarts with an empty state) on 127.0.0.1 and a free port. */
    public static StandInServer start(String applicationId, String key) {
        synchronized (LOCK) {
            stop();
            appId = applicationId;
            apiKey = key;
            unitSize = 1024 * 1024;
            revisions = 0;
            terms = "Terms of Service\n\nUse the service lawfully. Files you store remain yours.";
            termsRevision = 1;
            for (Map<?, ?> m : Arrays.<Map<?, ?>>asList(accounts, facebookTokens, sessions, actionTokens, folders,
                    files, blobs, resumables, polls, webUploads, incidents)) {
                m.clear();
            }
            requests.clear();
            trackedErrors.clear();
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not bind", e);
            }
            executor = Executors.newCachedThreadPool();
            http.setExecutor(executor);
            http.createContext("/", StandInServer::handle);
            http.start();
            return INSTANCE;
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (http != null) {
                http.stop(0);
                executor.shutdownNow();
                http = null;
            }
        }
    }

    public static String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static Account addAccount(String email, String password, String first, String last) {
        synchronized (LOCK) {
            Account a = new Account(email, password, first, last);
            accounts.put(email.toLowerCase(Locale.US), a);
            return a;
        }
    }

    public static Account findAccount(String email) {
        synchronized (LOCK) {
            return accounts.get(email.toLowerCase(Locale.US));
        }
    }

    public static void linkFacebookToken(String token, Account account) {
        synchronized (LOCK) {
            facebookTokens.put(token, account);
        }
    }

    public static String addFolder(Account account, String parentKey, String name) {
        synchronized (LOCK) {
            return newFolder(account, need(folderOf(account, parentKey), 110), name).key;
        }
    }

    public static String addFile(Account account, String folderKey, String name, byte[] bytes) {
        synchronized (LOCK) {
            return newFile(account, need(folderOf(account, folderKey), 110), name, store(bytes)).key;
        }
    }

    public static String findFolderKey(Account account, String parentKey, String name) {
        synchronized (LOCK) {
            for (Folder f : childFolders(folderOf(account, parentKey))) {
                if (f.name.equals(name)) return f.key;
            }
            return null;
        }
    }

    public static String findQuickKey(Account account, String folderKey, String name) {
        synchronized (LOCK) {
            for (FileItem f : childFiles(folderOf(account, folderKey))) {
                if (f.name.equals(name)) return f.key;
            }
            return null;
        }
    }

    /** Names of the folder's subfolders, then of its files, each sorted by name. */
    public static List<String> listNames(Account account, String folderKey) {
        synchronized (LOCK) {
            List<String> names = new ArrayList<>();
            Folder folder = folderOf(account, folderKey);
            for (Folder f : childFolders(folder)) names.add(f.name);
            for (FileItem f : childFiles(folder)) names.add(f.name);
            return names;
        }
    }

    public static byte[] getFileBytes(String quickKey) {
        synchronized (LOCK) {
            FileItem f = files.get(quickKey);
            return f == null ? null : blobs.get(f.hash).clone();
        }
    }

    public static boolean exists(String key) {
        return item(key) != null;
    }

    public static String getName(String key) {
        Item i = item(key);
        return i == null ? null : i.name;
    }

    public static String getPrivacy(String key) {
        Item i = item(key);
        return i == null ? null : i.privacy;
    }

    public static String getDescription(String key) {
        Item i = item(key);
        return i == null ? null : i.description;
    }

    public static String getParentKey(String key) {
        Item i = item(key);
        return i == null || i.parent == null ? null : i.parent.key;
    }

    public static void setUnitSize(int bytes) {
        synchronized (LOCK) {
            unitSize = bytes;
        }
    }

    public static void setTermsOfService(String text) {
        synchronized (LOCK) {
            terms = text;
            termsRevision++;
        }
    }

    /** The actions received so far, e.g. "upload/resumable", in arrival order. */
    public static List<String> getRequests() {
        synchronized (LOCK) {
            return new ArrayList<>(requests);
        }
    }

    /** One "class/id: short" entry per software/track_error received. */
    public static List<String> getTrackedErrors() {
        synchronized (LOCK) {
            return new ArrayList<>(trackedErrors);
        }
    }

    private static Item item(String key) {
        synchronized (LOCK) {
            Item i = files.get(key);
            return i != null ? i : folders.get(key);
        }
    }

    // ---------------------------------------------------------------- model

    public static final class Account {
        private final String email;
        private final String password;
        private final String first;
        private final String last;
        private final String ekey = randomKey(32);
        private final String permanentToken = randomKey(40);
        private final Date created = new Date();
        private final Folder root;
        private long storageLimit = DEFAULT_STORAGE_LIMIT;

        Account(String email, String password, String first, String last) {
            this.email = email;
            this.password = password;
            this.first = first == null ? "" : first;
            this.last = last == null ? "" : last;
            root = new Folder(ROOT_KEY, "My Files", null, this);
        }

        public String getEmail() { return email; }
        public String getPassword() { return password; }
        public String getEkey() { return ekey; }
        public String getRootFolderKey() { return ROOT_KEY; }
        String getDisplayName() { return (first + " " + last).trim(); }
        public long getStorageLimit() { return storageLimit; }
        public void setStorageLimit(long bytes) { storageLimit = bytes; }

        public long getUsedStorage() {
            synchronized (LOCK) {
                long used = 0;
                for (FileItem f : files.values()) {
                    if (f.account == this) used += f.size;
                }
                return used;
            }
        }
    }

    private abstract static class Item {
        final String key;
        final Account account;
        final Date created = new Date();
        String name;
        Folder parent;
        String description = "";
        String privacy = "public";
        long revision = ++revisions;

        Item(String key, String name, Folder parent, Account account) {
            this.key = key;
            this.name = name;
            this.parent = parent;
            this.account = account;
        }
    }

    private static final class Folder extends Item {
        Folder(String key, String name, Folder parent, Account account) {
            super(key, name, parent, account);
        }
    }

    private static final class FileItem extends Item {
        final String hash;
        final long size;
        int downloads;

        FileItem(String key, String name, Folder parent, Account account, String hash) {
            super(key, name, parent, account);
            this.hash = hash;
            this.size = blobs.get(hash).length;
        }
    }

    private static final class Session {
        final Account account;
        final long secretKey = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
        final String time = String.format(Locale.US, "%d.%04d", System.currentTimeMillis() / 1000 % 10000000, RANDOM.nextInt(10000));

        Session(Account account) {
            this.account = account;
        }
    }

    private static final class ActionToken {
        final Account account;
        final int type;
        final long expires;

        ActionToken(Account account, int type, long expires) {
            this.account = account;
            this.type = type;
            this.expires = expires;
        }

        boolean valid(int wanted) {
            return type == wanted && System.currentTimeMillis() < expires;
        }
    }

    private static final class Resumable {
        final int unitSize;
        final byte[][] units;

        Resumable(long size, int unitSize) {
            this.unitSize = unitSize;
            units = new byte[(int) Math.max(1, (size + unitSize - 1) / unitSize)][];
        }

        boolean allReady() {
            for (byte[] u : units) if (u == null) return false;
            return true;
        }

        Map<String, Object> json() {
            String[] words = new String[(units.length + 15) / 16];
            for (int w = 0; w < words.length; w++) {
                int bits = 0;
                for (int j = 0; j < 16 && w * 16 + j < units.length; j++) {
                    if (units[w * 16 + j] != null) bits |= 1 << j;
                }
                words[w] = String.valueOf(bits);
            }
            return obj("all_units_ready", allReady() ? "yes" : "no", "number_of_units", units.length,
                    "unit_size", unitSize, "bitmap", obj("count", words.length, "words", words));
        }
    }

    private static final class WebUpload {
        final String key = randomKey(11);
        final Account account;
        final String url;
        final Folder folder;
        String filename;
        String quickKey;
        int statusCode = 3;
        String status = "Downloading";
        int errorStatus;

        WebUpload(Account account, String url, String filename, Folder folder) {
            this.account = account;
            this.url = url;
            this.filename = filename;
            this.folder = folder;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Request {
        final String path;
        final String rawQuery;
        final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange exchange;
        byte[] body;
        Account account;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            path = exchange.getRequestURI().getRawPath();
            rawQuery = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }

        String opt(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String name) {
            String v = opt(name);
            if (v == null) throw new ApiError(100, "Required parameter \"" + name + "\" missing");
            return v;
        }

        long needLong(String name) {
            try {
                return Long.parseLong(need(name));
            } catch (NumberFormatException e) {
                throw new ApiError(100, "Parameter \"" + name + "\" is not a number");
            }
        }

        int optInt(String name, int def, int min, int max) {
            String v = opt(name);
            try {
                return v == null ? def : Math.max(min, Math.min(max, Integer.parseInt(v)));
            } catch (NumberFormatException e) {
                throw new ApiError(100, "Parameter \"" + name + "\" is not a number");
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            r.body = readAll(exchange.getRequestBody());
            if (r.path.endsWith("/conversion_server.php")) {
                conversion(r);
            } else if (r.path.startsWith("/download/")) {
                download(r);
            } else {
                api(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void api(Request r) throws IOException {
        String[] segments = r.path.split("/");
        String action = segments.length < 2 ? r.path
                : segments[segments.length - 2] + "/" + segments[segments.length - 1].replaceFirst("\\.php$", "");
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("action", action);
        synchronized (LOCK) {
            requests.add(action);
            try {
                Map<String, Object> fields = dispatch(action, r);
                response.put("result", "Success");
                response.putAll(fields);
            } catch (ApiError e) {
                response.put("result", "Error");
                response.put("error", e.code);
                response.put("message", e.getMessage());
            }
        }
        send(r.exchange, HttpURLConnection.HTTP_OK, "application/json", GSON.toJson(obj("response", response)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> dispatch(String action, Request r) {
        switch (action) {
            case "user/get_session_token": return login(r);
            case "user/register": return register(r);
            case "system/get_info":
                return obj("terms_of_service", obj("terms", terms, "revision", String.valueOf(termsRevision)));
            case "upload/resumable": return resumable(r);
            default:
        }
        checkSession(r);
        Account a = r.account;
        switch (action) {
            case "user/get_info":
                return obj("user_info", obj("email", a.email, "display_name", a.getDisplayName(), "used_storage_size", a.getUsedStorage(),
                        "storage_limit", a.storageLimit, "created", date(a.created, false)));
            case "user/get_action_token": return actionToken(r);
            case "folder/get_info": return obj("folder_info", folderJson(need(folderOf(a, r.opt("folder_key")), 110), true));
            case "folder/get_content": return folderContent(r);
            case "folder/create": return folderJson(newFolder(a, need(folderOf(a, r.opt("parent_key")), 110), r.need("foldername")), true);
            case "folder/update": return update(r, folderForChange(a, r.need("folder_key")), "foldername");
            case "file/update": return update(r, fileOf(a, r.need("quick_key")), "filename");
            case "folder/delete": return delete(r, false);
            case "file/delete": return delete(r, true);
            case "folder/copy": return relocateFolders(r, true);
            case "folder/move": return relocateFolders(r, false);
            case "file/copy": return relocateFiles(r, true);
            case "file/move": return relocateFiles(r, false);
            case "folder/search": return search(r);
            case "file/get_links": return links(r);
            case "upload/check": return check(r);
            case "upload/instant": return instant(r);
            case "upload/poll_upload": return poll(r);
            case "upload/add_web_upload": return addWebUpload(r);
            case "upload/get_web_uploads": return getWebUploads(r);
            case "software/start_first_run":
            case "software/complete_first_run":
                r.need("token");
                return obj();
            case "software/start_incident":
                r.need("token");
                String incident = randomKey(10);
                incidents.put(incident, new ArrayList<String>());
                return obj("incident_id", incident);
            case "software/track_error":
                r.need("token");
                List<String> list = incidents.get(r.need("incident_id"));
                if (list == null) throw new ApiError(100, "Unknown incident");
                String entry = r.need("class") + "/" + r.need("id") + ": " + r.opt("short");
                list.add(entry);
                trackedErrors.add(entry);
                return obj();
            default:
                throw new ApiError(100, "Unknown API path " + r.path);
        }
    }

    // ---------------------------------------------------------------- accounts and sessions

    private static Map<String, Object> login(Request r) {
        if (!String.valueOf(appId).equals(r.opt("application_id"))) throw new ApiError(103, "Invalid application id");
        String[][] kinds = {{"email", "password"}, {"ekey", "password"}, {"fb_access_token"}};
        String[] kind = null;
        for (String[] k : kinds) {
            if (r.opt(k[0]) != null) {
                kind = k;
                break;
            }
        }
        if (kind == null) throw new ApiError(100, "No credentials given");
        StringBuilder signed = new StringBuilder();
        for (String name : kind) signed.append(r.need(name));
        signed.append(appId).append(apiKey);
        if (!hex("SHA-256", signed.toString().getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(r.opt("signature"))) {
            throw new ApiError(103, "Invalid signature for this application");
        }
        Account account = null;
        if (kind == kinds[0]) {
            Account a = accounts.get(r.need("email").toLowerCase(Locale.US));
            account = a != null && a.password.equals(r.need("password")) ? a : null;
        } else if (kind == kinds[1]) {
            for (Account a : accounts.values()) {
                if (a.ekey.equals(r.need("ekey")) && (a.password.equals(r.need("password")) || a.permanentToken.equals(r.need("password")))) {
                    account = a;
                }
            }
        } else {
            account = facebookTokens.get(r.need("fb_access_token"));
        }
        if (account == null) throw new ApiError(107, "Invalid email or password");
        Session session = new Session(account);
        String token = randomKey(40);
        sessions.put(token, session);
        Map<String, Object> reply = obj("session_token", token, "secret_key", session.secretKey, "time", session.time,
                "ekey", account.ekey);
        if (kind == kinds[2]) reply.put("permanent_token", account.permanentToken);
        return reply;
    }

    private static Map<String, Object> register(Request r) {
        if (!String.valueOf(appId).equals(r.opt("application_id"))) throw new ApiError(103, "Invalid application id");
        String email = r.need("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(100, "Invalid email address");
        String password = r.need("password");
        if (accounts.containsKey(email.toLowerCase(Locale.US))) throw new ApiError(108, "Email address already registered");
        Account a = addAccount(email, password, r.opt("first_name"), r.opt("last_name"));
        return obj("email", a.email, "created", date(a.created, false));
    }

    private static void checkSession(Request r) {
        // A token found in sessions is accepted however old it is, because entries leave the map
        // only when start clears it; the service's session tokens lapse after a period without
        // use.
        Session session = sessions.get(r.opt("session_token"));
        if (session == null) throw new ApiError(105, "Session token is missing or invalid");
        StringBuilder joined = new StringBuilder();
        String signature = null;
        for (String pair : r.rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if ("signature".equals(name)) {
                signature = value;
            } else {
                joined.append(joined.length() == 0 ? "" : "&").append(name).append('=').append(value);
            }
        }
        String target = (session.secretKey % 256) + session.time + r.path + "?" + joined;
        if (!hex("MD5", target.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(signature)) {
            throw new ApiError(127, "Invalid signature");
        }
        r.account = session.account;
    }

    private static Map<String, Object> actionToken(Request r) {
        String type = r.need("type");
        int t = "image".equals(type) || "1".equals(type) ? 1 : "upload".equals(type) || "2".equals(type) ? 2 : 0;
        if (t == 0) throw new ApiError(100, "Invalid action token type");
        int minutes = r.optInt("lifespan", 15, 1, 1440);
        String token = randomKey(40);
        actionTokens.put(token, new ActionToken(r.account, t, System.currentTimeMillis() + minutes * 60000L));
        return obj("action_token", token);
    }

    // ---------------------------------------------------------------- folders and files

    private static Folder folderOf(Account a, String key) {
        if (key == null || key.isEmpty() || ROOT_KEY.equals(key)) return a.root;
        Folder f = folders.get(key);
        return f != null && f.account == a ? f : null;
    }

    private static Folder folderForChange(Account a, String key) {
        Folder f = need(folderOf(a, key), 110);
        if (f == a.root) throw new ApiError(100, "The root folder cannot be changed");
        return f;
    }

    private static FileItem fileOf(Account a, String key) {
        FileItem f = files.get(key);
        if (f == null || f.account != a) throw new ApiError(111, "Unknown quick key " + key);
        return f;
    }

    private static <T> T need(T item, int code) {
        if (item == null) throw new ApiError(code, code == 110 ? "Unknown folder key" : "Unknown quick key");
        return item;
    }

    private static Folder newFolder(Account a, Folder parent, String name) {
        Folder f = new Folder(randomKey(13), name, parent, a);
        folders.put(f.key, f);
        parent.revision = ++revisions;
        return f;
    }

    private static FileItem newFile(Account a, Folder parent, String name, String hash) {
        FileItem f = new FileItem(randomKey(15), name, parent, a, hash);
        files.put(f.key, f);
        parent.revision = ++revisions;
        return f;
    }

    private static String store(byte[] bytes) {
        String hash = hex("SHA-256", bytes);
        blobs.put(hash, bytes.clone());
        return hash;
    }

    private static List<Folder> childFolders(Folder parent) {
        List<Folder> list = new ArrayList<>();
        for (Folder f : folders.values()) if (f.parent == parent) list.add(f);
        list.sort(BY_NAME);
        return list;
    }

    private static List<FileItem> childFiles(Folder parent) {
        List<FileItem> list = new ArrayList<>();
        for (FileItem f : files.values()) if (f.parent == parent) list.add(f);
        list.sort(BY_NAME);
        return list;
    }

    private static final Comparator<Item> BY_NAME = (x, y) -> x.name.compareToIgnoreCase(y.name);

    private static boolean isInside(Folder folder, Folder ancestor) {
        for (Folder f = folder; f != null; f = f.parent) if (f == ancestor) return true;
        return false;
    }

    private static void checkSpace(Account a, long more) {
        if (a.getUsedStorage() + more > a.storageLimit) throw new ApiError(162, "Storage limit exceeded");
    }

    private static Map<String, Object> folderJson(Folder f, boolean info) {
        Map<String, Object> m = obj("folderkey", f.key, "name", f.name, "description", f.description, "privacy", f.privacy,
                "created", date(f.created, false), "created_utc", date(f.created, true), "revision", f.revision, "flag", 0,
                "file_count", childFiles(f).size(), "folder_count", childFolders(f).size(), "dropbox_enabled", "no");
        if (info && f.parent != null) m.put("parent_folderkey", f.parent.key);
        return m;
    }

    private static Map<String, Object> fileJson(FileItem f) {
        return obj("quickkey", f.key, "hash", f.hash, "filename", f.name, "description", f.description, "size", f.size,
                "privacy", f.privacy, "created", date(f.created, false), "created_utc", date(f.created, true),
                "password_protected", "no", "mimetype", mimeType(f.name), "filetype", fileType(f.name), "view", 0, "edit", 0,
                "revision", f.revision, "flag", 0, "downloads", f.downloads, "views", 0);
    }

    private static Map<String, Object> folderContent(Request r) {
        Folder folder = need(folderOf(r.account, r.opt("folder_key")), 110);
        String type = r.opt("content_type") == null ? "files" : r.opt("content_type");
        if (!type.equals("files") && !type.equals("folders")) throw new ApiError(100, "Invalid content_type");
        int chunk = r.optInt("chunk", 1, 1, Integer.MAX_VALUE);
        int size = r.optInt("chunk_size", 100, 1, 1000);
        List<? extends Item> all = type.equals("files") ? childFiles(folder) : childFolders(folder);
        int from = (int) Math.min(all.size(), (long) (chunk - 1) * size);
        int to = Math.min(all.size(), from + size);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Item i : all.subList(from, to)) page.add(i instanceof FileItem ? fileJson((FileItem) i) : folderJson((Folder) i, false));
        return obj("folder_content", obj("folderkey", folder.key, type, page, "more_chunks", to < all.size() ? "yes" : "no"));
    }

    private static Map<String, Object> update(Request r, Item item, String nameParam) {
        String privacy = r.opt("privacy");
        if (privacy != null && !privacy.equals("public") && !privacy.equals("private")) throw new ApiError(100, "Invalid privacy");
        if (r.opt(nameParam) != null) item.name = r.opt(nameParam);
        if (r.params.containsKey("description")) item.description = r.params.get("description");
        if (privacy != null) item.privacy = privacy;
        item.revision = ++revisions;
        return obj(item instanceof FileItem ? "quickkey" : "folderkey", item.key, "revision", item.revision);
    }

    private static Map<String, Object> delete(Request r, boolean isFile) {
        List<Item> items = new ArrayList<>();
        for (String key : r.need(isFile ? "quick_key" : "folder_key").split("\\s*,\\s*")) {
            items.add(isFile ? fileOf(r.account, key) : folderForChange(r.account, key));
        }
        // Items leave the maps at once, together with every subfolder and file beneath a deleted
        // folder, and nothing is kept to restore them; the service moves deleted files and folders
        // to its trash instead.
        for (Item i : items) {
            i.parent.revision = ++revisions;
            if (isFile) {
                files.remove(i.key);
            } else {
                files.values().removeIf(f -> isInside(f.parent, (Folder) i));
                folders.values().removeIf(f -> isInside(f, (Folder) i));
            }
        }
        return obj();
    }

    private static Map<String, Object> relocateFiles(Request r, boolean copy) {
        Folder target = need(folderOf(r.account, r.opt("folder_key")), 110);
        List<FileItem> list = new ArrayList<>();
        long size = 0;
        for (String key : r.need("quick_key").split("\\s*,\\s*")) {
            FileItem f = fileOf(r.account, key);
            list.add(f);
            size += f.size;
        }
        if (copy) checkSpace(r.account, size);
        List<String> keys = new ArrayList<>();
        for (FileItem f : list) {
            keys.add(copy ? copyFile(f, target).key : moveItem(f, target).key);
        }
        return copy ? obj("new_quickkeys", keys) : obj();
    }

    private static Map<String, Object> relocateFolders(Request r, boolean copy) {
        Folder target = need(folderOf(r.account, r.opt("folder_key_dst")), 110);
        List<Folder> list = new ArrayList<>();
        long size = 0;
        for (String key : r.need("folder_key_src").split("\\s*,\\s*")) {
            Folder f = folderForChange(r.account, key);
            if (isInside(target, f)) throw new ApiError(123, "A folder cannot go into itself or its subfolders");
            list.add(f);
            for (FileItem file : files.values()) if (isInside(file.parent, f)) size += file.size;
        }
        if (copy) checkSpace(r.account, size);
        List<String> keys = new ArrayList<>();
        for (Folder f : list) {
            keys.add(copy ? copyFolder(f, target).key : moveItem(f, target).key);
        }
        return copy ? obj("new_folderkeys", keys) : obj();
    }

    private static <T extends Item> T moveItem(T item, Folder target) {
        item.parent.revision = ++revisions;
        item.parent = target;
        target.revision = ++revisions;
        item.revision = ++revisions;
        return item;
    }

    private static FileItem copyFile(FileItem f, Folder target) {
        FileItem copy = newFile(target.account, target, f.name, f.hash);
        copy.description = f.description;
        copy.privacy = f.privacy;
        return copy;
    }

    private static Folder copyFolder(Folder f, Folder target) {
        Folder copy = newFolder(target.account, target, f.name);
        copy.description = f.description;
        copy.privacy = f.privacy;
        for (FileItem file : childFiles(f)) copyFile(file, copy);
        for (Folder sub : childFolders(f)) copyFolder(sub, copy);
        return copy;
    }

    private static Map<String, Object> search(Request r) {
        String text = r.need("search_text").toLowerCase(Locale.US);
        Folder scope = need(folderOf(r.account, r.opt("folder_key")), 110);
        List<Item> hits = new ArrayList<>();
        for (Folder f : folders.values()) if (f != scope && isInside(f, scope) && f.name.toLowerCase(Locale.US).contains(text)) hits.add(f);
        for (FileItem f : files.values()) if (isInside(f.parent, scope) && f.name.toLowerCase(Locale.US).contains(text)) hits.add(f);
        hits.sort(Comparator.comparing((Item i) -> i instanceof FileItem).thenComparing(i -> -relevancy(text, i))
                .thenComparing(BY_NAME));
        List<Map<String, Object>> results = new ArrayList<>();
        for (Item i : hits) {
            Map<String, Object> m;
            if (i instanceof FileItem) {
                m = fileJson((FileItem) i);
                m.put("type", "file");
            } else {
                m = folderJson((Folder) i, true);
                m.put("type", "folder");
                m.put("total_folders", m.remove("folder_count"));
                m.put("total_files", m.remove("file_count"));
            }
            m.put("parent_folderkey", i.parent.key);
            m.put("relevancy", relevancy(text, i));
            results.add(m);
        }
        return obj("results", results);
    }

    private static int relevancy(String text, Item i) {
        return Math.round(100f * text.length() / Math.max(1, i.name.length()));
    }

    private static Map<String, Object> links(Request r) {
        String type = r.opt("link_type");
        List<Map<String, Object>> links = new ArrayList<>();
        for (String key : r.need("quick_key").split("\\s*,\\s*")) {
            FileItem f = files.get(key);
            if (f == null || f.account != r.account) continue;
            String name = encode(f.name);
            Map<String, Object> m = obj("quickkey", f.key);
            if (type == null || type.equals("direct_download")) m.put("direct_download", getBaseUrl() + "/download/" + f.key + "/" + name);
            if (type == null || type.equals("normal_download")) m.put("normal_download", getBaseUrl() + "/file/" + f.key + "/" + name);
            if (type == null || type.equals("view")) m.put("view", getBaseUrl() + "/view/" + f.key);
            links.add(m);
        }
        if (links.isEmpty()) throw new ApiError(111, "Unknown quick key");
        return obj("links", links);
    }

    // ---------------------------------------------------------------- uploads

    /** folder_key wins over path; a path ("/Camera", "a/b") is made under the root when missing. */
    private static Folder uploadFolder(Request r) {
        if (r.opt("folder_key") != null || r.opt("path") == null) return need(folderOf(r.account, r.opt("folder_key")), 110);
        Folder folder = r.account.root;
        for (String name : r.opt("path").split("/")) {
            if (name.isEmpty()) continue;
            Folder next = null;
            for (Folder f : childFolders(folder)) if (f.name.equals(name)) next = f;
            folder = next != null ? next : newFolder(r.account, folder, name);
        }
        return folder;
    }

    private static Resumable resumableFor(Account a, String hash, long size) {
        String key = a.email + "|" + hash + "|" + size;
        Resumable res = resumables.get(key);
        if (res == null) {
            res = new Resumable(size, unitSize);
            resumables.put(key, res);
        }
        return res;
    }

    private static Map<String, Object> check(Request r) {
        long size = r.needLong("size");
        String hash = r.need("hash");
        Folder folder = uploadFolder(r);
        checkSpace(r.account, size);
        String inAccount = null;
        String inFolder = null;
        for (FileItem f : files.values()) {
            if (f.account == r.account && f.hash.equals(hash)) {
                inAccount = f.key;
                if (f.parent == folder) inFolder = f.key;
            }
        }
        return obj("hash_exists", yes(blobs.containsKey(hash)), "in_account", yes(inAccount != null),
                "in_folder", yes(inFolder != null),
                "duplicate_quickkey", inFolder != null ? inFolder : inAccount,
                "storage_limit", r.account.storageLimit, "used_storage_size", r.account.getUsedStorage(),
                "resumable_upload", resumableFor(r.account, hash, size).json());
    }

    private static Map<String, Object> instant(Request r) {
        long size = r.needLong("size");
        String hash = r.need("hash");
        String name = r.need("filename");
        byte[] bytes = blobs.get(hash);
        if (bytes == null || bytes.length != size) throw new ApiError(160, "No stored file has this hash and size");
        checkSpace(r.account, size);
        FileItem f = newFile(r.account, uploadFolder(r), name, hash);
        return obj("quickkey", f.key, "filename", f.name);
    }

    private static Map<String, Object> resumable(Request r) {
        ActionToken token = actionTokens.get(r.opt("session_token"));
        if (token == null || !token.valid(2)) throw new ApiError(169, "Invalid or expired upload action token");
        r.account = token.account;
        String hash = r.header("x-filehash");
        String name = r.header("x-filename");
        long size;
        int unit;
        int unitBytes;
        try {
            size = Long.parseLong(r.header("x-filesize"));
            unit = Integer.parseInt(r.header("x-unit-id"));
            unitBytes = Integer.parseInt(r.header("x-unit-size"));
        } catch (NumberFormatException e) {
            throw new ApiError(100, "Missing or invalid upload headers");
        }
        if (hash == null || name == null) throw new ApiError(100, "Missing upload headers");
        checkSpace(r.account, size);
        Resumable res = resumableFor(r.account, hash, size);
        if (unit < 0 || unit >= res.units.length) throw new ApiError(100, "Invalid unit id");
        if (unitBytes != r.body.length || !hex("SHA-256", r.body).equalsIgnoreCase(r.header("x-unit-hash"))) {
            throw new ApiError(170, "Unit size or hash does not match the data sent");
        }
        res.units[unit] = r.body;
        Map<String, Object> doUpload = obj("result", 0);
        Map<String, Object> plan = res.json();
        if (res.allReady()) {
            resumables.remove(r.account.email + "|" + hash + "|" + size);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] u : res.units) all.write(u, 0, u.length);
            byte[] bytes = all.toByteArray();
            String key = randomKey(11);
            if (bytes.length == size && hex("SHA-256", bytes).equalsIgnoreCase(hash)) {
                FileItem f = newFile(r.account, uploadFolder(r), name, store(bytes));
                polls.put(key, obj("result", 0, "status", 99, "description", "Upload complete", "fileerror", 0,
                        "quickkey", f.key, "filename", f.name, "size", f.size, "hash", f.hash));
            } else {
                polls.put(key, obj("result", 0, "status", 90, "description", "File hash does not match", "fileerror", 8));
            }
            doUpload.put("key", key);
        }
        return obj("doupload", doUpload, "resumable_upload", plan);
    }

    private static Map<String, Object> poll(Request r) {
        Map<String, Object> state = polls.get(r.need("key"));
        return obj("doupload", state != null ? state
                : obj("result", 171, "status", 0, "description", "Unknown upload key", "fileerror", 0));
    }

    private static Map<String, Object> addWebUpload(Request r) {
        String url = r.need("url");
        try {
            String protocol = new URL(url).getProtocol();
            if (!protocol.equals("http") && !protocol.equals("https")) throw new IOException(protocol);
        } catch (IOException e) {
            throw new ApiError(100, "Invalid url");
        }
        String name = r.opt("filename") == null ? null : decode(r.opt("filename"));
        if (name == null) name = url.replaceFirst("[?#].*$", "").replaceFirst("^.*/", "");
        final WebUpload upload = new WebUpload(r.account, url, name.isEmpty() ? "web_upload" : name, uploadFolder(r));
        webUploads.put(upload.key, upload);
        Thread fetcher = new Thread(() -> fetch(upload), "stand-in web upload " + upload.key);
        fetcher.setDaemon(true);
        fetcher.start();
        return obj("upload_key", upload.key);
    }

    private static void fetch(WebUpload upload) {
        int error = 0;
        byte[] bytes = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(upload.url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = c.getResponseCode();
            } else {
                try (InputStream in = c.getInputStream()) {
                    bytes = readAll(in);
                }
            }
            c.disconnect();
        } catch (IOException e) {
            error = 1;
        }
        synchronized (LOCK) {
            if (bytes != null && upload.account.getUsedStorage() + bytes.length > upload.account.storageLimit) error = 162;
            if (error != 0) {
                upload.statusCode = 90;
                upload.status = "Failed";
                upload.errorStatus = error;
            } else if (webUploads.containsKey(upload.key)) {
                FileItem f = newFile(upload.account, upload.folder, upload.filename, store(bytes));
                upload.quickKey = f.key;
                upload.statusCode = 99;
                upload.status = "Complete";
            }
        }
    }

    private static Map<String, Object> getWebUploads(Request r) {
        String only = r.opt("upload_key");
        boolean all = "yes".equals(r.opt("all_web_uploads"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (WebUpload u : webUploads.values()) {
            if (u.account != r.account || (only != null && !only.equals(u.key)) || (!all && u.statusCode == 99)) continue;
            list.add(obj("upload_key", u.key, "filename", u.filename, "folderkey", u.folder.key,
                    "quickkey", u.quickKey, "status_code", u.statusCode, "status", u.status, "error_status", u.errorStatus));
        }
        return obj("web_uploads", list);
    }

    // ---------------------------------------------------------------- outside /api

    private static void conversion(Request r) throws IOException {
        FileItem f;
        boolean allowed;
        synchronized (LOCK) {
            requests.add("conversion_server");
            ActionToken token = actionTokens.get(r.params.get("session_token"));
            f = files.get(r.params.get("quickkey"));
            String hash4 = r.rawQuery.contains("&") ? r.rawQuery.substring(0, r.rawQuery.indexOf('&')) : "";
            allowed = token != null && token.valid(1) && (f == null || f.account == token.account);
            if (f != null && !hash4.contains("=") && !f.hash.startsWith(decode(hash4))) f = null;
        }
        if (!allowed) {
            send(r.exchange, HttpURLConnection.HTTP_FORBIDDEN, "text/plain", "invalid action token".getBytes(StandardCharsets.UTF_8));
        } else if (f == null) {
            send(r.exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            // Sends the stored bytes unchanged, with the MIME type taken from the file name,
            // whatever rendition the query names, whereas the service's conversion server returns
            // a converted rendition of the file.
            send(r.exchange, HttpURLConnection.HTTP_OK, mimeType(f.name), getFileBytes(f.key));
        }
    }

    private static void download(Request r) throws IOException {
        String[] parts = r.path.split("/");
        FileItem f;
        synchronized (LOCK) {
            requests.add("download");
            f = parts.length > 2 ? files.get(parts[2]) : null;
            if (f != null) f.downloads++;
        }
        if (f == null) {
            send(r.exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(r.exchange, HttpURLConnection.HTTP_OK, mimeType(f.name), getFileBytes(f.key));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static final String[][] TYPES = {
            {"image", "jpg:jpeg", "jpeg:jpeg", "png:png", "gif:gif", "bmp:bmp", "webp:webp"},
            {"audio", "mp3:mpeg", "wav:wav", "ogg:ogg", "m4a:mp4", "flac:flac", "aac:aac"},
            {"video", "mp4:mp4", "3gp:3gpp", "mkv:x-matroska", "avi:x-msvideo", "mov:quicktime", "webm:webm"},
            {"document", "pdf:application/pdf", "txt:text/plain", "doc:application/msword", "rtf:application/rtf", "html:text/html"},
            {"spreadsheet", "xls:application/vnd.ms-excel", "csv:text/csv", "ods:application/vnd.oasis.opendocument.spreadsheet"},
            {"presentation", "ppt:application/vnd.ms-powerpoint", "odp:application/vnd.oasis.opendocument.presentation"},
            {"archive", "zip:application/zip", "rar:application/x-rar-compressed", "7z:application/x-7z-compressed", "gz:application/gzip"},
    };

    private static String[] typeOf(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        for (String[] group : TYPES) {
            for (int i = 1; i < group.length; i++) {
                String[] e = group[i].split(":");
                if (e[0].equals(ext)) return new String[]{group[0], e[1].contains("/") ? e[1] : group[0] + "/" + e[1]};
            }
        }
        return new String[]{"other", "application/octet-stream"};
    }

    private static String fileType(String name) {
        return typeOf(name)[0];
    }

    private static String mimeType(String name) {
        return typeOf(name)[1];
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String yes(boolean b) {
        return b ? "yes" : "no";
    }

    private static String date(Date d, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(utc ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String randomKey(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(bytes)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
