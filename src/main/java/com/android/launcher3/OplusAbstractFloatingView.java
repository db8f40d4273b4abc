package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.views.ActivityContext;

public class OplusAbstractFloatingView extends LinearLayout {
    /**
     * OPLUS_FEATURE_ALERT_PANEL
     * Indicates the specific type of an AbstractFloatingView.
     */
    public static final int TYPE_ALERT_PANEL = 1 << 20;

    /**
     * OPLUS_FEATURE_ALERT_PANEL : Indicates whether there is a select batch tips pop window is showing.
     */
    public static final int TYPE_ALERT_SELECT_BATCH_TIPS = 1 << 21;

    public OplusAbstractFloatingView(Context context) {
        super(context);
    }

    public OplusAbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OplusAbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the topmost open floating view among the children of the given container, or null.
     */
    public static <T extends AbstractFloatingView> T getTopView(ViewGroup container) {
        if (container == null) {
            return null;
        }
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof AbstractFloatingView && ((AbstractFloatingView) child).isOpen()) {
                return (T) child;
            }
        }
        return null;
    }

    /**
     * Returns the topmost child of the drag layer with the specified type.
     */
    public static <T extends AbstractFloatingView> T getTopView(ActivityContext activityContext, int type) {
        // A null drag layer yields null rather than an exception.
        ViewGroup dragLayer = activityContext.getDragLayer();
        if (dragLayer == null) {
            return null;
        } else {
            // Walks children from last to first because later children are drawn on top; the first
            // match is the topmost view.
            for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
                View child = dragLayer.getChildAt(i);
                if (child instanceof AbstractFloatingView) {
                    AbstractFloatingView view = (AbstractFloatingView) child;
                    if (view.isOfType(type)) {
                        return (T) view;
                    }
                }
            }

            return null;
        }
    }


    /**
     * Returns the topmost child of the drag layer with the specified type.
     */
    public static <T extends AbstractFloatingView> T getViewFolder(ActivityContext activityContext, int type) {
        // Same top-down search as getTopView.
        ViewGroup dragLayer = activityContext.getDragLayer();
        if (dragLayer == null) {
            return null;
        } else {
            for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
                View child = dragLayer.getChildAt(i);
                if (child instanceof AbstractFloatingView) {
                    AbstractFloatingView view = (AbstractFloatingView) child;
                    if (view.isOfType(type)) {
                        return (T) view;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Throws ClassCastException if the open folder-type view is not a Folder; returns null when
     * none is open.
     */
    public static Folder getOpenFolder(ActivityContext activityContext) {
        return (Folder) AbstractFloatingView.getOpenView(activityContext, AbstractFloatingView.TYPE_FOLDER);
    }

    public void injectClose() {
        // keep the popup open while its pending card container can't be closed
        if (this instanceof OplusPopupContainerWithArrow && ((OplusPopupContainerWithArrow) this).getPendingCardContainer() != null
                && !((OplusPopupContainerWithArrow) this).getPendingCardContainer().canClosePopContainer()) {
            return;
        }
        // folders keep their open state here
        if (!(this instanceof OplusFolder)) {
            ((AbstractFloatingView) this).mIsOpen = false;
        }
    }
}
