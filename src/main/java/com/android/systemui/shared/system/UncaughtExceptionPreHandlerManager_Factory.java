/*
 * Supplies UncaughtExceptionPreHandlerManager objects through get(). The factory itself is one
 * shared instance kept in a nested holder class, but every get() builds a new manager.
 */
package com.android.systemui.shared.system;

import provider.DomesticMarketSupportRunnable;

public final class UncaughtExceptionPreHandlerManager_Factory implements DomesticMarketSupportRunnable {

    public static final class InstanceHolder {
        /**
         * The JVM creates this when InstanceHolder is first initialized, so the one shared factory
         * is made lazily and without explicit locking.
         */
        private static final UncaughtExceptionPreHandlerManager_Factory INSTANCE = new UncaughtExceptionPreHandlerManager_Factory();

        private InstanceHolder() {
        }

        public static UncaughtExceptionPreHandlerManager_Factory getInstance() {
            return INSTANCE;
        }
    }

    public static UncaughtExceptionPreHandlerManager_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static UncaughtExceptionPreHandlerManager newInstance() {
        return new UncaughtExceptionPreHandlerManager();
    }

    @Override
    public UncaughtExceptionPreHandlerManager get() {
        // Nothing is cached here, so each call returns a different manager.
        return newInstance();
    }
}
