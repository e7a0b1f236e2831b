package com.selbetec.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selbetec.sdk.response_models.MediaFireApiResponse;

/**
 * Reads a JSON answer into a response class. The answer's fields sit in an envelope object
 * ({"response": {...}}); an answer without one is read as it is.
 */
public class MFApiResponseParser {
    private static final String ENVELOPE = "response";

    private final Gson gson = new Gson();

    public <T extends MediaFireApiResponse> T parseResponse(MediaFireHttpResponse response, Class<T> responseClass) throws MediaFireException {
        String body = response == null ? null : response.getBodyAsString();
        if (body == null || body.trim().isEmpty()) {
            throw new MediaFireException(MediaFireException.ERROR_PARSE, "empty answer: " + response);
        }
        try {
            JsonElement root = JsonParser.parseString(body);
            if (!root.isJsonObject()) {
                throw new MediaFireException(MediaFireException.ERROR_PARSE, "answer is not an object: " + response);
            }
            JsonObject object = root.getAsJsonObject();
            if (object.has(ENVELOPE) && object.get(ENVELOPE).isJsonObject()) {
                object = object.getAsJsonObject(ENVELOPE);
            }
            T parsed = gson.fromJson(object, responseClass);
            if (parsed == null) {
                throw new MediaFireException(MediaFireException.ERROR_PARSE, "nothing parsed from " + response);
            }
            return parsed;
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            throw new MediaFireException(MediaFireException.ERROR_PARSE, "unreadable answer (" + response + "): " + e, e);
        }
    }
}
