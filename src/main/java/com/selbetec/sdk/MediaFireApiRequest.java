/*
 * Describes one API request: base path, path, headers, query parameters and raw payload.
 */
package com.selbetec.sdk;

import java.util.Map;

public interface MediaFireApiRequest {
    String getBasePath();
    String getPath();
    Map<String, Object> getHeaders();
    Map<String, Object> getQueryParameters();
    byte[] getPayload();
}
