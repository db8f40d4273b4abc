/*
 * Holds the last overlay interface set, or null before any set, so callers must null-check the
 * getter. The interface's calls declare RemoteException, which callers must catch.
 */
package browserservice;

import android.os.RemoteException;

/** The bound connection to the browser's overlay service. */
public class BrowserServiceHolder {
    /** The overlay side of the browser service. */
    public interface OverlayBrowser {
        void onScroll(float progress) throws RemoteException;

        void endScrollWithVelocity(float velocity) throws RemoteException;
    }

    private OverlayBrowser mOverlayBrowser;

    public OverlayBrowser getOverlayBrowser() {
        return mOverlayBrowser;
    }

    public void setOverlayBrowser(OverlayBrowser overlayBrowser) {
        mOverlayBrowser = overlayBrowser;
    }
}
