/*
 * Divider row for the all-apps floating header that is shown only when tabs are visible. setup
 * stores the tabs-hidden flag and sets visibility. setVerticalScroll and setContentVisibility then
 * act only while tabs are shown: the first moves the divider with the header scroll, the second
 * animates its alpha through the given PropertySetter.
 */
package com.android.launcher.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.allapps.FloatingHeaderRow;
import com.android.launcher3.allapps.FloatingHeaderView;
import com.android.launcher3.anim.PropertySetter;

public class AerAppsDividerView extends RelativeLayout implements FloatingHeaderRow {

    /**
     * Starts true so scroll and alpha calls are ignored until setup reports that tabs are shown.
     */
    private boolean mTabsHidden = true;

    public AerAppsDividerView(final Context context) {
        this(context, null);
    }

    public AerAppsDividerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AerAppsDividerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getExpectedHeight() {
        // Measured height with the bottom padding subtracted and the top padding added, or 0 once
        // setup has made the row GONE.
        return getVisibility() == View.GONE
                ? 0
                : getMeasuredHeight() - getPaddingBottom() + getPaddingTop();
    }

    @Override
    public Class<? extends FloatingHeaderRow> getTypeClass() {
        return AerAppsDividerView.class;
    }

    @Override
    public boolean hasVisibleContent() {
        // The row reports no content of its own.
        return false;
    }

    public void setContentVisibility(final boolean hasTabsHidden,
            final boolean immediate,
            final PropertySetter setter,
            final Interpolator contentInterpolator,
            final Interpolator fadeInterpolator) {
        // Alpha moves to 1 when immediate is true and to 0 otherwise, using the fade interpolator;
        // a null setter skips the change.
        if (!mTabsHidden && setter != null) {
            setter.setFloat(this, LauncherAnimUtils.VIEW_ALPHA, immediate ? 1 : 0,
                    fadeInterpolator);
        }
    }

    @Override
    public void setInsets(final Rect insets, final DeviceProfile grid) {}

    @Override
    public void setup(final FloatingHeaderView parent, final FloatingHeaderRow[] rows,
            final boolean tabsHidden) {
        mTabsHidden = tabsHidden;
        // GONE rather than INVISIBLE, so the row takes no space and getExpectedHeight returns 0.
        setVisibility(tabsHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean shouldDraw() {
        return !mTabsHidden && getVisibility() != View.GONE;
    }

    @Override
    public void setVerticalScroll(final int scroll, final boolean hasOverlayContent) {
        if (!mTabsHidden) {
            // Follows the header scroll, and while overlay content covers the row it hides but
            // keeps its space.
            setTranslationY(scroll);
            setVisibility(hasOverlayContent ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
