package com.selbetec.sdk;

import java.nio.charset.StandardCharsets;

public class MediaFireHttpResponse {
    private final int statusCode;
    private final byte[] bytes;

    public MediaFireHttpResponse(int statusCode, byte[] bytes) {
        this.statusCode = statusCode;
        this.bytes = bytes;
    }

    public String getBodyAsString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "MediaFireHttpResponse{status: " + statusCode + ", " + bytes.length + " bytes}";
    }
}
