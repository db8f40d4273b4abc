// Stand-in for the phone maker's OS SDK wrapper com.oplus.wrapper.content.Context: the framework
// context's hidden main thread handler.
package com.oplus.wrapper.content;

import android.os.Handler;

public class Context {
    private final android.content.Context mContext;

    public Context(android.content.Context context) {
        mContext = context;
    }

    public Handler getMainThreadHandler() {
        return mContext.getMainThreadHandler();
    }
}
