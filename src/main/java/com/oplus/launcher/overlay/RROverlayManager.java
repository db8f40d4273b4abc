package com.oplus.launcher.overlay;

public interface RROverlayManager {
    public interface OnOverlayChangedListener {
    }

}
