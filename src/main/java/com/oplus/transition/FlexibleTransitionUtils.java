/*
 * Static readers for the keys an animation extras Bundle may carry; each one tolerates a null
 * Bundle and falls back to -1, 0 or false.
 */
package com.oplus.transition;

import android.annotation.Nullable;
import android.os.Bundle;

public class FlexibleTransitionUtils {
    public static final String KEY_PS_EMBEDDED_ACTIVITY_TRANSITION = "ps_embedded_activity_transition";
    public static final String KEY_PS_CORNER_RADIUS = "ps_embedded_activity_corner_radius";
    public static final String KEY_FLEXIBLE_TASK_SCENARIO = "flexible_scenario";
    public static final String KEY_FLEXIBLE_TASK_SCALE = "flexible_scale";
    public static final String KEY_FLEXIBLE_ACTIVITY_IN_SUBSCENARIO =
            "flexible_activity_in_subscenario";

    /**
     * Flexible scenario value for a launch on the sub display; only then is the flexible scale used.
     */
    public static final int LAUNCH_SCENARIO_SUB_DISPLAY = 3;

    /**
     * A non-null bundle without the key yields 0 from getInt, which is distinct from the -1
     * returned for a null bundle.
     */
    public static int getFlexibleScenario(@Nullable Bundle animExtras) {
        return animExtras != null ? animExtras.getInt(KEY_FLEXIBLE_TASK_SCENARIO) : -1;
    }

    public static float getFlexibleScale(@Nullable Bundle animExtras) {
        // The scale only counts in the sub-display launch scenario: a bundle with scenario 3 and
        // scale 0.8 returns 0.8, while the same scale with any other scenario, or a null bundle,
        // returns 0.
        float scale = animExtras != null ? animExtras.getFloat(KEY_FLEXIBLE_TASK_SCALE) : 0;
        return getFlexibleScenario(animExtras) == LAUNCH_SCENARIO_SUB_DISPLAY ? scale : 0;
    }

    public static boolean isActivityInSubscenario(@Nullable Bundle animExtras) {
        return animExtras != null && animExtras.getBoolean(KEY_FLEXIBLE_ACTIVITY_IN_SUBSCENARIO);
    }

    public static boolean isPsEmbeddedActivityTransition(@Nullable Bundle animExtras) {
        return animExtras != null && animExtras.getBoolean(KEY_PS_EMBEDDED_ACTIVITY_TRANSITION);
    }

    /**
     * These last two keys are literal strings rather than constants of this class.
     */
    public static boolean isFlexibleActivity(@Nullable Bundle animExtras) {
        return animExtras != null && animExtras.getBoolean("isFlexibleActivity");
    }

    public static boolean isFlexibleActivityTransition(@Nullable Bundle animExtras) {
        return animExtras != null && animExtras.getBoolean("flexible_activity_transition");
    }
}
