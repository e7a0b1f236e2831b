/*
 * Holds the pieces of one API call for MFClient: the path, the query map, an optional payload with
 * its headers, and a base path. Everything except the base path is fixed at construction.
 */
package com.selbetec.sdk;

import java.util.Map;

/**
 * An API call: path below the base path ("/api" unless setBasePath changes it), query, and for
 * uploads the payload bytes and their headers.
 */
public class MFApiRequest implements MediaFireApiRequest {
    private static final String DEFAULT_BASE_PATH = "/api";

    private final String path;
    private final Map<String, Object> query;
    private final byte[] payload;
    private final Map<String, Object> headers;
    private String basePath = DEFAULT_BASE_PATH;

    /**
     * Keeps the caller's maps and array as they are, without copying them. A null query is
     * allowed, and a null payload makes MFClient send a GET.
     */
    public MFApiRequest(String path, Map<String, Object> query, byte[] payload, Map<String, Object> headers) {
        this.path = path;
        this.query = query;
        this.payload = payload;
        this.headers = headers;
    }

    /**
     * A path prefix ("/api") or a whole base address ("https://host/api").
     */
    public void setBasePath(String basePath) {
        // Null restores the default rather than leaving no base path.
        this.basePath = basePath == null ? DEFAULT_BASE_PATH : basePath;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Map<String, Object> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, Object> getQueryParameters() {
        return query;
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Shows only the query's keys and the payload's size, for example
        // MFApiRequest{/api/file/get_info.php, query: [quick_key], payload: 0 bytes}.
        return "MFApiRequest{" + basePath + path + ", query: " + (query == null ? null : query.keySet())
                + ", payload: " + (payload == null ? 0 : payload.length) + " bytes}";
    }
}
