/*
 * Sends a POST with no body parameters to the given URL through OkHttpUtils and hands the outcome
 * to the supplied StringCallback.
 */
package com.android.launcher.util;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class OKHttpManager {
    public static void post(String url, StringCallback stringCallback) {

        OkHttpUtils.post()
                .url(url)
                .build()
                .execute(stringCallback);
    }
}
