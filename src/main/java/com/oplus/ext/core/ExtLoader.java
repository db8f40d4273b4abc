/*
 * Gives callers extension implementations. `init` runs once at startup: it loads each class named
 * in `PRELOAD_REGISTRIES` with static initialisation, registers the built-in getters through
 * `BaseExtRegistry`, then applies resource overrides through `ExtRegistry`. After that, callers
 * build an instance with `type(...).base(...).create()`. `create` can only find what those steps
 * registered, so it must come after `init`. It asks `ExtRegistry` for a creator, hands that
 * creator the base object, and falls back to a dummy unless dummies are disabled.
 */
package com.oplus.ext.core;

import android.content.Context;

import com.android.common.config.LaunchLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.ext.registry.BaseExtRegistry;
import com.oplus.ext.registry.ExtRegistry;

public class ExtLoader {
    private static final String TAG = "ExtLoader";
    private static final String[] PRELOAD_REGISTRIES = {

    };

    public static void init(Context context) {
        if (context == null) return;
        ClassLoader loader = context.getClassLoader();
        for (String className : PRELOAD_REGISTRIES) {
            try {
                // `initialize=true` makes static blocks run now; a class that fails to load is
                // logged, and the loop goes on with the rest.
                Class.forName(className, true, loader);
                log(TAG, "load registry:%s", className);
            } catch (Exception e) {
                LaunchLogger.logError("failed to init registry class:", className, "ExtLoader");
            }
        }
        // Order matters: built-in getters go in first, then `ExtRegistry.init` puts overrides over
        // any base-less creator class already registered for the same interface.
        BaseExtRegistry.init(context);
        ExtRegistry.init(context, loader);
    }

    public static void log(String prefix, String msg, Object...args) {
        // `String.format` runs only when verbose logging is on, so callers pay nothing for
        // arguments otherwise.
        if (LogUtils.isLoggableVerbose()) {
            String suffix = String.format(msg, args);
            LogUtils.v("ExtLoader", prefix, suffix);
        }
    }

    public static <T> ExtBuilder<T> type(Class<T> clazz) {
        return new ExtBuilder<T>().type(clazz);
    }

    public static class ExtBuilder<T> {
        private Class<T> mExtClass;
        private Object mBase;
        /**
         * Defaults to true, so `create` returns a dummy instead of null unless `disableDummyExt`
         * was called.
         */
        private boolean mHasDummyExt = true;

        /**
         * Private, so builders are obtained only through `ExtLoader.type`.
         */
        private ExtBuilder() {}

        public ExtBuilder<T> base(Object base) {
            this.mBase = base;
            return this;
        }

        public T create() {
            IExtCreator<T> extCreator;
            // The key is the base's runtime class, matched exactly; a subclass of a registered
            // base falls through to the base-less entries.
            if (mBase != null) {
                extCreator = ExtRegistry.getExt(mExtClass, mBase.getClass());
            }else {
                extCreator = ExtRegistry.getExt(mExtClass);
            }
            T ext = null;
            if (extCreator != null) {
                // The base itself, possibly null, is what the creator receives.
                ext = extCreator.createExtWith(mBase);
                if (ext != null && LogUtils.isLoggableDebug()) {
                    ExtLoader.log(TAG, "ext:%s, createExtWith:%s, impl:%s", mExtClass, mBase == null ? null : mBase.getClass(),ext.getClass());
                }
            }

            // A creator that returns null is handled the same as having no creator at all.
            if (ext == null && mHasDummyExt) {
                log(TAG, "create dummy, ext:%s", mExtClass);
                ext = ExtDummy.createDummyExt(mExtClass, LogUtils.isLoggableDebug());
            }else if (ext == null) {
                log(TAG, "create null, ext:%s", mExtClass);
            }
            return ext;
        }

        public ExtBuilder<T> disableDummyExt() {
            mHasDummyExt = false;
            return this;
        }

        public ExtBuilder<T> enableDummyExt() {
            mHasDummyExt = true;
            return this;
        }

        public ExtBuilder<T> type(Class<T> clazz) {
            this.mExtClass = clazz;
            return this;
        }
    }
}
