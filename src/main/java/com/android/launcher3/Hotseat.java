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
    private final com.android.launcher3.util.OplusMultiValueAlpha mIconsAlphaChannels;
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
        mContainerType = HOTSEAT;
        mShortcutsAndWidgets.mContainerType = HOTSEAT;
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
        return mIconsAlphaChannels;
    }

    /** Sets the alpha of the icons (not of the hotseat background). */
    public void setIconsContainerAlpha(float alpha) {
        mIconsContainerAlpha = alpha;
        mIconsAlphaChannels.get(ALPHA_CHANNEL_ICONS_CONTAINER).setValue(alpha);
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
