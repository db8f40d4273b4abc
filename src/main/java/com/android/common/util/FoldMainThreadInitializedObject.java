package com.android.common.util;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.VisibleForTesting;

import com.android.common.config.ScreenInfo;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.ResourceBasedOverride;
import com.oplus.basecommon.util.TraceHelper;

import java.util.concurrent.ExecutionException;

/**
 * A utility class to initialize objects in the main thread (if not already initialized) without
 * enforcing a singleton. One object is kept per folding mode.
 */
public class FoldMainThreadInitializedObject<T> {

    private final ObjectProvider<T> mProvider;
    private final SparseArray<T> mValues = new SparseArray<>();

    public FoldMainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    /**
     * Initializes another object with type of extended from a resource based override.
     */
    public static <T extends ResourceBasedOverride> FoldMainThreadInitializedObject<T>
    forOverride(Class<T> cls, int resId) {
        return new FoldMainThreadInitializedObject<>(
                context -> ResourceBasedOverride.Overrides.getObject(cls, context, resId));
    }

    public T get(Context context) {
        // One instance is cached per folding mode, so a mode change makes get() create and return
        // a different object the first time it is asked for in that mode.
        int mode = OplusFoldStateHelper.getFoldingMode();
        T t = mValues.get(mode);

        if (t == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread the provider runs directly, with IPCs allowed for its
                // duration.
                t = TraceHelper.allowIpcs(
                        "main.thread.object", () -> getFromProvider(context));
            } else {
                try {
                    // Execute it on main thread, which also caches it there.
                    return Executors.MAIN_EXECUTOR.submit(() -> getOnMainThread(context)).get();
                }catch (InterruptedException |ExecutionException e){
                    throw new RuntimeException(e);
                }
            }
            mValues.put(mode, t);
        }

        return t;
    }

    private T getFromProvider(Context context) {
        // The provider always receives the application context, never the caller's context.
        return mProvider.get(context.getApplicationContext());
    }

    private T getOnMainThread(Context context) throws Exception {
        return get(context);
    }

    /**
     * Returns the current instance without creating the actual object.
     * <p>
     * Note: If this object was not already initialized, this will return null
     */
    public T getNoCreate() {
        // Returns null when no object exists for the current mode, even if one was created for
        // another mode.
        int mode = OplusFoldStateHelper.getFoldingMode();
        return mValues.get(mode);
    }

    @VisibleForTesting
    public void initializeForTesting(T val) {
        int mode = OplusFoldStateHelper.getFoldingMode();
        // Only the current folding mode's slot is set; other modes still create their own object.
        mValues.put(mode, val);
    }

    @FunctionalInterface
    public interface ObjectProvider<T> {

        T get(Context context);
    }
}
