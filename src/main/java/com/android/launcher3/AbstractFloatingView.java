/*
 * Gives floating views a shared open and close life, plus static helpers that search the children
 * of the drag layer. Each subclass reports its kind through isOfType against bit flags, so a
 * single query can match several kinds at once through an ORed mask. The helpers walk children
 * from the last added down and return or close the first match. close always runs handleClose and
 * then clears mIsOpen, so subclasses only tear down their own UI. The touch and accessibility
 * hooks default to doing nothing or to passing events through.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

/**
 * Base class for a View which shows a floating UI on top of the launcher UI (folders, popups,
 * panels). Floating views are direct children of the drag layer and are found by their type.
 */
public abstract class AbstractFloatingView extends OplusAbstractFloatingView implements TouchController {

    /**
     * Each type owns one bit, so masks combine with | and are tested with &; a new type needs a
     * bit no other type uses.
     */
    public static final int TYPE_FOLDER = 1 << 0;
    public static final int TYPE_ACTION_POPUP = 1 << 1;
    public static final int TYPE_WIDGETS_BOTTOM_SHEET = 1 << 2;
    public static final int TYPE_WIDGET_RESIZE_FRAME = 1 << 3;
    public static final int TYPE_WIDGETS_FULL_SHEET = 1 << 4;
    public static final int TYPE_ON_BOARD_POPUP = 1 << 5;
    public static final int TYPE_DISCOVERY_BOUNCE = 1 << 6;
    public static final int TYPE_SNACKBAR = 1 << 7;
    public static final int TYPE_LISTENER = 1 << 8;
    public static final int TYPE_ALL_APPS_EDU = 1 << 9;
    public static final int TYPE_DRAG_DROP_POPUP = 1 << 10;
    public static final int TYPE_TASK_MENU = 1 << 11;
    public static final int TYPE_OPTIONS_POPUP = 1 << 12;
    public static final int TYPE_ICON_SURFACE = 1 << 13;
    public static final int TYPE_PIN_WIDGET_FROM_EXTERNAL_POPUP = 1 << 14;
    public static final int TYPE_WIDGETS_EDUCATION_DIALOG = 1 << 15;
    public static final int TYPE_TASKBAR_EDUCATION_DIALOG = 1 << 16;
    public static final int TYPE_TASKBAR_ALL_APPS = 1 << 17;
    public static final int TYPE_ADD_TO_HOME_CONFIRMATION = 1 << 18;
    public static final int TYPE_TASKBAR_OVERLAY_PROXY = 1 << 19;
    // 1 << 20 and 1 << 21 are taken by OplusAbstractFloatingView.
    public static final int TYPE_STACK = 1 << 22;
    public static final int TYPE_CATEGORY = 1 << 23;
    public static final int TYPE_TASKBAR_GUIDE = 1 << 24;
    public static final int TYPE_REBIND_SAFE = 1 << 25;

    /**
     * ~0 sets every bit, so it matches any subclass whose isOfType tests its own bit with &.
     */
    public static final int TYPE_ALL = ~0;
    /**
     * Clearing bits 6 and 8 from ~0 leaves every other type in the mask.
     */
    public static final int TYPE_ACCESSIBLE = TYPE_ALL & ~TYPE_DISCOVERY_BOUNCE & ~TYPE_LISTENER;
    public static final int TYPE_HIDE_BACK_BUTTON = TYPE_ON_BOARD_POPUP | TYPE_DISCOVERY_BOUNCE
            | TYPE_SNACKBAR | TYPE_WIDGET_RESIZE_FRAME | TYPE_LISTENER;
    /**
     * Every bit except bit 5.
     */
    public static final int TYPE_ALL_EXCEPT_ON_BOARD_POPUP = TYPE_ALL & ~TYPE_ON_BOARD_POPUP;
    public static final int TYPE_TASKBAR_OVERLAYS = TYPE_TASKBAR_ALL_APPS | TYPE_TASKBAR_EDUCATION_DIALOG;

    /**
     * This class only ever clears it, in close; getOpenView, getTopView and closeViewsExcept read
     * it to tell open views from closed ones.
     */
    public boolean mIsOpen;

    public AbstractFloatingView(Context context) {
        super(context);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void close(boolean animate) {
        // Animation is dropped when the system has animators disabled, for example when the
        // animator duration scale is zero, whatever the caller asked for.
        animate &= areAnimatorsEnabled();
        // The announcement is only made for a view that was open, so closing an already closed
        // view stays silent; handleClose still runs either way.
        if (mIsOpen) {
            // Notify the accessibility focus to move away from the closing view.
            announceAccessibilityChanges();
        }
        handleClose(animate);
        // Cleared after handleClose, so handleClose can still read mIsOpen as true while it runs.
        mIsOpen = false;
    }

    /**
     * By the time this is called, animate is already false when animators are off.
     */
    protected abstract void handleClose(boolean animate);

    protected boolean areAnimatorsEnabled() {
        return android.animation.ValueAnimator.areAnimatorsEnabled();
    }

    protected void announceAccessibilityChanges() {
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Should return true when the view's own bit is set in the given mask; the helpers pass unions
     * such as TYPE_ALL.
     */
    protected abstract boolean isOfType(int type);

    /**
     * Back closes the view with animation and reports the event as consumed.
     */
    public boolean onBackPressed() {
        close(true);
        return true;
    }

    /**
     * By default a floating view does not take touches in the system gesture region.
     */
    public boolean canInterceptEventsInSystemGestureRegion() {
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // Returning false leaves the event to other controllers.
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting by default, so touches reach the views below.
        return false;
    }

    public View getExtendedTouchView() {
        return null;
    }

    /** The view and the text announced when the floating view opens, or null. */
    public android.util.Pair<View, String> getAccessibilityTarget() {
        return null;
    }

    /**
     * Initial accessibility focus goes to the floating view itself unless a subclass overrides
     * this.
     */
    public View getAccessibilityInitialFocusView() {
        return this;
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(View child,
            android.view.accessibility.AccessibilityEvent event) {
        // Routes through onRequestAccessibilityEvent, so subclasses override one method. The super
        // call there skips this override, so there is no loop back into this method.
        return onRequestAccessibilityEvent(child, event);
    }

    /** Whether the accessibility event of the child is sent on; floating views may hold them back. */
    public boolean onRequestAccessibilityEvent(View child,
            android.view.accessibility.AccessibilityEvent event) {
        return super.onRequestSendAccessibilityEvent(child, event);
    }

    protected static BaseDragLayer<?> dragLayerOf(ActivityContext activity) {
        // A null activity gives a null drag layer, which every helper below treats as nothing to
        // find or close.
        return activity == null ? null : activity.getDragLayer();
    }

    /** Returns the open view of the given type, or null. */
    public static <T extends AbstractFloatingView> T getOpenView(ActivityContext activity, int type) {
        return getView(activity, type, true);
    }

    /** Returns a view matching the type (open or not), or null. */
    public static <T extends AbstractFloatingView> T getAnyView(ActivityContext activity, int type) {
        return getView(activity, type, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbstractFloatingView> T getView(ActivityContext activity, int type,
            boolean mustBeOpen) {
        ViewGroup dragLayer = dragLayerOf(activity);
        if (dragLayer == null) return null;
        // Iterate in reverse order: floating views are added later to the drag layer.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                // With mustBeOpen false, a closed view that is still attached to the layer also
                // matches.
                if (view.isOfType(type) && (!mustBeOpen || view.isOpen())) {
                    // Unchecked cast: a caller that asks for the wrong T gets a ClassCastException
                    // at its own assignment, not here.
                    return (T) view;
                }
            }
        }
        return null;
    }

    /**
     * Closes only the topmost open match; other open views of the same type stay open.
     */
    public static void closeOpenContainer(ActivityContext activity, int type) {
        AbstractFloatingView view = getOpenView(activity, type);
        if (view != null) {
            view.close(true);
        }
    }

    /**
     * Closes every matching child whether or not it is open; close on a closed view still runs
     * handleClose but skips the announcement.
     */
    public static void closeOpenViews(ActivityContext activity, boolean animate, int type) {
        ViewGroup dragLayer = dragLayerOf(activity);
        if (dragLayer == null) return;
        // Iterate in reverse order: closing a view can remove it from the drag layer.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView abs = (AbstractFloatingView) child;
                if (abs.isOfType(type)) {
                    abs.close(animate);
                }
            }
        }
    }

    public static void closeAllOpenViews(ActivityContext activity, boolean animate) {
        closeOpenViews(activity, animate, TYPE_ALL);
    }

    public static void closeAllOpenViews(ActivityContext activity) {
        closeAllOpenViews(activity, true);
    }

    public static void closeAllOpenViewsExcept(ActivityContext activity, boolean animate, int type) {
        // Here type lists the kinds to keep: for example, TYPE_FOLDER (bit 0) gives a mask of
        // every bit except bit 0, so everything but folders closes.
        closeOpenViews(activity, animate, TYPE_ALL & ~type);
    }

    /**
     * The resize frame's form; its last flag (always true there) adds nothing the callers show, so
     * the views close as in the three-argument form.
     */
    public static void closeAllOpenViewsExcept(ActivityContext activity, boolean animate, int type,
            boolean flag) {
        closeAllOpenViewsExcept(activity, animate, type);
    }

    public static void closeAllOpenViewsExcept(ActivityContext activity, int type) {
        closeAllOpenViewsExcept(activity, true, type);
    }

    public static AbstractFloatingView getTopOpenView(ActivityContext activity) {
        return getTopOpenViewWithType(activity, TYPE_ALL);
    }

    /**
     * Same search as getOpenView: the last-added open view whose type matches.
     */
    public static AbstractFloatingView getTopOpenViewWithType(ActivityContext activity, int type) {
        return getOpenView(activity, type);
    }

    public static boolean hasOpenView(ActivityContext activity, int type) {
        return getOpenView(activity, type) != null;
    }

    /** The topmost open floating view among the children of the container, or null. */
    public static AbstractFloatingView getTopView(ViewGroup container) {
        // Unlike the drag-layer helpers, this searches any container, applies no type filter and
        // takes no null check, so container must not be null.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof AbstractFloatingView && ((AbstractFloatingView) child).isOpen()) {
                return (AbstractFloatingView) child;
            }
        }
        return null;
    }

    /** The top open floating view of any type, or null. */
    public static AbstractFloatingView findTopView(ActivityContext activity) {
        return getTopOpenView(activity);
    }

    /** Closes the views of all types except the given ones. */
    public static void closeViewsExcept(ActivityContext activity, boolean animate, int type) {
        closeAllOpenViewsExcept(activity, animate, type);
    }

    /**
     * Closes the open views of all types except the given ones and the excepted view; returns
     * whether one was closed.
     */
    public static boolean closeViewsExcept(ActivityContext activity, boolean animate, int type,
            View exceptView) {
        ViewGroup dragLayer = dragLayerOf(activity);
        if (dragLayer == null) return false;
        boolean closed = false;
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            // Compared by reference, so only that exact instance is spared.
            if (child instanceof AbstractFloatingView && child != exceptView) {
                AbstractFloatingView abs = (AbstractFloatingView) child;
                // Here type lists the kinds to keep, as in closeAllOpenViewsExcept, but only open
                // views are closed, so the result means an open view was actually closed.
                if (abs.isOpen() && !abs.isOfType(type)) {
                    abs.close(animate);
                    closed = true;
                }
            }
        }
        return closed;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V findChild(ActivityContext activity, Class<V> clazz,
            boolean mustBeOpen) {
        ViewGroup dragLayer = dragLayerOf(activity);
        if (dragLayer == null) return null;
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            // Matches by class, including subclasses, through isInstance. A matching child that is
            // not a floating view counts as open, since it has no open flag to test.
            if (clazz.isInstance(child) && (!mustBeOpen
                    || !(child instanceof AbstractFloatingView)
                    || ((AbstractFloatingView) child).isOpen())) {
                return (V) child;
            }
        }
        return null;
    }

    /** A folder view on the drag layer (open or closing), or null. */
    public static com.android.launcher3.folder.Folder getAnyFolder(ActivityContext activity) {
        return findChild(activity, com.android.launcher3.folder.Folder.class, false);
    }

    /** Whether a folder is open, without waiting for an opening animation. */
    public static boolean getOpenFolderNoAnim(ActivityContext activity) {
        // Returns a boolean despite its get prefix.
        return findChild(activity, com.android.launcher3.folder.Folder.class, true) != null;
    }

    /** A category folder of the app drawer on the drag layer, or null. */
    public static com.android.launcher3.allapps.categoryfolder.CategoryFolder getAnyCategory(
            ActivityContext activity) {
        return findChild(activity,
                com.android.launcher3.allapps.categoryfolder.CategoryFolder.class, false);
    }

    /** The open stack view, or null. */
    public static com.android.launcher3.stack.view.Stack getOpenStack(ActivityContext activity) {
        return findChild(activity, com.android.launcher3.stack.view.Stack.class, true);
    }

    /** A stack view on the drag layer (open or closing), or null. */
    public static com.android.launcher3.stack.view.Stack getAnyStack(ActivityContext activity) {
        return findChild(activity, com.android.launcher3.stack.view.Stack.class, false);
    }

    /** Removes the drag views left on the drag layer. */
    public static void dismissDragView(ActivityContext activity) {
        ViewGroup dragLayer = dragLayerOf(activity);
        if (dragLayer == null) return;
        // Walking in reverse keeps the indices valid if remove takes the child off the layer.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof com.android.launcher3.dragndrop.DragView) {
                ((com.android.launcher3.dragndrop.DragView) child).remove();
            }
        }
    }
}
