// Stand-in for the browser SDK's overlay strategy: how the overlay follows a scroll from the home screen.
package com.heytap.browser.strategy;

public class BrowserOverlayStrategy {
    private final BrowserOverlayStrategyType mType;
    private float mProgress;
    private boolean mScrolling;

    public BrowserOverlayStrategy(BrowserOverlayStrategyType type) {
        mType = type;
    }

    public BrowserOverlayStrategyType getType() {
        return mType;
    }

    public float getProgress() {
        return mProgress;
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    public void onScrollStart() {
        mScrolling = true;
    }

    public void onScrollProgress(float progress) {
        mProgress = progress;
    }

    public void onScrollEnd(float velocity) {
        mScrolling = false;
    }
}
