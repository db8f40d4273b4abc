// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.heytap.browser.client;

import android.app.Activity;
import android.app.Dialog;

import browserservice.BrowserServiceHolder;
import com.heytap.browser.strategy.BrowserOverlayStrategy;
import com.heytap.browser.strategy.BrowserOverlayStrategyType;

/** The launcher side of the browser overlay: connection, strategy and scroll state. */
public class BrowserLauncherClient {
    /** The blank page shown under the overlay while it scrolls in. */
    public static class BlankView {
        private boolean mScrolling;

        public void setScrolling(boolean scrolling) {
            mScrolling = scrolling;
        }

        public boolean isScrolling() {
            return mScrolling;
        }
    }

    public boolean isScrolling;
    public boolean overlayActive;
    private BrowserOverlayStrategy mOverlayStrategy =
            new BrowserOverlayStrategy(BrowserOverlayStrategyType.DEFAULT);
    private final BlankView mBlankView = new BlankView();
    private BrowserServiceHolder mOverlayConnection;
    private Dialog mBrowserNewsDialog;
    private float mBrowserProcess;
    private boolean mPendingStartScroll;

    public BrowserLauncherClient() {
    }

    public BrowserOverlayStrategy getOverlayStrategy() {
        return mOverlayStrategy;
    }

    public BlankView getBlankView() {
        return mBlankView;
    }

    public BrowserServiceHolder getOverlayConnection() {
        return mOverlayConnection;
    }

    public void setOverlayConnection(BrowserServiceHolder connection) {
        mOverlayConnection = connection;
    }

    public boolean isConnected2() {
        return mOverlayConnection != null && mOverlayConnection.getOverlayBrowser() != null;
    }

    public Dialog getBrowserNewsDialog() {
        return mBrowserNewsDialog;
    }

    public float getBrowserProcess() {
        return mBrowserProcess;
    }

    public void clearPendingOverlayStartScroll() {
        mPendingStartScroll = false;
    }

    public void refreshStrategyIfNeeded(String reason) {
        if (mOverlayStrategy == null) {
            mOverlayStrategy = new BrowserOverlayStrategy(BrowserOverlayStrategyType.DEFAULT);
        }
    }

    public void startScroll(Activity activity, boolean fromOverlay) {
        if (!isConnected2()) {
            mPendingStartScroll = true;
            return;
        }
        isScrolling = true;
        mBlankView.setScrolling(true);
    }

    public void openAlphaOverlay(int reason) {
        overlayActive = true;
    }

    public void hideOverlay(int reason, boolean animate) {
        overlayActive = false;
        mBrowserProcess = 0f;
    }
}
