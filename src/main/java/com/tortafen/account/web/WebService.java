/*
 * Sends one WebItem as a blocking JSON POST through a single shared OkHttpClient and returns the
 * body text. Because execute blocks, it has to run off the main thread. Answers outside the 2xx
 * range become an IOException carrying the status code.
 */
package com.tortafen.account.web;

import android.content.Context;

import com.tortafen.accountsystem.R;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request's JSON to the account web service at base address + action name and returns
 * the answer. The address is a setting: the string account_web_service_url.
 */
public class WebService {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * A single client for all calls, so connections and threads are pooled and shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.account_web_service_url);
    }

    public static String getResponseByType(WebItem item) throws IOException {
        // The action is appended straight to the base address with no separator added, so a base
        // ending in a slash plus action "X" gives that base followed by "X".
        Request request = new Request.Builder().url(item.getRequestUrl() + item.getActionName())
                .post(RequestBody.create(item.getPostData(), JSON)).build();
        // try-with-resources closes the response and frees its connection even when the status
        // check throws.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
