// Stand-in for the window manager shell's com.android.wm.shell.common.SurfaceUtils (system UI):
// makes the colour layers the shell puts under its surfaces.
package com.android.wm.shell.common;

import android.view.SurfaceControl;

public class SurfaceUtils {
    /** A colour layer named as given, under the host surface. */
    public static SurfaceControl makeColorLayer(SurfaceControl host, String name) {
        return new SurfaceControl.Builder().setParent(host).setColorLayer().setName(name)
                .setCallsite("SurfaceUtils.makeColorLayer").build();
    }
}
