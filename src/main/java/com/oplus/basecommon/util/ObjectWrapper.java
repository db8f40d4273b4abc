/*
 * A Binder subclass that holds one reference. A receiver in the same process gets the same binder
 * object back and can cast it to reach get. clear only drops this holder's reference.
 */
package com.oplus.basecommon.util;

import android.os.Binder;
import android.os.IBinder;

/** Carries an object of this process inside a binder (an intent or bundle extra). */
public class ObjectWrapper<T> extends Binder {
    private T mObject;

    public ObjectWrapper(T object) {
        mObject = object;
    }

    public T get() {
        return mObject;
    }

    /** Drops the reference so the wrapped object can be collected. */
    public void clear() {
        mObject = null;
    }

    public static <T> IBinder wrap(T object) {
        return new ObjectWrapper<>(object);
    }
}
