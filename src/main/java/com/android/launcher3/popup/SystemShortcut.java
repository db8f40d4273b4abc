package com.android.launcher3.popup;

import android.content.Context;
import android.view.View;

import com.android.launcher3.model.data.ItemInfo;

/** Represents a system shortcut for a given app (app info, widgets, split...). */
public abstract class SystemShortcut<T extends Context> extends ItemInfo implements View.OnClickListener {

    private final int mIconResId;
    protected final int mLabelResId;
    protected final T mTarget;
    protected final ItemInfo mItemInfo;
    protected final View mOriginalView;

    public SystemShortcut(int iconResId, int labelResId, T target, ItemInfo itemInfo, View originalView) {
        mIconResId = iconResId;
        mLabelResId = labelResId;
        mTarget = target;
        mItemInfo = itemInfo;
        mOriginalView = originalView;
    }

    /** Creates the system shortcut of a given item, or null when it does not apply. */
    public interface Factory<T extends Context> {
        SystemShortcut<T> getShortcut(T activity, ItemInfo itemInfo, View originalView);
    }
}
