/*
 * Swipe-up handler used when overview lives in a separate recents activity rather than the
 * launcher. Its home animation has nothing for that activity to animate. Finishing toward home
 * starts the gesture's home intent before the base handler's own finishing runs.
 */
package com.android.quickstep;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.quickstep.fallback.FallbackRecentsView;
import com.android.quickstep.fallback.RecentsState;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;

/**
 * The swipe-up handler when another app is the home: overview is the fallback recents activity,
 * and going home starts the default home.
 */
public class FallbackSwipeHandler extends
        AbsSwipeUpHandler<RecentsActivity, FallbackRecentsView, RecentsState> {

    public FallbackSwipeHandler(Context context, RecentsAnimationDeviceState deviceState,
            TaskAnimationManager taskAnimationManager, GestureState gestureState,
            long touchTimeMs, boolean continuingLastGesture,
            InputConsumerController inputConsumer) {
        super(context, deviceState, taskAnimationManager, gestureState, touchTimeMs,
                continuingLastGesture, inputConsumer);
    }

    @Override
    public HomeAnimationFactory createHomeAnimationFactory(ArrayList<IBinder> launchCookies,
            long duration, boolean isTargetTranslucent, boolean appCanEnterPip,
            @Nullable RemoteAnimationTargetCompat runningTaskTarget, int lastRunningTaskId) {
        return new HomeAnimationFactory() {
            @Override
            public AnimatorPlaybackController createActivityAnimationToHome() {
                // A PendingAnimation with nothing added, so its controller only spans the given
                // duration and moves no view.
                PendingAnimation pa = new PendingAnimation(duration);
                return pa.createPlaybackController();
            }
        };
    }

    @Override
    public void finishCurrentTransitionToHome() {
        // The home intent comes from the gesture state, which took it from the overview component
        // observer when the gesture was created.
        mContext.startActivity(mGestureState.getHomeIntent());
        super.finishCurrentTransitionToHome();
    }
}
