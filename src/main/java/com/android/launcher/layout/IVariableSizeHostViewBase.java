/*
 * Defines the shared behaviour of launcher item views whose icon can span several grid cells. Most
 * methods are defaults that report no extra capability, while updateSizeRanges holds the resize
 * logic. A resize first marks the host ItemInfo as resized when the new span differs from the last
 * recorded span. A call with cellLayout true then applies the span to the view, and a later call
 * with cellLayout false records that span and writes it to the launcher database. Every
 * implementation reads and writes the single ParametersOfHostView in mParams: as an interface
 * field it is static and shared.
 */
package com.android.launcher.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.common.util.StackTraceLogger;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.rotation.utils.RotationViewUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import logformat.MessageFormatter;

public interface IVariableSizeHostViewBase extends BaseDragLayer.TouchCompleteListener, View.OnLongClickListener, IResizeFramePainter {
    String TAG = "IVariableSizeHostView";
    int MAX_ALPHA = 255;

    /**
     * get itemView from iVariableSizeHostViewBase.
     *
     * @return view
     */
    View getItemView();

    /**
     * Checks whether the group or any nested child group is an AdapterView.
     */
    private boolean checkScrollableRecursively(ViewGroup group) {
        // Depth-first search that stops at the first AdapterView found. For example, a FrameLayout
        // holding a LinearLayout that holds a ListView returns true at the second level of
        // recursion.
        if (group instanceof AdapterView) {
            return true;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup && checkScrollableRecursively((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    default boolean finishSwitch() {
        return false;
    }

    /**
     * can show super shape or radius from iVariableSizeHostViewBase.
     *
     * @param showSuperShape showSuperShape
     * @param radius         radius
     * @param iconRadius     iconRadius
     */
    default void applySwitchState(boolean showSuperShape, int radius, boolean iconRadius) {
    }

    void applyItemInfoToIconParams();

    /**
     * @return ItemInfo from viewTag.
     */
    ItemInfo getHostViewInfo();


    default boolean isLoadingFinish() {
        return true;
    }

    /**
     * Use the default icon size when the item is not on the desktop,
     * or when it still spans no more than a single cell.
     *
     * @return true use DefaultIcon Size.
     */
    default boolean isUseDefaultIconSize() {
        // On the desktop a 2x1 item gives false, so it gets a scaled icon, while a 1x1 item gives
        // true. Any item in another container gives true whatever its span.
        return getHostViewInfo().container != LauncherSettings.Favorites.CONTAINER_DESKTOP
                || (getHostViewInfo().getSpanX() <= 1 && getHostViewInfo().getSpanY() <= 1);
    }

    @Override
    default boolean onLongClick(View v) {
        if (v != null) {
            // The event is forwarded to the view's own long-click handling, and true is always
            // returned, so the long click counts as consumed even when v is null.
            v.performLongClick();
        }
        return true;
    }

    default ParametersOfHostView getParams() {
        // Returns the static shared instance, so a change made through one host view is seen by
        // all of them.
        return mParams;
    }

    default HashMap<Integer, View> getBlurView() {
        return new HashMap<>();
    }

    @Override
    default void onTouchComplete() {
    }

    default int[] stableSpan() {
        return new int[]{1, 1};
    }

    /**
     * update SizeRanges, and the call method below
     */
    default void updateSizeRanges(ActivityContext context, boolean cellLayout,
                                  int newSpanX, int newSpanY) {
        // Defaults clearCache to true, which the three-argument variant uses for the ItemInfo
        // cache flag before writing to the database.
        updateSizeRanges(context, cellLayout, newSpanX, newSpanY, true);
    }

    default void updateSizeRanges(ActivityContext context, boolean cellLayout,
                                  int newSpanX, int newSpanY, boolean clearCache) {
        // Computed before either branch. The cellLayout path never updates the last cell and span,
        // so the flag stays true until a later call with cellLayout false persists the change.
        // Example: last span 2x2 and new span 4x2 set the flag to true; a new span of 2x2 sets it
        // to false.
        getHostViewInfo().setIsItemViewResized(
                getHostViewInfo().getLastCellAndSpan().spanX != newSpanX
                        || getHostViewInfo().getLastCellAndSpan().spanY != newSpanY
        );
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            StackTraceLogger.logWithCaller(MessageFormatter.buildMessage(
                    "updateSizeRanges, isShowOnCellLayout=", ",LastCellSpan=", cellLayout)
                    .append(getHostViewInfo().getLastCellAndSpan().toString())
                    .append(",new spanX/Y=").append(newSpanX).append("/").append(newSpanY)
                    .append(",mIsItemViewResized=").append(getHostViewInfo().getIsItemViewResized())
                    .append(",caller="), 3, TAG);
        }
        if (cellLayout) {
            getHostViewInfo().setSpanXY(newSpanX, newSpanY);
            // The view's tag may be a separate ItemInfo, so it gets the same span in addition to
            // the host info.
            Object object = getItemView().getTag();
            if (object instanceof ItemInfo) {
                ((ItemInfo) object).setSpanXY(newSpanX, newSpanY);
            }
            applyItemInfoToIconParams();
            mParams.mSwitch = true;
            mParams.mIsResizeChange = false;
        } else {
            // An unchanged span skips the whole database step, so repeating a call with the same
            // span does no write.
            if (getHostViewInfo().getIsItemViewResized()) {
                getHostViewInfo().setIsItemViewResized(false);

                getHostViewInfo().getLastCellAndSpan().setCellAndSpan(
                        getHostViewInfo().getCellX(),
                        getHostViewInfo().getCellY(),
                        newSpanX, newSpanY);

                getHostViewInfo().setClearItemInfoCache(clearCache);
                // The write happens only when the rotation helper reports that the new span is
                // allowed in the other orientation.
                if (ScreenRotationHelper.checkAndUpdateResizeInOtherOrientation(
                        RotationViewUtils.getCellLayoutFromView(getItemView()),
                        getHostViewInfo(), newSpanX, newSpanY).canResize) {

                    // Wrap containers go through the list-based write; every other view is saved
                    // as a desktop item at its current screen, cell and new span.
                    if (getItemView() instanceof WrapMultiSizeViewContainer) {
                        Launcher.cast(context).getModelWriter()
                                .modifyItemInDatabaseForWrapContainer(
                                        new ArrayList<>(Collections.singletonList(getHostViewInfo())));
                    } else {
                        Launcher.cast(context).getModelWriter().modifyItemInDatabase(getHostViewInfo(),
                                LauncherSettings.Favorites.CONTAINER_DESKTOP,
                                getHostViewInfo().screenId,
                                getHostViewInfo().getCellX(),
                                getHostViewInfo().getCellY(),
                                newSpanX,
                                newSpanY
                        );
                    }
                }
                // Restores the cache flag to true whatever the write path did, so the clearCache
                // argument affects only this single write.
                getHostViewInfo().setClearItemInfoCache(true);
            }
            mParams.mSwitch = false;
        }
    }

    /**
     * Mutable resize, switch and blur state kept for the host view. Its fields are package-private
     * apart from mRemoveBlurAnim, so code outside the package reaches the rest only through these
     * accessors.
     */
    class ParametersOfHostView {
        float originZ;
        boolean mSwitch = false;
        float mBlurRadius = 0F;
        boolean mIsForceResize = false;
        int mResizeDirection = 0;
        /**
         * Held weakly, so this shared holder does not keep a finished spring animation alive.
         */
        public WeakReference<COUISpringAnimation> mRemoveBlurAnim;
        boolean XDirectionForward = false;
        boolean YDirectionForward = false;
        boolean mIsResizeChange = false;
        boolean mIsRemoveBlurAnimRunning = false;
        /**
         * is animation block icon
         */
        boolean mIsAnimBlock;
        IVariableSizeHostView mItemView;
        ItemResizeFrame mFrame;

        {
            mIsAnimBlock = false;
            mItemView = null;
            mFrame = null;
        }

        public IVariableSizeHostView getMitemView() {
            return mItemView;

        }

        public ItemResizeFrame getmFrame() {
            return mFrame;

        }

        public float getBlurRadius() {
            return mBlurRadius;
        }

        public void setBlurRadius(float blurRadius) {
            mBlurRadius = blurRadius;
        }

        public void setMisAnimBlock(boolean misAnimBlock) {
            mIsAnimBlock = misAnimBlock;
        }

        @Override
        public String toString() {
            return "mBlurRadius = " + mBlurRadius + "mSwitch = " + mSwitch + ", mIsForceResize = "
                    + mIsForceResize + ", mIsResizeChange = " + mIsResizeChange
                    + ", mIsAnimBlock = " + mIsAnimBlock
                    + ", mIsRemoveBlurAnimRunning = " + mIsRemoveBlurAnimRunning
                    + ", mIsAnimBlock = " + mIsAnimBlock;
        }
    }

    ParametersOfHostView mParams = new ParametersOfHostView();
}
