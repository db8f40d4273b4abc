/*
 * Supplies the dark-icon and icon-switching flags that CachingLogic implementations report,
 * leaving the rest of the caching contract to subclasses; both flags start false unless the
 * boolean constructor sets the dark flag, and callers change them later through the setters.
 */
package com.android.launcher3.icons;

import com.android.launcher3.icons.cache.CachingLogic;

/**
 * Base {@link CachingLogic} that keeps the dark icon and icon switching flags.
 */
public abstract class BaseCachingLogic<T> implements CachingLogic<T> {

    private boolean mIsInSwitchingIcon = false;

    private boolean mIsDarkIconActive;

    @Deprecated
    public BaseCachingLogic() {
        mIsDarkIconActive = false;
    }

    @Override
    public boolean isDarkIconActive() {
        return mIsDarkIconActive;
    }

    @Override
    public boolean isInSwitchingIcon() {
        return mIsInSwitchingIcon;
    }

    public void setDarkIconActive(boolean darkIconActive) {
        mIsDarkIconActive = darkIconActive;
    }

    public void setInSwitchingIcon(boolean isInSwitchingIcon) {
        mIsInSwitchingIcon = isInSwitchingIcon;
    }

    /**
     * Sets only the dark flag; the switching flag still starts false.
     */
    public BaseCachingLogic(boolean isActive) {
        mIsDarkIconActive = isActive;
    }
}
