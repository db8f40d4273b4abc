/*
 * Pairs platform ActivityOptions with two callback lists, one run when the launch animation starts
 * and one when it ends, so launch code can pass them on together.
 */
package com.android.launcher3.util;

import android.app.ActivityOptions;
import android.os.Bundle;

import com.oplus.basecommon.util.RunnableList;

/**
 * The options of an activity launch, with the callbacks to run once the launch animation ends.
 */
public class ActivityOptionsWrapper {

    public final ActivityOptions options;
    public final RunnableList onEndCallback;
    /** Run when the launch animation starts. */
    public final RunnableList onStartCallback = new RunnableList();

    public ActivityOptionsWrapper(ActivityOptions options, RunnableList onEndCallback) {
        this.options = options;
        this.onEndCallback = onEndCallback;
    }

    /** The options as a bundle for startActivity. */
    public Bundle toBundle() {
        return options.toBundle();
    }
}
