package com.selbetec.sdk;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class MediaFireHttpResponse {
    private final int statusCode;
    private final byte[] bytes;
    private final Map<String, List<String>> headers;

    public MediaFireHttpResponse(int statusCode, byte[] bytes, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.bytes = bytes;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getBodyAsString() {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "MediaFireHttpResponse{status: " + statusCode + ", " + (bytes == null ? 0 : bytes.length) + " bytes}";
    }
}
