/*
 * Keeps two shared Gson instances: a plain one for general JSON and one that writes SearchExpr
 * with its own serializer.
 */
package com.oplus.dmp.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oplus.dmp.sdk.search.bean.SearchExpr;
import com.oplus.dmp.sdk.search.bean.jsonserializer.SearchExprJsonSerializer;

import java.lang.reflect.Type;

/**
 * JSON of the SDK's requests and responses.
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();
    /**
     * registerTypeAdapter matches SearchExpr exactly, not its subclasses.
     */
    private static final Gson SEARCH_REQUEST_GSON = new GsonBuilder()
            .registerTypeAdapter(SearchExpr.class, new SearchExprJsonSerializer()).create();

    /**
     * Writes search expressions as their expression string and term list.
     */
    public static Gson getGsonOfSearchRequest() {
        return SEARCH_REQUEST_GSON;
    }

    public static String toJson(Object object) {
        // Uses the plain instance, so SearchExpr values get Gson's default field output here.
        return GSON.toJson(object);
    }

    /**
     * Plain JSON values: objects become maps, arrays lists.
     */
    public static Object from(String json) {
        // Gson reads numbers here as Double, so the JSON number 1 becomes 1.0.
        return GSON.fromJson(json, Object.class);
    }

    public static <T> T from(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
