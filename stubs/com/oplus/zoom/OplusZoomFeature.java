// Stand-in for the system UI shell's zoom window feature (com.oplus.zoom.OplusZoomFeature): no
// shell runs zoom windows beside this stand-in.
package com.oplus.zoom;

public class OplusZoomFeature {
    private static final OplusZoomFeature sInstance = new OplusZoomFeature();

    public static OplusZoomFeature getInstance() {
        return sInstance;
    }

    public boolean hasShellZoomFeature() {
        // Always false in this stub, whereas the maker's class reports whether the device's shell
        // has the feature.
        return false;
    }
}
