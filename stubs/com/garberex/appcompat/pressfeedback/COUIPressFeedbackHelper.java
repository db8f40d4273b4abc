// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.pressfeedback;

import android.view.View;

public class COUIPressFeedbackHelper {
    private final View mView;

    public COUIPressFeedbackHelper(Object view) {
        mView = view instanceof View ? (View) view : null;
    }

    /** Obfuscated press-state entry: shows the view pressed or released. */
    public void a(boolean pressed) {
        if (mView != null) {
            mView.setPressed(pressed);
        }
    }
}
