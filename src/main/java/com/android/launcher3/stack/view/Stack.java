/*
 * The opened stack keeps one static weak reference to the current stack and to its group views, so
 * that static lookups find it from anywhere without holding it in memory. Opening runs
 * beforeAnimateOpen, the subclass's animation and afterAnimteOpen. beforeAnimateOpen puts the
 * stack in the drag layer, calls the subclass hooks that take over the group view, and registers
 * the stack for drags. Closing goes through handleClose, which may refuse. The close then ends in
 * closeComplete, which undoes each opening step and clears the static references. An idle-flag bit
 * set while opening holds back queued work until the open has finished.
 */
package com.android.launcher3.stack.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.OplusDragController;
import com.android.launcher3.folder.LauncherDelegate;
import com.android.launcher3.graphics.DragPreviewProvider;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.mode.IGroupListener;
import com.android.launcher3.stack.view.edit.StackEditAnimationSet;
import com.android.launcher3.stack.view.edit.StackEditLayout.Companion.OutOfRectType;
import com.android.launcher3.stack.view.edit.StackEditView;
import com.android.launcher3.views.ActivityContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The opened stack: a floating view that shows the items of a stack group in a
 * {@link StackEditView}, opened out of its group view. {@link BreenoStack} and
 * {@link LauncherStack} specialise it; the open and close steps are hooks they fill in.
 */
public abstract class Stack extends MultipleSizeGroup implements IStack, IGroupListener,
        DragSource, DropTarget, DragController.DragListener {

    /** Why a stack opened; the description is the name passed along with the open request. */
    public enum OpenStackType {
        PULL_DOWN("pull_down"),
        CLICK_ICON_TOGGLE_BAR("click_icon_toggle_bar"),
        CLICK_STACK_NAME_NORMAL("click_stack_name_normal"),
        CLICK_STACK_NAME_TOGGLE_BAR("click_stack_name_toggle_bar"),
        CLICK_SHORTCUT_ITEM("click_shortcut_item"),
        BLOCKING_SCENES("blocking_scenes"),
        DOUBLE_FINGER_KNEADING("double_finger_kneading"),
        FIND_LOCATION("find_location"),
        LONG_CLICK("long_click");

        /**
         * The name that goes out with the open request; the lowercase text is fixed per constant
         * and does not change with the enum's name.
         */
        private final String mDescription;

        OpenStackType(String description) {
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /** Where an opened stack's edit view sits on the screen. */
    public enum StackValidPosition {
        CENTER, LEFT_SCREEN, RIGHT_SCREEN, TABLET
    }

    /** Why the delete icons of an open stack are shown or hidden. */
    public enum ShowOrHideDeleteReason {
        LAUNCHER_STATE_CHANGE, STACK_OPEN
    }

    /** A popup shown next to the open stack, which moves with the stack's open animation. */
    public static class PopupViewInfo {
        public AbstractFloatingView view;
        public float translationX;
        public float translationY;
        public StackEditAnimationSet animationSet;

        public PopupViewInfo(AbstractFloatingView view, float translationX, float translationY) {
            this.view = view;
            this.translationX = translationX;
            this.translationY = translationY;
        }

        public AbstractFloatingView getView() {
            return view;
        }

        public float getTranslationX() {
            return translationX;
        }

        public float getTranslationY() {
            return translationY;
        }

        public StackEditAnimationSet getAnimationSet() {
            return animationSet;
        }

        public void setAnimationSet(StackEditAnimationSet set) {
            animationSet = set;
        }

        /** Ends the popup's animation and lets go of the popup. */
        public void onDestroy() {
            // The set is cancelled before the popup is dropped, so that no animation keeps moving
            // a popup the stack has let go of.
            if (animationSet != null) {
                animationSet.cancel();
                animationSet = null;
            }
            view = null;
        }
    }

    /** Tells a listener when the stack opens (STATE_OPEN) or closes (STATE_CLOSED). */
    public interface OnStackStateChangedListener {
        int STATE_CLOSED = 0;
        int STATE_OPEN = 2;

        void onStackStateChanged(int state);
    }

    /** Idle flags: the stack is idle when none of the busy flags is set. */
    public static final int IDLE_FLAG_OPENING = 1;
    public static final int IDLE_FLAG_CLOSED = 8;

    /**
     * These are static, so there is one open stack per process, not one per activity. Weak
     * references let a stack or group view that has been removed be collected even if nothing
     * clears them.
     */
    private static WeakReference<Stack> sOpenStack = new WeakReference<>(null);
    private static WeakReference<View> sCurOpenStackGroupView = new WeakReference<>(null);
    private static WeakReference<View> sStackGroupFullPeriod = new WeakReference<>(null);
    private static boolean sIsStartActivityFromStack = false;

    public ActivityContext mActivityContext;
    public DragController mDragController;
    public StackEditView mStackEditView;
    public StackMaskHelper mStackMaskHelper;
    public PopupViewInfo mPopupViewInfo;
    public StackValidPosition mStackValidPosition = StackValidPosition.CENTER;
    public RectF mBackgroundRect = new RectF();
    public float mBackgroundLeft;
    public float mBackgroundTop;
    public float mBackgroundRight;
    public float mBackgroundBottom;
    public float mItemFinalScale = 1f;
    public boolean mIsAnimatingClosed;
    public boolean mDragInProgress;
    public boolean mSourceStartBatchDrag;
    public boolean mDestroyed;

    private OpenStackType mOpenStackType;
    private float mGroupViewItemScale = 1f;
    /**
     * The value starts with the closed bit set and no opening bit, so a new stack counts as idle
     * and runs idle events at once.
     */
    private int mIdleFlags = IDLE_FLAG_CLOSED;
    private final List<Runnable> mOnIdleEvents = new ArrayList<>();
    private OnStackStateChangedListener mOnStackStateChangedListener;

    public Stack(Context context) {
        super(context);
        // The activity context is looked up from the view's context, so the stack must be made
        // with a context that belongs to an activity.
        mActivityContext = ActivityContext.lookupContext(context);
        mLauncherDelegate = LauncherDelegate.from(mActivityContext);
        mStackMaskHelper = new StackMaskHelper(this);
    }

    /** Makes the edit view the stack shows its items in; the stack fills the drag layer. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The edit view is only made and linked back here; it is added as a child in
        // beforeAnimateOpen, once the stack opens.
        mStackEditView = createStackEditView(getContext());
        mStackEditView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStackEditView.setStack(this);
    }

    // ---- statics ----

    /** The open stack of the given activity, or null. */
    public static Stack getOpen(ActivityContext activityContext) {
        if (activityContext == null) {
            // With no activity given, this falls back to the static reference, which may belong to
            // any activity.
            return getOpenStack();
        }
        // This searches the activity's floating views for one of TYPE_STACK, which is the type
        // this class's isOfType accepts.
        return AbstractFloatingView.getOpenView(activityContext, TYPE_STACK);
    }

    /** The open stack of any activity, or null. */
    public static Stack getOpenStack() {
        Stack stack = sOpenStack.get();
        return stack != null && stack.mIsOpen ? stack : null;
    }

    /** The stack of the launcher that is open or still closing, or null. */
    public static Stack getCurrentStack(ActivityContext activityContext) {
        Stack stack = sOpenStack.get();
        // Unlike getOpenStack, a stack that is still playing its close animation counts here, even
        // though handleClose has already cleared its open flag.
        if (stack == null || (!stack.mIsOpen && !stack.mIsAnimatingClosed)) {
            return null;
        }
        return activityContext == null || stack.mActivityContext == activityContext ? stack : null;
    }

    public static boolean isStackOpened(ActivityContext activityContext) {
        return getOpen(activityContext) != null;
    }

    public static boolean isAnyStackOpen() {
        return getOpenStack() != null;
    }

    /** Ends a stack that is still closing: it leaves the screen at once. */
    public static void cancelClosingAnimations(ActivityContext activityContext) {
        Stack stack = sOpenStack.get();
        if (stack != null && stack.mIsAnimatingClosed
                && (activityContext == null || stack.mActivityContext == activityContext)) {
            // The stack is taken off at once with wasAnimated false; when the interrupted close
            // animation later ends, its listener calls closeComplete again.
            stack.closeComplete(false);
        }
    }

    public static boolean isTablet() {
        return ScreenUtils.isTablet();
    }

    /** True on an unfolded fold screen, where the stack opens in one half of the screen. */
    public static boolean isInHalfScreenMode() {
        return ScreenUtils.isFoldScreenExpanded();
    }

    public static boolean isTabletOrInHalfScreenMode() {
        return isTablet() || isInHalfScreenMode();
    }

    public static boolean isDeviceInLandscape() {
        Context context = com.android.common.LauncherApplication.getAppContext();
        // Without an application context this reports portrait, so isTabletInPortrait then reports
        // true on a tablet.
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTabletInPortrait() {
        return isTablet() && !isDeviceInLandscape();
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize() {
        Context context = com.android.common.LauncherApplication.getAppContext();
        if (context == null) {
            // Without an application context the size is 0 by 0, so callers that divide by it must
            // check for zero.
            return new int[] {0, 0};
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    public static void setIsStartActivityFromStack(boolean fromStack) {
        sIsStartActivityFromStack = fromStack;
    }

    public static boolean getIsStartActivityFromStack() {
        return sIsStartActivityFromStack;
    }

    /** The group view whose stack is open, or null. */
    public static View getCurOpenStackGroupView() {
        return sCurOpenStackGroupView.get();
    }

    public static void setCurOpenStackGroupView(View groupView) {
        // A new weak reference replaces the old one; passing null clears it.
        sCurOpenStackGroupView = new WeakReference<>(groupView);
    }

    /** The group view from the moment its stack starts opening until it has closed, or null. */
    public static View getStackGroupFullPeriod() {
        return sStackGroupFullPeriod.get();
    }

    public static void setStackGroupFullPeriod(View groupView) {
        sStackGroupFullPeriod = new WeakReference<>(groupView);
    }

    // ---- state ----

    public Launcher getLauncher() {
        return mLauncherDelegate.getLauncher();
    }

    /** The stack info of the items, when the stack shows launcher items. */
    public com.android.launcher3.stack.mode.StackInfo getInfo() {
        ItemInfo info = getMItemInfo();
        return info instanceof com.android.launcher3.stack.mode.StackInfo
                ? (com.android.launcher3.stack.mode.StackInfo) info : null;
    }

    public StackEditView getEditView() {
        return mStackEditView;
    }

    /**
     * Shows or hides the stack's own add-card button along with the toggle bar's; a stack without
     * such a button has nothing to do.
     */
    public void showOrHideAddCardBtn(boolean show, boolean animate, LauncherState toState) {
    }

    public PopupViewInfo getPopupViewInfo() {
        return mPopupViewInfo;
    }

    public void setPopupViewInfo(PopupViewInfo info) {
        mPopupViewInfo = info;
    }

    /** The group view the stack was opened from. */
    public IStackGroup getGroupView() {
        View view = getCurOpenStackGroupView();
        return view instanceof IStackGroup ? (IStackGroup) view : null;
    }

    public float getGroupViewItemScale() {
        return mGroupViewItemScale;
    }

    public void setGroupViewItemScale(float scale) {
        mGroupViewItemScale = scale;
        IStackGroup group = getGroupView();
        // The scale applies to both axes of the group's recycler view. If no group view is
        // recorded yet, only the stored value changes.
        if (group != null && group.getRecyclerView() != null) {
            group.getRecyclerView().setScaleX(scale);
            group.getRecyclerView().setScaleY(scale);
        }
    }

    /** Ends the animations the open stack runs now (its opening or closing springs). */
    public void cancelRunningAnimations() {
        if (mStackEditView != null) {
            mStackEditView.getMAnimationHelper().cancelAndClearSets(0);
        }
    }

    /**
     * A long press on an item of the open stack: the item is carried as its picture, which the
     * edit view hides while it moves the item itself under the finger.
     */
    public boolean onLongClick(View v) {
        Launcher launcher = getLauncher();
        // The press is refused when dragging is off or the view carries no ItemInfo tag, so the
        // view's normal long-press handling still runs.
        if (launcher == null || !launcher.isDraggingEnabled() || !(v.getTag() instanceof ItemInfo)) {
            return false;
        }
        mDragInProgress = true;
        int[] loc = new int[2];
        // The call fills loc with the view's position in the drag layer and returns its scale
        // there, so the drag picture starts exactly over the item at the same size.
        float scale = launcher.getDragLayer().getLocationInDragLayer(v, loc);
        // The stack passes itself as the drag source, which is what acceptDrop, onDragStart and
        // onDragOver check to tell its own items from others.
        launcher.getDragController().startDrag(new DragPreviewProvider(v).createDrawable(), null,
                loc[0], loc[1], this, (ItemInfo) v.getTag(), null, null, scale, scale, new DragOptions());
        return true;
    }

    public int getItemCount() {
        return mStackEditView == null ? 0 : mStackEditView.getChildCount();
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public boolean isAnimateClosing() {
        return mIsAnimatingClosed;
    }

    public OpenStackType getOpenStackType() {
        return mOpenStackType;
    }

    @Override
    public void setOpenStackType(OpenStackType type) {
        mOpenStackType = type;
    }

    public boolean isMatchForOpenType(OpenStackType type) {
        return mOpenStackType == type;
    }

    public void setOnStackStateChangedListener(OnStackStateChangedListener listener) {
        mOnStackStateChangedListener = listener;
    }

    /** A close request that comes while the stack is busy opening, or after avoidCloseAction(true), is ignored. */
    public boolean avoidCloseAction() {
        // Both conditions refuse a close, but beforeHandleClose resets only the one-shot flag. A
        // close that comes while the open animation runs is dropped and is not retried.
        return mAvoidNextClose || (mIdleFlags & IDLE_FLAG_OPENING) != 0;
    }

    /** Whether the next close request (a side effect of what the caller does now) is ignored. */
    public void avoidCloseAction(boolean avoid) {
        mAvoidNextClose = avoid;
    }

    /**
     * This is a one-shot flag, cleared by the first close request that beforeHandleClose refuses.
     */
    private boolean mAvoidNextClose;

    public void addIdleFlag(int flag) {
        mIdleFlags |= flag;
        runIdleEventsIfIdle();
    }

    public void removeIdleFlag(int flag) {
        mIdleFlags &= ~flag;
        runIdleEventsIfIdle();
    }

    public boolean isIdle() {
        // Only the opening bit counts. The closed bit, which is set while the stack is shut, never
        // holds events back.
        return (mIdleFlags & IDLE_FLAG_OPENING) == 0;
    }

    /** Runs {@code event} once the stack is idle: at once, or when it becomes idle. */
    public void addOnIdleEvents(Runnable event) {
        if (isIdle()) {
            event.run();
        } else {
            mOnIdleEvents.add(event);
        }
    }

    private void runIdleEventsIfIdle() {
        if (!isIdle() || mOnIdleEvents.isEmpty()) {
            return;
        }
        // The queue is copied and cleared before any event runs. An event that sets the opening
        // bit again and queues more work then neither changes the list being walked nor runs that
        // work early.
        List<Runnable> events = new ArrayList<>(mOnIdleEvents);
        mOnIdleEvents.clear();
        for (Runnable event : events) {
            event.run();
        }
    }

    @Override
    protected boolean isOfType(int type) {
        // The test is a bitwise one, so a caller that asks with a mask of several types finds the
        // stack when TYPE_STACK is among them.
        return (type & TYPE_STACK) != 0;
    }

    // ---- open and close ----

    /** Opens the stack's edit view for the given reason. */
    public void openStackEditView(OpenStackType openStackType, boolean isToggleState) {
        setOpenStackType(openStackType);
        animateOpen();
    }

    /** Opens the stack with its animation; subclasses build the animation. */
    public abstract void animateOpen();

    /** Common first step of opening: the stack joins the drag layer and becomes the open one. */
    public void beforeAnimateOpen() {
        // The stack is marked open before the hooks run. A close request during the open animation
        // therefore gets past the open check, but avoidCloseAction still refuses it while the
        // opening bit is set.
        mIsOpen = true;
        mDestroyed = false;
        removeIdleFlag(IDLE_FLAG_CLOSED);
        // Setting the opening bit makes the stack busy: addOnIdleEvents queues work from here
        // until afterAnimteOpen or closeComplete clears the bit.
        addIdleFlag(IDLE_FLAG_OPENING);
        sOpenStack = new WeakReference<>(this);
        Launcher launcher = getLauncher();
        // The stack goes straight into the drag layer, so the hit rect it reports is already
        // relative to it. A stack opened again without having been removed is not added twice.
        if (getParent() == null && launcher != null && launcher.getDragLayer() != null) {
            launcher.getDragLayer().addView(this);
        }
        if (mStackEditView != null && mStackEditView.getParent() == null) {
            addView(mStackEditView);
        }
        // The order of these calls matters: the group view is recorded first, so that getGroupView
        // can return it to the transfer and hide steps that follow.
        onSetCurOpenStackGroupView();
        onTransferViewsToStackEditView();
        setupStackGroupView(true);
        if (mDragController instanceof OplusDragController) {
            // Ahead of the workspace, which takes the drags anywhere on it
            ((OplusDragController) mDragController).addDropTarget(0, this);
            mDragController.addDragListener(this);
        }
        if (mOnStackStateChangedListener != null) {
            // The listener hears of the open before the animation plays, not when it ends.
            mOnStackStateChangedListener.onStackStateChanged(OnStackStateChangedListener.STATE_OPEN);
        }
    }

    /** Adds the subclass's parts of the open animation. */
    public void onAnimateOpen(View currentItemView, StackEditAnimationSet animationSet,
            ArrayList<StackEditAnimationSet.Listener> listeners) {
    }

    /** Last step of opening, once the animation is playing. */
    public void afterAnimteOpen(View currentItemView, StackEditAnimationSet animationSet) {
        // Clearing the opening bit runs the queued idle events. They run before onOpenAnimEnd
        // does.
        removeIdleFlag(IDLE_FLAG_OPENING);
        onOpenAnimEnd(currentItemView);
    }

    /** Closes the stack with its animation. */
    public void animateClosed() {
        // The base stack has no close animation and finishes at once; a subclass that animates
        // ends through the listener from onAnimateClosed.
        closeComplete(true);
    }

    /** Common first step of closing. */
    public void beforeAnimateClosed(OplusWorkspace workspace) {
        // While this flag is set, getCurrentStack still returns the stack, isDropEnabled refuses
        // drops, and cancelClosingAnimations can cut the close short.
        mIsAnimatingClosed = true;
    }

    /** Adds the subclass's parts of the close animation. */
    public void onAnimateClosed(OplusWorkspace workspace, float workspaceScale,
            ArrayList<StackEditAnimationSet.Listener> listeners) {
        listeners.add(new StackEditAnimationSet.Listener() {
            @Override
            public void onAnimationEnd(StackEditAnimationSet set) {
                // When the close animation ends, the stack leaves the screen through the same path
                // as a close without animation.
                closeComplete(true);
            }
        });
    }

    /** False when the close must not go on. */
    public boolean beforeHandleClose(boolean animate) {
        if (!mIsOpen || avoidCloseAction()) {
            // A refused close uses up a pending avoid request, so only the one close it was set
            // for is skipped.
            mAvoidNextClose = false;
            return false;
        }
        // The open flag is cleared before the animation starts, so getOpenStack and getOpen stop
        // returning the stack while it closes.
        mIsOpen = false;
        return true;
    }

    public void onHandleClose(boolean animate) {
        if (animate) {
            animateClosed();
        } else {
            closeComplete(false);
        }
    }

    @Override
    protected void handleClose(boolean animate) {
        if (beforeHandleClose(animate)) {
            onHandleClose(animate);
        }
    }

    /** Takes the closed stack off the screen. */
    public void closeComplete(boolean wasAnimated) {
        mIsOpen = false;
        mIsAnimatingClosed = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // The stack is removed from whatever holds it, so closing also works after something
            // other than beforeAnimateOpen has added it.
            parent.removeView(this);
        }
        if (mDragController != null) {
            mDragController.removeDropTarget(this);
            mDragController.removeDragListener(this);
        }
        // The group view is shown again before the static group references are cleared further
        // down, while the subclass can still find it.
        setupStackGroupView(false);
        clearDragInfo();
        // Clearing the opening bit runs any idle events still queued by an open that was cut
        // short, before the closed bit is set.
        removeIdleFlag(IDLE_FLAG_OPENING);
        addIdleFlag(IDLE_FLAG_CLOSED);
        if (mPopupViewInfo != null) {
            mPopupViewInfo.onDestroy();
            mPopupViewInfo = null;
        }
        // The static reference is cleared only if it still points here, so a stack that closes
        // late does not clear a newer stack that has since opened.
        if (sOpenStack.get() == this) {
            sOpenStack = new WeakReference<>(null);
        }
        setCurOpenStackGroupView(null);
        setStackGroupFullPeriod(null);
        if (mOnStackStateChangedListener != null) {
            mOnStackStateChangedListener.onStackStateChanged(OnStackStateChangedListener.STATE_CLOSED);
        }
    }

    /** Marks the stack destroyed when it has no item left. */
    public void checkDestroyed() {
        // The value is recomputed from the edit view's current child count each time. A stack
        // without an edit view counts as empty and is marked destroyed.
        mDestroyed = getItemCount() == 0;
    }

    /** Forgets the drag the stack took part in. */
    public void clearDragInfo() {
        mDragInProgress = false;
        mSourceStartBatchDrag = false;
    }

    @Override
    public void enableHardwareLayerForCaches(boolean useHardware) {
        if (mStackEditView != null) {
            // Only the edit view gets the hardware layer, because it is what the stack's open and
            // close animations move.
            mStackEditView.setLayerType(useHardware ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
        }
    }

    @Override
    public void setCarouselLayoutManagerIsAnimating(boolean isAnimating) {
    }

    @Override
    public boolean allUseFocusLayerScale() {
        return false;
    }

    // ---- the parts a subclass provides ----

    public abstract StackEditView createStackEditView(Context context);

    public abstract View getBgView();

    public abstract View getIndicatorView();

    public abstract ViewGroup.LayoutParams getItemLayoutParams();

    public abstract ItemInfo getMItemInfo();

    public abstract Float getOuterRadius();

    public abstract View getRecyclerView();

    public abstract BubbleTextView getStackName();

    public abstract Float getWeight();

    public abstract boolean isAnimatingClosed();

    /** Called when the open animation has ended, with the item shown in front. */
    public abstract void onOpenAnimEnd(View currentItemView);

    /** Records which group view the stack opened from. */
    public abstract void onSetCurOpenStackGroupView();

    public abstract void onTitleChanged(ItemInfo item, boolean needAnim);

    /** Moves the group view's item views into the edit view. */
    public abstract void onTransferViewsToStackEditView();

    /** Shows ({@code open} false) or hides ({@code open} true) the group view under the stack. */
    public abstract void setupStackGroupView(boolean open);

    // ---- drag and drop ----

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        mDragInProgress = true;
        // Any drag marks the stack busy, but only a drag that started from this stack reaches the
        // edit view, which then hides its item and moves it itself.
        if (dragObject.dragSource == this && mStackEditView != null) {
            mStackEditView.onDragStart(dragObject.dragView);
        }
    }

    @Override
    public void onDragEnd() {
        mDragInProgress = false;
    }

    @Override
    public boolean isDropEnabled() {
        return mIsOpen && !mIsAnimatingClosed;
    }

    /** The stack takes back only its own item, let go inside it. */
    @Override
    public boolean acceptDrop(DropTarget.DragObject d) {
        // Items dragged in from elsewhere are refused, so they fall through to the targets
        // registered after the stack, such as the workspace.
        return d.dragSource == this;
    }

    /** The item let go inside the stack settles back in its place. */
    @Override
    public void onDrop(DropTarget.DragObject d, DragOptions options) {
        // The drag picture is removed instead of being animated to its target, because the edit
        // view has been moving the real item under the finger.
        d.dragView.remove();
        mStackEditView.onDragExit(false);
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
    }

    /** The item carried in the stack moves there (passing others swaps them) until it leaves it. */
    @Override
    public void onDragOver(DropTarget.DragObject d) {
        if (d.dragSource != this || mStackEditView == null) {
            return;
        }
        // d.x and d.y are drag-layer coordinates. Inside the edit view's drag rect the item moves
        // there; any other result counts as having left the stack.
        if (mStackEditView.isOutOfDragRect(d.x, d.y) == OutOfRectType.IN_RECT) {
            mStackEditView.onDragOver(d.x, d.y);
        } else {
            // This runs on every move event while the item is outside the stack, not only on the
            // first one, so an override must cope with repeated calls.
            onDragOutOfStack(d);
        }
    }

    /** The item carried in the stack left it; a stack that hands its items out does so here. */
    public void onDragOutOfStack(DropTarget.DragObject d) {
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // Drag state is cleared whether or not the drop succeeded.
        clearDragInfo();
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public void getHitRectRelativeToDragLayer(android.graphics.Rect outRect) {
        // getHitRect is relative to the parent, which is the drag layer when the stack was added
        // by beforeAnimateOpen.
        getHitRect(outRect);
    }
}
