/*
 * A popup row that finds its label, icons and divider by view tag once inflated. It then carries
 * either a system shortcut or a deep shortcut's WorkspaceItemInfo, and whichever is set last
 * becomes the row's tag. applyShortcutInfo fills the label from the ShortcutInfo and tags the
 * label view with the item as well. Every view reference may be null when the layout lacks its
 * tag, and the methods below check for that where they touch a view.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.SystemShortcut;

/** A view of one deep shortcut (or system shortcut) in the long-press popup: icon and label. */
public class DeepShortcutView extends FrameLayout {

    protected BubbleTextView mBubbleText;
    protected View mIconView;
    protected View mRightIconView;
    protected View mDivider;
    public WorkspaceItemInfo mInfo;
    protected SystemShortcut mSystemShortcut;
    protected boolean mPopupMenuRuleEnabled;

    public DeepShortcutView(Context context) {
        this(context, null, 0);
    }

    public DeepShortcutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBubbleText = findViewWithTag("bubble_text");
        mIconView = findViewWithTag("icon");
        mRightIconView = findViewWithTag("right_icon");
        mDivider = findViewWithTag("divider");
        // Fallback when no child is tagged "bubble_text": it scans direct children only, and the
        // last BubbleTextView found wins.
        if (mBubbleText == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof BubbleTextView) {
                    mBubbleText = (BubbleTextView) getChildAt(i);
                }
            }
        }
    }

    public BubbleTextView getBubbleText() {
        return mBubbleText;
    }

    public View getIconView() {
        return mIconView;
    }

    public View getRightIconView() {
        return mRightIconView;
    }

    public void setDividerVisible(boolean visible) {
        // A layout without a divider tag makes this call a no-op.
        if (mDivider != null) {
            mDivider.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setSystemShortcut(SystemShortcut shortcut) {
        mSystemShortcut = shortcut;
        // The shortcut becomes the row's tag and replaces any item set by applyShortcutInfo, and
        // the same happens the other way round.
        setTag(shortcut);
    }

    public SystemShortcut getSystemShortcut() {
        return mSystemShortcut;
    }

    /** Whether the popup menu layout rules apply to this row. */
    public void setPopupMenuRuleEnabled(boolean enabled) {
        mPopupMenuRuleEnabled = enabled;
        // The rule changes layout, so a new layout pass is requested for it to take effect.
        requestLayout();
    }

    /** Shows the deep shortcut: its item becomes the tag and its label the text of the row. */
    public void applyShortcutInfo(WorkspaceItemInfo info, android.content.pm.ShortcutInfo detail,
            com.android.launcher3.popup.PopupContainerWithArrow<?> container) {
        // mInfo and the row's tag are set even when no label view was found.
        mInfo = info;
        setTag(info);
        if (mBubbleText != null) {
            CharSequence label = detail.getLongLabel();
            // The long label is preferred, and the short label is used when the long one is null
            // or empty. detail must not be null. The container is not read.
            if (label == null || label.length() == 0) {
                label = detail.getShortLabel();
            }
            mBubbleText.setText(label);
            mBubbleText.setTag(info);
        }
    }

    public WorkspaceItemInfo getFinalInfo() {
        return mInfo;
    }
}
