package com.landevik.video.utils;

import com.google.gson.Gson;

/**
 * Gson conversions with one shared Gson. fromJson gives null for null or empty text.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}
