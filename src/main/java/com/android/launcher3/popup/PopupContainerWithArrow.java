/*
 * Base of an icon's long-press popup. It places itself against the original icon, holds the system
 * shortcut and widget containers, and hands off a drag that starts inside it to the drag
 * controller. configureForLauncher registers it as a drag listener. A drag start then animates the
 * popup closed while deferring its removal, onDragEnd finishes that removal, and closeComplete
 * unregisters the listener. The pre-drag condition hides the original icon while the finger moves
 * and closes the popup once a real drag begins. The notification header, hidden shortcut and
 * delete background hooks do nothing here; subclasses fill them in.
 */
package com.android.launcher3.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.shortcuts.DeepShortcutView;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A container for shortcuts to deep links and notifications associated with an app (the long
 * press popup of an icon).
 */
public abstract class PopupContainerWithArrow<T extends Context & ActivityContext> extends ArrowPopup<T>
        implements DragSource, DragController.DragListener {

    protected final List<DeepShortcutView> mShortcuts = new ArrayList<>();
    /**
     * Distance in pixels the finger must move before the pre-drag condition lets a drag start.
     */
    protected final float mStartDragThreshold;
    protected BubbleTextView mOriginalIcon;
    protected ViewGroup mSystemShortcutContainer;
    protected ViewGroup mWidgetContainer;
    protected int mNumNotifications;

    public PopupContainerWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scaled by screen density so the distance feels the same on every screen; for example,
        // density 3 gives 48 pixels.
        mStartDragThreshold = 16 * getResources().getDisplayMetrics().density;
    }

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupContainerWithArrow(Context context) {
        this(context, null, 0);
    }

    /** The open popup of the activity, or null. */
    public static PopupContainerWithArrow getOpen(ActivityContext activity) {
        // Only a view whose type matches TYPE_ACTION_POPUP is returned.
        return getOpenView(activity, TYPE_ACTION_POPUP);
    }

    @Override
    protected boolean isOfType(int type) {
        // Types are bit flags, so a mask that includes the action popup bit among others still
        // matches.
        return (type & TYPE_ACTION_POPUP) != 0;
    }

    public BubbleTextView getOriginalIcon() {
        return mOriginalIcon;
    }

    public ViewGroup getSystemShortcutContainerForTesting() {
        return mSystemShortcutContainer;
    }

    public ViewGroup getSystemShortcutContainer() {
        return mSystemShortcutContainer;
    }

    /** Adds the widgets entry to the container: a shortcut row tagged with the shortcut it runs. */
    public void initializeWidgetShortcut(ViewGroup container, SystemShortcut<?> info) {
        // Inflated without attaching, so the row gets layout params from the container and is
        // added only once, at the end.
        View view = android.view.LayoutInflater.from(getContext())
                .inflate(com.android.launcher3.R.layout.oplus_deep_shortcut, container, false);
        // A row that is not a DeepShortcutView still gets its tag and click listener but no icon
        // or label.
        if (view instanceof DeepShortcutView) {
            DeepShortcutView shortcutView = (DeepShortcutView) view;
            info.setIconAndLabelFor(shortcutView.getIconView(), shortcutView.getBubbleText());
            shortcutView.setSystemShortcut(info);
        }
        // The shortcut is both the row's tag and its click listener, so a tap runs the shortcut's
        // own onClick.
        view.setTag(info);
        view.setOnClickListener(info);
        container.addView(view);
    }

    public ViewGroup getWidgetContainer() {
        return mWidgetContainer;
    }

    /** Shows the delete background of the long-pressed view; the base popup has none. */
    public void addDeleteBgIndicatorView(boolean isReordering) {
    }

    public void setWidgetContainer(ViewGroup widgetContainer) {
        mWidgetContainer = widgetContainer;
    }

    @Override
    protected void getTargetObjectLocation(Rect outPos) {
        BaseDragLayer<?> dl = mActivityContext.getDragLayer();
        // When the drag layer or the icon is missing, outPos is left as the caller passed it.
        if (dl != null && mOriginalIcon != null) {
            dl.getDescendantRectRelativeToSelf(mOriginalIcon, outPos);
        }
    }

    /** Updates the notification header (the count of notifications of the app). */
    protected void updateNotificationHeader() {
    }

    /** Hides the shortcuts that no longer fit. */
    protected void updateHiddenShortcuts() {
    }

    /** The condition that starts a drag from the popup once the finger moved far enough. */
    public DragOptions.PreDragCondition createPreDragCondition(boolean createForOnDropCompleted) {
        // For example, with a 48 pixel threshold, a 30 pixel move keeps waiting and a 50 pixel
        // move starts the drag.
        return new DragOptions.PreDragCondition() {
            @Override
            public boolean shouldStartDrag(double distanceDragged) {
                return distanceDragged > mStartDragThreshold;
            }

            @Override
            public void onPreDragStart(DropTarget.DragObject dragObject) {
                if (mOriginalIcon != null) {
                    // The icon is hidden while the finger moves so that only the drag view shows
                    // the app.
                    mOriginalIcon.setIconVisible(false);
                }
            }

            @Override
            public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
                if (mOriginalIcon != null) {
                    // The icon comes back whether or not a drag followed; only a started drag also
                    // closes the popup, with animation.
                    mOriginalIcon.setIconVisible(true);
                }
                if (dragStarted) {
                    close(true);
                }
            }
        };
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // A failed drop makes the original icon visible again; after a successful drop the icon is
        // left as the drop made it.
        if (!success && mOriginalIcon != null) {
            mOriginalIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        // Removal is deferred so the popup, as the drag source, stays in the view tree while its
        // close animation and the drag both run.
        mDeferContainerRemoval = true;
        animateClose();
    }

    @Override
    public void onDragEnd() {
        // Acts only when the popup is already closing. If the animation is still running, clearing
        // the flag lets its end remove the view. If it has ended, a still-deferred removal is
        // completed here.
        if (!mIsOpen) {
            if (mOpenCloseAnimator != null) {
                // Close animation is running.
                mDeferContainerRemoval = false;
            } else {
                // Close animation is not running.
                if (mDeferContainerRemoval) {
                    closeComplete();
                }
            }
        }
    }

    @Override
    protected void closeComplete() {
        // Unregistering here pairs with configureForLauncher, so a closed popup no longer gets
        // drag events.
        super.closeComplete();
        if (mActivityContext.getDragController() != null) {
            mActivityContext.getDragController().removeDragListener(this);
        }
    }

    /** Sets the popup up in the launcher: it follows the launcher's drags from now on. */
    public void configureForLauncher(com.android.launcher3.Launcher launcher) {
        // The hasDragListener check keeps a popup from being added twice, which would deliver
        // every drag event to it twice.
        if (launcher.getDragController() != null
                && !launcher.getDragController().hasDragListener(this)) {
            launcher.getDragController().addDragListener(this);
        }
    }

    /** Where a system shortcut goes in its container: after the ones already there. */
    protected int getInsertIndexForSystemShortcut(ViewGroup container,
            SystemShortcut shortcut) {
        // -1 means there is no container to insert into; otherwise the index is the child count,
        // so the shortcut goes last.
        return container == null ? -1 : container.getChildCount();
    }

    /** Shows the popup of the icon; returns null when the item has nothing to show. */
    public static PopupContainerWithArrow showForIcon(BubbleTextView icon) {
        if (icon == null) {
            return null;
        }
        ActivityContext activity = ActivityContext.lookupContext(icon.getContext());
        // Only one action popup may be open at a time; the icon gives up focus instead of opening
        // a second.
        if (getOpen(activity) != null) {
            // There is already an items container open, so don't open this one.
            icon.clearFocus();
            return null;
        }
        return null;
    }
}
