/*
 * Parses an HTTP answer's body as JSON, takes its response object, and maps that object onto the
 * requested response class with Gson; parse failures are rethrown with ERROR_PARSE.
 */
package com.selbetec.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selbetec.sdk.response_models.MediaFireApiResponse;

/**
 * Reads a JSON answer into a response class. The answer's fields sit in an envelope object
 * ({"response": {...}}).
 */
public class MFApiResponseParser {
    private final Gson gson = new Gson();

    public <T extends MediaFireApiResponse> T parseResponse(MediaFireHttpResponse response, Class<T> responseClass) throws MediaFireException {
        try {
            // Gson fills fields by name, so the response class's field names must match the keys
            // inside response.
            return gson.fromJson(JsonParser.parseString(response.getBodyAsString())
                    .getAsJsonObject().getAsJsonObject("response"), responseClass);
        } catch (JsonParseException | IllegalStateException e) {
            // IllegalStateException covers a body whose top level is not a JSON object; the HTTP
            // response itself is included in the message.
            throw new MediaFireException(MediaFireException.ERROR_PARSE, "unreadable answer (" + response + "): " + e, e);
        }
    }
}
