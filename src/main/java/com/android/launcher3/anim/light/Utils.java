/*
 * Static helpers for the launcher's remote transition code: they turn remote animation targets
 * into readable strings and test target arrays and launcher state. Each string builder writes a
 * target's leash and its mode, and modeToString maps the mode to a name. The array overloads and
 * the RemoteAnimationTargets overload join the per-target text with " ; " separators. The helpers
 * keep no state beyond two fixed null messages.
 */
package com.android.launcher3.anim.light;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.text.TextUtils;
import android.view.RemoteAnimationTarget;

import androidx.collection.PrefixedValue;

import com.android.common.util.PlatformLevelUtils;
import com.android.launcher.Launcher;
import com.android.quickstep.RemoteAnimationTargets;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.function.Function;

public class Utils {

    private static final String REMOTE_TARGET_NULL = "RemoteTarget is null";
    private static final String REMOTE_TARGETS_NULL = "RemoteTargets is null";

    /**
     * A null target gives the fixed null message. Otherwise the text reads like "RemoteTarget:
     * <leash>, mode=MODE_OPENING", with the leash written through StringBuilder's append(Object).
     */
    public static String getRemoteTargetString(RemoteAnimationTargetCompat remoteAnimationTargetCompat) {
        if (remoteAnimationTargetCompat == null) {
            return REMOTE_TARGET_NULL;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("RemoteTarget: ");
        sb.append(remoteAnimationTargetCompat.leash);
        sb.append(", mode=");
        sb.append(modeToString(remoteAnimationTargetCompat.mode));
        return sb.toString();
    }

    /**
     * Describes only the wrapper's apps array, handing it to the array overload that matches its
     * type.
     */
    public static String getRemoteTargetsString(RemoteAnimationTargets remoteAnimationTargets) {
        if (remoteAnimationTargets == null) {
            return REMOTE_TARGETS_NULL;
        }
        return getRemoteTargetsString(remoteAnimationTargets.apps);
    }

    /**
     * Passes the array straight to the function and returns its result, adding nothing else; e.g.
     * invokeVararg(arr, a -> a.length) returns arr.length.
     */
    public static <T, R> R invokeVararg(T[] tArr, Function<T[], R> function) {
        return function.apply(tArr);
    }

    /**
     * True only when PlatformLevelUtils reports blur as unavailable for this launcher and the
     * assistant screen is visible; the && skips the visibility check when blur is available.
     */
    public static boolean isBlurUnavailableAndOverlayVisible(Launcher launcher) {
        return PlatformLevelUtils.isBlurUnavailable(launcher) && launcher.isAssistantScreenVisible();
    }

    /**
     * Returns true as soon as any target's task has a realActivity whose package equals
     * packageName ignoring case, so "COM.Foo" matches com.foo. A null or empty array, a null or
     * empty package name, or no match gives false.
     */
    public static boolean isStartFromLauncher(RemoteAnimationTarget[] remoteAnimationTargetArr, String packageName) {
        ComponentName componentName;
        if (remoteAnimationTargetArr == null || remoteAnimationTargetArr.length == 0) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        int length = remoteAnimationTargetArr.length;
        int i = 0;
        while (true) {
            if (i < length) {
                RemoteAnimationTarget remoteAnimationTarget = remoteAnimationTargetArr[i];
                ActivityManager.RunningTaskInfo runningTaskInfo = remoteAnimationTarget.taskInfo;
                // Targets without task info or without a realActivity are skipped, and the search
                // goes on to the next one.
                if (runningTaskInfo != null && (componentName = runningTaskInfo.realActivity) != null && packageName.equalsIgnoreCase(componentName.getPackageName())) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    /**
     * Checks opening, then closing, then changing. Any other value goes through
     * PrefixedValue.withPrefix with "Unknown:" as the prefix.
     */
    public static String modeToString(int mode) {
        if (mode == RemoteAnimationTargetCompat.MODE_OPENING) {
            return "MODE_OPENING";
        }
        if (mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
            return "MODE_CLOSING";
        }
        if (mode != RemoteAnimationTargetCompat.MODE_CHANGING) {
            return PrefixedValue.withPrefix(mode, "Unknown:");
        }
        return "MODE_CHANGING";
    }

    /**
     * A null array gives the fixed null message, while null entries inside it print as
     * "RemoteTarget is null". Every entry is followed by " ; ", so two targets give
     * "RemoteTargets: A ; B ; " with a trailing separator.
     */
    public static String getRemoteTargetsString(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr) {
        if (remoteAnimationTargetCompatArr == null) {
            return REMOTE_TARGETS_NULL;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("RemoteTargets: ");
        for (RemoteAnimationTargetCompat remoteTargetString : remoteAnimationTargetCompatArr) {
            sb.append(getRemoteTargetString(remoteTargetString));
            sb.append(" ; ");
        }
        return sb.toString();
    }

    /**
     * Writes the same leash and mode text as getRemoteTargetString, inline for each platform
     * RemoteAnimationTarget, with every entry ending in " ; ".
     */
    public static String getRemoteTargetsString(RemoteAnimationTarget[] remoteAnimationTargetArr) {
        StringBuilder sb = new StringBuilder();
        sb.append("RemoteTargets: ");
        for (RemoteAnimationTarget remoteAnimationTarget : remoteAnimationTargetArr) {
            sb.append(remoteAnimationTarget.leash);
            sb.append(", mode=");
            sb.append(modeToString(remoteAnimationTarget.mode));
            sb.append(" ; ");
        }
        return sb.toString();
    }
}
