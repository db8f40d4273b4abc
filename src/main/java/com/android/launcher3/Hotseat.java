package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The dock row (or column, in landscape) at the bottom of the home screen. */
public class Hotseat extends OplusCellLayout implements Insettable {

    public static final int ALPHA_CHANNEL_TASKBAR_ALIGNMENT = 0;
    public static final int ALPHA_CHANNEL_PREVIEW_RENDERER = 1;
    public static final int ALPHA_CHANNEL_TASKBAR_STASH = 2;
    public static final int ALPHA_CHANNEL_CHANNELS_COUNT = 3;
    public static final String[] ICONS_ALPHAS_ALPHA_INDEX_LABELS = {
            "ALPHA_CHANNEL_TASKBAR_ALIGNMENT", "ALPHA_CHANNEL_PREVIEW_RENDERER",
            "ALPHA_CHANNEL_TASKBAR_STASH"};

    protected boolean mHasVerticalHotseat;
    protected Workspace<?> mWorkspace;
    private float mIconsContainerAlpha = 1f;
    /** Alpha factors of the icons: one per channel, the last one for the container alpha. */
    private final com.android.launcher3.util.MultiValueAlpha mIconsAlphaChannels;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContainerType = HOTSEAT;
        mShortcutsAndWidgets.mContainerType = HOTSEAT;
        mIconsAlphaChannels = new com.android.launcher3.util.MultiValueAlpha(
                getShortcutsAndWidgets(), ALPHA_CHANNEL_CHANNELS_COUNT + 1);
    }

    /** The alpha factor of the icons for one of the ALPHA_CHANNEL_* channels. */
    public com.android.launcher3.util.MultiValueAlpha.AlphaProperty getIconsAlpha(int channel) {
        return mIconsAlphaChannels.getProperty(channel);
    }

    /** The alpha factors of the icons, indexed by the ALPHA_CHANNEL_* channels. */
    public com.android.launcher3.util.MultiValueAlpha.AlphaProperty[] getIconsAlphas() {
        com.android.launcher3.util.MultiValueAlpha.AlphaProperty[] alphas =
                new com.android.launcher3.util.MultiValueAlpha.AlphaProperty[
                        ALPHA_CHANNEL_CHANNELS_COUNT];
        for (int i = 0; i < ALPHA_CHANNEL_CHANNELS_COUNT; i++) {
            alphas[i] = mIconsAlphaChannels.getProperty(i);
        }
        return alphas;
    }

    /** Returns orientation specific cell X given invariant order in the hotseat. */
    public int getCellXFromOrder(int rank) {
        return mHasVerticalHotseat ? 0 : rank;
    }

    /** Returns orientation specific cell Y given invariant order in the hotseat. */
    public int getCellYFromOrder(int rank) {
        return mHasVerticalHotseat ? (getCountY() - (rank + 1)) : 0;
    }

    public boolean hasVerticalHotseat() {
        return mHasVerticalHotseat;
    }

    public void setWorkspace(Workspace<?> w) {
        mWorkspace = w;
    }

    /** Lays the hotseat out as a row, or as a column when vertical. */
    public void resetLayout(boolean hasVerticalHotseat) {
        mHasVerticalHotseat = hasVerticalHotseat;
        removeAllViewsInLayout();
    }

    /** Binding of the hotseat items finished. */
    public void onHotSeatFinishBinding() {
    }

    /** Sets the alpha of the icons (not of the hotseat background). */
    public void setIconsContainerAlpha(float alpha) {
        mIconsContainerAlpha = alpha;
        mIconsAlphaChannels.getProperty(ALPHA_CHANNEL_CHANNELS_COUNT).setValue(alpha);
    }

    public float getIconsContainerAlpha() {
        return mIconsContainerAlpha;
    }

    public View getFirstItemMatch(Workspace.ItemOperator... operators) {
        for (Workspace.ItemOperator operator : operators) {
            for (int i = 0; i < getShortcutsAndWidgets().getChildCount(); i++) {
                View v = getShortcutsAndWidgets().getChildAt(i);
                Object tag = v.getTag();
                if (tag instanceof com.android.launcher3.model.data.ItemInfo
                        && operator.evaluate((com.android.launcher3.model.data.ItemInfo) tag, v)) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public void setInsets(android.graphics.Rect insets) {
        requestLayout();
    }
}
