// Stand-in for the okhttputils library (com.zhy.http.okhttp): runs a request, answers on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        // A null callback stays null here, so any answer then throws, unlike okhttputils, which
        // swaps in a callback that does nothing.
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                utils.getDelivery().post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    T result = callback.parseNetworkResponse(response);
                    utils.getDelivery().post(() -> callback.onResponse(result));
                } catch (Exception e) {
                    utils.getDelivery().post(() -> callback.onError(call, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
