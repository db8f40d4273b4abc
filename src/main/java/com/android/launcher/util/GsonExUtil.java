package com.android.launcher.util;

import com.google.gson.Gson;

/**
 * Parses JSON into the given type.
 */
public class GsonExUtil {
    private static final Gson GSON = new Gson();

    public static Object parsData(String json, Class<?> type) {
        return GSON.fromJson(json, type);
    }
}
