// Stand-in for the phone maker's framework blur manager: it puts a background blur of the given
// radius on a surface. The stand-in uses the public background blur of SurfaceControl; the extra
// blur parameters (material, mirror) are the framework's own and are not applied.
package com.oplus.graphics;

import android.view.SurfaceControl;

public final class OplusBlurManager {
    private OplusBlurManager() {
    }

    public static void setBackgroundBlurRadius(SurfaceControl.Transaction transaction,
            SurfaceControl surface, int radius) {
        if (surface != null && surface.isValid()) {
            transaction.setBackgroundBlurRadius(surface, Math.max(0, radius));
        }
    }

    public static void setBackgroundBlurRadius(SurfaceControl.Transaction transaction,
            SurfaceControl surface, int radius, OplusBlurParam param) {
        setBackgroundBlurRadius(transaction, surface, radius);
    }

    public static void setBackgroundBlurRadius(SurfaceControl.Transaction transaction,
            SurfaceControl surface, float radius, OplusBlurParam param) {
        setBackgroundBlurRadius(transaction, surface, Math.round(radius));
    }
}
