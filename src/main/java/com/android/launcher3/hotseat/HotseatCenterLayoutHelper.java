/*
 * Keeps the hotseat's item views, their cell positions and their stored screen ids consistent
 * while the dock is resized, dragged over or animated, leaving the drag callbacks and the actual
 * grid resizing to subclasses. The base class holds the shared state: the hotseat, its child
 * container, the launcher, the current icon count and the drag mode. Cell changes go through the
 * updateCell*State methods, which write both the layout params and the ItemInfo. updateScreenId
 * then turns cell positions into screen ids, and checkHotseatItemDataAndUpdateDB writes them to
 * the database. animateHotseatPadding runs a 0-to-1 animation and reports each step to an
 * AnimPositionCallBacks. When mNeedForceRunOnDragEnd is set, the end of that animation calls
 * onDragEnd(true).
 */
package com.android.launcher3.hotseat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
import com.android.launcher3.DropTarget.DragObject;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.hotseat.expand.FoldedScreenExpandHelper;
import com.android.launcher3.hotseat.subscribe.SubscribeUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class HotseatCenterLayoutHelper {
    private static final String TAG = "HotseatCenterLayoutHelper";
    /**
     * Read once when the class loads. Every print* method returns early when it is false, so debug
     * dumps cost nothing in normal builds.
     */
    protected static final boolean DEBUG = LogUtils.isLoggableDebug();

    /**
     * Delay in milliseconds before printDBHotseatData asks the model writer to reload hotseat
     * rows, passed straight to postDelayed.
     */
    protected static final int DELAY_LOAD_DB_DURATION = 3000;
    /**
     * Length in milliseconds of the animation started by animateHotseatPadding.
     */
    protected static final int DEFUALT_ANIM_DURATION = 500;
    protected static final int DEFUALT_ANIM_DURATION_LONG = 300;
    protected static final float ANIMATION_SCALE_DEFAULT = 0.8f;
    protected static final int MAX_DISTANCE_DIFF_POSTION = 6;

    protected static final int MIN_RELAYOUT_DISTANCE = 2;
    /**
     * Values for mDragModeType. In this class the mode is only read, to tag debug log lines.
     */
    protected static final int DRAG_MODE_NONE = -1;
    protected static final int DRAG_MODE_TO_IN = 1;
    protected static final int DRAG_MODE_TO_IN_TO_OUT = 2;
    protected static final int DRAG_MODE_TO_OUT = 3;
    protected static final int DRAG_MODE_TO_OUT_TO_IN = 4;
    /**
     * Container holding the hotseat item views. Several methods check it for null before walking
     * its children, because the layout and database paths below all read it.
     */
    protected ShortcutAndWidgetContainer mShortcutsAndWidgets;
    protected OplusHotseat mHotseat;
    protected Context mContext;
    protected int mDragModeType = DRAG_MODE_NONE;
    protected Launcher mLauncher;

    /**
     * The drag in progress, if any. updateScreenState leaves its dragInfo alone, so the dragged
     * item's screen id is not overwritten while it is still moving.
     */
    protected DragObject mDropTarget;
    /**
     * When true, the end of any animation started by animateHotseatPadding calls onDragEnd(true).
     * That end also fires after a cancel, because ValueAnimator calls onAnimationEnd after
     * onAnimationCancel.
     */
    protected boolean mNeedForceRunOnDragEnd = false;
    /**
     * Fold state captured once in the constructor; nothing in this class refreshes it.
     */
    protected boolean mIsFold = false;
    protected ValueAnimator mValueAnimator;
    /**
     * Icon count used by updateScreenId to reverse row indexes for a vertical hotseat. The
     * constructor seeds it from numShownHotseatIcons, and updateScreenState replaces it.
     */
    protected int mCurrentNumHotseatIcons;

    protected AnimPositionCallBacks mCheckSizeAnimCallBacks;

    /**
     * Receives the lifecycle of the animator built in animateHotseatPadding. onAnimationUpdate
     * gets the interpolated progress, which starts at 0 and ends at 1, together with the animator
     * itself.
     */
    public interface AnimPositionCallBacks {

        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationUpdate(float progress, ValueAnimator animation);

        boolean isMoving();

        void setAnimObjectData(AnimObject data);

        /**
         * Immutable-by-construction snapshot of one hotseat move or resize animation. The
         * constructor is private, so the only way to get one is BuildAttributes.build().
         */
        class AnimObject {

            /**
             * These flags and mSubscribeAndDividerCount are not filled by the builder, so they
             * start at false or 0.
             */
            protected boolean mIsHasDoneEnd = false;
            protected boolean mIsCancel;
            protected View[] mOriginalView;
            protected View[] mViews;
            protected int mTargetCellX;
            protected int mTargetCellY;
            protected int mChildCount;
            protected DragObject mDragObject;
            protected int mHotseatWidth;
            protected int mHotseatHeight;
            protected boolean mNeedUpdateDB = false;
            protected boolean mIsMoving;
            protected int mNewDistance;
            protected int mOldDistance;
            protected int mShortWidgetTagetWidth;
            protected int mShortWidgetTagetHeight;
            protected int mNewCellWidth;
            protected int mOldCellWidth;
            protected int mSubscribeAndDividerCount;

            /**
             * Copies every builder value into the object. Arrays and the drag object are shared by
             * reference, so later changes to those arrays are visible through the AnimObject.
             * mIsMoving always starts false.
             */
            private AnimObject(BuildAttributes buildAttributes) {
                mIsMoving = false;
                this.mNeedUpdateDB = BuildAttributes.getNeedUpdateDB(buildAttributes);
                this.mOriginalView = BuildAttributes.getOriginalView(buildAttributes);
                this.mViews = BuildAttributes.getViews(buildAttributes);
                this.mTargetCellX = BuildAttributes.getTargetCellX(buildAttributes);
                this.mTargetCellY = BuildAttributes.getTargetCellY(buildAttributes);
                this.mChildCount = BuildAttributes.getChildCount(buildAttributes);
                this.mDragObject = BuildAttributes.getDragObject(buildAttributes);
                this.mHotseatWidth = BuildAttributes.getHotseatWidth(buildAttributes);
                this.mHotseatHeight = BuildAttributes.getHotseatHeight(buildAttributes);
                this.mNewDistance = BuildAttributes.getNewDistance(buildAttributes);
                this.mOldDistance = BuildAttributes.getOldDistance(buildAttributes);
                this.mShortWidgetTagetWidth = BuildAttributes.getShortWidgetTagetWidth(buildAttributes);
                this.mShortWidgetTagetHeight = BuildAttributes.getShortWidgetTagetHeight(buildAttributes);
                this.mNewCellWidth = BuildAttributes.getNewCellWidth(buildAttributes);
                this.mOldCellWidth = BuildAttributes.getOldCellWidth(buildAttributes);
            }

            /**
             * Fluent builder: each setter stores one value and returns this, so calls chain before
             * build(). Unset ints stay 0, and unset arrays and drag object stay null.
             */
            public static class BuildAttributes {
                private final boolean mIsMoving = false;
                private boolean mNeedUpdateDB = false;
                private View[] mOriginalView;
                private View[] mViews;
                private int mTargetCellX;
                private int mTargetCellY;
                private int mChildCount;
                private DragObject mDragObject;
                private int mHotseatWidth;
                private int mHotseatHeight;
                private int mNewDistance;
                private int mOldDistance;
                private int mShortWidgetTagetWidth;
                private int mShortWidgetTagetHeight;
                private int mNewCellWidth;
                private int mOldCellWidth;

                public AnimObject build() {
                    return new AnimObject(this);
                }

                public BuildAttributes setUpdateDB(boolean needUpdateDB) {
                    this.mNeedUpdateDB = needUpdateDB;
                    return this;
                }

                public BuildAttributes setOriginalView(View[] originalView) {
                    this.mOriginalView = originalView;
                    return this;
                }

                public BuildAttributes setViews(View[] views) {
                    this.mViews = views;
                    return this;
                }

                public BuildAttributes setTargetCellX(int targetCellX) {
                    this.mTargetCellX = targetCellX;
                    return this;
                }

                public BuildAttributes setTargetCellY(int targetCellY) {
                    this.mTargetCellY = targetCellY;
                    return this;
                }

                public BuildAttributes setChildCount(int childCount) {
                    this.mChildCount = childCount;
                    return this;
                }

                public BuildAttributes setDragObject(DragObject dragObject) {
                    this.mDragObject = dragObject;
                    return this;
                }

                /**
                 * The value passed here is stored as mHotseatWidth and comes back out through
                 * getHotseatWidth.
                 */
                public BuildAttributes setSreenWidth(int screenWidth) {
                    this.mHotseatWidth = screenWidth;
                    return this;
                }

                public BuildAttributes setHotseatHeight(int hotseatHeight) {
                    this.mHotseatHeight = hotseatHeight;
                    return this;
                }

                public BuildAttributes setNewDistance(int newDistance) {
                    this.mNewDistance = newDistance;
                    return this;
                }

                public BuildAttributes setOldDistance(int oldDistance) {
                    this.mOldDistance = oldDistance;
                    return this;
                }

                public BuildAttributes setShortWidgetTagetWidth(int shortWidgetTagetWidth) {
                    this.mShortWidgetTagetWidth = shortWidgetTagetWidth;
                    return this;
                }

                public BuildAttributes setShortWidgetTagetHeight(int shortWidgetTagetHeight) {
                    this.mShortWidgetTagetHeight = shortWidgetTagetHeight;
                    return this;
                }

                public BuildAttributes setNewCellWidth(int newCellWidth) {
                    this.mNewCellWidth = newCellWidth;
                    return this;
                }

                public BuildAttributes setOldCellWidth(int oldCellWidth) {
                    this.mOldCellWidth = oldCellWidth;
                    return this;
                }

                /**
                 * Static accessors that the AnimObject constructor uses to copy each builder
                 * field, one per value.
                 */
                public static boolean getNeedUpdateDB(BuildAttributes buildAttributes) {
                    return buildAttributes.mNeedUpdateDB;
                }

                public static View[] getOriginalView(BuildAttributes buildAttributes) {
                    return buildAttributes.mOriginalView;
                }

                public static View[] getViews(BuildAttributes buildAttributes) {
                    return buildAttributes.mViews;
                }

                public static int getTargetCellX(BuildAttributes buildAttributes) {
                    return buildAttributes.mTargetCellX;
                }

                public static int getTargetCellY(BuildAttributes buildAttributes) {
                    return buildAttributes.mTargetCellY;
                }

                public static int getChildCount(BuildAttributes buildAttributes) {
                    return buildAttributes.mChildCount;
                }

                public static DragObject getDragObject(BuildAttributes buildAttributes) {
                    return buildAttributes.mDragObject;
                }

                public static int getHotseatWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mHotseatWidth;
                }

                public static int getHotseatHeight(BuildAttributes buildAttributes) {
                    return buildAttributes.mHotseatHeight;
                }

                public static int getNewDistance(BuildAttributes buildAttributes) {
                    return buildAttributes.mNewDistance;
                }

                public static int getOldDistance(BuildAttributes buildAttributes) {
                    return buildAttributes.mOldDistance;
                }

                public static int getShortWidgetTagetWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mShortWidgetTagetWidth;
                }

                public static int getShortWidgetTagetHeight(BuildAttributes buildAttributes) {
                    return buildAttributes.mShortWidgetTagetHeight;
                }

                public static int getNewCellWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mNewCellWidth;
                }

                public static int getOldCellWidth(BuildAttributes buildAttributes) {
                    return buildAttributes.mOldCellWidth;
                }
            }

            /**
             * Used by printAnimData for debug logs. Arrays.toString prints each view's own
             * toString instead of the array identity.
             */
            @Override
            public String toString() {
                return "AnimObject{" +
                        "mIsMoving=" + mIsMoving +
                        ", mNeedUpdateDB=" + mNeedUpdateDB +
                        ", mIsCancel=" + mIsCancel +
                        ", mOriginalView=" + Arrays.toString(mOriginalView) +
                        ", mViews=" + Arrays.toString(mViews) +
                        ", mTargetCellX=" + mTargetCellX +
                        ", mTargetCellY=" + mTargetCellY +
                        ", mChildCount=" + mChildCount +
                        ", mDragObject=" + mDragObject +
                        ", mHotseatWidth=" + mHotseatWidth +
                        ", mHotseatHeight=" + mHotseatHeight +
                        ", mNewDistance=" + mNewDistance +
                        ", mOldDistance=" + mOldDistance +
                        ", mShortWidgetTagetWidth=" + mShortWidgetTagetWidth +
                        ", mShortWidgetTagetHeight=" + mShortWidgetTagetHeight +
                        ", mIsHasDoneEnd=" + mIsHasDoneEnd +
                        ", mNewDistance=" + mNewCellWidth +
                        ", mOldDistance=" + mOldCellWidth +
                        '}';
            }
        }
    }



    /**
     * Order matters here: getNumHotseatIcons reads the device profile through mLauncher, so
     * mLauncher must be assigned first. The starting count is also published to the IDP's
     * currentStandardModeNumHotseatIcons, which the RTL branch of updateScreenId reads.
     */
    public HotseatCenterLayoutHelper(Context context, OplusHotseat hotseat) {
        this.mHotseat = hotseat;
        mShortcutsAndWidgets = hotseat.getShortcutsAndWidgets();
        mLauncher = Launcher.getLauncher(context);
        mContext = context;
        mCurrentNumHotseatIcons = getNumHotseatIcons();
        mIsFold = FoldStateMonitor.getInstance(context).isFold();
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons =
                mCurrentNumHotseatIcons;
    }
    /**
     * Subclass hook that re-lays out the given views for visibleCount cells. The no-argument
     * updateGridSize calls it with every current child and movePosition true.
     */
    public abstract boolean updateGridSize(View[] views, int visibleCount, boolean movePosition);
    public abstract boolean onDragEnter(DragObject d);
    public abstract boolean onDragOver(DragObject d);
    public abstract void onDragExit(DragObject d);
    public abstract void onDragEnd(boolean forceRun);
    public abstract void initDragState(DragObject d);

    public abstract void resetLayout();

    /**
     * Re-lays out the current children, then publishes the real child count. For an empty hotseat,
     * updateGridSize receives an empty array with visibleCount 1, while the IDP count is set to 0.
     */
    public void updateGridSize() {
        if (mShortcutsAndWidgets == null) {
            return;
        }
        // An empty hotseat is still laid out as a single cell
        int visibleCount = mShortcutsAndWidgets.getChildCount() == 0 ? 1 : mShortcutsAndWidgets.getChildCount();
        updateGridSize(getOriginalViews(mShortcutsAndWidgets), visibleCount, true);
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons = mShortcutsAndWidgets.getChildCount();
        LogUtils.d("Hotseat", TAG + " currentStandardModeNumHotseatIcons - updateGridSize",
                " currentStandardModeNumHotseatIcons: " + mShortcutsAndWidgets.getChildCount());
    }

    /**
     * Snapshot of the container's children in index order. The array has a fixed length, so later
     * adds or removes in the container don't change it.
     */
    public View[] getOriginalViews(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        int shortcutLength = shortcutsAndWidgets.getChildCount();
        View originalViews[] = new View[shortcutLength];
        for (int j = 0; j < shortcutsAndWidgets.getChildCount(); j++) {
            originalViews[j] = shortcutsAndWidgets.getChildAt(j);
        }
        return originalViews;
    }
    /**
     * A count of zero or less is ignored completely, including the IDP update. Otherwise the count
     * is stored first, because updateScreenId reads mCurrentNumHotseatIcons when it recomputes
     * each child.
     */
    public void updateScreenState(int visibleCount) {
        if (visibleCount <= 0) {
            return;
        }
        mCurrentNumHotseatIcons = visibleCount;
        LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons =
                mCurrentNumHotseatIcons;
        if (mShortcutsAndWidgets == null) {
            return;
        }
        int total = this.mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < total; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            ItemInfo itemInfo = (ItemInfo) child.getTag();
            if (itemInfo == null) {
                continue;
            }
            // Recomputes every tagged child except the item being dragged. When there is no drag,
            // every tagged child is updated.
            if (mDropTarget == null || itemInfo != mDropTarget.dragInfo) {
                updateScreenId(itemInfo);
            }
        }
    }

    /**
     * Derives screenId from the cell position. For a vertical hotseat it counts rows from the
     * bottom: with 4 icons, cellY 0 gives screenId 3. In the horizontal case, left-to-right uses
     * cellX unchanged, while RTL counts from the far end. For example, an IDP count of 5 with
     * cellX 1 gives 3.
     */
    public void updateScreenId(ItemInfo info) {
        if (mHotseat.hasVerticalHotseat()) {
            info.screenId = mCurrentNumHotseatIcons - info.getCellY() - 1;
        } else {
            // In RTL the cells are mirrored, so the screen id is counted from the other end
            if (Utilities.isRtl(
                    LauncherApplication.getAppContext().getResources())) {
                // Dock-expand devices count only normal items from the end, using background-data
                // counts. On an expand screen the subscribe and divider count is added twice. For
                // example, 4 normal items with 2 subscribe/divider items and cellX 0 gives 4 + 2 −
                // 1 + 2 = 7; without the expand screen the same item gets 4 − 1 = 3. Items that
                // are not normal keep cellX.
                if (FeatureOption.getSIsSupportDockerExpandDevice()) {
                    int bgDataNormalHotseatCount = SubscribeUtils.getBgDataNormalItemCount(mLauncher);
                    int bgDataSubscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(mLauncher);
                    boolean isSupportDockerExpandDevice = ScreenUtils.isSupportDockerExpandScreen();
                    if (HotseatItemUtils.isNormalItem(info)) {
                        if (isSupportDockerExpandDevice) {
                            info.screenId = bgDataNormalHotseatCount + bgDataSubscribeAndDividerCount - (info.getCellX() + 1) + bgDataSubscribeAndDividerCount;
                        } else {
                            info.screenId = bgDataNormalHotseatCount - (info.getCellX() + 1);
                        }
                    }else {
                        info.screenId = info.getCellX();
                    }
                } else {
                    // Reads the shared IDP count rather than mCurrentNumHotseatIcons. Both
                    // updateScreenState and updateGridSize() write that IDP value.
                    info.screenId = LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons - info.getCellX() - 1;
                }
            } else {
                info.screenId = info.getCellX();
            }
            LogUtils.d("Hotseat", TAG, "updateScreenState, info.screenId: " + info.screenId + " info.cellY: " + info.getCellY() + " info.cellX: " + info.getCellX());
        }
    }

    /**
     * Number of hotseat icons shown, according to the invariant device profile.
     */
    public int getNumHotseatIcons() {
        return mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons;
    }

    /**
     * Debug dump of a view array. Null entries and views lacking a tag or layout params are
     * skipped, not treated as errors.
     */
    public void printHotseatDataState(View views[]) {
        if (!DEBUG) {
            return;
        }
        if (views == null || views.length == 0) {
            return;
        }
        int count = views.length;
        for (int i = 0; i < count; i++) {
            View child = views[i];
            if (child == null) {
                continue;
            }
            ItemInfo info = (ItemInfo) child.getTag();
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            if (info == null || lp == null) {
                continue;
            }
            LogUtils.d("Hotseat", TAG, "type: " + mDragModeType
                    + " count: " + views.length
                    + " i: " + i
                    + " pos:(" + lp.x + "," + lp.y + ")" + " info: " + info.toString());
        }
    }

    /**
     * Fuller debug dump of a container's children, with addBaseLine prefixed so different call
     * sites can be told apart in the log.
     */
    public void printHotseatDataState(ShortcutAndWidgetContainer shortcutsAndWidgets, String addBaseLine) {
        if (!DEBUG) {
            return;
        }
        if (shortcutsAndWidgets == null || shortcutsAndWidgets.getChildCount() == 0) {
            return;
        }
        int count = shortcutsAndWidgets.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child == null) {
                continue;
            }
            ItemInfo info = (ItemInfo) child.getTag();
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            // mShortcutsAndWidgets is checked as well, because the message reads its hash code,
            // position, alpha and visibility.
            if (info == null || lp == null || mShortcutsAndWidgets == null) {
                continue;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat", TAG, addBaseLine + " printHotseatDataState - type: " + mDragModeType
                        + " count: " + shortcutsAndWidgets.getChildCount()
                        + " i: " + i
                        + " pos:(" + lp.x + "," + lp.y + ")"
                        + " info: "
                        + " title: " + info.title
                        + " container: " + info.container
                        + " id:  " + info.id
                        + " screenId: " + info.screenId
                        + " cellXY: " + info.getCellX() + "," + info.getCellY()
                        + " info hashcode: " + info.hashCode()
                        + " childView.hashCode: " + child.hashCode()
                        + " mShortcutsAndWidgets: " + mShortcutsAndWidgets.hashCode()
                        + " hotseat X: " + mHotseat.getX()
                        + " Y: " + mHotseat.getY()
                        + " shortWidgetContainer X: " + mShortcutsAndWidgets.getX()
                        + " Y: " + mShortcutsAndWidgets.getY()
                        + " child X: " + child.getX()
                        + " child Y: " + child.getY()
                        + " hotseat alpha: " + mHotseat.getAlpha()
                        + " v: " + mHotseat.getVisibility()
                        + " mShortcutsAndWidgets alpha: " + mShortcutsAndWidgets.getAlpha()
                        + " v: " + mShortcutsAndWidgets.getVisibility()
                        + " child alpha: " + child.getAlpha()
                        + " v: " + child.getVisibility()
                        + " cellLayoutLayoutParams: " + lp
                );
            }
        }
    }

    public void printHotseatDataState(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        printHotseatDataState(shortcutsAndWidgets, "");
    }

    public void printAnimData(AnimPositionCallBacks.AnimObject data) {
        if (DEBUG) {
            if (data == null) {
                return;
            }
            LogUtils.d(TAG, "type: " + mDragModeType + " animObject"  + "- data: " + data.toString());
        }

    }

    public void printGridOccupancy(GridOccupancy occupied) {
        if (DEBUG && occupied != null) {
            LogUtils.d(TAG, "type: " + mDragModeType + " occupied: " + occupied.toString());
        }
    }

    /**
     * Only when debug logging is on, posts a reload of hotseat rows on the hotseat view, three
     * seconds later, to trace what the database holds.
     */
    public void printDBHotseatData() {
        if (LogUtils.isLoggableDebug()) {
            mHotseat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("Hotseat", TAG, "printDBHotseatData - loadHotseatData");
                    mLauncher.getModelWriter().loadHotseatData(mContext);
                }
            }, DELAY_LOAD_DB_DURATION);
        }
    }

    /**
     * True when the dragged item currently belongs to the hotseat container.
     */
    public boolean isDragViewOfHotseat(DragObject dragObject) {
        return dragObject.dragInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    /**
     * Lets the workspace decide whether the drag point should drop into the hotseat.
     */
    public boolean isPointInSelfOverHotseat(DragObject dragObject) {
        Workspace mWorkspace = mLauncher.getWorkspace();
        return mWorkspace.shouldUseHotseatAsDropLayout(dragObject);
    }

    /**
     * Recomputes cell width and height from the hotseat size minus its padding. A horizontal
     * hotseat uses numShownHotseatIcons columns and one row; a vertical one uses one column and
     * that many rows. New dimensions are applied only when they differ from the current ones.
     * updateCommonPadding runs in either case.
     */
    public void checkHotseatHeightAndWidth() {
        final boolean isPortrait = isPortrait();
        final Rect padding = mLauncher.getDeviceProfile().hotseat().getPadding();
        final int orientPadding = padding.left + padding.right;
        final int childOuterL = mHotseat.getWidth() - orientPadding;
        final int target = isPortrait ?
                mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons : 1;
        final int cw = mHotseat.calculateHotseatCellWidth(
                childOuterL,
                mHotseat.mBorderSpace.x,
                target,
                mShortcutsAndWidgets.getChildCount()
                );

        int ch = DeviceProfile.calculateCellHeight(
                mHotseat.getHeight() - ((padding.top + padding.bottom)),
                mHotseat.mBorderSpace.y,
                isPortrait ? 1 : mLauncher.getDeviceProfile().config().getInv().numShownHotseatIcons);
        if (DEBUG) {
            LogUtils.d("Hotseat", TAG, "checkHotseatHeightAndWidth -- mDragModeType = " + mDragModeType + " isPortrait: " + isPortrait + " CellWidth: " + mHotseat.getCellWidth() + " CellHeight: " + mHotseat.getCellHeight() + " cw: " + cw + " ch: " + ch + " FixedCellWidth: " + mHotseat.getFixedCellWidth() + " FixedCellHeight: " + mHotseat.getFixedCellHeight());
        }

        // Both the fixed and the live cell sizes are compared, so a mismatch in any one of the
        // four triggers an update.
        if (mHotseat.getFixedCellWidth() != cw
                || mHotseat.getCellWidth() != cw
                || mHotseat.getFixedCellHeight() != ch
                || mHotseat.getCellHeight() != ch) {
            if (DEBUG) {
                LogUtils.d("Hotseat", TAG, "checkHotseatHeightAndWidth: " + mDragModeType
                        + " isPortrait: " + isPortrait
                        + " setCellDimensions: " + !(FeatureOption.isDockerMax5() && mHotseat.getFixedCellWidth() != -1));
            }

            // On DockerMax5 devices, dimensions are applied only while the fixed cell width is
            // still -1. Once that width is set, it is not overwritten.
            if (
                    !FeatureOption.isDockerMax5() ||
                            mHotseat.getFixedCellWidth() == -1) {
                mHotseat.setCellDimensions(cw, ch);
            }
        }
        updateCommonPadding(padding);
    }

    /**
     * Does nothing here. It receives the hotseat padding at the end of checkHotseatHeightAndWidth.
     */
    public void updateCommonPadding(Rect hotseatPadding) {
    }




    /**
     * Based on the hotseat's layout, not on device orientation: any hotseat that isn't vertical
     * counts as portrait.
     */
    public boolean isPortrait() {
        return !mHotseat.hasVerticalHotseat();
    }


    /**
     * Starts the animation immediately and returns it so the caller can cancel it. callBacks may
     * be null, in which case only the forced onDragEnd applies.
     */
    public ValueAnimator animateHotseatPadding(final AnimPositionCallBacks callBacks) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(DEFUALT_ANIM_DURATION);
        valueAnimator.setInterpolator(AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Falls back to 0 when the animator has no animated value.
                float mAnimationProgress = 0.f;
                if (animation != null && animation.getAnimatedValue() != null) {
                    mAnimationProgress = (float) animation.getAnimatedValue();
                }
                if (callBacks != null) {
                    callBacks.onAnimationUpdate(mAnimationProgress, animation);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            boolean mCancelled = false;
            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
                if (callBacks != null) {
                    callBacks.onAnimationCancel();
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callBacks != null) {
                    callBacks.onAnimationEnd();
                }
                if (mNeedForceRunOnDragEnd) {
                    LogUtils.d(TAG, "onAnimationEnd - mNeedForceRunOnDragEnd: " + mNeedForceRunOnDragEnd);
                    onDragEnd(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (callBacks != null) {
                    callBacks.onAnimationStart();
                }
            }
        });
        valueAnimator.start();
        return valueAnimator;
    }

    public boolean canCheckErrorState() {
        return false;
    }

    /**
     * Returns the first slot that no child occupies. If every slot is taken it returns
     * numHotseatIcons, and a null container gives -1. Children whose index falls outside the slot
     * range are ignored.
     */
    public int getEmptyCellXYInShortcutsAndWidgets(ShortcutAndWidgetContainer shortcutsAndWidgets) {
        if (shortcutsAndWidgets == null) {
            return -1;
        }
        int numHotseatIcons = getNumHotseatIcons();
        boolean[] opsionsIndex = new boolean[numHotseatIcons];
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child == null) {
                continue;
            }
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            if (isPortrait()) {
                int cellX = HotseatLayoutParamsInject.injectCellLayoutParamsWillCellX(mHotseat, child, lp);
                if (cellX >= 0 && cellX < numHotseatIcons) {
                    opsionsIndex[cellX] = true;
                }
            } else {
                // Round the child's y position to the nearest cell row
                int cellY = (lp.y + mHotseat.getCellHeight() / 2) / mHotseat.getCellHeight();
                if (cellY < numHotseatIcons) {
                    opsionsIndex[cellY] = true;
                }

            }

        }
        // Default when every slot is occupied: one past the last valid index.
        int index = getNumHotseatIcons();
        for (int i = 0; i < numHotseatIcons; i++) {
            if (!opsionsIndex[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Moves a view to column targetPos. The pixel x includes the icon padding, and animX is set to
     * the same value so no animation offset is left behind. The ItemInfo gets the same cellX,
     * keeping the view and the model in step.
     */
    public void updateCellXState(View changedView, int targetPos) {
        ItemInfo info = (ItemInfo) changedView.getTag();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) changedView.getLayoutParams();
        lp.cellX = targetPos;
        lp.tmpCellX = lp.cellX;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat_expand", TAG, "updateCellXState,targetPos:" + targetPos + ", child:" + info);
        }
        lp.x = HotseatLayoutParamsInject.injectCellLayoutParamsx(mHotseat, lp);
        lp.x = lp.x + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
        lp.animX = lp.x;
        info.setCellX(lp.cellX);
    }

    /**
     * Moves a view to row targetPos. The pixel y is cellHeight × row, so row 2 with a cell height
     * of 100 gives y 200. The temporary cell, animY and the ItemInfo are all kept equal.
     */
    public void updateCellYState(View changedView, int targetPos) {
        ItemInfo info = (ItemInfo) changedView.getTag();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) changedView.getLayoutParams();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat_expand", TAG, "updateCellYState,targetPos:" + targetPos + ", child:" + info);
        }
        lp.cellY = targetPos;
        lp.tmpCellY = lp.cellY;
        lp.y = mHotseat.getCellHeight() * lp.cellY;
        lp.animY = lp.y;
        info.setCellY(lp.cellY);
    }

    /**
     * Places a view at targetPos along the hotseat's axis and sets the other coordinate to 0, in
     * the layout params, the temporary cell and the ItemInfo. Only animX or animY is set directly;
     * lp.setup then recomputes the layout from the current cell size.
     */
    public void updateCellXYState(View changedView, int targetPos) {
        ItemInfo info = (ItemInfo) changedView.getTag();
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) changedView.getLayoutParams();
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("Hotseat_expand", TAG, "updateCellXYState,targetPos:" + targetPos + ", child:" + info);
        }

        // During an expand update without animation, expand items keep their current cells and
        // params.
        if (mHotseat.isHotseatUpdatingExpandWithOutAnim() &&
                HotseatItemUtils.isExpandItem(info)) {
            LogUtils.d("Hotseat_expand", TAG, "no need updateCellXYState for update expand item without anim");
            return;
        }
        if (isPortrait()) {
            lp.setCellXY(targetPos, 0);
            lp.setTmpCellXY(lp.cellX, 0);
            lp.animX = HotseatLayoutParamsInject.injectCellLayoutParamsx(mHotseat, lp);
            lp.animX = lp.animX + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
            info.setCellXY(lp.cellX, 0);
        } else {
            lp.setCellXY(0, targetPos);
            lp.setTmpCellXY(0, lp.cellY);
            lp.animY = mHotseat.getCellHeight() * lp.cellY;
            info.setCellXY(0, lp.cellY);
        }
        // Locking to the grid makes setup derive the pixel position from the cell values just
        // written.
        lp.isLockedToGrid = true;
        if (mShortcutsAndWidgets != null) {
            lp.setup(mHotseat.getCellWidth(), mHotseat.getCellHeight(),
                    mShortcutsAndWidgets.invertLayoutHorizontally(), mShortcutsAndWidgets.getChildCount(), 1,
                    mHotseat.mBorderSpace, null);
        }
    }

    /**
     * Writes every normal hotseat item to the database under the hotseat container, screen 0.
     * Expand items, subscribe items and their dividers are left out. Folded-screen background data
     * is refreshed first, even when the container is empty or the workspace is still loading; in
     * those cases nothing is written.
     */
    public void checkHotseatItemDataAndUpdateDB() {
        FoldedScreenExpandHelper.updateBgDataExpandItemInFoldedScreen(mLauncher, mShortcutsAndWidgets);
        if (mShortcutsAndWidgets != null && mShortcutsAndWidgets.getChildCount() != 0) {
            if (mLauncher.isWorkspaceLoading()) {
                return;
            }
            ArrayList<ItemInfo> list = new ArrayList<>();
            for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
                View child = mShortcutsAndWidgets.getChildAt(i);
                ItemInfo info = (ItemInfo) child.getTag();
                if (!HotseatItemUtils.isExpandItem(info) &&
                        !HotseatItemUtils.isExpandDividerItem(info)
                       && !HotseatItemUtils.isSubscribeItem(info)
                        && !HotseatItemUtils.isSubscribeDividerItem(info)
                ) {
                    list.add(info);
                }
            }
            LogUtils.d("Hotseat", TAG, "checkHotseatItemDataAndUpdateDB = " + list);
            mLauncher.getModelWriter().moveItemsInDatabase(list, LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0);
        }
    }

    /**
     * A folder or app with extended grids is reset to a 1×1 span before entering the hotseat. The
     * drag info, the drag view's tag and its layout params are all reset, and then the preview is
     * redrawn. The drag view must implement IVariableSizeHostView for the last step.
     */
    public void resetSpanXYForVariableSizeHostView(DragObject dragObject) {
        ItemInfo info = dragObject.dragInfo;
        if ((info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER ||
                info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)
                && dragObject.dragInfo.hasExtendedGrids()) {
            dragObject.dragInfo.setSpanXY(1 , 1);
            ((ItemInfo)dragObject.dragView.getTag()).setSpanXY(1, 1);
            ((CellLayoutLayoutParams)dragObject.dragView.getLayoutParams()).setSpanXY(1, 1);
            ((IVariableSizeHostView)dragObject.dragView).updateItemIconPreview();
            LogUtils.d(TAG, "resetSpanXYForVariableSizeHostView as 1x1");
        }
    }
}
