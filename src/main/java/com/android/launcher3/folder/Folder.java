/*
 * Shows an open folder as a floating view over the launcher, backed by a FolderInfo whose listener
 * callbacks keep the paged content and the name field in step with the model. animateOpen binds
 * the items if they changed, attaches the view to the drag layer, places it and marks it open.
 * handleClose fades it out or ends at once in closeComplete, which detaches it and may replace the
 * folder by its last item. During drags it acts as source and drop target. Two alarms debounce
 * reordering under the dragged item and the closing after a drag leaves. A cached reading-order
 * list of item views serves lookups until mItemsInvalidated marks it stale.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Alarm;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.OnAlarmListener;
import com.android.launcher3.R;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.mode.IGroupListener;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.views.ActivityContext;
import com.oplus.ext.core.ExtLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The open folder: a floating view that shows the items of a {@link FolderInfo} on the pages of a
 * {@link FolderPagedView}, with an editable name. It is a drag source for its items and a drop
 * target while it is open.
 */
public class Folder extends MultipleSizeGroup implements DragSource, View.OnLongClickListener,
        DropTarget, IGroupListener, DragController.DragListener,
        ExtendedEditText.OnBackKeyListener {

    /**
     * Same values as the parent's states, so callers can compare mState against either set.
     */
    public static final int STATE_CLOSED = MultipleSizeGroup.STATE_CLOSED;
    public static final int STATE_ANIMATING = MultipleSizeGroup.STATE_ANIMATING;
    public static final int STATE_OPEN = MultipleSizeGroup.STATE_OPEN;

    /** Delay before a drag that left the folder closes it. */
    protected static final int ON_EXIT_CLOSE_DELAY = 400;
    /** Delay before the items make room for a dragged item. */
    protected static final int REORDER_DELAY = 250;

    /** True while any folder is open. */
    public static final java.util.concurrent.atomic.AtomicBoolean mIsFolderOpen =
            new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * Process-wide flag, changed and read only through the static setter and getter.
     */
    private static boolean sShouldUpdateDisplayName = false;

    /** Tells a listener when this folder's open state changes. */
    public interface OnFolderStateChangedListener {
        void onFolderStateChanged(int newState);
    }

    public ActivityContext mActivityContext;
    /**
     * Extension object built with this folder as its base. It is told when the folder really opens
     * or closes, and lays out the children before the folder is placed.
     */
    public IFolderExt sOPlusFolderExtV2;

    public FolderInfo mInfo;
    public FolderIcon mFolderIcon;
    /**
     * Null until inflation finds the content view; most methods check it before use.
     */
    public FolderPagedView mContent;
    public FolderNameEditText mFolderName;
    public View mFooter;
    /** The rounded background of the open folder. */
    protected GradientDrawable mBackground;
    /**
     * Set when an animation started through startAnimation begins, and cleared when it ends.
     */
    public AnimatorSet mCurrentAnimator;
    public int mFooterHeight;
    protected DragController mDragController;

    /**
     * Its listener is replaced each time the target rank under the drag changes.
     */
    protected final Alarm mReorderAlarm = new Alarm();
    protected final Alarm mOnExitAlarm = new Alarm();
    /**
     * Installed on the exit alarm only in onDragExit.
     */
    protected OnAlarmListener mOnExitAlarmListener = alarm -> completeDragExit();

    /** Whether the folder is about to close because a drag left it. */
    public boolean ifOnExitAlarmPending() {
        return mOnExitAlarm.alarmPending();
    }

    /**
     * Change it through setState so the state listener is told.
     */
    public int mState = STATE_CLOSED;
    public boolean mIsOpenForRename;
    public boolean mIsEditingName;
    /**
     * Set by startDrag and beginExternalDrag, cleared in onDragEnd; while set, the folder is never
     * replaced by its last item.
     */
    public boolean mDragInProgress;
    /**
     * Marks the cached reading-order list as stale; the next getIconsInReadingOrder rebuilds it.
     */
    public boolean mItemsInvalidated;
    /**
     * Forces the folder to be replaced after its item is dropped elsewhere; reset after every
     * completed drop.
     */
    public boolean mDeleteFolderOnDropCompleted;
    public boolean mIsAnimatingClosed;
    public boolean mIsOpenAnimRunning;
    public boolean mSourceStartBatchDrag;
    /** Items given back by a cancelled batch drag, shown once the close animation rearranged them. */
    public ArrayList<com.android.launcher3.model.data.WorkspaceItemInfo> mNeedShowRollbackItems;
    public boolean mOpenLog;
    public long mRecommendId;
    /**
     * Rank of the gap that the dragged item leaves or will fill; it moves each time the reorder
     * alarm fires.
     */
    public int mEmptyCellRank;
    public int mTargetRank;
    public int mPrevTargetRank;
    public ArrayList<View> mRollbackRearrangeChildrenViews;
    /** Items were removed while the folder animated: its children are rearranged once it closes. */
    protected boolean mRearrangeOnClose;
    /** The item dragged out of this folder was dropped back onto the folder's icon. */
    protected boolean mItemAddedBackToSelfViaIcon;

    /**
     * Cache behind getIconsInReadingOrder; the same list object is cleared and refilled on each
     * rebuild.
     */
    private final ArrayList<View> mItemsInReadingOrder = new ArrayList<>();
    private View mCurrentDragView;
    private boolean mIsExternalDrag;
    private boolean mSuppressFolderDeletion;
    private boolean mIsAnimateClosing;
    /**
     * Once set, checkDestroyed does not replace the folder again; animateOpen clears it.
     */
    private boolean mDestroyed;
    private OnFolderStateChangedListener mOnFolderStateChangedListener;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlwaysDrawnWithCacheEnabled(false);
        mActivityContext = ActivityContext.lookupContext(context);
        mLauncherDelegate = LauncherDelegate.from(mActivityContext);
        // Built in the constructor, so the extension exists before onFinishInflate and every open
        // or close call.
        sOPlusFolderExtV2 = ExtLoader.type(IFolderExt.class).base(this).create();
        setFocusableInTouchMode(true);
    }

    /** The open folder of the given activity, or null. */
    public static Folder getOpen(ActivityContext activityContext) {
        // Matches through isOfType, which tests the TYPE_FOLDER bit.
        return AbstractFloatingView.getOpenView(activityContext, TYPE_FOLDER);
    }

    public static boolean isFolderOpened(ActivityContext activityContext) {
        return getOpen(activityContext) != null;
    }

    /** Ends the opening or closing animation of the open folder, if any. */
    public static void cancelRunningAnimations(ActivityContext activityContext) {
        Folder folder = getOpen(activityContext);
        if (folder != null && folder.mState == STATE_ANIMATING) {
            // The state jumps to where the open flag says the animation was heading.
            folder.setState(folder.mIsOpen ? STATE_OPEN : STATE_CLOSED);
        }
    }

    /** Finishes a folder that is still closing: it leaves the screen at once. */
    public static void cancelClosingAnimations(ActivityContext activityContext) {
        Folder folder = getOpen(activityContext);
        if (folder != null && folder.isAnimateClosing()) {
            // Finishes without animation, so the view is detached and the close checks run at
            // once.
            folder.closeComplete(false);
        }
    }

    public static boolean isShouldUpdateDisplayName() {
        return sShouldUpdateDisplayName;
    }

    /** Whether the name shown differs from the folder's title, so it must be set again. */
    public static boolean isShouldUpdateDisplayName(CharSequence shownName, CharSequence title) {
        // TextUtils.equals counts two nulls as equal, so a missing name with a missing title needs
        // no update.
        return !android.text.TextUtils.equals(shownName, title);
    }

    public static void setShouldUpdateDisplayName(boolean shouldUpdate) {
        sShouldUpdateDisplayName = shouldUpdate;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.folder_content);
        if (mContent != null) {
            mContent.setFolder(this);
        }
        mFolderName = findViewById(R.id.folder_name);
        if (mFolderName != null) {
            mFolderName.setOnBackKeyListener(this);
            // The name field taking focus starts the rename
            mFolderName.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    startEditingFolderName();
                }
            });
        }
        // An existing gradient background is kept so it can be reshaped; any other background is
        // replaced by a new gradient.
        if (getBackground() instanceof GradientDrawable) {
            mBackground = (GradientDrawable) getBackground();
        } else {
            mBackground = new GradientDrawable();
            setBackground(mBackground);
        }
        mFooter = findViewById(R.id.folder_footer);
        if (mFooter != null) {
            // Measured unspecified once to get its natural height, which getFolderHeight adds.
            mFooter.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mFooterHeight = mFooter.getMeasuredHeight();
        }
    }

    /** Binds the folder to its items. */
    public void bind(FolderInfo info) {
        mInfo = info;
        if (getLayoutParams() == null) {
            // The drag layer places the folder where centerAboutIcon puts it
            com.android.launcher3.views.BaseDragLayer.LayoutParams lp =
                    new com.android.launcher3.views.BaseDragLayer.LayoutParams(0, 0);
            lp.customPosition = true;
            setLayoutParams(lp);
        }
        if (mContent != null) {
            // The views are bound from a copy, so they do not share the model's contents list.
            mContent.bindItems(new ArrayList<>(info.contents));
        }
        if (mFolderName != null) {
            mFolderName.setText(info.title);
        }
        mItemsInvalidated = true;
        // Registers for the model's add, remove and change callbacks; SuppressInfoChanges removes
        // and restores this registration.
        info.addListener(this);
    }

    public Launcher getLauncher() {
        return mLauncherDelegate.getLauncher();
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    public FolderPagedView getContent() {
        return mContent;
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    public void setFolderIcon(FolderIcon icon) {
        mFolderIcon = icon;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public int getItemCount() {
        // A folder without info counts as empty.
        return mInfo == null ? 0 : mInfo.contents.size();
    }

    @Override
    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Setting the current state again does not call the listener.
        if (mState == state) {
            return;
        }
        mState = state;
        if (mOnFolderStateChangedListener != null) {
            mOnFolderStateChangedListener.onFolderStateChanged(state);
        }
    }

    public void setOnFolderStateChangedListener(OnFolderStateChangedListener listener) {
        mOnFolderStateChangedListener = listener;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public boolean isAnimateClosing() {
        return mIsAnimateClosing;
    }

    public void setAnimateClosing(boolean animateClosing) {
        mIsAnimateClosing = animateClosing;
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    public void setIsOpenForRename(boolean isOpenForRename) {
        mIsOpenForRename = isOpenForRename;
    }

    public boolean ismSuppressFolderDeletion() {
        return mSuppressFolderDeletion;
    }

    public void setmSuppressFolderDeletion(boolean suppress) {
        mSuppressFolderDeletion = suppress;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public boolean isExternalDragInProgress() {
        return mIsExternalDrag;
    }

    public View getCurrentDragView() {
        return mCurrentDragView;
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_FOLDER) != 0;
    }

    /** Closes the folder without animation. */
    public void close() {
        close(false);
    }

    /** Opens the folder on its first page. */
    public void animateOpen() {
        // Opens on page 0 with a copy of the contents, or with an empty list when there is no
        // info.
        animateOpen(mInfo == null ? new ArrayList<>() : new ArrayList<>(mInfo.contents), 0);
    }

    /** Opens the folder showing {@code items}, on page {@code pageNo}. */
    public void animateOpen(List<ItemInfo> items, int pageNo) {
        // Flags are reset so a folder reopened after being destroyed can again be checked and
        // replaced.
        mIsOpen = true;
        mIsFolderOpen.set(true);
        mIsAnimateClosing = false;
        mDestroyed = false;
        if (mContent != null) {
            // The given items are bound only when the cache is stale; otherwise the views already
            // shown stay and items is ignored.
            if (mItemsInvalidated) {
                mContent.bindItems(items);
                mItemsInReadingOrder.clear();
                mItemsInvalidated = false;
            }
            mContent.setCurrentPage(pageNo);
        }
        Launcher launcher = getLauncher();
        // Attached to the drag layer only when it has no parent, so reopening does not add it
        // twice.
        if (getParent() == null && launcher != null && launcher.getDragLayer() != null) {
            launcher.getDragLayer().addView(this);
        }
        // Measured first: the folder is placed by its measured size
        sOPlusFolderExtV2.reLayoutChildren();
        centerAboutIcon();
        setVisibility(VISIBLE);
        bringToFront();
        // The state becomes open right away, without waiting for any animation.
        setState(STATE_OPEN);
        sOPlusFolderExtV2.setFolderRealOpened(true);
    }

    /** Ends the folder's running open or close animation. */
    public void cancelRunningAnimations() {
        // Only a running animator is cancelled; a finished or missing one is left alone.
        if (mCurrentAnimator != null && mCurrentAnimator.isRunning()) {
            mCurrentAnimator.cancel();
        }
    }

    /** Ends the running open or close animation and forgets it. */
    public void resetFolderAnimator() {
        cancelRunningAnimations();
        mCurrentAnimator = null;
    }

    /** Plays {@code a} as the folder's open or close animation. */
    public void startAnimation(AnimatorSet a) {
        cancelRunningAnimations();
        // onAnimationEnd only drops the animator reference and does not change mState.
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setState(STATE_ANIMATING);
                // The reference is taken when the animation starts, not when start is called.
                mCurrentAnimator = a;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        a.start();
    }

    /** Places the folder over its icon, inside the drag layer. */
    public void centerAboutIcon() {
    }

    /** The brightness of the wallpaper behind the folder changed. */
    public void onWallpaperBrightnessChanged() {
    }

    /** The recommended apps of the folder changed. */
    public void onRecommendContentChanged() {
    }

    /** Moves the folder back to where its layout puts it (an icon-fall animation may shift it). */
    public void resetFolderPos() {
        setTranslationX(0f);
        setTranslationY(0f);
    }

    @Override
    public void handleClose(boolean animate) {
        // The open flags are cleared first, so code that runs during the close already sees the
        // folder as closed.
        mIsOpen = false;
        mIsFolderOpen.set(false);
        sOPlusFolderExtV2.setFolderRealOpened(false);
        // An unfinished rename is ended through the name field's back-key path before the folder
        // closes.
        if (mFolderName != null && mIsEditingName) {
            mFolderName.dispatchBackKey();
        }
        if (mFolderIcon != null) {
            mFolderIcon.clearLeaveBehindIfExists();
        }
        // Fades only a folder that is attached; otherwise it completes at once without animation.
        if (animate && getParent() != null) {
            mIsAnimateClosing = true;
            setState(STATE_ANIMATING);
            animate().alpha(0f).setDuration(getResources().getInteger(
                    android.R.integer.config_shortAnimTime))
                    .withEndAction(() -> closeComplete(true)).start();
        } else {
            closeComplete(false);
        }
    }

    /** Takes the closed folder off the screen. */
    public void closeComplete(boolean wasAnimated) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Restores the alpha that the fade lowered, so the next open is visible.
        setAlpha(1f);
        mIsAnimateClosing = false;
        if (mDragController != null) {
            // While closed, the folder no longer receives drops.
            mDragController.removeDropTarget(this);
        }
        clearFocus();
        if (mFolderIcon != null) {
            mFolderIcon.setVisibility(View.VISIBLE);
        }
        setState(STATE_CLOSED);
        // Removals that happened during the animation are arranged now, once the folder is off
        // screen.
        if (mRearrangeOnClose) {
            rearrangeChildren();
            mRearrangeOnClose = false;
        }
        // Runs last, so a folder emptied during the close is replaced only after it has left the
        // screen.
        checkDestroyed();
    }

    /** A folder left with one item or none, and no drag in it, is replaced by that item. */
    public void checkDestroyed() {
        // Example: after a close, a folder holding one item with no drag running is replaced by
        // that item.
        if (mInfo != null && !mDestroyed && !mSuppressFolderDeletion && getItemCount() <= 1
                && !mDragInProgress && !mIsExternalDrag) {
            replaceFolderWithFinalItem();
        }
    }

    /** Replaces a folder left with a single item by that item; an empty folder is removed. */
    public void replaceFolderWithFinalItem() {
        // Set before the early return, so checkDestroyed does not try again even when nothing is
        // replaced.
        mDestroyed = true;
        Launcher launcher = mLauncherDelegate.getLauncher();
        if (launcher == null || mInfo == null || getItemCount() > 1) {
            return;
        }
        // The last item leaves the folder and takes its cell; the folder's row goes
        View finalView = getItemCount() == 1
                ? launcher.createShortcut(null, mInfo.contents.remove(0)) : null;
        mLauncherDelegate.replaceStackWithFinalItemImpl(launcher, mFolderIcon, mInfo,
                finalView == null ? 0 : 1, finalView, false, "replaceFolderWithFinalItem");
    }

    public void endAppTransitionIfPossible() {
    }

    /** Starts editing the folder name. */
    public void startEditingFolderName() {
        if (mFolderName == null) {
            return;
        }
        mIsEditingName = true;
        // Clearing the hint and selecting all lets typing replace the whole name.
        mFolderName.setHint("");
        mFolderName.requestFocus();
        mFolderName.selectAll();
    }

    @Override
    public boolean onBackKey() {
        // Leaving the name field saves the name.
        if (mFolderName != null && mInfo != null) {
            // The title is written from the field each time, even if it is unchanged; returning
            // true consumes the back key.
            CharSequence newTitle = mFolderName.getText();
            mInfo.setTitle(newTitle, mLauncherDelegate.getModelWriter());
        }
        mIsEditingName = false;
        if (mFolderName != null) {
            mFolderName.clearFocus();
        }
        return true;
    }

    // ---- Items ----

    /** Hides the item's view, e.g. while an icon flies into its place. */
    public void hideItem(ItemInfo info) {
        // Views are matched to the info by identity through getViewForInfo.
        View v = getViewForInfo(info);
        if (v != null) {
            v.setVisibility(INVISIBLE);
        }
    }

    public void showItem(ItemInfo info) {
        View v = getViewForInfo(info);
        if (v != null) {
            v.setVisibility(VISIBLE);
        }
    }

    /** The item views of the folder, page by page, in reading order. */
    public ArrayList<View> getIconsInReadingOrder() {
        // An empty folder rebuilds on every call, because an empty cache counts as stale.
        if (mItemsInvalidated || mItemsInReadingOrder.isEmpty()) {
            mItemsInReadingOrder.clear();
            if (mContent != null) {
                mItemsInReadingOrder.addAll(mContent.getItemsInReadingOrder());
            }
            mItemsInvalidated = false;
        }
        return mItemsInReadingOrder;
    }

    /** The view that shows {@code item}, or null. */
    public View getViewForInfo(ItemInfo item) {
        for (View v : getIconsInReadingOrder()) {
            // Compares the tag by reference, not with equals.
            if (v.getTag() == item) {
                return v;
            }
        }
        return null;
    }

    /** Runs {@code op} on every item and its view, until it returns true. */
    public void iterateOverItems(
            com.android.launcher3.util.LauncherBindableItemsContainer.ItemOperator op) {
        for (View v : getIconsInReadingOrder()) {
            // Views whose tag is not an ItemInfo are skipped; the first true result ends the loop.
            if (v.getTag() instanceof ItemInfo && op.evaluate((ItemInfo) v.getTag(), v)) {
                return;
            }
        }
    }

    /** Works on an item of the folder and its view; true stops the iteration. */
    public interface ItemOperator
            extends com.android.launcher3.util.LauncherBindableItemsContainer.ItemOperator {
    }

    /** Puts the item views back in rank order. */
    public void rearrangeChildren() {
        if (mContent != null) {
            // Arranges by the current reading order, then marks the cache stale so the next read
            // reflects the new layout.
            mContent.arrangeChildren(getIconsInReadingOrder());
        }
        mItemsInvalidated = true;
    }

    /** Ends running reorder animations at their final positions. */
    public void endReorderAnimationsImmediately() {
        // Only cancels the pending reorder alarm: a waiting realTimeReorder never runs and
        // mEmptyCellRank keeps its value.
        mReorderAlarm.cancelAlarm();
    }

    public boolean hasReorderAnimatorRunning() {
        return mReorderAlarm.alarmPending();
    }

    /** Applies pending reorders without animating them. */
    public void updateAllReorderWithoutAnimator() {
        endReorderAnimationsImmediately();
        rearrangeChildren();
    }

    /** Writes the ranks of the folder's items to the model. */
    public void updateItemLocationsInDatabaseBatch(boolean isBind) {
        ArrayList<View> items = getIconsInReadingOrder();
        com.android.launcher3.model.ModelWriter writer = mLauncherDelegate.getModelWriter();
        // Rank is the index in reading order. Example: three views get ranks 0, 1 and 2; a view
        // whose tag is not an ItemInfo still uses up an index.
        for (int rank = 0; rank < items.size(); rank++) {
            Object tag = items.get(rank).getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                info.rank = rank;
                if (writer != null && mInfo != null) {
                    // Written with the folder's id as container, screen 0 and the item's own cell.
                    writer.addOrMoveItemInDatabase(info, mInfo.id, 0, info.getCellX(),
                            info.getCellY());
                }
            }
        }
    }

    // ---- folder info listener ----

    @Override
    public void onAdd(int rank, ItemInfo item) {
        mItemsInvalidated = true;
        // The item's row moves into the folder (its cell there is written once it is arranged)
        com.android.launcher3.model.ModelWriter writer = mLauncherDelegate.getModelWriter();
        if (writer != null && mInfo != null) {
            // The model row moves to this folder before the view exists.
            writer.addOrMoveItemInDatabase(item, mInfo.id, 0, item.getCellX(), item.getCellY());
        }
        if (mContent != null && item instanceof WorkspaceItemInfo) {
            // Only workspace items get a view here; other infos stay only in the model.
            mContent.createAndAddViewForRank((WorkspaceItemInfo) item, rank);
        }
    }

    @Override
    public void onRemove(List<ItemInfo> items) {
        mItemsInvalidated = true;
        if (mContent != null) {
            for (ItemInfo item : items) {
                // Views are found before the count check below, while the cached list still holds
                // them.
                View v = getViewForInfo(item);
                if (v != null) {
                    mContent.removeItem(v);
                }
            }
        }
        mItemsInvalidated = true;
        // With at most one item left and no drag running, an open folder closes with animation and
        // is checked in closeComplete; a closed one is replaced at once.
        if (getItemCount() <= 1 && !mDragInProgress && !mSuppressFolderDeletion) {
            if (mIsOpen) {
                close(true);
            } else {
                replaceFolderWithFinalItem();
            }
        }
    }

    public void onTitleChanged(CharSequence title) {
        // A name the user is typing is not overwritten by a model update.
        if (mFolderName != null && !mIsEditingName) {
            mFolderName.setText(title);
        }
    }

    @Override
    public void onItemsChanged(boolean animate) {
        mItemsInvalidated = true;
    }

    // ---- Drag and drop ----

    @Override
    public boolean onLongClick(View v) {
        Launcher launcher = getLauncher();
        // Returns true, consuming the long click, even when no drag starts.
        if (launcher == null || !launcher.isDraggingEnabled() || !(v.getTag() instanceof ItemInfo)) {
            return true;
        }
        return startDrag(v, new DragOptions());
    }

    /** Starts dragging the item view {@code v} out of the folder. */
    public boolean startDrag(View v, DragOptions options) {
        Object tag = v.getTag();
        if (!(tag instanceof WorkspaceItemInfo)) {
            return false;
        }
        WorkspaceItemInfo item = (WorkspaceItemInfo) tag;
        // The gap starts at the dragged item's own rank.
        mEmptyCellRank = item.rank;
        mCurrentDragView = v;
        mDragInProgress = true;
        if (mDragController != null) {
            // Registered so onDragStart and onDragEnd reach this folder; onDragEnd removes the
            // registration.
            mDragController.addDragListener(this);
        }
        Launcher launcher = getLauncher();
        if (launcher != null) {
            // The workspace runs the drag with this folder as its source.
            launcher.getWorkspace().beginDragShared(v, this, options);
        }
        return true;
    }

    /** Starts an external drag: an item that came from outside is dragged over the folder. */
    public void beginExternalDrag() {
        mIsExternalDrag = true;
        mDragInProgress = true;
        if (mDragController != null) {
            mDragController.addDragListener(this);
        }
    }

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
        // Drags started by other sources are ignored.
        if (dragObject.dragSource != this) {
            return;
        }
        mItemsInvalidated = true;
    }

    @Override
    public void onDragEnd() {
        // An external drag that ends while still in progress closes the folder before the flags
        // are cleared.
        if (mIsExternalDrag && mDragInProgress) {
            completeDragExit();
        }
        mDragInProgress = false;
        if (mDragController != null) {
            mDragController.removeDragListener(this);
        }
    }

    /** An item was dropped on this folder's icon: during its own drag, that item came back. */
    public void notifyDrop() {
        if (mDragInProgress) {
            mItemAddedBackToSelfViaIcon = true;
        }
    }

    /** A drag left the folder: it closes. */
    public void completeDragExit() {
        if (mIsOpen) {
            close(true);
        }
        mCurrentDragView = null;
        mIsExternalDrag = false;
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are refused while the folder animates open or closed.
        return mState != STATE_ANIMATING;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        final ItemInfo item = d.dragInfo;
        // Only workspace items can be dropped into a folder.
        return item instanceof WorkspaceItemInfo && getItemCount() < Integer.MAX_VALUE;
    }

    @Override
    public void onDragEnter(DragObject d) {
        // Resetting the previous rank makes the first onDragOver always arm a reorder; cancelling
        // the exit alarm keeps a re-entered folder open.
        mPrevTargetRank = -1;
        mOnExitAlarm.cancelAlarm();
    }

    /** The rank the dragged item would take at its current position. */
    public int getTargetRank(DragObject d, float[] recycle) {
        if (mContent == null) {
            return 0;
        }
        // Drag-layer coordinates are shifted by the folder's left and top before the lookup;
        // recycle is not used.
        return mContent.findNearestArea(d.x - getLeft(), d.y - getTop());
    }

    @Override
    public void onDragOver(DragObject d) {
        mTargetRank = getTargetRank(d, null);
        // Debounces reordering. Example: moving from the gap at rank 2 to rank 5 arms the alarm;
        // if the target holds for the delay, realTimeReorder(2, 5) runs and the gap becomes 5. A
        // rank change before then cancels and re-arms it.
        if (mTargetRank != mPrevTargetRank) {
            mReorderAlarm.cancelAlarm();
            mReorderAlarm.setOnAlarmListener(alarm -> {
                if (mContent != null) {
                    mContent.realTimeReorder(mEmptyCellRank, mTargetRank);
                }
                mEmptyCellRank = mTargetRank;
            });
            mReorderAlarm.setAlarm(REORDER_DELAY);
            mPrevTargetRank = mTargetRank;
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        // An exit that ends in a completed drop does not start the close countdown.
        if (!d.dragComplete) {
            mOnExitAlarm.setOnAlarmListener(mOnExitAlarmListener);
            mOnExitAlarm.setAlarm(ON_EXIT_CLOSE_DELAY);
        }
        mReorderAlarm.cancelAlarm();
    }

    @Override
    public void onDrop(DragObject d, DragOptions options) {
        if (mContent == null || !(d.dragInfo instanceof WorkspaceItemInfo)) {
            return;
        }
        WorkspaceItemInfo item = (WorkspaceItemInfo) d.dragInfo;
        // An item from elsewhere is added to the model at the gap rank and gets its view through
        // onAdd; the folder's own item has its view put back at the gap.
        if (d.dragSource != this && mInfo != null) {
            mInfo.add(item, mEmptyCellRank, false);
        } else if (mCurrentDragView != null) {
            mContent.addViewForRank(mCurrentDragView, item, mEmptyCellRank);
        }
        mItemsInvalidated = true;
        rearrangeChildren();
        // Ranks are rewritten from the new reading order after the rearrange.
        updateItemLocationsInDatabaseBatch(false);
        mCurrentDragView = null;
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        // After a failed drop, the hidden source view is shown again.
        if (!success && mCurrentDragView != null) {
            mCurrentDragView.setVisibility(VISIBLE);
        }
        if (target != this) {
            mOnExitAlarm.cancelAlarm();
            // The item left: a folder left with one item (or none) is replaced by it
            if (success && (mDeleteFolderOnDropCompleted || getItemCount() <= 1)
                    && !mItemAddedBackToSelfViaIcon) {
                replaceFolderWithFinalItem();
            }
        }
        // Per-drag flags are reset, whatever the outcome.
        mDeleteFolderOnDropCompleted = false;
        mItemAddedBackToSelfViaIcon = false;
        mCurrentDragView = null;
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        getHitRect(outRect);
    }

    // ---- Sizes ----

    public int getContentAreaWidth() {
        // Never less than 5 px while content exists.
        return mContent == null ? 0 : Math.max(mContent.getDesiredWidth(), 5);
    }

    public int getContentAreaHeight() {
        return mContent == null ? 0 : Math.max(mContent.getDesiredHeight(), 5);
    }

    public int getFolderWidth() {
        return getPaddingLeft() + getPaddingRight() + getContentAreaWidth();
    }

    public int getFolderHeight() {
        // Includes the footer height measured at inflation.
        return getPaddingTop() + getPaddingBottom() + getContentAreaHeight() + mFooterHeight;
    }

    /** Puts the pivot back in the middle of the folder. */
    public void resetPivot() {
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // A touch-down outside the open folder closes it and consumes the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mIsOpen) {
            Launcher launcher = getLauncher();
            if (launcher != null && !launcher.getDragLayer().isEventOverView(this, ev)) {
                close(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    /** Stops the folder hearing about its own changes to the folder info while it is open. */
    public class SuppressInfoChanges implements AutoCloseable {
        public SuppressInfoChanges() {
            // Stops the model callbacks as soon as the object is created; use it with
            // try-with-resources so close restores them and refreshes the focus chain.
            if (mInfo != null) {
                mInfo.removeListener(Folder.this);
            }
        }

        @Override
        public void close() {
            if (mInfo != null) {
                mInfo.addListener(Folder.this);
            }
            updateTextViewFocus();
        }
    }

    /** Keyboard focus goes from the last item to the folder name and back to the first item. */
    public void updateTextViewFocus() {
        ArrayList<View> items = getIconsInReadingOrder();
        if (items.isEmpty() || mFolderName == null) {
            return;
        }
        View first = items.get(0);
        View last = items.get(items.size() - 1);
        // Views without an id get a generated one, so the focus links below can point at them.
        if (last.getId() == NO_ID) {
            last.setId(View.generateViewId());
        }
        if (first.getId() == NO_ID) {
            first.setId(View.generateViewId());
        }
        // Example with items A, B, C: down or right from the name goes to A, left or up goes to C,
        // and forward or down from C returns to the name.
        mFolderName.setNextFocusDownId(first.getId());
        mFolderName.setNextFocusRightId(first.getId());
        mFolderName.setNextFocusLeftId(last.getId());
        mFolderName.setNextFocusUpId(last.getId());
        last.setNextFocusForwardId(mFolderName.getId());
        last.setNextFocusDownId(mFolderName.getId());
    }

    /** Runs {@code action} on the folder's item views. */
    public void forEachItemView(Consumer<View> action) {
        for (View v : getIconsInReadingOrder()) {
            action.accept(v);
        }
    }
}
