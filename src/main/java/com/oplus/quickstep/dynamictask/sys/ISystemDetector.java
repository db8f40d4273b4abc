/*
 * Contract for a named detector with an int type and an active flag; register takes a Context and
 * a listener that receives the detector and a Boolean, and returns a boolean.
 */
package com.oplus.quickstep.dynamictask.sys;

import android.content.Context;

import androidx.annotation.NonNull;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

public interface ISystemDetector {

    @NonNull
    String name();

    boolean isActive();

    boolean register(@NonNull Context context,
                Function2<? super ISystemDetector, ? super Boolean, Unit> listener);

    int type();
}
