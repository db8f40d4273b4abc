// Stand-in for the phone maker's UI library guide panel behaviour: a bottom sheet behaviour.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIGuideBehavior<V extends View> extends BottomSheetBehavior<V> {

    /** The library's name for the bottom sheet callback. */
    public abstract static class COUIBottomSheetCallback extends BottomSheetCallback {
    }

    public COUIGuideBehavior() {
    }

    public COUIGuideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static <V extends View> COUIGuideBehavior<V> from(V view) {
        BottomSheetBehavior<V> behavior = BottomSheetBehavior.from(view);
        if (!(behavior instanceof COUIGuideBehavior)) {
            throw new IllegalArgumentException("The view is not associated with COUIGuideBehavior");
        }
        return (COUIGuideBehavior<V>) behavior;
    }
}
