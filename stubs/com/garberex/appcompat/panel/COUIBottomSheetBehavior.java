// Stand-in for the phone maker's UI widget library (not served): the behaviour of its bottom
// sheet panel, here the material bottom sheet behaviour with the panel state as its state.
package com.garberex.appcompat.panel;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public void setPanelState(int state) {
        setState(state);
    }

    public int getPanelState() {
        return getState();
    }
}
