/*
 * A CellLayout whose grid is a single row, or a single column when vertical. resetLayout sets the
 * orientation and size, and getCellXFromOrder and getCellYFromOrder then turn an item's rank into
 * a cell, so resetLayout has to run first. The icons' alpha comes from several independent
 * channels held in one OplusMultiValueAlpha, which writes to the shortcuts-and-widgets child
 * rather than to the hotseat itself.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The dock row (or column, in landscape) at the bottom of the home screen. */
public class Hotseat extends OplusCellLayout implements Insettable {

    /** The search box shown under the hotseat's icons; made on first use. */
    private com.android.launcher.views.OplusLauncherBottomSearchView mBottomSearchView;

    /**
     * Made lazily on first call; this method only creates the view and does not add it to any
     * parent.
     */
    public com.android.launcher.views.OplusLauncherBottomSearchView getBottomSearchView() {
        if (mBottomSearchView == null) {
            mBottomSearchView = new com.android.launcher.views.OplusLauncherBottomSearchView(getContext());
        }
        return mBottomSearchView;
    }

    /**
     * These channel values are indexes into mIconsAlphaChannels; each caller sets its own channel
     * without overwriting the others.
     */
    public static final int ALPHA_CHANNEL_TASKBAR_ALIGNMENT = 0;
    public static final int ALPHA_CHANNEL_PREVIEW_RENDERER = 1;
    public static final int ALPHA_CHANNEL_TASKBAR_STASH = 2;
    /**
     * Three is both the number of named channels and the index of the extra container channel.
     */
    public static final int ALPHA_CHANNEL_CHANNELS_COUNT = 3;
    /**
     * Labels are indexed by channel number, so their order must match the constants above.
     */
    public static final String[] ICONS_ALPHAS_ALPHA_INDEX_LABELS = {
            "ALPHA_CHANNEL_TASKBAR_ALIGNMENT", "ALPHA_CHANNEL_PREVIEW_RENDERER",
            "ALPHA_CHANNEL_TASKBAR_STASH"};

    protected boolean mHasVerticalHotseat;
    protected Workspace<?> mWorkspace;
    private float mIconsContainerAlpha = 1f;
    /** Alpha factors of the icons: one per channel, the last one for the container alpha. */
    private final com.android.launcher3.util.OplusMultiValueAlpha mIconsAlphaChannels;
    /**
     * Because the container channel sits after the three named ones, the alpha holds
     * CHANNELS_COUNT + 1 = 4 factors.
     */
    public static final int ALPHA_CHANNEL_ICONS_CONTAINER = ALPHA_CHANNEL_CHANNELS_COUNT;
    public static final String[] ICONS_CONTAINER_ALPHAS_ALPHA_INDEX_LABELS = {
            "ALPHA_CHANNEL_TASKBAR_ALIGNMENT", "ALPHA_CHANNEL_PREVIEW_RENDERER",
            "ALPHA_CHANNEL_TASKBAR_STASH", "ALPHA_CHANNEL_ICONS_CONTAINER"};

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both the layout and its shortcuts container are marked HOTSEAT, so items see the right
        // container type whichever of the two is asked.
        mContainerType = HOTSEAT;
        mShortcutsAndWidgets.mContainerType = HOTSEAT;
        // The property sets the alpha of the shortcuts-and-widgets view, so fading the icons never
        // fades the hotseat's own background.
        mIconsAlphaChannels = new com.android.launcher3.util.OplusMultiValueAlpha(
                getShortcutsAndWidgets(), new android.util.FloatProperty<View>("HotseatIconsAlpha") {
                    @Override
                    public void setValue(View view, float value) {
                        view.setAlpha(value);
                    }

                    @Override
                    public Float get(View view) {
                        return view.getAlpha();
                    }
                }, ALPHA_CHANNEL_CHANNELS_COUNT + 1);
    }

    /** The alpha factor of the icons for one of the ALPHA_CHANNEL_* channels. */
    public com.android.launcher3.util.MultiPropertyFactory<View>.MultiProperty getIconsAlpha(
            int channel) {
        return mIconsAlphaChannels.get(channel);
    }

    /** The alpha factors of the icons, indexed by the ALPHA_CHANNEL_* channels. */
    public com.android.launcher3.util.OplusMultiValueAlpha getIconsAlphas() {
        return mIconsAlphaChannels;
    }

    /** The same factors, for the dump (with the container channel last). */
    public com.android.launcher3.util.OplusMultiValueAlpha getIconsContainerAlphas() {
        // Returns the same object as getIconsAlphas; the two getters differ only in which label
        // set a caller pairs them with.
        return mIconsAlphaChannels;
    }

    /** Sets the alpha of the icons (not of the hotseat background). */
    public void setIconsContainerAlpha(float alpha) {
        // The value is cached so getIconsContainerAlpha returns what was last set here, without
        // reading it back from the channel.
        mIconsContainerAlpha = alpha;
        mIconsAlphaChannels.get(ALPHA_CHANNEL_ICONS_CONTAINER).setValue(alpha);
    }

    public float getIconsContainerAlpha() {
        return mIconsContainerAlpha;
    }

    /**
     * The operators are tried in order, and each one scans every child before the next operator is
     * tried. The first operator that matches wins, even when a later operator would match an
     * earlier child. Children whose tag is not an ItemInfo are skipped, and null comes back when
     * nothing matches.
     */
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
        // The insets are not stored here; they only trigger a new layout pass.
        requestLayout();
    }

    /** The column of the item at this rank: the rank itself in a row, 0 in a column. */
    public int getCellXFromOrder(int rank) {
        // In a row, rank 2 goes to column 2; in a column, every rank goes to column 0.
        return mHasVerticalHotseat ? 0 : rank;
    }

    /** The row of the item at this rank: 0 in a row, counted from the bottom in a column. */
    public int getCellYFromOrder(int rank) {
        // Ranks in a column count up from the bottom: with 5 rows, rank 0 goes to row 4 and rank 4
        // to row 0.
        return mHasVerticalHotseat ? (getCountY() - (rank + 1)) : 0;
    }

    /** Empties the hotseat and lays its grid out as a row or, for a vertical hotseat, a column. */
    public void resetLayout(boolean hasVerticalHotseat) {
        // Views are removed without requesting a layout, because setGridSize below changes the
        // grid anyway.
        removeAllViewsInLayout();
        mHasVerticalHotseat = hasVerticalHotseat;
        // The cell count comes from the device profile's number of shown hotseat icons, so one
        // dimension is that count and the other is 1.
        int count = Launcher.getLauncher(getContext()).getDeviceProfile().hotseat()
                .getNumShownHotseatIcons();
        if (hasVerticalHotseat) {
            setGridSize(1, count);
        } else {
            setGridSize(count, 1);
        }
    }

    /** Maps a point of the drop layout into the target layout, through the drag layer. */
    public void mapPointFromDropLayout(Workspace<?> layout, CellLayout targetLayout, float[] xy,
            int[] tmpCell) {
        OplusDragLayer dragLayer = Launcher.getLauncher(getContext()).getDragLayer();
        // The point is first turned into drag-layer coordinates, then into the target layout's
        // coordinates, so xy is rewritten in place.
        dragLayer.getDescendantCoordRelativeToSelf(layout, xy, true);
        dragLayer.mapCoordInSelfToDescendant(targetLayout, xy);
    }

    /** How near (in px) a dragged icon must come to an icon here to make a folder with it. */
    public float getMaxDistanceForFolderCreation(com.android.launcher.WorkspaceInjector injector,
            com.android.launcher3.model.data.ItemInfo dragInfo, int[] recycle) {
        // The distance is 0.55 of the icon size; for a 100 px icon, the dragged icon must come
        // within 55 px.
        return 0.55f * Launcher.getLauncher(getContext()).getDeviceProfile().getIconSizePx();
    }
}
