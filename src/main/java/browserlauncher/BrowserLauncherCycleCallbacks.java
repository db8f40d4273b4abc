package browserlauncher;

import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.heytap.browser.client.BrowserLauncherClient;

/** The browser overlay as the launcher's overlay manager; holds the client of the overlay. */
public class BrowserLauncherCycleCallbacks implements LauncherOverlayManager {
    private BrowserLauncherClient mClient;
    private String mInitReason;

    public BrowserLauncherClient getClient() {
        return mClient;
    }

    public void setClient(BrowserLauncherClient client) {
        mClient = client;
    }

    public void initialize(String reason) {
        mInitReason = reason;
        if (mClient == null) {
            mClient = new BrowserLauncherClient();
        }
    }

    @Override
    public void hideOverlay(boolean animate) {
        if (mClient != null) {
            mClient.hideOverlay(0, animate);
        }
    }
}
