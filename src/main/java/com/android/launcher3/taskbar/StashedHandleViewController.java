/*
 * Keeps the stashed handle's alpha as several independent channels on one MultiValueAlpha, of
 * which this controller itself only drives the stashed channel. It also keeps a copy of the
 * handle's laid-out bounds for other code to read. init must run once the stash controller exists,
 * since it seeds the stashed channel from it; later stash changes arrive through
 * onIsStashedChanged.
 */
package com.android.launcher3.taskbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.util.MultiValueAlpha;

import java.io.PrintWriter;

/**
 * Drives the stashed handle: shows it while the taskbar is stashed, keeps its bounds, and hints it
 * upwards when the user starts to swipe the taskbar out.
 */
public class StashedHandleViewController implements TaskbarControllers.LoggableTaskbarController {
    /**
     * These are channel indices into mTaskbarStashedHandleAlpha, and each index holds its own
     * value. NUM_ALPHA_CHANNELS must stay one past the highest index.
     */
    public static final int ALPHA_INDEX_STASHED = 0;
    public static final int ALPHA_INDEX_HOME_DISABLED = 1;
    public static final int ALPHA_INDEX_ASSISTANT_INVOKED = 2;
    private static final int NUM_ALPHA_CHANNELS = 3;
    private static final float UNSTASH_HINT_SCALE = 1.1f;
    private static final long UNSTASH_HINT_DURATION = 150;

    protected final TaskbarActivityContext mActivity;
    protected final StashedHandleView mStashedHandleView;
    protected final MultiValueAlpha mTaskbarStashedHandleAlpha;
    protected final SharedPreferences mPrefs;
    /** Where the handle is, in the taskbar window. */
    public final Rect mStashedHandleBounds = new Rect();

    protected TaskbarControllers mControllers;

    public StashedHandleViewController(TaskbarActivityContext activity,
            StashedHandleView stashedHandleView) {
        mActivity = activity;
        mStashedHandleView = stashedHandleView;
        mTaskbarStashedHandleAlpha = new MultiValueAlpha(stashedHandleView, NUM_ALPHA_CHANNELS);
        // This asks MultiValueAlpha to update the view's visibility as well as its alpha;
        // isStashedHandleVisible checks both.
        mTaskbarStashedHandleAlpha.setUpdateVisibility(true);
        // A private preferences file named after the package with a "_taskbar" suffix.
        mPrefs = activity.getSharedPreferences(activity.getPackageName() + "_taskbar",
                Context.MODE_PRIVATE);
        // The bounds follow every layout of the handle. Before the first layout they are empty, so
        // getStashedHandleWidth returns 0.
        mStashedHandleView.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        mStashedHandleBounds.set(left, top, right, bottom));
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
        mTaskbarStashedHandleAlpha.getProperty(ALPHA_INDEX_STASHED)
                .setValue(controllers.taskbarStashController.isStashed() ? 1f : 0f);
    }

    public void onDestroy() {
        mControllers = null;
    }

    /** The handle is shown while the taskbar is stashed. */
    public void onIsStashedChanged(boolean isStashed) {
        mTaskbarStashedHandleAlpha.getProperty(ALPHA_INDEX_STASHED).setValue(isStashed ? 1f : 0f);
    }

    /**
     * The handle counts as visible only while the view is VISIBLE and its alpha is above 0; a
     * VISIBLE view at alpha 0 does not count.
     */
    public boolean isStashedHandleVisible() {
        return mStashedHandleView.getVisibility() == View.VISIBLE
                && mStashedHandleView.getAlpha() > 0;
    }

    public int getStashedHandleWidth() {
        return mStashedHandleBounds.width();
    }

    /** Follows the system UI state; the base handle does not depend on it. */
    public void updateStateForSysuiFlags(long systemUiStateFlags) {
    }

    /** The handle grows a little while the user starts to unstash the taskbar (and back). */
    public void startUnstashHint(boolean animateForward) {
        // Forward grows the handle to 1.1 times its size, and back returns it to 1. A new call
        // retargets the view's scale animation from the current scale.
        float scale = animateForward ? UNSTASH_HINT_SCALE : 1f;
        mStashedHandleView.animate().scaleX(scale).scaleY(scale)
                .setDuration(UNSTASH_HINT_DURATION).start();
    }

    @Override
    public void dumpLogs(String prefix, PrintWriter pw) {
        pw.println(prefix + "StashedHandleViewController:");
        pw.println(prefix + "\tisStashedHandleVisible=" + isStashedHandleVisible());
        pw.println(prefix + "\tmStashedHandleBounds=" + mStashedHandleBounds.toShortString());
    }
}
