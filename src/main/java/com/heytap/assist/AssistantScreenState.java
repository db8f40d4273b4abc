/*
 * Keeps gesture-time values for the assistant screen in static fields that the whole process
 * shares, with no locking. Every capability query depends on sSupported, and while it is false
 * they all answer false. When it is true, sIsAlphaAnimation picks between self and animated alpha
 * control, so exactly one of those two is true. The setters record values and raise sNeedsReset,
 * and reset or resetState puts everything back and clears that flag.
 */
package com.heytap.assist;

import android.view.SurfaceControl;

/**
 * What the launcher knows of the assistant screen beside the workspace during a gesture: whether
 * it is there and shown, how its alpha is driven, and the alpha, content alpha and progress that
 * the gesture last gave it. Nothing reports an assistant screen here, so it is not supported and
 * the values are only kept.
 */
public class AssistantScreenState {
    /** Whether the assistant screen takes part in gestures. */
    public static boolean sSupported;
    /** Whether its alpha changes through an animation of its own. */
    public static boolean sIsAlphaAnimation;

    private static boolean sOnAssistantScreen;
    private static boolean sAlphaAnimationRequested;
    private static boolean sAlphaAnimationPending;
    private static boolean sNeedsReset;
    private static float sAlpha = 1f;
    private static float sContentAlpha = 1f;
    private static float sProgress;
    private static float sBackProgress;
    private static SurfaceControl sWindowSurface;

    /**
     * Reports sSupported directly, and the other queries build on the same flag.
     */
    public static boolean isAssistantScreenEnabled() {
        return sSupported;
    }

    public static boolean isOnAssistantScreen() {
        return sSupported && sOnAssistantScreen;
    }

    /** The screen sets its own alpha. */
    public static boolean isSelfAlphaControlled() {
        return sSupported && !sIsAlphaAnimation;
    }

    /** The launcher overlay passes the alpha on. */
    public static boolean isOverlayAlphaControlled() {
        // Always false, so isOverlayAlphaSyncEnabled is false as well.
        return false;
    }

    /** The screen animates its alpha itself when told to. */
    public static boolean isAnimatedAlphaControlled() {
        return sSupported && sIsAlphaAnimation;
    }

    public static boolean isContentAlphaSupported() {
        return sSupported;
    }

    public static boolean supportBackAnimation() {
        return sSupported;
    }

    public static boolean isProgressSyncEnabled() {
        return sSupported;
    }

    public static boolean isOverlayAlphaSyncEnabled() {
        return isOverlayAlphaControlled();
    }

    public static boolean isAlphaAnimationRequested() {
        return sAlphaAnimationRequested;
    }

    public static boolean isAlphaAnimationPending() {
        return sAlphaAnimationPending;
    }

    /** Drops a requested or pending alpha animation, leaving the alpha where it ends. */
    public static void skipAlphaAnimation() {
        sAlphaAnimationRequested = false;
        sAlphaAnimationPending = false;
        // The alpha is set to 1, fully opaque, whatever value was set before.
        sAlpha = 1f;
    }

    public static void setAlpha(float alpha, boolean animate) {
        sAlpha = alpha;
        sAlphaAnimationRequested = animate;
        // For example, setAlpha(0.4f, true) leaves the alpha at 0.4, the animation requested and a
        // reset due. A later reset() restores 1 and clears both the request and the reset flag.
        sNeedsReset = true;
    }

    public static void restoreAlpha() {
        // Only the alpha returns to 1, and the animation flags and sNeedsReset stay as they are.
        sAlpha = 1f;
    }

    /**
     * Unlike reset, this leaves the content alpha, the progress and sNeedsReset untouched.
     */
    public static void resetAlpha() {
        sAlpha = 1f;
        sAlphaAnimationRequested = false;
        sAlphaAnimationPending = false;
    }

    public static void setContentAlpha(float alpha) {
        sContentAlpha = alpha;
        sNeedsReset = true;
    }

    public static void updateContentAlpha(float alpha, boolean animate) {
        // The animate flag is not read, so this behaves as setContentAlpha.
        setContentAlpha(alpha);
    }

    public static void restoreContentAlpha() {
        sContentAlpha = 1f;
    }

    public static void setProgress(float progress, boolean animate) {
        // The animate flag is not read, and only the value and the reset flag change.
        sProgress = progress;
        sNeedsReset = true;
    }

    public static void updateBackProgress(float progress, boolean animate) {
        sBackProgress = progress;
        sNeedsReset = true;
    }

    /** Whether a gesture left values that have to be put back. */
    public static boolean needsReset() {
        return sNeedsReset;
    }

    /** Puts alpha, content alpha and progress back to the screen's resting values. */
    public static void reset() {
        resetAlpha();
        sContentAlpha = 1f;
        sProgress = 0f;
        sBackProgress = 0f;
        // This is the only place where sNeedsReset goes back to false.
        sNeedsReset = false;
    }

    /** Ends the gesture's hold on the screen. */
    public static void resetState() {
        reset();
    }

    /** The surface of the assistant screen's window, when it has one. */
    public static SurfaceControl getWindowSurface() {
        return sWindowSurface;
    }
}
