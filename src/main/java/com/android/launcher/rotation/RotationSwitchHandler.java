/*
 * Rebuilds the workspace grid after a screen rotation and, when the system reports seamless
 * rotation, animates the current page's items and visible drag-layer views from where they were to
 * where they now sit. On the seamless path, rotateAnimationPrepare records each view's screen
 * centre before the new grid is applied. rearrangeAndBuildRotateAnimation then moves items into
 * the new grid and waits for the next pre-draw to match each record to its new view, centre and
 * size. startRotateAnimation then runs one spring per view plus a zoom-in. The view lists, the
 * animation set, the screen size and the rotation angle are shared state across these calls, so
 * the prepare step must run first. Without seamless support, items are only rearranged, with no
 * animation.
 */
package com.android.launcher.rotation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.launcher.SpringForceFactory;
import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.rotation.anim.IRotateAnimationHelper;
import com.android.launcher.rotation.anim.RotationScaleAnimation;
import com.android.launcher.rotation.core.RotationLayoutSwitcher;
import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher.rotation.utils.RotationLayoutUtils;
import com.android.launcher.rotation.utils.RotationWindowFlagUtils;
import com.android.launcher.togglebar.ToggleBarRootTopView;
import com.android.launcher.togglebar.views.ToggleStateToolbar;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.Workspace;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.uioverrides.states.blurdrawable.MaterialBlurAnimHelper;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * Implements the prepare, rearrange and start steps of IRotateAnimationHelper. It also drives the
 * helper's full-animation and spring-animation flags: the full flag is set before waiting for
 * layout and cleared when the set ends or has nothing to run.
 */
public class RotationSwitchHandler implements IRotateAnimationHelper {

    /**
     * Scale of the spring value: each spring starts at 100, so value / NUM_100 is 1 at the start
     * and shrinks as the value falls toward 0.
     */
    private static final int NUM_100 = 100;
    /**
     * Rotation angles reported by the system that startRotateAnimation handles; any other angle
     * takes the default branch and gets no start offset.
     */
    private static final int PORT_TO_LAND_ROTATION_CHANGE = 90;
    private static final int LAND_TO_LAND_ROTATION_CHANGE = -90;

    private static final String TAG = "LauncherRotation";

    private final ScreenRotationHelper mHelper;
    private final RotationLayoutSwitcher mLayoutSwitcher;

    /**
     * Written by rearrangeAndBuildRotateAnimation and read by startRotateAnimation to pick the
     * rotation case.
     */
    private int systemRotationAngle = 0;

    /**
     * Hold the pre-rotation size while preparing; onPreDraw overwrites them with the post-rotation
     * size, which is then passed to startRotateAnimation.
     */
    private int currentScreenWidth = 0;
    private int currentScreenHeight = 0;

    /**
     * Holds the zoom-in animation and one spring per matched view for the current run; it is
     * cleared before each run is built.
     */
    private final ResizeSpringAnimationSet animationSet = new ResizeSpringAnimationSet();
    /**
     * Rebuilt by collectRotateAnimateViews, once before the grid change and once in onPreDraw
     * after it.
     */
    private final List<View> targetViews = new ArrayList<>();
    /**
     * One record per view collected before the grid change; onPreDraw fills in each record's view,
     * centre and size after layout.
     */
    private final List<ViewInfo> viewInfos = new ArrayList<>();

    /**
     * Shared by every view's spring listener, so recoverBlurState runs once per run rather than
     * once per view; startRotateAnimation resets it.
     */
    private boolean blurAlphaAnimationStarted = false;

    /**
     * Pairs a view's screen centre before the grid change with its centre after it, both measured
     * by getViewCenterPoint.
     */
    public class ViewInfo {
        /**
         * Null until onPreDraw finds a matching view; records that stay null are skipped by
         * startRotateAnimation and resetViewConfig.
         */
        View view;
        int width = 0;
        int height = 0;

        Point pointBefore = new Point();
        Point pointAfter = new Point();

        /**
         * Match key used in onPreDraw, compared with equals against the ItemInfo of each view
         * collected after the change.
         */
        ItemInfo itemInfo;
        // Views without an ItemInfo are identified by their class name
        String viewClassName;

        public ViewInfo() {
        }

        /**
         * Copies the coordinates into this record's own Point, so later changes to the argument do
         * not affect it.
         */
        public void setAfterInfo(Point point) {
            pointAfter.set(point.x, point.y);
        }

        public void setBeforeInfo(Point point) {
            pointBefore.set(point.x, point.y);
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Records with an ItemInfo print its title; the others print the view's class name, or
            // null when no view was matched.
            if (itemInfo != null) {
                return "ViewInfo{" +
                        "Size(" + width + ", " + height + ")" +
                        ", (pointBefore: " + pointBefore +
                        " -> pointAfter " + pointAfter + ")" +
                        ", title : " + itemInfo.title;
            }
            return "ViewInfo{" +
                    "Size(" + width + ", " + height + ")" +
                    ", (pointBefore: " + pointBefore +
                    " -> pointAfter " + pointAfter + ")" +
                    " view: " + (view != null ? view.getClass().getName() : null);
        }
    }

    /**
     * for rotate animation calculate
     */
    private final FloatPropertyCompat<View> rotationTranslationProperty =
            new FloatPropertyCompat<>("rotation_translationX") {
                /** latest progress value **/
                private float mProgress = 0F;

                // The property never touches the view; it only stores the spring value, and the
                // spring's update lambda applies rotation and translation itself.
                @Override
                public float getValue(View view) {
                    return mProgress;
                }

                @Override
                public void setValue(View view, float progress) {
                    mProgress = progress;
                }
            };

    /**
     * The switcher gets the same helper, so both see the same orientation state.
     */
    public RotationSwitchHandler(ScreenRotationHelper helper) {
        mHelper = helper;
        mLayoutSwitcher = new RotationLayoutSwitcher(helper);
    }

    public RotationLayoutSwitcher getLayoutSwitcher() {
        return mLayoutSwitcher;
    }

    /**
     * Entry point on a configuration change. A null launcher or workspace is logged and ignored.
     */
    public void handleRotationScreenOnConfigChanged(Launcher launcher) {
        if (launcher == null || launcher.getWorkspace() == null) {
            LogUtils.toFile(TAG, "handleRotationScreenOnConfigChanged "
                    + "launcher is null or workspace is null or no Change return");
            return;
        }

        // Jumps a still-running rotation to its end and drops its listeners, so the next run
        // starts from settled views without an earlier end callback.
        if (animationSet.isRunning()) {
            LogUtils.e(TAG, "handleRotationScreenOnConfigChanged end animationSet!");
            animationSet.skipToEnd();
            animationSet.clearAnimListener();
        }

        // Settle an in-progress page transition immediately.
        OplusWorkspace workspace = launcher.getWorkspace();
        // A destination page outside 0 to childCount - 1 is left unsettled. Otherwise the page
        // becomes current now, which matters because later steps read getCurrentPage.
        if (workspace != null && workspace.isPageInTransition()) {
            int snappedPage = workspace.getDestinationPage();
            if ((snappedPage >= 0) && (snappedPage < workspace.getChildCount())) {
                workspace.snapToPageImmediately(snappedPage);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "handleRotationScreenOnConfigChanged "
                        + "isPageInTransition,Immediately to " + snappedPage);
                }
            }
        }

        // Update system seamless rotation support.
        boolean changedToSeamless =
                RotationWindowFlagUtils.updateSystemSeamlessSupport(launcher);
        // Read after the seamless update; it becomes systemRotationAngle for the animation.
        int currentRotation = RotationWindowFlagUtils.getSystemRotationAngle();

        // Runs before rotateAnimationPrepare, so folders, stacks and floating views are closed
        // before the drag layer's children are collected.
        closeOpenFileOrStackOrFloatingView(launcher);

        // When updateSystemSeamlessSupport returns false, items are re-placed in place; when it
        // returns true, positions are recorded first, then rearranged and animated.
        if (!changedToSeamless) {
            rearrangeDesktop(launcher, false);
        } else {
            TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TABLET_ROTATION_ANIMATION);
            rotateAnimationPrepare(launcher);
            rearrangeAndBuildRotateAnimation(launcher, currentRotation);
        }
    }

    /**
     * Fits every item onto the grid size for the current orientation, then, when animating,
     * schedules the animation for the next frame.
     */
    private void rearrangeDesktop(Launcher launcher, boolean needRotateAnimate) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RotationSwitchHandler#rearrangeDesktop");
        LogUtils.toFile(TAG, "RotationSwitchHandler#rearrangeDesktop needRotateAnimate="
                + needRotateAnimate);
        boolean isHorizontalScreen = mHelper.isHorizontalScreen();

        Pair<Integer, Integer> cellLayoutGridCount =
                RotationLayoutUtils.getCountXYByOrientation(isHorizontalScreen);
        int countX = cellLayoutGridCount.getFirst();
        int countY = cellLayoutGridCount.getSecond();
        // The early exit applies only without animation. The animated path always continues,
        // because the pre-draw listener that starts the animation is registered further down.
        if (!needRotateAnimate &&
                isAllCellLayoutOrientationCorrect(launcher.getWorkspace(), countX, countY)) {
            LogUtils.toFile(TAG,
                    "RotationSwitchHandler#rearrangeDesktop isAllCellLayoutOrientationCorrect "
                            + "return");
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            return;
        }

        // Items of every page are grouped by key; switchCellLayout returns the new placement keyed
        // by item id.
        HashMap<Integer, ArrayList<ItemInfo>> allCellLayoutItems =
                RotationDataUtils.getAllCellLayoutItems(launcher);
        Map<Integer, ItemInfo> newAllCellLayoutItems =
                mLayoutSwitcher.switchCellLayout(countX, countY, allCellLayoutItems);
        // An empty result leaves the views unchanged, but an animated run still waits for layout
        // and plays.
        if (!newAllCellLayoutItems.isEmpty()) {
            updateCellLayoutNewGridAndReArrangeItem(launcher, countX, countY,
                    newAllCellLayoutItems);
        }

        if (needRotateAnimate) {
            waitForLayoutCompletionAndStartAni(launcher);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * For each page, first resizes the grid to countX by countY, then moves each child to the
     * cells given for its id.
     */
    private void updateCellLayoutNewGridAndReArrangeItem(Launcher launcher,
            int countX, int countY, Map<Integer, ItemInfo> newAllCellLayoutItems) {

        ViewGroup workspace = launcher.getWorkspace();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            // Each workspace child is cast to OplusCellLayout; a null child is logged and skipped.
            OplusCellLayout cellLayout = (OplusCellLayout) workspace.getChildAt(i);
            if (cellLayout == null) {
                LogUtils.e(TAG, "RotationSwitchHandler#doRotationAnimation() "
                    + "cellLayout is null, workspace index=" + i);
                continue;
            }

            RotationLayoutUtils.updateCellLayoutGridCellSize(launcher, cellLayout, countX, countY);
            ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
            final int childCount = shortcutsAndWidgets.getChildCount();
            for (int j = 0; j < childCount; j++) {
                // True only for the last child of the page; it is passed to moveToPosition for
                // that child alone.
                boolean isLast = (j == childCount - 1);
                View child = shortcutsAndWidgets.getChildAt(j);
                // Each child's tag is cast to ItemInfo; its id looks up the new placement.
                ItemInfo info = (ItemInfo) child.getTag();
                ItemInfo newItemInfo = newAllCellLayoutItems.get(info.id);
                if (newItemInfo != null) {
                    // The new cell and span are copied into the live ItemInfo first, so the
                    // wrapper view, the background model, markCells and moveToPosition all read
                    // the new values.
                    info.setCellAndSpanAndAnother(newItemInfo);
                    RotationDataUtils.updateWrapMultiSizeViewCellXY(child,
                            newItemInfo.getCellX(), newItemInfo.getCellY());
                    RotationDataUtils.updateBgDateModelItemCellXY(
                            launcher, info);
                    cellLayout.mOccupied.markCells(info.getCellX(), info.getCellY(),
                            info.getSpanX(), info.getSpanY(), true);

                    cellLayout.moveToPosition(child, true, isLast);
                } else {
                    // An item missing from the new placement keeps its old cells and is only
                    // logged.
                    LogUtils.e(TAG, "RotationSwitchHandler#doRotationAnimation "
                            + "newItemInfo is null, info=" + RotationDataUtils.printItemInfo(info));
                }
            }
        }

    }

    /**
     * Returns true when every OplusCellLayout page already has the expected grid; other child
     * types are ignored. A null workspace gives false, and a workspace with no pages gives true.
     * Example: expected 8 by 6 and a page at 6 by 8 returns false at that page.
     */
    public static boolean isAllCellLayoutOrientationCorrect(Workspace workspace, int countX, int countY) {
        if (workspace == null) {
            return false;
        }

        int desktopCount = workspace.getChildCount();
        for (int i = 0; i < desktopCount; i++) {
            View view = workspace.getChildAt(i);
            if (view instanceof OplusCellLayout) {
                CellLayout l = (OplusCellLayout) view;
                if (l.getCountX() != countX || l.getCountY() != countY) {
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(TAG, "RotationSwitchHandler#isAllCellLayoutOrientationCorrect "
                                + "cellLayout=" + l.getCountX() + "-" + l.getCountY()
                                +  " not correct, expected=" + countX + "-" + countY);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Recomputes placement from the background data model instead of from views, and writes the
     * new cells back to the model items only.
     */
    public void recoverDesktop(Launcher launcher, int targetRotationAngle) {
        LogUtils.toFile(TAG, "RotationSwitchHandler#recoverDesktop "
                + "layoutOrientation=" + targetRotationAngle);

        boolean isHorizontalScreen = mHelper.isHorizontalScreen();

        Pair<Integer, Integer> cellLayoutGridCount =
                RotationLayoutUtils.getCountXYByOrientation(isHorizontalScreen);
        int countX = cellLayoutGridCount.getFirst();
        int countY = cellLayoutGridCount.getSecond();

        HashMap<Integer, ArrayList<ItemInfo>> allCellLayoutItems;
        // The items come from the model, so no view is moved here, unlike
        // updateCellLayoutNewGridAndReArrangeItem.
        allCellLayoutItems = RotationDataUtils.getAllItems(launcher.getModel().mBgDataModel,
                false);

        Map<Integer, ItemInfo> newAllCellLayoutItems =
                mLayoutSwitcher.switchCellLayout(countX, countY, allCellLayoutItems);

        // Nothing is written back when the switcher returns no placements.
        if (newAllCellLayoutItems.isEmpty()) {
            LogUtils.e(TAG,
                    "RotationSwitchHandler#recoverDesktop newAllCellLayoutItems isEmpty!");
            return;
        }
        Set<Integer> screenIdKeys = allCellLayoutItems.keySet();
        for (Integer key : screenIdKeys) {
            ArrayList<ItemInfo> screenIdItems = allCellLayoutItems.get(key);
            for (ItemInfo item : screenIdItems) {
                // Items without a new placement keep their current cells.
                ItemInfo newItemInfo = newAllCellLayoutItems.get(item.id);
                if (newItemInfo != null) {
                    item.setCellAndSpanAndAnother(newItemInfo);
                    RotationDataUtils.updateBgDateModelItemCellXY(launcher, item);
                }
            }
        }
    }

    /**
     * Passes true to the blur helper; the hotseat is passed only when the new-blur and
     * switch-layout support checks are not both true. recoverBlurState later passes false with the
     * hotseat.
     */
    private void cancelBlurAnimation(Launcher launcher) {
        boolean isSupportSwitchLayout = OplusBlurProperties.isSupportNewBlur(launcher, true)
                && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation();
        MaterialBlurAnimHelper.INSTANCE.onTableRotateAnimStateChange(true,
                isSupportSwitchLayout ? null : launcher.getHotseat());
    }

    private void closeOpenFileOrStackOrFloatingView(Launcher launcher) {
        launcher.closeOpenFolderForDpiChange(false);
        launcher.closeOpenStack(false);
        AbstractFloatingView.closeOpenViews(launcher, false, 103964043);
    }

    /**
     * Saving the information before the changing config,
     * including the position of the item on the desktop and
     * the title information.
     *
     * @param launcher launcher
     */
    @Override
    public void rotateAnimationPrepare(Launcher launcher) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RotationSwitchHandler#beforeConfigChanged");

        // Pre-rotation display size, used only for logging here; onPreDraw replaces it.
        currentScreenWidth = launcher.getResources().getDisplayMetrics().widthPixels;
        currentScreenHeight = launcher.getResources().getDisplayMetrics().heightPixels;
        LogUtils.d(TAG, "RotationSwitchHandler:beforeConfigChanged"
                + "   Screen: currentScreenWidth " + currentScreenWidth + " x "
                + "currentScreenHeight : " + currentScreenHeight);

        // Drops records from an earlier rotation so matching in onPreDraw sees only this run's
        // views.
        viewInfos.clear();

        // Blur is changed before views are collected and measured.
        cancelBlurAnimation(launcher);
        collectRotateAnimateViews(launcher);

        for (View view : targetViews) {
            ViewInfo viewInfo = new ViewInfo();
            // May be null for drag-layer views; the class name then serves as the match key.
            viewInfo.itemInfo = getViewItemInfo(view);
            viewInfo.viewClassName = view.getClass().getName();
            // Centre in screen coordinates, before the new grid is applied.
            viewInfo.setBeforeInfo(getViewCenterPoint(view));
            viewInfos.add(viewInfo);
        }

        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Second step of the seamless path: stores the angle, then rearranges with animation, which
     * registers the pre-draw listener.
     */
    @Override
    public void rearrangeAndBuildRotateAnimation(Launcher launcher, int currentRotation) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RotationSwitchHandler#afterConfigChanged");

        systemRotationAngle = currentRotation;
        LogUtils.toFile(TAG, "RotationSwitchHandler:afterConfigChanged "
                + "rotation ");

        rearrangeDesktop(launcher, true);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Marks the full rotation animation as running, then defers measuring until the rearranged
     * layout is about to be drawn.
     */
    private void waitForLayoutCompletionAndStartAni(Launcher launcher) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                "DesktopRotationHelper#waitForLayoutCompletion");
        LogUtils.d(TAG, "waitForLayoutCompletionAndStartAni ********");
        final ViewGroup dragLayer = launcher.getDragLayer();

        mHelper.setIsDuringRotationFullAnim(true);
        // The listener is on the drag layer's tree observer, so it fires once the new layout has
        // been measured and laid out for the next frame.
        dragLayer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        LogUtils.d(TAG, "onPreDraw, recording final states");
                        // The layout has been updated; listen only once.
                        dragLayer.getViewTreeObserver().removeOnPreDrawListener(this);

                        // get added view info
                        collectRotateAnimateViews(launcher);
                        // For each record, takes the first new view that matches. A view with an
                        // ItemInfo matches by equals; a view without one matches by class name.
                        for (ViewInfo viewInfo : viewInfos) {
                            ItemInfo itemInfo = viewInfo.itemInfo;
                            String viewClassName = viewInfo.viewClassName;

                            View targetView = null;
                            for (View view : targetViews) {
                                ItemInfo currItemInfo = getViewItemInfo(view);
                                if (currItemInfo == null) {
                                    if (view.getClass().getName().equals(viewClassName)) {
                                        targetView = view;
                                        break;
                                    }
                                } else {
                                    if (currItemInfo.equals(itemInfo)) {
                                        targetView = view;
                                        break;
                                    }
                                }
                            }

                            // Unmatched records keep a null view and are skipped in the animation.
                            if (targetView != null) {
                                viewInfo.view = targetView;
                                viewInfo.setAfterInfo(getViewCenterPoint(targetView));
                                viewInfo.setSize(targetView.getWidth(), targetView.getHeight());
                            }
                        }

                        // Post-rotation size, so the pivot and the coordinate mapping use the new
                        // screen.
                        currentScreenWidth =
                                launcher.getResources().getDisplayMetrics().widthPixels;
                        currentScreenHeight =
                                launcher.getResources().getDisplayMetrics().heightPixels;

                        // Clears the previous run's animations; the zoom-in is added before the
                        // per-view springs.
                        animationSet.clearAmAnimations();
                        List<COUISpringAnimation> zoomAnimations =
                                doRotationScaleAnimation(launcher);
                        // Only the first zoom animation is added; doRotationScaleAnimation returns
                        // at most one.
                        if (!zoomAnimations.isEmpty()) {
                            animationSet.addAnimationWithTag(zoomAnimations.get(0),
                                    "ZoomInAnimation");
                        }
                        startRotateAnimation(launcher, currentScreenWidth, currentScreenHeight);
                        // Returning true lets this frame draw with the start offsets already set
                        // in startRotateAnimation.
                        return true;
                    }
                });
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Play animation.
     *
     * @param launcher     Launcher
     * @param screenWidth  the new screen width
     * @param screenHeight the new screen height
     */
    @Override
    public void startRotateAnimation(Launcher launcher, int screenWidth, int screenHeight) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RotationSwitchHandler#startRotateAnimation");

        LogUtils.d(TAG, "RotationSwitchHandler:startRotateAnimation "
                + "screenWidth " + screenWidth + " screenHeight " + screenHeight
                + " systemRotation " + systemRotationAngle);

        // Rearms the one-time blur recovery for this run.
        blurAlphaAnimationStarted = false;
        // Every view rotates about the new screen centre. Example: 2000 by 1200 gives the pivot
        // (1000, 600).
        int centerPivotX = screenWidth / 2;
        int centerPivotY = screenHeight / 2;
        Point newPivotPoint = new Point(centerPivotX, centerPivotY);

        for (ViewInfo viewInfo : viewInfos) {
            View view = viewInfo.view;
            if (view == null) {
                continue;
            }

            final float rotation;
            // Hardware layers are used for the run; resetViewConfig sets LAYER_TYPE_NONE again at
            // the end.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The pivot is relative to the view's own left and top, taken as centre minus half the
            // size, so it lands on the screen centre. Example: centre (300, 200), size 100 by 100
            // and screen 2000 by 1200 give a left of 250 and a top of 150, so the pivot is (750,
            // 450).
            view.setPivotX(centerPivotX - (viewInfo.pointAfter.x - view.getWidth() / 2));
            view.setPivotY(centerPivotY - (viewInfo.pointAfter.y - view.getHeight() / 2));

            Point pointBefore = new Point();
            Point pointAfter = new Point();

            switch (systemRotationAngle) {
                case PORT_TO_LAND_ROTATION_CHANGE: { // portrait to landscape
                    rotation = -systemRotationAngle;
                    // setRotation direction is opposite to the system,
                    // and -systemRotationAngle is used to represent it.
                    // +90degrees -> -90degrees
                    view.setRotation(rotation);

                    // Before animation , current position
                    pointBefore.x = viewInfo.pointBefore.y;
                    // Old centre re-expressed in the new frame: (x, y) becomes (y, screenHeight -
                    // x). Example: old (300, 500) with screenHeight 1200 gives (500, 900).
                    pointBefore.y = screenHeight - viewInfo.pointBefore.x;

                    // After animation did end , target position
                    int posX = viewInfo.pointAfter.y + (screenWidth - screenHeight) / 2;
                    // New centre turned -90 degrees about the screen centre. Example: screen 2000
                    // by 1200 with new centre (600, 300) gives (300 + 400, 2000 - 600 - 400) =
                    // (700, 1000). The translation then moves the rotated view onto its old
                    // centre.
                    int posY = screenWidth - viewInfo.pointAfter.x - (screenWidth - screenHeight) / 2;
                    pointAfter.set(posX, posY);

                    view.setTranslationX(pointBefore.x - pointAfter.x);
                    view.setTranslationY(pointBefore.y - pointAfter.y);
                    break;
                }
                case LAND_TO_LAND_ROTATION_CHANGE: { // landscape to landscape
                    rotation = -systemRotationAngle;
                    // setRotation direction is opposite to the system,
                    // and -systemRotationAngle is used to represent it.
                    // -90degrees -> 90degrees
                    view.setRotation(rotation);

                    // Before animation , current position
                    pointBefore.x = screenWidth - viewInfo.pointBefore.y;
                    // Old centre re-expressed the other way round: (x, y) becomes (screenWidth -
                    // y, x).
                    pointBefore.y = viewInfo.pointBefore.x;

                    // After animation did end , target position
                    int posX = screenHeight - viewInfo.pointAfter.y +
                            (screenWidth - screenHeight) / 2;
                    // New centre turned +90 degrees about the screen centre. Example: screen 2000
                    // by 1200 with new centre (600, 300) gives (1200 - 300 + 400, 600 - 400) =
                    // (1300, 200).
                    int posY = viewInfo.pointAfter.x - (screenWidth - screenHeight) / 2;
                    pointAfter.set(posX, posY);

                    view.setTranslationX(pointBefore.x - pointAfter.x);
                    view.setTranslationY(pointBefore.y - pointAfter.y);
                    break;
                }
                // Other angles set no rotation or translation, and both points stay (0, 0); the
                // spring still runs, with zero translation and the view's current rotation.
                default: {
                    break;
                }
            }

            // Use coui spring animation
            COUISpringAnimation animation = createSpringAnimation(launcher, view,
                    pointBefore, pointAfter, newPivotPoint, viewInfo);
            // Tagged by the view's hash code so each view has its own entry in the set.
            animationSet.addAnimationWithTag(animation,
                    String.valueOf(view.hashCode()));
        }

        // Added once per run; onAnimEnd restores the page indicator, layer types, pivots and both
        // helper flags.
        animationSet.addAnimListener(
                new ResizeSpringAnimationSet.AnimListener() {
                    @Override
                    public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled,
                                          float agile, float vel) {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                                "RotationSwitchHandler#startRotateAnimation onAnimEnd");
                        LogUtils.d(TAG, "RotationSwitchHandler RotateAnimation onAnimEnd");
                        OplusPageIndicator indicator =
                                launcher.getWorkspace().getPageIndicator();
                        if (indicator != null) {
                            indicator.setDisableUpdatePivotWhenGlobalLayout(false);
                        }
                        resetViewConfig();

                        mHelper.setIsDuringRotationFullAnim(false);
                        mHelper.setIsDuringRotationSpringAnim(false);
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TABLET_ROTATION_ANIMATION);
                    }

                    @Override
                    public void onAnimStart() {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                                "RotationSwitchHandler#RotateAnimation onAnimStart");

                        mHelper.setIsDuringRotationSpringAnim(true);

                        LogUtils.d(TAG, "RotationSwitchHandler RotateAnimation"
                                + " onAnimStart");
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    }
                });
        // Nothing to animate: the full rotation animation is over.
        if (animationSet.getAnimations() == null || animationSet.getAnimations().isEmpty()) {
            mHelper.setIsDuringRotationFullAnim(false);
        }
        // The start is queued on the main executor instead of running inside startRotateAnimation.
        Executors.MAIN_EXECUTOR.execute(this::startAnimationSet);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private void startAnimationSet() {
        animationSet.startAnimations();
    }

    /**
     * Builds a spring from 100 whose update undoes the start offset in proportion. The rotation is
     * scaled linearly, and the translation is taken from both points turned by the remaining
     * rotation about the screen centre.
     */
    private COUISpringAnimation createSpringAnimation(Launcher launcher,
                                                      View targetView,
                                                      Point beforePoint,
                                                      Point afterPoint,
                                                      Point newPivotPoint,
                                                      ViewInfo viewInfo) {
        // Captures the start rotation set in startRotateAnimation, for example -90.
        final float targetRotation = targetView.getRotation();

        // The matrix and arrays are allocated once per view and reused on every update.
        Matrix matrix = new Matrix();
        float[] beforePts = new float[2];
        float[] afterPts = new float[2];
        float[] beforePf = {beforePoint.x, beforePoint.y};
        float[] afterPf = {afterPoint.x, afterPoint.y};
        COUISpringAnimation targetAnim = new COUISpringAnimation(targetView,
                rotationTranslationProperty);
        // Spring force, start value and startValueSet together make the run begin at 100.
        targetAnim.A = SpringForceFactory.createSpringForce(0.0F, 0.0F, 0.5F);
        targetAnim.value = 100.0F;
        targetAnim.startValueSet = true;
        targetAnim.k(0.1F);
        targetAnim.b((dynamicAnimation, value, velocity) -> {
            matrix.reset();
            // get linear view rotation
            final float viewRotation = value / NUM_100 * targetRotation;
            // Turns by the part of the rotation already undone, about the new screen centre: 0 at
            // value 100, so the matrix is identity, and +45 at value 50 with a start of -90.
            matrix.setRotate(viewRotation - targetRotation, newPivotPoint.x, newPivotPoint.y);
            matrix.mapPoints(beforePts, beforePf);
            matrix.mapPoints(afterPts, afterPf);

            // linear translation is between (beforeABS - afterABS) and 0
            float translationX = (beforePts[0] - afterPts[0]) * (value / NUM_100);
            float translationY = (beforePts[1] - afterPts[1]) * (value / NUM_100);

            targetView.setRotation(viewRotation);
            targetView.setTranslationX(translationX);
            targetView.setTranslationY(translationY);

            // move Material blur effect animation.
            float progress = value / NUM_100;
            // Blur is restored once, on the first update below 20 from any view's spring.
            if (progress < 0.2f && !blurAlphaAnimationStarted) {
                blurAlphaAnimationStarted = true;
                recoverBlurState(launcher);
            }
            if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                logAnimationProgress(value, beforePoint, afterPoint,
                        viewRotation, viewInfo, translationX, translationY, targetView);
            }
        });
        return targetAnim;
    }

    /**
     * Zooms the current page, page indicator and hotseat; the list is empty when
     * RotationScaleAnimation gives no zoom-in.
     */
    private List<COUISpringAnimation> doRotationScaleAnimation(Launcher launcher) {
        OplusWorkspace workspace = launcher.getWorkspace();
        CellLayout currentCellLayout = (CellLayout) workspace.getChildAt(
                workspace.getCurrentPage());

        // Each of these views is set to scale about a pivot on itself before the zoom animation is
        // built.
        workspace.setPivotToScaleWithSelf(workspace.getPageIndicator());
        workspace.setPivotToScaleWithSelf(launcher.getHotseat());

        ArrayList<COUISpringAnimation> zoomAnimations = new ArrayList<>();
        RotationScaleAnimation rotationScaleAnim = new RotationScaleAnimation(currentCellLayout,
                workspace.getPageIndicator(), launcher.getHotseat());
        if (rotationScaleAnim.getZoomInAnimation() != null) {
            zoomAnimations.add(rotationScaleAnim.getZoomInAnimation());
        }
        return zoomAnimations;
    }

    private void recoverBlurState(Launcher launcher) {
        MaterialBlurAnimHelper.INSTANCE.onTableRotateAnimStateChange(false,
                launcher.getHotseat());
    }

    /**
     * Restores only the layer type and pivot of matched views; rotation and translation keep the
     * values from the last spring update.
     */
    private void resetViewConfig() {
        for (ViewInfo viewInfo : viewInfos) {
            View view = viewInfo.view;
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                view.resetPivot();
            }
        }
    }

    /**
     * Screen-space centre using integer halves. Example: location (100, 200) and size 51 by 40
     * give (125, 220).
     */
    private Point getViewCenterPoint(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0] + view.getWidth() / 2;
        int y = location[1] + view.getHeight() / 2;
        return new Point(x, y);
    }

    private void collectRotateAnimateViews(Launcher launcher) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RotationSwitchHandler#collectTargetViews");
        // Rebuilt on every call, so the before and after passes each see the views of that moment.
        targetViews.clear();

        OplusWorkspace workspace = launcher.getWorkspace();
        OplusPageIndicator pageIndicator = launcher.getWorkspace().getPageIndicator();
        // Pivot updates on global layout are paused during the rotation; onAnimEnd turns them back
        // on.
        if (pageIndicator != null) {
            pageIndicator.setDisableUpdatePivotWhenGlobalLayout(true);
        }

        CellLayout currentCellLayout = (CellLayout) workspace.getChildAt(
                workspace.getCurrentPage());
        // With no current page, no views are collected, including drag-layer children.
        if (currentCellLayout == null) {
            return;
        }
        LogUtils.d(TAG, "collectTargetViews started. Screen: " + currentScreenWidth + " x "
                + currentScreenHeight + " currentPage " + workspace.getCurrentPage());
        // Every shortcut and widget on the current page is a target; other pages are not animated.
        if (currentCellLayout.mShortcutsAndWidgets != null) {
            for (int i = 0; i < currentCellLayout.mShortcutsAndWidgets.getChildCount(); i++) {
                View oldView = currentCellLayout.mShortcutsAndWidgets.getChildAt(i);
                targetViews.add(oldView);
            }
        }

        for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
            View view = launcher.getDragLayer().getChildAt(i);
            // The workspace itself is skipped because its page's children were added above;
            // toolbars, drag views and views that are not visible are also left out.
            if (view instanceof OplusWorkspace
                    || view instanceof ToggleStateToolbar
                    || view instanceof ToggleBarRootTopView
                    || view instanceof DragView
                    || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            targetViews.add(view);
        }

        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Finds the ItemInfo used to match a view before and after layout. Container views are checked
     * first, then a resize frame's item view, then the tag; otherwise it returns null.
     */
    private ItemInfo getViewItemInfo(View view) {
        ItemInfo info = null;
        if (view instanceof ShortcutContainer) {
            info = ((ShortcutContainer) view).getShortcutContainerInfo();
        } else if (view instanceof ItemResizeFrame && ((ItemResizeFrame) view).getItemView() != null) {
            info = ((ItemResizeFrame) view).getItemView().getHostViewInfo();
        } else {
            Object tag = view.getTag();
            if (tag instanceof ItemInfo) {
                info = (ItemInfo) tag;
            } else if (tag != null && LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "getViewItemInfo skip non-ItemInfo view: "
                        + view.getClass().getSimpleName() + ", tagClass="
                        + tag.getClass().getSimpleName());
            }
        }
        return info;
    }

    private void logAnimationProgress(float value, Point beforePoint, Point afterPoint,
                                      float viewRotation, ViewInfo viewInfo, float translationX,
                                      float translationY, View targetView) {
        // Labels each line with the tag's title, falling back to the class name when there is
        // none.
        if (LogUtils.isLoggableDebug()) {
            CharSequence title = (targetView.getTag() instanceof ItemInfo)
                    ? ((ItemInfo) targetView.getTag()).title : null;
            title = title == null ? targetView.getClass().getName() : title;
            LogUtils.d(TAG, "Animation Progress: percent " + value
                    + " beforePoint " + beforePoint
                    + " afterPoint " + afterPoint
                    + " viewInfo before " + viewInfo.pointBefore
                    + " after " + viewInfo.pointAfter
                    + " rotation " + viewRotation
                    + " translationX " + translationX
                    + " translationY " + translationY
                    + " title " + title);
        }
    }
}
