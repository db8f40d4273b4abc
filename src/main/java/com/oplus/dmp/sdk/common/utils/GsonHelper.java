package com.oplus.dmp.sdk.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON of the SDK's requests and responses.
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGsonOfSearchRequest() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Plain JSON values: objects become maps, arrays lists.
     */
    public static Object from(String json) {
        return GSON.fromJson(json, Object.class);
    }

    public static <T> T from(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
