/*
 * Handler base that reaches its target only through a weak reference, so pending messages do not
 * keep the target reachable. Subclasses override the two-argument handleMessage to act on the
 * target.
 */
package com.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.common.debug.LogUtils;

import java.lang.ref.WeakReference;

public class StaticHandler<T> extends Handler {

    private static final String TAG = "StaticHandler";

    public WeakReference<T> mRef;

    public StaticHandler(T ref) {
        mRef = new WeakReference<>(ref);
    }

    public StaticHandler(T ref, Looper looper) {
        super(looper);
        mRef = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        T ref = mRef.get();
        // Once the target is collected, the message is dropped with a warning, and neither the
        // hook nor Handler's own handleMessage runs.
        if (ref == null) {
            LogUtils.w(TAG, "ref.get is null.");
            return;
        }
        handleMessage(msg, ref);
        super.handleMessage(msg);
    }


    /**
     * The default does nothing. Subclasses receive the still-live target here.
     */
    public void handleMessage(Message msg, T ref) {
    }

}
