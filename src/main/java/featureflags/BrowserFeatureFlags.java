package featureflags;

import android.content.Context;

import com.android.launcher.MinorsStateManager;
import com.android.launcher.mode.LauncherModeManager;

/** Whether the browser feed may take the slide gesture: standard mode and no minors mode. */
public class BrowserFeatureFlags {
    public static volatile boolean isSupportBrowser;

    public static void refresh(Context context) {
        refresh(context, false);
    }

    /** Recomputed when the launcher mode or the minors mode changes. */
    public static void refresh(Context context, boolean minorsChanged) {
        isSupportBrowser = context != null && LauncherModeManager.getInstance().isStandardMode()
                && !MinorsStateManager.Companion.getINSTANCE().isMinorsModeEnable();
    }
}
