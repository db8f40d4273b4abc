/*
 * Helpers for one-handed mode animations: they request a timed UAH resource event, toggle the
 * animation thread's UX flag through TransitionAnimationUtil, and raise and later restore a
 * surface's frame rate through DynamicFrameRateManager. The frame-rate pair depends on call order.
 * setFrameRateStart records the hash code of the surface it raised in sUniqueID, and
 * setFrameRateEnd only resets a surface whose hash code matches that value. Both return early when
 * the dynamic frame rate type is 0 or FRAME_RATE_TYPE_ID is not enabled.
 */
package com.android.wm.shell.onehanded;

import android.util.ArrayMap;
import android.util.Log;
import android.util.Slog;
import android.view.SurfaceControl;
import android.window.WindowContainerToken;

import com.android.wm.shell.common.ShellLog;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.oplus.dynamicframerate.DynamicFrameRateManager;
import com.oplus.uah.UAHResClient;
import com.oplus.uah.info.UAHEventRequest;

import strings.MessageFormatter;

public class OneHandedAnimationUtil {
    private static final int ACQUICE_EVENTID = 221;
    private static final String ACQUICE_PKG = "com.android.systemui";
    private static final int ACQUICE_TIME_OUT = 700;
    private static final int FRAME_RATE_END = -2;
    private static final int FRAME_RATE_NOT_STARTED = 0;
    private static final int FRAME_RATE_START = -1;
    private static final int FRAME_RATE_TYPE_ID = 20104;
    private static final String TAG = "OneHandedAnimationUtil";
    // Hash code of the surface whose frame rate was raised at animation start.
    private static int sUniqueID;

    /**
     * Builds a request for ACQUICE_EVENTID on behalf of ACQUICE_PKG with ACQUICE_TIME_OUT. The
     * outcome is only logged and is never returned to the caller.
     */
    public static void handleUAHEventAcquire() {
        UAHResClient client = UAHResClient.get(OneHandedAnimationUtil.class);
        if (client == null) {
            Slog.w(TAG, "UAHResClient is null");
            return;
        }
        UAHEventRequest request = new UAHEventRequest(ACQUICE_EVENTID, ACQUICE_PKG, ACQUICE_TIME_OUT, null);
        int handle = client.acquireEvent(request);
        // A handle above zero counts as acquired; zero or a negative value is logged as a failure.
        if (handle > 0) {
            Slog.d(TAG, "eventAcquire sucess");
        } else {
            Slog.d(TAG, "eventAcquire failed handle = " + handle);
        }
    }

    public static void setAnimationThreadUx(boolean animating) {
        Log.d(TAG, "setAnimationThreadUx value:" + animating);
        TransitionAnimationUtil.setAnimationThreadUx(animating);
    }

    public static void setFrameRateStart(ArrayMap<WindowContainerToken, SurfaceControl> targetSurfaces, SurfaceControl.Transaction transaction) {
        if (DynamicFrameRateManager.getDynamicFrameRateType() == 0) {
            return;
        }
        if (!DynamicFrameRateManager.isTypeEnable(FRAME_RATE_TYPE_ID)) {
            Slog.d(TAG, "setFrameRateStart invalid typeId return!");
            return;
        }
        // Only the surface in the first map entry is raised, so callers must pass a map with at
        // least one entry.
        SurfaceControl sc = targetSurfaces.valueAt(0);
        if (sc != null) {
            boolean success = DynamicFrameRateManager.setFrameRate(sc, transaction, FRAME_RATE_TYPE_ID, FRAME_RATE_START, null);
            // The transaction is applied here, so the rate change does not wait for the caller's
            // own apply.
            transaction.apply();
            // On failure sUniqueID keeps any earlier value, and the log line below then shows that
            // older hash.
            if (success) {
                sUniqueID = sc.hashCode();
            }
            ShellLog.logValue(MessageFormatter.build("setFrameRateStart success= ", ", sc= ", success), sUniqueID, TAG);
        }
    }

    public static void setFrameRateEnd(ArrayMap<WindowContainerToken, SurfaceControl> targetSurfaces, SurfaceControl.Transaction transaction) {
        if (DynamicFrameRateManager.getDynamicFrameRateType() == 0) {
            return;
        }
        if (!DynamicFrameRateManager.isTypeEnable(FRAME_RATE_TYPE_ID)) {
            Slog.d(TAG, "setFrameRateEnd invalid typeId return!");
        } else if (sUniqueID == 0 || targetSurfaces.isEmpty()) {
            ShellLog.logValue(new StringBuilder("do not need setFrameRateEnd, sUniqueID = "), sUniqueID, TAG);
        } else {
            // Only surfaces whose hash code matches are reset. For example, if the start raised
            // surface A and the map now holds A and B, only A gets FRAME_RATE_END, and the
            // transaction is applied once for each match.
            targetSurfaces.forEach((token, sc) -> {
                if (sc != null && sc.hashCode() == sUniqueID) {
                    boolean success = DynamicFrameRateManager.setFrameRate(sc, transaction, FRAME_RATE_TYPE_ID, FRAME_RATE_END, null);
                    transaction.apply();
                    Slog.d(TAG, "setFrameRateEnd success= " + success + ", sc= " + sc.hashCode());
                }
            });
        }
    }
}
