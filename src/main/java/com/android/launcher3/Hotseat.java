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
        getShortcutsAndWidgets().setAlpha(alpha);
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
