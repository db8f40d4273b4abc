package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

/** The dock row at the bottom of the home screen. */
public class Hotseat extends OplusCellLayout {

    public static final int ALPHA_CHANNEL_TASKBAR_ALIGNMENT = 0;
    public static final int ALPHA_CHANNEL_PREVIEW_RENDERER = 1;
    public static final int ALPHA_CHANNEL_TASKBAR_STASH = 2;
    public static final int ALPHA_CHANNEL_CHANNELS_COUNT = 3;
    public static final String[] ICONS_ALPHAS_ALPHA_INDEX_LABELS = {
            "ALPHA_CHANNEL_TASKBAR_ALIGNMENT", "ALPHA_CHANNEL_PREVIEW_RENDERER",
            "ALPHA_CHANNEL_TASKBAR_STASH"};

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
