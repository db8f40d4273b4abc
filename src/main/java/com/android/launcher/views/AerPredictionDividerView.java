/*
 * Divider row for the all-apps floating header that appears only when tabs are not hidden and the
 * drawer indicator setting is on. setup decides whether the row is enabled and sets its visibility
 * to match. setVerticalScroll and setContentVisibility then act only on an enabled row. In the
 * taskbar all-apps context the row stays off whatever the setting says.
 */
package com.android.launcher.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.allapps.FloatingHeaderRow;
import com.android.launcher3.allapps.FloatingHeaderView;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContext;
import com.oplus.basecommon.log.LogUtils;

public class AerPredictionDividerView extends RelativeLayout implements FloatingHeaderRow {
    /**
     * Alpha targets passed to the PropertySetter.
     */
    private static final float FLOAT_0 = 0.0f;
    private static final float FLOAT_1 = 1.0f;
    private static final String TAG = "AerPredictionDividerView";

    /**
     * Written only in setup; it is false before the first call, so scroll and alpha calls are
     * ignored until then.
     */
    private boolean mPredictionsEnabled = false;

    public AerPredictionDividerView(final Context context) {
        this(context, null);
    }

    public AerPredictionDividerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AerPredictionDividerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setup(final FloatingHeaderView parent, final FloatingHeaderRow[] rows, final boolean tabsHidden) {
        if (tabsHidden) {
            mPredictionsEnabled = false;
            setVisibility(GONE);
        } else {
            // The setting is read each time setup runs, so a later setup call picks up a changed
            // setting.
            mPredictionsEnabled = LauncherSettingsUtils.INSTANCE.isShowIndicateAppIndrawerMode(getContext());
            // Inside the taskbar all-apps context the row is disabled even when the setting is on.
            if (getContext() instanceof OplusTaskbarAllAppsContext) {
                mPredictionsEnabled = false;
                LogUtils.d(TAG, "setup not show prediction divider view when TASKBAR_ALL_APPS_HIDE_PREDICTED_APPS!");
            }
            if (mPredictionsEnabled) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void setVerticalScroll(final int scroll, final boolean hasOverlayContent) {
        if (mPredictionsEnabled) {
            setTranslationY(scroll);
            // INVISIBLE keeps the row's measured space, so getExpectedHeight still counts it while
            // overlay content covers it.
            setVisibility(hasOverlayContent
                    ? INVISIBLE
                    : VISIBLE);
        }
    }

    public void setContentVisibility(final boolean hasTabsHidden,
                                     final boolean immediate,
                                     final PropertySetter setter,
                                     final Interpolator contentInterpolator,
                                     final Interpolator fadeInterpolator) {
        if (mPredictionsEnabled && setter != null) {
            // When immediate is true alpha moves to 1, otherwise to 0. This row uses the content
            // interpolator, while the apps divider uses the fade one.
            setter.setFloat(this, LauncherAnimUtils.VIEW_ALPHA, immediate ? FLOAT_1 : FLOAT_0,
                    contentInterpolator);
        }
    }

    @Override
    public boolean hasVisibleContent() {
        return false;
    }

    @Override
    public boolean shouldDraw() {
        // Depends only on visibility, so a row made INVISIBLE during scrolling still reports that
        // it should draw.
        return getVisibility() != GONE;
    }

    @Override
    public Class<? extends FloatingHeaderRow> getTypeClass() {
        return AerPredictionDividerView.class;
    }

    @Override
    public void setInsets(final Rect insets, final DeviceProfile grid) {}

    @Override
    public int getExpectedHeight() {
        // Measured height minus the bottom padding plus the top padding, or 0 when GONE, the same
        // rule as the apps divider.
        return getVisibility() == GONE
                ? 0
                : getMeasuredHeight() - getPaddingBottom() + getPaddingTop();
    }
}
