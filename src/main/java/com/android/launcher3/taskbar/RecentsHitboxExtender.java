/*
 * After a recents tap, a TouchDelegate on the parent routes touches that land anywhere in the
 * parent, or in the button's own rect, to the button. A handler callback removes the delegate
 * again after the latest tap. Until init has run, a tap does nothing.
 */
package com.android.launcher3.taskbar;

import android.graphics.Rect;
import android.os.Handler;
import android.view.TouchDelegate;
import android.view.View;

import com.android.launcher3.DeviceProfile;

import java.util.function.Supplier;

/**
 * Right after the recents button is tapped, its touch area grows over the whole button bar for a
 * moment, so a quick second tap that lands a little off still reaches it.
 */
public class RecentsHitboxExtender {
    private static final long RECENTS_HITBOX_TIMEOUT_MS = 500;

    private View mRecentsButton;
    private View mRecentsParent;
    private Supplier<float[]> mParentCoordSupplier;
    private Handler mHandler;
    private final Rect mExtendedHitbox = new Rect();
    private final Runnable mRecentsButtonClickedTimeout = this::resetHitbox;

    public void init(View recentsButton, View recentsParent, DeviceProfile deviceProfile,
            Supplier<float[]> parentCoordSupplier, Handler handler) {
        mRecentsButton = recentsButton;
        mRecentsParent = recentsParent;
        mParentCoordSupplier = parentCoordSupplier;
        mHandler = handler;
    }

    public void onRecentsButtonClicked() {
        if (mRecentsButton == null) {
            return;
        }
        float[] coords = mParentCoordSupplier.get();
        int left = (int) coords[0];
        int top = (int) coords[1];
        // The box is the parent's full area, widened by the button's rect at the supplied position
        // in case the button sticks out. For example, a 1000x48 parent and a 60x56 button at
        // (900,-4) give (0,-4,1000,52).
        mExtendedHitbox.set(0, 0, mRecentsParent.getWidth(), mRecentsParent.getHeight());
        mExtendedHitbox.union(left, top, left + mRecentsButton.getWidth(),
                top + mRecentsButton.getHeight());
        mRecentsParent.setTouchDelegate(new TouchDelegate(mExtendedHitbox, mRecentsButton));
        // Removing the pending reset before posting restarts the 500 ms window, so taps at 0 and
        // 300 ms keep the delegate until 800 ms.
        mHandler.removeCallbacks(mRecentsButtonClickedTimeout);
        mHandler.postDelayed(mRecentsButtonClickedTimeout, RECENTS_HITBOX_TIMEOUT_MS);
    }

    private void resetHitbox() {
        if (mRecentsParent != null) {
            mRecentsParent.setTouchDelegate(null);
        }
    }
}
