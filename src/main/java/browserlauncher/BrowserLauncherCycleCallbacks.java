/*
 * Wraps one overlay client that initialize creates lazily and onDestroyByClearButton drops. Every
 * hide call checks for a client first, so hiding before initialize or after the clear does
 * nothing. The overlay state is only stored here and read back by getOverlayState.
 */
package browserlauncher;

import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.heytap.browser.client.BrowserLauncherClient;

/** The browser overlay as the launcher's overlay manager; holds the client of the overlay. */
public class BrowserLauncherCycleCallbacks implements LauncherOverlayManager {
    public BrowserLauncherClient mClient;
    private String mInitReason;

    public BrowserLauncherClient getClient() {
        return mClient;
    }

    public void setClient(BrowserLauncherClient client) {
        mClient = client;
    }

    /**
     * Keeps an existing client, so repeated calls change only the stored reason; after
     * onDestroyByClearButton, this creates a new client.
     */
    public void initialize(String reason) {
        mInitReason = reason;
        if (mClient == null) {
            mClient = new BrowserLauncherClient();
        }
    }

    /** The user's storage is readable now: the overlay's client is made if it was not yet. */
    public void onUserUnlocked() {
        initialize("onUserUnlocked");
    }

    @Override
    public void hideOverlay(boolean animate) {
        // The interface form always passes reason 0. The int overload below never animates, and
        // closeNews always animates.
        if (mClient != null) {
            mClient.hideOverlay(0, animate);
        }
    }

    /** Hides the overlay at once, for [reason]. */
    public void hideOverlay(int reason) {
        if (mClient != null) {
            mClient.hideOverlay(reason, false);
        }
    }

    /**
     * Starts at 0 and holds whatever number was last passed; nothing here checks its range.
     */
    private int mOverlayState;

    /** The state the launcher puts the overlay in (4 while a swipe up takes the launcher away). */
    public void updateOverlayState(int state) {
        mOverlayState = state;
    }

    /** Same as {@link #updateOverlayState} (5 while the launcher goes to the overview). */
    public void f(int state) {
        // Stores the state exactly as updateOverlayState does.
        updateOverlayState(state);
    }

    public int getOverlayState() {
        return mOverlayState;
    }

    /** Closes the news overlay, for the reason given. */
    public void closeNews(int reason) {
        if (mClient != null) {
            mClient.hideOverlay(reason, true);
        }
    }

    /** The recents' clear-all ended the browser: its overlay is hidden at once, its client let go. */
    public void onDestroyByClearButton() {
        // The client is hidden before it is let go; the next initialize builds a new one.
        if (mClient != null) {
            mClient.hideOverlay(0, false);
            mClient = null;
        }
    }
}
