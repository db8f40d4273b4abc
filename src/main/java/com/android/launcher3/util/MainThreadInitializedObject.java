/*
 * Lazily creates one value per instance through an ObjectProvider, always on the main thread and
 * always with the application context; later calls return the kept value.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ExecutionException;

/**
 * Creates an object on the main thread the first time it is asked for, and keeps it.
 */
public class MainThreadInitializedObject<T> {

    private final ObjectProvider<T> mProvider;
    private T mValue;

    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    public T get(Context context) {
        if (mValue == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mValue = mProvider.get(context.getApplicationContext());
            } else {
                try {
                    // Off the main thread the same call is posted to the main executor and this
                    // thread blocks until it returns; interruption or a failing provider surfaces
                    // as a RuntimeException.
                    return Executors.MAIN_EXECUTOR.submit(() -> get(context)).get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return mValue;
    }

    /**
     * Returns the object if it was created, else null.
     */
    public T getNoCreate() {
        return mValue;
    }

    public interface ObjectProvider<T> {

        T get(Context context);
    }
}
