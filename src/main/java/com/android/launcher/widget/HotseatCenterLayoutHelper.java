/*
 * Base layer for hotseat layout helpers that move dock items while something is dragged over the
 * dock or the dock is resized. Subclasses supply the drag callbacks and the array-based
 * updateGridSize; this class gives them shared tools that write a target cell into both a child's
 * CellLayoutLayoutParams and its ItemInfo tag, find the first free cell, derive screenId from cell
 * and direction, recompute cell size, run a 0-to-1 animator that feeds AnimPositionCallBacks, and
 * print debug state. The icon count lives in mCurrentNumHotseatIcons and is copied into the
 * invariant profile's currentStandardModeNumHotseatIcons field. updateScreenState must set that
 * count before updateScreenId reads it.
 */
package com.android.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.android.common.LauncherApplication;
import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.util.FoldStateMonitor;
import com.android.common.util.ScreenUtils;
import com.android.launcher.layout.IVariableSizeHostView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.HotseatLayoutParamsInject;
import com.android.launcher3.hotseat.expand.FoldedScreenExpandHelper;
import com.android.launcher3.hotseat.expand.TabletExpandItemUpdateHelper;
import com.android.launcher3.hotseat.subscribe.SubscribeUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Subclasses must implement the seven abstract drag and layout methods; everything else here works
 * on the hotseat view and container cached by the constructor.
 */
public abstract class HotseatCenterLayoutHelper {
    protected static final float ANIMATION_SCALE_DEFAULT = 0.8f;
    /**
     * Length in milliseconds of the animator built by animateHotseatPadding.
     */
    protected static final int DEFUALT_ANIM_DURATION = 500;
    protected static final int DEFUALT_ANIM_DURATION_LONG = 300;
    /**
     * Delay in milliseconds before printDBHotseatData asks the model writer to reload hotseat
     * rows.
     */
    protected static final int DELAY_LOAD_DB_DURATION = 3000;
    /**
     * Values for mDragModeType; DRAG_MODE_NONE matches the field's starting value of -1.
     */
    protected static final int DRAG_MODE_NONE = -1;
    protected static final int DRAG_MODE_TO_IN = 1;
    protected static final int DRAG_MODE_TO_IN_TO_OUT = 2;
    protected static final int DRAG_MODE_TO_OUT = 3;
    protected static final int DRAG_MODE_TO_OUT_TO_IN = 4;
    /**
     * Read once when the class loads, so turning logging on or off later does not change the print
     * helpers that are gated on it.
     */
    protected static final boolean DEBUG = LogUtils.isLogOpen();
    protected static final int MAX_DISTANCE_DIFF_POSTION = 6;
    protected static final int MIN_RELAYOUT_DISTANCE = 2;
    private static final String TAG = "HotseatCenterLayoutHelper";
    protected AnimPositionCallBacks mCheckSizeAnimCallBacks;
    /**
     * Slot count used by the vertical branch of updateScreenId. It starts from getNumHotseatIcons,
     * is replaced by updateScreenState, and is mirrored into the invariant profile each time it
     * changes.
     */
    protected int mCurrentNumHotseatIcons;
    /**
     * Holds one of the DRAG_MODE_* values; in this class it is only written into log lines.
     */
    protected int mDragModeType = -1;
    /**
     * When set, updateScreenState skips the child whose tag is this object's dragInfo, so the item
     * being dropped keeps its screenId.
     */
    protected DropTarget.DragObject mDropTarget;
    protected OplusHotseat mHotseat;
    /**
     * Fold state read once in the constructor; it is not refreshed here when the device folds or
     * unfolds.
     */
    protected boolean mIsFold = false;
    protected Launcher mLauncher;
    protected Context mContext;
    /**
     * Checked when the padding animation ends: if true, onDragEnd(true) runs right after the
     * callbacks' onAnimationEnd.
     */
    protected boolean mNeedForceRunOnDragEnd = false;
    protected ShortcutAndWidgetContainer mShortcutsAndWidgets;
    protected ValueAnimator mValueAnimator;

    /**
     * Receiver for the animator made by animateHotseatPadding, which forwards start, per-frame
     * fraction, cancel and end; isMoving and setAnimObjectData are not called from this class.
     */
    public interface AnimPositionCallBacks {
        void onAnimationCancel();

        void onAnimationEnd();

        void onAnimationStart();

        void onAnimationUpdate(float fraction, ValueAnimator animation);

        boolean isMoving();

        void setAnimObjectData(AnimObject animObject);

        /**
         * Snapshot of one layout change (views before and after, target cell, old and new cell
         * widths and distances, hotseat size), made only through BuildAttributes.build(). Its
         * fields are protected so code in this package can update them while an animation runs.
         */
        class AnimObject {
            protected boolean mIsCancel;
            protected boolean mIsHasDoneEnd = false;
            protected boolean mIsMoving;
            protected boolean mNeedUpdateDB = false;
            protected int mNewCellWidth;
            protected int mNewDistance;
            protected int mOldCellWidth;
            protected int mOldDistance;
            protected int mShortWidgetTagetWidth;
            protected View[] mOriginalView;
            protected View[] mViews;
            protected int mChildCount;
            protected int mTargetCellX;
            protected int mTargetCellY;
            protected int mShortWidgetTagetHeight;
            protected int mHotseatWidth;
            protected int mHotseatHeight;
            protected int mSubscribeAndDividerCount;
            protected DropTarget.DragObject mDragObject;

            /**
             * Copies every builder value once; later builder changes do not reach this object,
             * though the View arrays are the same instances. mIsMoving is always false here, while
             * mIsCancel, mIsHasDoneEnd and mSubscribeAndDividerCount are not taken from the
             * builder and keep false, false and 0.
             */
            private AnimObject(BuildAttributes attributes) {
                // A null builder throws NullPointerException here, before any field is set.
                Objects.requireNonNull(attributes);
                mIsMoving = false;
                mNeedUpdateDB = BuildAttributes.getNeedUpdateDB(attributes);
                mOriginalView = BuildAttributes.getOriginalView(attributes);
                mViews = BuildAttributes.getViews(attributes);
                mTargetCellX = BuildAttributes.getTargetCellX(attributes);
                mTargetCellY = BuildAttributes.getTargetCellY(attributes);
                mChildCount = BuildAttributes.getChildCount(attributes);
                mDragObject = BuildAttributes.getDragObject(attributes);
                mHotseatWidth = BuildAttributes.getHotseatWidth(attributes);
                mHotseatHeight = BuildAttributes.getHotseatHeight(attributes);
                mNewDistance = BuildAttributes.getNewDistance(attributes);
                mOldDistance = BuildAttributes.getOldDistance(attributes);
                mShortWidgetTagetWidth = BuildAttributes.getShortWidgetTagetWidth(attributes);
                mShortWidgetTagetHeight = BuildAttributes.getShortWidgetTagetHeight(attributes);
                mNewCellWidth = BuildAttributes.getNewCellWidth(attributes);
                mOldCellWidth = BuildAttributes.getOldCellWidth(attributes);
            }

            /**
             * Fluent builder: each setter returns this so calls chain, and the static getters are
             * how the private AnimObject constructor reads the values. Any value never set stays
             * 0, false or null in the built object.
             */
            public static class BuildAttributes {
                private int mChildCount;
                private DropTarget.DragObject mDragObject;
                private int mHotseatHeight;
                private int mHotseatWidth;
                private int mNewCellWidth;
                private int mNewDistance;
                private int mOldCellWidth;
                private int mOldDistance;
                private View[] mOriginalView;
                private boolean mNeedUpdateDB;
                private int mTargetCellX;
                private int mTargetCellY;
                private int mShortWidgetTagetHeight;
                private final boolean mIsMoving;
                private int mShortWidgetTagetWidth;
                private View[] mViews;

                public BuildAttributes() {
                    mIsMoving = false;
                    mNeedUpdateDB = false;
                }

                /**
                 * Static accessors that take the builder as an argument; the AnimObject
                 * constructor calls each one once.
                 */
                public static int getChildCount(BuildAttributes buildAttributes) {
                    return buildAttributes.mChildCount;
                }

                public static DropTarget.DragObject getDragObject(BuildAttributes buildAttributes) {
                    return buildAttributes.mDragObject;
                }

                public static int getHotseatHeight(BuildAttributes buildAttributes) {
                    return buildAttributes.mHotseatHeight;
                }

                public static int getHotseatWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mHotseatWidth;
                }

                public static boolean getNeedUpdateDB(BuildAttributes buildAttributes) {
                    return buildAttributes.mNeedUpdateDB;
                }

                public static int getNewCellWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mNewCellWidth;
                }

                public static int getNewDistance(BuildAttributes buildAttributes) {
                    return buildAttributes.mNewDistance;
                }

                public static int getOldCellWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mOldCellWidth;
                }

                public static int getOldDistance(BuildAttributes buildAttributes) {
                    return buildAttributes.mOldDistance;
                }

                public static View[] getOriginalView(BuildAttributes buildAttributes) {
                    return buildAttributes.mOriginalView;
                }

                public static int getShortWidgetTagetHeight(BuildAttributes buildAttributes) {
                    return buildAttributes.mShortWidgetTagetHeight;
                }

                public static int getShortWidgetTagetWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mShortWidgetTagetWidth;
                }

                public static int getTargetCellX(BuildAttributes buildAttributes) {
                    return buildAttributes.mTargetCellX;
                }

                public static int getTargetCellY(BuildAttributes buildAttributes) {
                    return buildAttributes.mTargetCellY;
                }

                public static View[] getViews(BuildAttributes buildAttributes) {
                    return buildAttributes.mViews;
                }

                /**
                 * Makes a new AnimObject on each call, so one builder can produce several
                 * snapshots; primitives are copied and arrays are shared.
                 */
                public AnimObject build() {
                    return new AnimObject(this);
                }

                public BuildAttributes setChildCount(int childCount) {
                    mChildCount = childCount;
                    return this;
                }

                public BuildAttributes setDragObject(DropTarget.DragObject dragObject) {
                    mDragObject = dragObject;
                    return this;
                }

                public BuildAttributes setHotseatHeight(int hotseatHeight) {
                    mHotseatHeight = hotseatHeight;
                    return this;
                }

                public BuildAttributes setNewCellWidth(int newCellWidth) {
                    mNewCellWidth = newCellWidth;
                    return this;
                }

                public BuildAttributes setNewDistance(int newDistance) {
                    mNewDistance = newDistance;
                    return this;
                }

                public BuildAttributes setOldCellWidth(int oldCellWidth) {
                    mOldCellWidth = oldCellWidth;
                    return this;
                }

                public BuildAttributes setOldDistance(int oldDistance) {
                    mOldDistance = oldDistance;
                    return this;
                }

                public BuildAttributes setOriginalView(View[] originalView) {
                    mOriginalView = originalView;
                    return this;
                }

                public BuildAttributes setShortWidgetTagetHeight(int shortWidgetTagetHeight) {
                    mShortWidgetTagetHeight = shortWidgetTagetHeight;
                    return this;
                }

                public BuildAttributes setShortWidgetTagetWidth(int shortWidgetTagetWidth) {
                    mShortWidgetTagetWidth = shortWidgetTagetWidth;
                    return this;
                }

                /**
                 * Writes mHotseatWidth, the only way to set the width that AnimObject copies into
                 * its own mHotseatWidth.
                 */
                public BuildAttributes setSreenWidth(int screenWidth) {
                    mHotseatWidth = screenWidth;
                    return this;
                }

                public BuildAttributes setTargetCellX(int targetCellX) {
                    mTargetCellX = targetCellX;
                    return this;
                }

                public BuildAttributes setTargetCellY(int targetCellY) {
                    mTargetCellY = targetCellY;
                    return this;
                }

                /**
                 * Sets mNeedUpdateDB, which the constructor sets to false by default.
                 */
                public BuildAttributes setUpdateDB(boolean needUpdateDB) {
                    mNeedUpdateDB = needUpdateDB;
                    return this;
                }

                public BuildAttributes setViews(View[] views) {
                    mViews = views;
                    return this;
                }
            }

            /**
             * Used by printAnimData; Arrays.toString prints each view in the two arrays rather
             * than the array identities.
             */
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("AnimObject{mIsMoving=")
                        .append(this.mIsMoving).append(", mNeedUpdateDB=")
                        .append(this.mNeedUpdateDB).append(", mIsCancel=")
                        .append(this.mIsCancel).append(", mOriginalView=")
                        .append(Arrays.toString(this.mOriginalView)).append(", mViews=")
                        .append(Arrays.toString(this.mViews)).append(", mTargetCellX=")
                        .append(this.mTargetCellX).append(", mTargetCellY=").append(this.mTargetCellY)
                        .append(", mChildCount=").append(this.mChildCount)
                        .append(", mDragObject=").append(this.mDragObject)
                        .append(", mHotseatWidth=").append(this.mHotseatWidth)
                        .append(", mHotseatHeight=").append(this.mHotseatHeight)
                        .append(", mNewDistance=").append(this.mNewDistance).append(
                                ", mOldDistance=").append(this.mOldDistance)
                        .append(", mShortWidgetTagetWidth=").append(this.mShortWidgetTagetWidth)
                        .append(", mShortWidgetTagetHeight=").append(
                                this.mShortWidgetTagetHeight).append(
                                ", mIsHasDoneEnd=").append(this.mIsHasDoneEnd).append(
                                ", mNewDistance=").append(this.mNewCellWidth)
                        .append(", mOldDistance=").append(this.mOldCellWidth).append(
                                '}');
                return sb.toString();
            }
        }
    }

    /**
     * The hotseat must be non-null, since its container is read right away; the container
     * reference is cached once and reused by every helper below.
     */
    public HotseatCenterLayoutHelper(Context context, OplusHotseat hotseat) {
        mHotseat = hotseat;
        mShortcutsAndWidgets = hotseat.getShortcutsAndWidgets();
        // mLauncher must be set before getNumHotseatIcons runs two lines later, because that
        // method reads the device profile through it.
        mLauncher = Launcher.getLauncher(context);
        mContext = context;
        mCurrentNumHotseatIcons = getNumHotseatIcons();
        mIsFold = FoldStateMonitor.getInstance(mContext).isFold();
        // Publishes the starting count to the shared invariant profile so the RTL branch of
        // updateScreenId sees the same value.
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons = mCurrentNumHotseatIcons;
    }

    public abstract void initDragState(DropTarget.DragObject dragObject);

    public abstract boolean onDragEnter(DropTarget.DragObject dragObject);

    public abstract boolean onDragOver(DropTarget.DragObject dragObject);

    public abstract void onDragExit(DropTarget.DragObject dragObject);

    /**
     * Also called by the animator listener with forceEnd true when mNeedForceRunOnDragEnd is set
     * at animation end.
     */
    public abstract void onDragEnd(boolean forceEnd);

    /**
     * Called by the no-argument updateGridSize with every current child, a row count of at least 1
     * and force true.
     */
    public abstract boolean updateGridSize(View[] views, int newCountY, boolean force);

    public abstract void resetLayout();

    /**
     * Defaults to false; subclasses that can detect an inconsistent layout override it.
     */
    public boolean canCheckErrorState() {
        return false;
    }

    /**
     * Moves a view to column targetCellX without changing its row, keeping lp.cellX, lp.tmpCellX,
     * lp.x, lp.animX and the tag's cellX in step. Unlike updateCellXYState it never calls
     * lp.setup.
     */
    public void updateCellXState(View view, int targetCellX) {
        ItemInfo childInfo = (ItemInfo) view.getTag();

        // On tablet-adaptive builds, items of itemType 202 get their tag swapped for the info from
        // TabletExpandItemUpdateHelper first, so the cellX write at the end lands on the
        // replacement object.
        if (FeatureOption.getSIsSupportTabletAdaptive()
                && childInfo.itemType == 202) {
            childInfo = TabletExpandItemUpdateHelper.getComparedExpandViewTagAndBgdataItemInfo(
                    (com.android.launcher.Launcher) mLauncher, childInfo);
            view.setTag(childInfo);
        }

        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
        lp.cellX = targetCellX;
        lp.tmpCellX = targetCellX;
        if (LogUtils.isLogOpen()) {
            LogUtils.d("Hotseat_expand", TAG,
                    "updateCellXState,targetPos:" + targetCellX + ", child:" + childInfo);
        }
        // Runs after cellX is assigned, so lp already carries the target column when the left
        // offset is computed; x and animX then get the same value, the visible horizontal padding
        // plus that offset.
        int left = HotseatLayoutParamsInject.injectCellLayoutParamsx(mHotseat, lp);
        lp.animX = lp.x = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor() + left;
        ((ItemInfo) view.getTag()).cellX = lp.cellX;
    }

    /**
     * Places a view at slot tagetPos along the hotseat's long axis: a column for a horizontal
     * hotseat, a row for a vertical one. The cross axis is forced to 0, the tag gets the same
     * cell, and lp is locked to the grid and set up again.
     */
    public void updateCellXYState(View view, int tagetPos) {
        ItemInfo childInfo = (ItemInfo) view.getTag();

        if (FeatureOption.getSIsSupportTabletAdaptive()
                && childInfo.itemType == 202) {
            childInfo = TabletExpandItemUpdateHelper.getComparedExpandViewTagAndBgdataItemInfo(
                    (com.android.launcher.Launcher) mLauncher, childInfo);
            view.setTag(childInfo);
        }

        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
        if (LogUtils.isInternalLogOpen()) {
            LogUtils.internal("Hotseat_expand", TAG,
                    "updateCellXYState,targetPos:" + tagetPos + ", child:" + childInfo);
        }
        // Expand items are left untouched while the hotseat updates them without animation, except
        // on tablet-adaptive builds; this return comes after the tag swap above, so a swapped tag
        // is kept.
        if (mHotseat.isHotseatUpdatingExpandWithOutAnim()
                && HotseatItemUtils.isExpandItem(childInfo)
                && !FeatureOption.getSIsSupportTabletAdaptive()) {
            LogUtils.d("Hotseat_expand", TAG,
                    "no need updateCellXYState for update expand item without anim");
            return;
        }
        if (isPortrait()) {
            // Example: tagetPos 2 gives cellX 2, cellY 0. Only animX is derived here, from the
            // injected left offset plus visible padding; lp.x is left for the setup call below.
            lp.setCellXY(tagetPos, 0);
            lp.setTmpCellXY(lp.cellX, 0);
            lp.animX = HotseatLayoutParamsInject.injectCellLayoutParamsx(mHotseat, lp);
            lp.animX += HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
            ((ItemInfo) view.getTag()).setCellXY(lp.cellX, 0);
        } else {
            lp.setCellXY(0, tagetPos);
            lp.setTmpCellXY(0, lp.cellY);
            // Example: a cell height of 120 and tagetPos 2 give cellY 2 and animY 240.
            lp.animY = mHotseat.getCellHeight() * lp.cellY;
            ((ItemInfo) view.getTag()).setCellXY(0, lp.cellY);
        }
        lp.isLockedToGrid = true;
        // Skipped when there is no container, in which case the new cell is stored but the params
        // are not set up again.
        if (mShortcutsAndWidgets != null) {
            lp.setup(
                    mHotseat.getCellWidth(),
                    mHotseat.getCellHeight(),
                    mShortcutsAndWidgets.invertLayoutHorizontally(),
                    mShortcutsAndWidgets.getChildCount(),
                    1,
                    mHotseat.mBorderSpace, null);
        }
    }

    /**
     * Row-only counterpart of updateCellXState for vertical layouts: y and animY both become
     * cellHeight * targetCellY. Example: height 100 and row 3 give 300. No tag swap or setup is
     * done.
     */
    public void updateCellYState(View view, int targetCellY) {
        ItemInfo info = (ItemInfo) view.getTag();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
        if (LogUtils.isLogOpen()) {
            LogUtils.d("Hotseat_expand", TAG,
                    "updateCellYState,targetPos:" + targetCellY + ", child:" + info);
        }

        lp.cellY = targetCellY;
        lp.tmpCellY = targetCellY;
        lp.animY = lp.y = mHotseat.getCellHeight() * lp.cellY;
        ((ItemInfo) view.getTag()).cellY = lp.cellY;
    }

    /**
     * Returns the first free slot among the shown icon count, returns that count when every slot
     * is taken, and returns -1 for a null container. Children whose computed slot falls outside
     * the range are ignored.
     */
    public int getEmptyCellXYInShortcutsAndWidgets(ShortcutAndWidgetContainer shortcutAndWidgetContainer) {
        if (shortcutAndWidgetContainer == null) {
            return -1;
        }
        int numCell = getNumHotseatIcons();
        boolean[] occupied = new boolean[numCell];
        for (int i = 0; i < shortcutAndWidgetContainer.getChildCount(); i++) {
            View child = shortcutAndWidgetContainer.getChildAt(i);
            if (child != null) {
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                if (isPortrait()) {
                    // For a horizontal hotseat the slot comes from the injected cellX for this
                    // child, not from lp.cellX, and is range-checked on both ends.
                    int index = HotseatLayoutParamsInject.injectCellLayoutParamsWillCellX(mHotseat, child, lp);
                    if (index >= 0 && index < numCell) {
                        occupied[index] = true;
                    }
                } else {
                    // For a vertical hotseat, lp.y is rounded to the nearest row by adding half a
                    // cell first. Example: height 100 and y 160 give (160 + 50) / 100 = 2, while y
                    // 140 gives 1.
                    int index = (lp.y + mHotseat.getCellHeight() / 2) / mHotseat.getCellHeight();
                    if (index < numCell) {
                        occupied[index] = true;
                    }
                }
            }
        }
        // Starts at the full count, so with 5 slots all taken the result is 5, one past the last
        // index.
        int unoccupied = getNumHotseatIcons();
        for (int i = 0; i < numCell; i++) {
            if (!occupied[i]) {
                unoccupied = i;
                break;
            }
        }
        return unoccupied;
    }

    /**
     * Reads the shown icon count fresh from the current device profile on every call, so it
     * follows grid changes, unlike mCurrentNumHotseatIcons.
     */
    public int getNumHotseatIcons() {
        return mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons;
    }

    /**
     * Copies the container's children into a new array in child order; later adds or removes in
     * the container do not change the array. The container must be non-null.
     */
    public View[] getOriginalViews(ShortcutAndWidgetContainer shortcutAndWidgetContainer) {
        View[] views = new View[shortcutAndWidgetContainer.getChildCount()];
        for (int i = 0; i < shortcutAndWidgetContainer.getChildCount(); i++) {
            views[i] = shortcutAndWidgetContainer.getChildAt(i);
        }
        return views;
    }

    /**
     * Writes the position of each plain hotseat item to the database; expand, subscribe and their
     * divider items are left out of the write.
     */
    public void checkHotseatItemDataAndUpdateDB() {
        // Runs before the early-return checks, so the folded-screen expand data is updated even
        // when nothing is written.
        FoldedScreenExpandHelper.updateBgDataExpandItemInFoldedScreen(mLauncher, mShortcutsAndWidgets);
        // Nothing is written while the workspace is still loading or when the container is missing
        // or empty.
        if (mShortcutsAndWidgets == null || mShortcutsAndWidgets.getChildCount() == 0 || mLauncher.isWorkspaceLoading()) {
            return;
        }
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View object = mShortcutsAndWidgets.getChildAt(i);
            ItemInfo info = (ItemInfo) object.getTag();
            if (!HotseatItemUtils.isExpandItem(info)
                    && !HotseatItemUtils.isExpandDividerItem(info)
                    && !HotseatItemUtils.isSubscribeItem(info)
                    && !HotseatItemUtils.isSubscribeDividerItem(info)) {
                items.add(info);
            }
        }
        LogUtils.d("Hotseat", TAG, "checkHotseatItemDataAndUpdateDB = " + items);
        // Writes the collected items under container -101 with 0 as the last argument; -101 is the
        // value isDragViewOfHotseat compares against.
        mLauncher.getModelWriter().moveItemsInDatabase(items, -101, 0);
    }

    /**
     * For a dragged item of itemType 3 with extended grids, shrinks its span to 1x1 in the drag
     * info, the drag view's tag and its layout params, then refreshes the preview. The drag view
     * must implement IVariableSizeHostView, or the cast throws.
     */
    public void resetSpanXYForVariableSizeHostView(DropTarget.DragObject d) {
        if (d.dragInfo.itemType == 3
                && d.dragInfo.hasExtendedGrids()) {
            d.dragInfo.setSpanXY(1, 1);
            ((ItemInfo) d.dragView.getTag()).setSpanXY(1, 1);
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) d.dragView.getLayoutParams();
            lp.setSpanXY(1, 1);
            ((IVariableSizeHostView) d.dragView).updateItemIconPreview();
            LogUtils.d(TAG, "resetSpanXYForVariableSizeHostView as 1x1");
        }
    }

    /**
     * True when the dragged item's container is -101, the same value
     * checkHotseatItemDataAndUpdateDB writes.
     */
    public boolean isDragViewOfHotseat(DropTarget.DragObject d) {
        return d.dragInfo.container == -101;
    }

    public boolean isPointInSelfOverHotseat(DropTarget.DragObject d) {
        // Delegates to the workspace's rule for using the hotseat as the drop layout for this
        // drag.
        return mLauncher.getWorkspace().shouldUseHotseatAsDropLayout(d);
    }

    /**
     * Derives screenId from the cell and the layout direction. Vertical: count - cellY - 1, so
     * with 5 slots cellY 0 becomes 4. Horizontal left-to-right: screenId equals cellX.
     */
    public void updateScreenId(ItemInfo child) {
        if (mHotseat.hasVerticalHotseat()) {
            child.screenId = (mCurrentNumHotseatIcons - child.cellY) - 1;
        } else {
            if (Utilities.isRtl(LauncherApplication.getAppContext().getResources())) {
                if (FeatureOption.getSIsSupportDockerExpandDevice()) {
                    int normalCount = SubscribeUtils.getBgDataNormalItemCount(mLauncher);
                    int subscribeCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
                    boolean isSubscribeInDockExpand = ScreenUtils.isSupportDockerExpandScreen();
                    if (HotseatItemUtils.isNormalItem(child)) {
                        if (isSubscribeInDockExpand) {
                            // Normal items in an RTL docker-expand screen with subscribe items:
                            // example normal 4, subscribe 2, cellX 0 gives 4 + 2 - 1 + 2 = 7.
                            child.screenId = (normalCount + subscribeCount - (child.cellX + 1)) + subscribeCount;
                        } else {
                            // Without subscribe items in the expanded dock, normal items count
                            // back from the normal total: normal 4, cellX 0 gives 3.
                            child.screenId = normalCount - (child.cellX + 1);
                        }
                    } else {
                        // Items that are not normal keep screenId equal to cellX even in RTL.
                        child.screenId = child.cellX;
                    }
                } else {
                    // Plain RTL mirrors the column against the shared count: count 5, cellX 1
                    // gives 3.
                    child.screenId = LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons - child.cellX - 1;
                }
            } else {
                child.screenId = child.cellX;
            }
            LogUtils.d("Hotseat", TAG, "updateScreenState, info.screenId: " + child.screenId +
                      " info.cellY: " + child.cellY + " info.cellX: " + child.cellX);
        }
    }

    /**
     * Stores a new slot count and recomputes screenId for every child tag. Counts of zero or less
     * are ignored entirely.
     */
    public void updateScreenState(int numCell) {
        if (numCell <= 0) {
            return;
        }
        mCurrentNumHotseatIcons = numCell;
        // The count is stored in both places before the container null check, so it changes even
        // when no children can be updated.
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons = mCurrentNumHotseatIcons;
        if (mShortcutsAndWidgets == null) {
            return;
        }
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            ItemInfo info = (ItemInfo) child.getTag();
            // Children with no tag are skipped, and so is the dragged item, found by identity, so
            // its screenId is left as is.
            if (info == null || (mDropTarget != null && info == mDropTarget.dragInfo)) {
                continue;
            }
            updateScreenId(info);
        }
    }

    /**
     * Empty hook; checkHotseatHeightAndWidth calls it last with the hotseat padding from the
     * device profile.
     */
    public void updateCommonPadding(final Rect padding) {
    }

    /**
     * True for a horizontal hotseat, decided from hasVerticalHotseat and not from device rotation.
     */
    public boolean isPortrait() {
        return !mHotseat.hasVerticalHotseat();
    }

    /**
     * Recomputes cell width and height from the hotseat's size minus its padding and applies them
     * when they differ from the current or fixed values; updateCommonPadding runs in every case.
     */
    public void checkHotseatHeightAndWidth() {
        boolean isPortrait = isPortrait();
        Rect p = mLauncher.getDeviceProfile().hotseat().getPadding();

        // Width is split across the shown icon count for a horizontal hotseat and a single column
        // for a vertical one; the current child count is passed as well.
        int cw = mHotseat.calculateHotseatCellWidth((mHotseat.getWidth() - (p.left + p.right)), mHotseat
                        .mBorderSpace.x,
                isPortrait ? mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons : 1,
                mShortcutsAndWidgets.getChildCount());
        // Height mirrors the width rule: one row when horizontal, the shown icon count when
        // vertical.
        int ch = DeviceProfile.calculateCellHeight((mHotseat.getHeight() - (p.top + p.bottom)), mHotseat
                .mBorderSpace.y, isPortrait ? 1
                : mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons);
        if (DEBUG) {
            LogUtils.d("Hotseat", TAG, "checkHotseatHeightAndWidth -- mDragModeType = "
                    + mDragModeType + " isPortrait: " + isPortrait + " CellWidth: " + mHotseat
                    .getCellWidth() + " CellHeight: " + mHotseat.getCellHeight() + " cw: " + cw
                    + " ch: " + ch + " FixedCellWidth: " + mHotseat.getFixedCellWidth()
                    + " FixedCellHeight: " + mHotseat.getFixedCellHeight());
        }
        // Any one mismatch among the fixed and current width and height is enough to update.
        if (mHotseat.getFixedCellWidth() != cw || mHotseat.getCellWidth() != cw
                || mHotseat.getFixedCellHeight() != ch || mHotseat.getCellHeight() != ch) {
            // This flag only feeds the debug log text; the same condition is checked again below
            // to decide whether to update.
            boolean isSetFixedCellDimens = true;
            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("checkHotseatHeightAndWidth: ").append(mDragModeType).append(" isPortrait: ");
                sb.append(isPortrait).append(" setCellDimensions: ");
                if (FeatureOption.isDockerMax5() && mHotseat.getFixedCellWidth() != -1) {
                    isSetFixedCellDimens = false;
                }
                sb.append(isSetFixedCellDimens);
                LogUtils.d("Hotseat", TAG, sb.toString());
            }
            // On DockerMax5 builds an existing fixed width (not -1) is kept and the new size is
            // not applied; elsewhere it always is.
            if (!FeatureOption.isDockerMax5() || mHotseat.getFixedCellWidth() == -1) {
                mHotseat.setCellDimensions(cw, ch);
            }
        }
        updateCommonPadding(p);
    }

    /**
     * Recomputes the grid for the current children with force set. The row count is at least 1, so
     * an empty hotseat is laid out as one cell rather than zero.
     */
    public void updateGridSize() {
        if (mShortcutsAndWidgets == null) {
            return;
        }
        int childCount = mShortcutsAndWidgets.getChildCount();
        if (childCount == 0) {
            childCount = 1;
        }
        updateGridSize(getOriginalViews(mShortcutsAndWidgets), childCount, true);
        // Records the actual child count, which can be 0 even though the grid was sized for 1.
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons =
                mShortcutsAndWidgets.getChildCount();
        LogUtils.d("Hotseat", TAG + " currentStandardModeNumHotseatIcons - updateGridSize",
                " currentStandardModeNumHotseatIcons: "
                        + mShortcutsAndWidgets.getChildCount());
    }

    /**
     * Starts a 0-to-1 float animator with the hotseat expand interpolator and returns it so the
     * caller can cancel it or keep a reference. A null callback is allowed; then only the forced
     * drag end can have any effect.
     */
    public ValueAnimator animateHotseatPadding(final AnimPositionCallBacks callBacks) {
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        widthAnimator.setDuration(DEFUALT_ANIM_DURATION);
        widthAnimator.setInterpolator(AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Falls back to 0 when no animated value is available, so the callback always gets
                // a number.
                float value = 0f;
                if (animation != null && animation.getAnimatedValue() != null) {
                    value = (float) animation.getAnimatedValue();
                }
                if (callBacks != null) {
                    callBacks.onAnimationUpdate(value, animation);
                }
            }
        });
        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            boolean mCancelled = false;

            @Override
            public void onAnimationEnd(Animator animator) {
                if (callBacks != null) {
                    callBacks.onAnimationEnd();
                }
                // The flag is read when the animation ends, not when it starts, so it can still be
                // set while the animation runs.
                if (mNeedForceRunOnDragEnd) {
                    LogUtils.d(TAG, "onAnimationEnd - mNeedForceRunOnDragEnd: " + mNeedForceRunOnDragEnd);
                    onDragEnd(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator anim) {
                mCancelled = true;
                if (callBacks != null) {
                    callBacks.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The adapter's own start handler is called before the callbacks are told.
                super.onAnimationStart(animation);
                if (callBacks != null) {
                    callBacks.onAnimationStart();
                }
            }
        };
        widthAnimator.addListener(animatorListener);
        widthAnimator.start();
        return widthAnimator;
    }

    /**
     * Same output with an empty function-name prefix.
     */
    public void printHotseatDataState(ShortcutAndWidgetContainer container) {
        printHotseatDataState(container, "");
    }

    /**
     * Logs one line per child with its layout position, item info, view and container hashes,
     * positions, alpha and visibility. It stays silent unless DEBUG was on at class load and
     * logging is still on, and it also needs a non-null mShortcutsAndWidgets.
     */
    @SuppressLint("OLintNullPointCheck")
    public void printHotseatDataState(ShortcutAndWidgetContainer container, String funName) {
        if (!DEBUG) {
            return;
        }
        if (container == null || container.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != null) {
                ItemInfo info = (ItemInfo) child.getTag();
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                if (info != null && lp != null && mShortcutsAndWidgets != null && LogUtils.isLogOpen()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(funName);
                    sb.append(" printHotseatDataState - type: ").append(mDragModeType);
                    sb.append(" count: ").append(container.getChildCount());
                    sb.append(" i: ").append(i).append(" pos:(").append(lp.x).append(",")
                            .append(lp.y);
                    sb.append(") info:  title: ").append(info.title).append(
                            " container: ").append(info.container).append(" id:  ").append(
                            info.id);
                    sb.append(" screenId: ").append(info.screenId).append(" cellXY: ").append(info.cellX).append(",").append(info.cellY);
                    sb.append(" info hashcode: ").append(info.hashCode()).append(" childView" +
                            ".hashCode: ").append(child.hashCode())
                            .append(" mShortcutsAndWidgets: ").append(mShortcutsAndWidgets.hashCode());
                    sb.append(" hotseat X: ").append(mHotseat.getX()).append(" Y: ").append(mHotseat.getY())
                            .append(" shortWidgetContainer X: ").append(mShortcutsAndWidgets.getX()).append(" Y: ").append(mShortcutsAndWidgets.getY())
                            .append(" child X: ").append(child.getX()).append(" child Y: ").append(child.getY());
                    sb.append(" hotseat alpha: ").append(mHotseat.getAlpha()).append(" v: ").append(mHotseat.getVisibility())
                            .append(" mShortcutsAndWidgets alpha: ").append(mShortcutsAndWidgets.getAlpha()).append(" v: ")
                            .append(mShortcutsAndWidgets.getVisibility())
                            .append(" child alpha: ").append(child.getAlpha()).append(" v: ").append(child.getVisibility());
                    sb.append(" cellLayoutLayoutParams: ").append(lp);
                    LogUtils.d("Hotseat", TAG, sb.toString());
                }
            }
        }
    }

    /**
     * Shorter per-view dump for a view array, for example the one from getOriginalViews; null
     * entries and views without tag or params are skipped.
     */
    public void printHotseatDataState(View[] arrayOfView) {
        if (!DEBUG || arrayOfView == null || arrayOfView.length == 0) {
            return;
        }
        for (int i = 0; i < arrayOfView.length; i++) {
            View child = arrayOfView[i];
            if (child != null) {
                ItemInfo info = (ItemInfo) child.getTag();
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                if (info != null && lp != null) {
                    String sLog = "type: " + mDragModeType + " count: " + arrayOfView.length + " " +
                            "i: " + i + " pos:(" + lp.x + "," + lp.y + ") info: " + info.toString();
                    LogUtils.d("Hotseat", TAG, sLog);
                }
            }
        }
    }

    @SuppressLint("OLintNullPointCheck")
    public void printAnimData(AnimPositionCallBacks.AnimObject animObject) {
        if (!DEBUG || animObject == null) {
            return;
        }
        LogUtils.d(TAG, "type: " + mDragModeType + " animObject- data: " + animObject.toString());
    }

    @SuppressLint("OLintNullPointCheck")
    public void printGridOccupancy(GridOccupancy occupied) {
        if (!DEBUG || occupied == null) {
            return;
        }
        LogUtils.d(TAG, "type: " + mDragModeType + " occupied: " + occupied.toString());
    }

    /**
     * Checks the live log switch rather than DEBUG, then posts a reload of hotseat rows from the
     * model writer to the hotseat view, to run 3000 ms later.
     */
    public void printDBHotseatData() {
        if (!LogUtils.isLogOpen()) {
            return;
        }
        mHotseat.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Hotseat", TAG, "printDBHotseatData - loadHotseatData");
                mLauncher.getModelWriter().loadHotseatData(mContext);
            }
        }, DELAY_LOAD_DB_DURATION);
    }
}
