/*
 * Implements the overlay callback interface with empty create and destroy bodies; the launcher
 * client, window manager and window passed to create are not kept, so destroy has nothing to
 * release.
 */
package com.oplus.leftscreen;

import android.view.Window;
import android.view.WindowManager;

import com.android.overlay.IOverlayCallbackProxy;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;

public class HiAssistantOverlayCallback implements IOverlayCallbackProxy {
    @Override // com.android.overlay.IOverlayCallbackProxy
    public void create(LauncherClient launcherClient, WindowManager windowManager, Window window) {

    }

    @Override // com.android.overlay.IOverlayCallbackProxy
    public void destroy() {


    }
}
