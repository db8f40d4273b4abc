/*
 * A system shortcut is both an ItemInfo and the click listener of its popup row. The popup calls a
 * setIconAndLabelFor variant to show the entry's resources and sets the shortcut as the row's
 * listener, so a click runs the subclass's onClick. A label id of 0 means no label, and setters
 * then leave the label view untouched. Factory creates a shortcut per item and returns null where
 * none applies, as WIDGETS does for items with no target activity.
 */
package com.android.launcher3.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.shortcuts.DeepSystemShortcutView;
import com.android.launcher3.views.ActivityContext;

/**
 * Represents a system shortcut for a given app (app info, widgets...): an icon, a label, and the
 * action run when it is clicked.
 */
public abstract class SystemShortcut<T extends Context> extends ItemInfo implements View.OnClickListener {

    private final int mIconResId;
    /** The icon at the end of the row (e.g. the arrow of an entry that opens a sub-list), or 0. */
    private final int mRightIconResId;
    protected final int mLabelResId;
    protected int mAccessibilityActionId;
    protected final T mTarget;
    protected final ItemInfo mItemInfo;
    protected final View mOriginalView;
    /** Whether this entry shows in the "more" list of the popup. */
    protected boolean mMoreShortcut;
    private boolean mAddDivideLine;

    /** An entry with no icon or label of its own. */
    public SystemShortcut(T target, ItemInfo itemInfo, View originalView) {
        this(0, 0, target, itemInfo, originalView);
    }

    public SystemShortcut(int iconResId, int labelResId, T target, ItemInfo itemInfo, View originalView) {
        this(iconResId, 0, labelResId, target, itemInfo, originalView);
    }

    public SystemShortcut(int iconResId, int rightIconResId, int labelResId, T target,
            ItemInfo itemInfo, View originalView) {
        mIconResId = iconResId;
        mRightIconResId = rightIconResId;
        mLabelResId = labelResId;
        // Starts as the label id, so hasHandlerForAction matches the action named by the label
        // unless a subclass sets another id.
        mAccessibilityActionId = labelResId;
        mTarget = target;
        mItemInfo = itemInfo;
        mOriginalView = originalView;
    }

    /** The item the shortcut acts on. */
    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    /** Creates the system shortcut of a given item, or null when it does not apply. */
    public interface Factory<T extends Context> {
        SystemShortcut<T> getShortcut(T activity, ItemInfo itemInfo, View originalView);
    }

    /** The shortcut as an item of a popup list: its icon and label, enabled. */
    public com.garberex.appcompat.poplist.PopupListItem getIconAndLabelForPopupListWindow(Context context) {
        // An entry with no label id gets an empty label; the list item is always marked enabled
        // here.
        return new com.garberex.appcompat.poplist.PopupListItem(mIconResId,
                mLabelResId > 0 ? context.getString(mLabelResId) : "", true);
    }

    public void setIconAndLabelFor(View iconView, TextView labelView) {
        if (iconView != null) {
            // An icon id of 0 clears the view's background, so an entry with no icon shows none
            // here.
            iconView.setBackgroundResource(mIconResId);
        }
        // The label view keeps its current text when the entry has no label id.
        if (labelView != null && mLabelResId > 0) {
            labelView.setText(mLabelResId);
        }
    }

    /** Shows another icon on the row's icon view, the way setIconAndLabelFor shows the entry's own. */
    protected void updateIcon(View iconView, int iconResId) {
        if (iconView != null) {
            iconView.setBackgroundResource(iconResId);
        }
    }

    /** Shows the right icon of the row, or hides its view when the entry has none. */
    public void setRightIcon(View rightIconView, TextView labelView) {
        if (rightIconView != null) {
            if (mRightIconResId != 0) {
                rightIconView.setBackgroundResource(mRightIconResId);
                rightIconView.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so a row with no right icon reserves no space for
                // it.
                rightIconView.setVisibility(View.GONE);
            }
        }
    }

    /** Shows the label and icon on a plain text view, the icon at its start. */
    public void setIconAndLabelFor(TextView labelView) {
        if (labelView != null && mLabelResId > 0) {
            labelView.setText(mLabelResId);
            // The icon is set only together with a label and goes at the start edge, the left in
            // left-to-right layouts; an id of 0 leaves that edge empty.
            labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(mIconResId, 0, 0, 0);
        }
    }

    public void setIconAndLabelFor(DeepSystemShortcutView view) {
        // Routed through the TextView variant, so the shortcut view gets the compound start icon.
        setIconAndLabelFor((TextView) view);
    }

    public void setIconAndContentDescriptionFor(ImageView view) {
        // The icon and the description are each set only when their id is positive; otherwise the
        // view keeps what it already had.
        if (mIconResId > 0) {
            view.setImageResource(mIconResId);
        }
        if (mLabelResId > 0) {
            view.setContentDescription(view.getContext().getText(mLabelResId));
        }
    }

    /** Whether the entry applies to the item (shown in the popup). */
    public boolean isEnabled() {
        return true;
    }

    public boolean isMoreShortcut() {
        return mMoreShortcut;
    }

    public void setMoreShortcut(boolean moreShortcut) {
        mMoreShortcut = moreShortcut;
    }

    public boolean isAddDivideLine() {
        return mAddDivideLine;
    }

    public void setAddDivideLine(Boolean addDivideLine) {
        // A null Boolean counts as false, so unboxing it cannot throw.
        mAddDivideLine = addDivideLine != null && addDivideLine;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

    public int getAccessibilityActionId() {
        return mAccessibilityActionId;
    }

    public boolean hasHandlerForAction(int action) {
        return mAccessibilityActionId == action;
    }

    /** Closes the task menu (or popup) the shortcut was chosen from. */
    public static <T extends Context & ActivityContext> void dismissTaskMenuView(T activity) {
        // Closes all open floating views with animation, except the rebind-safe type, which the
        // mask removes from TYPE_ALL.
        AbstractFloatingView.closeOpenViews(activity, true,
                AbstractFloatingView.TYPE_ALL & ~AbstractFloatingView.TYPE_REBIND_SAFE);
    }

    /** Shows the widgets of the app. */
    public static final Factory<Launcher> WIDGETS = (launcher, itemInfo, originalView) -> {
        // Without a target activity there is nothing to list widgets for, so the factory returns
        // null.
        if (itemInfo == null || itemInfo.getTargetComponent() == null) return null;
        return new Widgets(launcher, itemInfo, originalView);
    };

    /** The widgets entry of the popup. */
    public static class Widgets extends SystemShortcut<Launcher> {
        public Widgets(Launcher target, ItemInfo itemInfo, View originalView) {
            // Both ids are 0, so setIconAndLabelFor clears the icon background and leaves the
            // label as it is.
            super(0, 0, target, itemInfo, originalView);
        }

        @Override
        public void onClick(View view) {
            // Closes all of the launcher's open floating views before anything else happens.
            AbstractFloatingView.closeAllOpenViews(mTarget);
        }
    }

    /** The app info entry: opens the system details of the app. */
    public static class AppInfo<T extends Context> extends SystemShortcut<T> {

        public AppInfo(T target, ItemInfo itemInfo, View originalView) {
            // The icon and label that the popup's "more" list shows for app info
            super(com.android.launcher3.R.drawable.ic_info_no_shadow,
                    com.android.launcher3.R.string.app_info_drop_target_label_oplus, target, itemInfo, originalView);
        }

        @Override
        public void onClick(View view) {
            // The row's on-screen bounds are measured first and passed as the source bounds of the
            // launch.
            Rect sourceBounds = new Rect();
            view.getGlobalVisibleRect(sourceBounds);
            // Without a target activity there is no package whose details can be shown, so the
            // click does nothing.
            if (mItemInfo == null || mItemInfo.getTargetComponent() == null) return;
            // NEW_TASK lets the details screen start even when mTarget is not an activity, since T
            // may be any Context.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package",
                            mItemInfo.getTargetComponent().getPackageName(), null))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setSourceBounds(sourceBounds);
            mTarget.startActivity(intent);
        }
    }
}
