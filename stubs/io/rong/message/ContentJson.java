// Stand-in for the IM SDK: reads and writes the UTF-8 JSON that the built-in contents
// (TextMessage, ImageMessage, VoiceMessage) are encoded as.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class ContentJson {
    private ContentJson() {
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // The string value, or null when missing or null.
    static String getString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    // Names and values in turn; a null value is left out.
    static byte[] encode(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
