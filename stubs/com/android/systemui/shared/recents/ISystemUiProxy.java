// Stand-in for the system UI's binder interface ISystemUiProxy: the calls the launcher makes into
// the system UI process (gesture area, navigation bar, key and touch events, app transitions).
package com.android.systemui.shared.recents;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.view.MotionEvent;

import java.util.List;

public interface ISystemUiProxy extends IInterface {

    @Override
    default IBinder asBinder() {
        // A default null binder, where an AIDL interface leaves asBinder to its generated stub or
        // proxy.
        return null;
    }

    void changeBottomGestureAreaRatio(float ratio);

    void changeMistouchBarVisiablity(boolean isVisible, boolean force);

    void onGetAppIcon(Bitmap icon);

    void notifyKeyEvent(int keyCode);

    void notifySwipeToRecentFinished();

    void notifyInjectEvent(MotionEvent down, MotionEvent up);

    void notifyInjectAllEvent(MotionEvent down, MotionEvent up, List<MotionEvent> events);

    void onLauncherUnlockAnimationEnd();

    void notifyAppTransition(Bundle bundle);

    void animateNavBarLongPress(boolean isTouchDown, boolean shrink, long durationMs);

    void toggleQuickSettingsPanel();

    void setAssistantOverridesRequested(int[] invocationTypes);

    void setOverrideHomeButtonLongPress(long duration, float slopMultiplier, boolean haptic);

    void onStatusBarTouchEvent(MotionEvent event);

    void onStatusBarTrackpadEvent(MotionEvent event);

    void onImeSwitcherLongPress();

    void updateContextualEduStats(boolean isTrackpadGesture, String gestureType);

    void onBackPressed();

    void onImeSwitcherPressed();

    void notifyAccessibilityButtonClicked(int displayId);

    void notifyAccessibilityButtonLongClicked();

    void notifyTaskbarAutohideSuspend(boolean suspend);

    /** The local proxy behind a binder; a remote one is out of reach of this stand-in. */
    abstract class Stub extends Binder implements ISystemUiProxy {
        public static ISystemUiProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.android.systemui.shared.recents.ISystemUiProxy");
            // A binder from another process gives null here, where an AIDL-generated asInterface
            // would wrap it in a proxy; this Stub also has no onTransact, so incoming calls are
            // not dispatched.
            return iin instanceof ISystemUiProxy ? (ISystemUiProxy) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
