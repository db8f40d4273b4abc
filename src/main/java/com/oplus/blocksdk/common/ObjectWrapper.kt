package com.oplus.blocksdk.common

import android.os.Binder
import android.os.IBinder

/**
 * Wraps an arbitrary object instance in an [IBinder] so that it can be carried
 * across a binder call.
 */
class ObjectWrapper<T : Any?>(any: T?) : Binder() {

    /**
     * Drops the reference to the wrapped object so that it
     * may be garbage collected.
     */
    fun clear() {
        mObject = null
    }

    /**
     * Gets the object instance wrapped in this container.
     */
    fun get(): T? {
        return mObject
    }

    /**
     * Declared after the methods but initialised by init below, so the wrapped value is set before
     * any call to get.
     */
    private var mObject: T? = null

    init {
        mObject = any
    }


    companion object {
        /**
         * Wraps an object instance in an object wrapper.
         *
         * @param obj The object to wrap.
         */
        fun wrap(obj: Any): IBinder {
            // The result only unwraps to the object inside the same process; a binder received
            // from elsewhere is a proxy, not an ObjectWrapper.
            return ObjectWrapper(obj)
        }

        /**
         * Unwraps an object wrapper.
         *
         * @param binder The object wrapper binder.
         * @return The object instance, or null if the binder is not an object wrapper.
         */
        fun <T> unwrap(binder: IBinder?): T? {
            // Any binder that is not an ObjectWrapper yields null instead of throwing.
            return if (binder is ObjectWrapper<*>) {
                // Unchecked cast: a wrong T is not caught here but fails later where the value is
                // used.
                binder.get() as T?
            } else {
                null
            }
        }
    }
}
