package browser;

import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.heytap.browser.client.BrowserLauncherClient;

/** The browser news overlay as the launcher's overlay manager; holds the client of the overlay. */
public class BrowserLauncherCycleCallbacks implements LauncherOverlayManager {

    /** The client that talks to the browser's overlay, once it is connected. */
    public BrowserLauncherClient mClient;

    /** Closes the news overlay, for the reason given. */
    public void closeNews(int reason) {
        if (mClient != null) {
            mClient.hideOverlay(reason, true);
        }
    }

    /** The recents' clear-all ended the browser: its overlay is hidden at once, its client let go. */
    public void onDestroyByClearButton() {
        if (mClient != null) {
            mClient.hideOverlay(0, false);
            mClient = null;
        }
    }
}
