package com.selbetec.sdk;

import java.util.Map;

public class MediaFireHttpRequest {
    private final String url;
    private final byte[] payload;
    private final Map<String, Object> headers;

    public MediaFireHttpRequest(String url, byte[] payload, Map<String, Object> headers) {
        this.url = url;
        this.payload = payload;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // the query carries tokens: only the address up to it is shown
        int queryStart = url.indexOf('?');
        return "MediaFireHttpRequest{" + (queryStart < 0 ? url : url.substring(0, queryStart))
                + ", payload: " + (payload == null ? 0 : payload.length) + " bytes}";
    }
}
