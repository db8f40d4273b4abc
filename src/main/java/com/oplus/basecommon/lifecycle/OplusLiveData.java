/*
 * A MutableLiveData that must be built with an initial value and adds a setter that can be called
 * from any thread.
 */
package com.oplus.basecommon.lifecycle;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * Live data that starts with a value and can be changed from any thread.
 */
public class OplusLiveData<T> extends MutableLiveData<T> {

    public OplusLiveData(T initialValue) {
        super(initialValue);
    }

    /**
     * Sets the value: at once on the main thread, otherwise posted to it (observers are told on
     * the main thread either way).
     */
    public void amendValueSafe(T value) {
        // Comparing loopers tells the main thread apart. Off the main thread postValue is used,
        // and if several posts arrive before the main thread runs, only the last value is
        // delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
