/*
 * Declares a create step, given a LauncherClient, WindowManager and Window, and a destroy step for
 * an overlay callback object.
 */
package com.android.overlay;

import android.view.Window;
import android.view.WindowManager;

import com.google.android.libraries.gsa.launcherclient.LauncherClient;

public interface IOverlayCallbackProxy {
    void create(LauncherClient launcherClient, WindowManager windowManager, Window window);

    void destroy();
}
