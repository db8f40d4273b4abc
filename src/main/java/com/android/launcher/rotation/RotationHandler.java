/*
 * Rebuilds the launcher desktop after a screen rotation and, when seamless rotation is supported,
 * animates the move. handleRotationScreenOnConfigChanged is the entry point: it closes open
 * folders and floating views, then either just moves items to the grid of the new orientation, or
 * first records each visible view's on-screen center and then rearranges. Rearranging reads cached
 * item positions from ScreenRotationHelper, recovers or re-flows them for the new cell counts, and
 * writes them to the views, the cell layouts and the model. After the next pre-draw, views are
 * matched back to the recorded entries and a spring per view turns and slides it from its old spot
 * to its new one, alongside a zoom-in of the page, indicator and hotseat. The fields viewInfos,
 * targetViews, animationSet and the screen size carry state from the preparation step to the
 * animation, so the preparation must run before the rearrangement.
 */
package com.android.launcher.rotation;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.common.util.LauncherLayoutUtils;
import com.android.keyguardservice.InterpolatorFactory;
import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher.layout.WrapMultiSizeViewContainer;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.togglebar.ToggleBarRootTopView;
import com.android.launcher.togglebar.views.ToggleStateToolbar;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.uioverrides.states.blurdrawable.MaterialBlurAnimHelper;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pair.IntPair;

/**
 * Keeps the state of one rotation in instance fields, and reuses one animation set and one
 * property object across all rotations, so a new rotation first ends a running one.
 */
public class RotationHandler implements IRotateAnimationHelper {
    private static final String TAG = "LauncherRotation";
    private static final boolean DEBUG = false;

    /**
     * Set by rearrangeAndBuildRotateAnimation; only 90 and -90 give views a starting rotation and
     * offset in startRotateAnimation, and any other value leaves them where layout put them.
     */
    private int systemRotationAngle = 0;//Rotation angle used by the system
    /**
     * Holds the size from before the configuration change in rotateAnimationPrepare, then is
     * overwritten in the pre-draw listener with the rotated size that startRotateAnimation uses.
     */
    private int currentScreenWidth = 0;
    private int currentScreenHeight = 0;
    /**
     * Shared by every rotation: the pre-draw listener empties it of animations before refilling,
     * and a rotation arriving while it runs is skipped to its end.
     */
    private final ResizeSpringAnimationSet animationSet = new ResizeSpringAnimationSet();
    /**
     * Rebuilt twice per animated rotation, once before the change and once at the next pre-draw,
     * so its views are matched to viewInfos by item info, not by index.
     */
    private final List<View> targetViews = new ArrayList<>();
    /**
     * One entry per view collected before rotation; an entry's view stays null until the pre-draw
     * listener finds a matching view, and null entries are skipped by the animation and the reset.
     */
    private final List<ViewInfo> viewInfos = new ArrayList<>();
    private static final int PORT_TO_LAND_ROTATION_CHANGE = 90;
    private static final int LAND_TO_LAND_ROTATION_CHANGE = -90;

    /**
     * Reset at the start of each animation run and set by whichever spring first drops below 0.2
     * progress, so the blur is restored once per rotation rather than once per view.
     */
    private boolean blurAlphaAnimationStarted = false;

    /**
     * Source of the item position cache, the cell counts for the current orientation and the
     * rotation-in-progress flags.
     */
    private final ScreenRotationHelper mHelper;
    
    /**
     * End value of every rotation spring; the update listener turns it into progress as 1 - value
     * / 100.
     */
    private static final int NUM_100 = 100;

    public RotationHandler(ScreenRotationHelper mHelper) {
        this.mHelper = mHelper;
    }

    /**
     * Keeps only a float and never writes to the view; the update listener in
     * createSpringAnimation does the visual work. A single instance serves all springs, so
     * createSpringAnimation resets it to 0 before building each one.
     */
    private final FloatPropertyCompat<View> rotationTranslationProperty = new FloatPropertyCompat<View>("rotation_translationX") {
        private float mProgress = 0f;

        @Override
        public float getValue(View object) {
            return mProgress;
        }

        @Override
        public void setValue(View object, float value) {
            mProgress = value;
        }
    };

    /**
     * Pairs a view's center on screen before rotation with its center after the new layout;
     * itemInfo and viewClassName are recorded before rotation as the key for finding the same view
     * again afterwards.
     */
    public class ViewInfo {
        View view;
        Point pointBefore;
        Point pointAfter;
        int width;
        int height;
        String viewClassName;
        ItemInfo itemInfo;

        public ViewInfo() {
            this.width = 0;
            this.height = 0;
            this.pointBefore = new Point();
            this.pointAfter = new Point();
        }

        /**
         * Copies the coordinates into the existing Point rather than keeping the caller's object.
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

        /**
         * Prints the item title when an ItemInfo is known and otherwise the view's class name, so
         * entries for non-item views stay readable in logs.
         */
        @Override
        public String toString() {
            if (itemInfo != null) {
                return "ViewInfo{" +
                        "Size(" + width + ", " + height + "), " +
                        "(pointBefore: " + pointBefore + " -> pointAfter " + pointAfter + "), " +
                        "title : " + itemInfo.title;
            } else {
                return "ViewInfo{" +
                        "Size(" + width + ", " + height + "), " +
                        "(pointBefore: " + pointBefore + " -> pointAfter " + pointAfter + ") " +
                        "view: " + (view != null ? view.getClass().getName() : null);
            }
        }
    }

    /**
     * Must follow rotateAnimationPrepare, because the rearrangement moves the views whose old
     * centers that call recorded.
     */
    @Override
    public void rearrangeAndBuildRotateAnimation(final Launcher launcher, int systemRotation) {
        Trace.traceBegin(8L, "RotationHandler#afterConfigChanged");
        this.systemRotationAngle = systemRotation;
        LogUtils.toFile(TAG, "RotationHandler:afterConfigChanged rotation ");
        rearrangeDesktop(launcher, true);
        Trace.traceEnd(8L);
    }

    /**
     * On devices with the new blur and layout switching on rotation, null is passed in place of
     * the hotseat; recoverBlurState later always passes the hotseat.
     */
    private void cancelBlurAnimation(Launcher launcher) {
        boolean isTablet = OplusBlurProperties.isSupportNewBlur(launcher, true)
                && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation();
        MaterialBlurAnimHelper.INSTANCE.onTableRotateAnimStateChange(true, isTablet ? null : launcher.getHotseat());
    }

    /**
     * Captures the pre-rotation state: screen size, and for each collected view its item info,
     * class name and center on screen.
     */
    @Override
    public void rotateAnimationPrepare(final Launcher launcher) {
        Trace.traceBegin(8L, "RotationHandler#beforeConfigChanged");
        currentScreenWidth = launcher.getResources().getDisplayMetrics().widthPixels;
        currentScreenHeight = launcher.getResources().getDisplayMetrics().heightPixels;
        LogUtils.d(TAG, "RotationHandler:beforeConfigChanged" + "   Screen: currentScreenWidth " +
                currentScreenWidth + " x currentScreenHeight : " + currentScreenHeight);
        // Cleared first so entries from a previous rotation are not matched or animated again.
        viewInfos.clear();
        cancelBlurAnimation(launcher);
        collectRotateAnimateViews(launcher);
        for (View view : targetViews) {
            ViewInfo viewInfo = new ViewInfo();
            viewInfo.itemInfo = getViewItemInfo(view);
            viewInfo.viewClassName = view.getClass().getName();
            // Centers are in screen coordinates from getLocationOnScreen, so views in different
            // parents share one frame for the rotation math.
            viewInfo.setBeforeInfo(getViewCenterPoint(view));
            viewInfos.add(viewInfo);
        }
        Trace.traceEnd(8L);
    }

    /**
     * Tries three sources in turn: a ShortcutContainer's own info, the host info of a resize
     * frame's item view, and finally the view's tag, which may be null for views without an item.
     */
    private ItemInfo getViewItemInfo(View view) {
        ItemInfo itemInfo;
        if (view instanceof ShortcutContainer) {
            itemInfo = ((ShortcutContainer) view).getShortcutContainerInfo();
        } else if (view instanceof ItemResizeFrame
                && ((ItemResizeFrame) view).getItemView() != null) {
            itemInfo = ((ItemResizeFrame) view).getItemView().getHostViewInfo();
        } else {
            itemInfo = (ItemInfo) view.getTag();
        }
        return itemInfo;
    }

    /**
     * Collects the children of the current workspace page plus the visible drag-layer children,
     * skipping the workspace itself and the two toggle bar view types; targetViews is cleared
     * first.
     */
    private void collectRotateAnimateViews(Launcher launcher) {
        Trace.traceBegin(8L, "RotationHandler#collectTargetViews");
        targetViews.clear();
        OplusWorkspace workspaceView = (OplusWorkspace) launcher.getWorkspace();
        // Pivot updates on global layout are turned off here so the indicator keeps its pivot
        // during the animation; onAnimEnd turns them back on.
        OplusPageIndicator indicator = (OplusPageIndicator) launcher.getWorkspace().getPageIndicator();
        if (indicator != null) {
            indicator.setDisableUpdatePivotWhenGlobalLayout(true);
        }
        CellLayout cellLayout = (CellLayout) workspaceView.getChildAt(workspaceView.getCurrentPage());
        // With no current page the method returns with targetViews empty, so drag-layer children
        // are not collected either.
        if (cellLayout == null) return;
        LogUtils.d(TAG, "collectTargetViews started. Screen: " + currentScreenWidth
                + " x " + currentScreenHeight + " currentPage " + workspaceView.getCurrentPage());
        ShortcutAndWidgetContainer container = cellLayout.mShortcutsAndWidgets;
        if (container != null) {
            for (int j = 0; j < cellLayout.mShortcutsAndWidgets.getChildCount(); j++) {
                View childView = cellLayout.mShortcutsAndWidgets.getChildAt(j);
                targetViews.add(childView);
            }
        }
        // The workspace is skipped because its current page's items were already added one by one
        // above; hidden children are left out so they get no animation.
        for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
            View child = launcher.getDragLayer().getChildAt(i);
            if (child instanceof OplusWorkspace
                    || child instanceof ToggleStateToolbar
                    || child instanceof ToggleBarRootTopView) {
                continue;
            }
            if (child.getVisibility() == View.VISIBLE) {
                targetViews.add(child);
            }
        }
        Trace.traceEnd(8L);
    }

    /**
     * Gives each matched view a hardware layer, a pivot at the screen center and a starting
     * rotation and offset that put it back where it was before rotation, then adds one spring per
     * view and starts the set on the main thread.
     */
    @Override
    public void startRotateAnimation(final Launcher launcher, int screenWidth, int screenHeight) {
        Trace.traceBegin(8L, "RotationHandler#startRotateAnimation");
        LogUtils.d(TAG, "RotationHandler:startRotateAnimation screenWidth " + screenWidth +
                " screenHeight " + screenHeight + " systemRotation " + systemRotationAngle);
        blurAlphaAnimationStarted = false;
        int xCenter = screenWidth / 2;
        int yCenter = screenHeight / 2;
        Point screenCenter = new Point(xCenter, yCenter);

        for (ViewInfo info : viewInfos) {
            View view = info.view;
            if (view == null) continue;

            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // A pivot is relative to the view's left edge, so screen center minus the view's left
            // edge puts every view's pivot on the same screen point. With a width of 2000 (xCenter
            // 1000), a new center x of 300 and a view width of 200, the left edge is 200 and the
            // pivot x is 800.
            view.setPivotX(xCenter - (info.pointAfter.x - info.view.getWidth() / 2));
            view.setPivotY(yCenter - (info.pointAfter.y - info.view.getHeight() / 2));

            Point beforePoint = new Point();   // Origin coordinates before rotation
            Point afterPoint = new Point();    // Target coordinates after rotation
            /// Determine the starting translation X and Y based on screen orientation
            switch (systemRotationAngle) {
                // Maps the old center into the new frame as (y, screenHeight - x) and the new
                // center with a (width - height) / 2 shift. With width 2000, height 1200, old
                // center (300, 500) and new center (1000, 600): before is (500, 900), after is
                // (600 + 400, 2000 - 1000 - 400) = (1000, 600), so the view starts with rotation
                // -90 and translation (-500, 300).
                case PORT_TO_LAND_ROTATION_CHANGE:
                    view.setRotation(-systemRotationAngle);
                    beforePoint.x = info.pointBefore.y;
                    beforePoint.y = screenHeight - info.pointBefore.x;
                    afterPoint.x = info.pointAfter.y + (screenWidth - screenHeight) / 2;
                    afterPoint.y = screenWidth - info.pointAfter.x - (screenWidth - screenHeight) / 2;
                    view.setTranslationX(beforePoint.x - afterPoint.x);
                    view.setTranslationY(beforePoint.y - afterPoint.y);
                    break;
                // The mirror case maps the old center as (width - y, x). With the same sizes, old
                // center (300, 500) and new center (1000, 600): before is (1500, 300), after is
                // (1200 - 600 + 400, 1000 - 400) = (1000, 600), giving rotation 90 and translation
                // (500, -300).
                case LAND_TO_LAND_ROTATION_CHANGE:
                    view.setRotation(-systemRotationAngle);
                    beforePoint.x = screenWidth - info.pointBefore.y;
                    beforePoint.y = info.pointBefore.x;
                    afterPoint.x = screenHeight - info.pointAfter.y + (screenWidth - screenHeight) / 2;
                    afterPoint.y = info.pointAfter.x - (screenWidth - screenHeight) / 2;
                    view.setTranslationX(beforePoint.x - afterPoint.x);
                    view.setTranslationY(beforePoint.y - afterPoint.y);
                    break;
                // Both points stay at (0, 0) here, so the spring's translation is zero throughout
                // and it only scales the view's current rotation.
                default:
                    break;
            }
            COUISpringAnimation animation = createSpringAnimation(launcher, view, beforePoint, afterPoint, screenCenter, info);
            // Tagged by hash code so each view's spring has its own key in the set.
            animationSet.addAnimationWithTag(animation, String.valueOf(view.hashCode()));
        }

        /// 2.Rotate animation finish, reset the layout
        animationSet.addAnimListener(new ResizeSpringAnimationSet.AnimListener() {
            @Override
            public void onAnimStart() {
                Trace.traceBegin(8L, "RotationHandler#RotateAnimation onAnimStart");
                mHelper.setIsDuringRotationSpringAnim(true);
                LogUtils.d(TAG, "RotationHandler RotateAnimation onAnimStart");
                Trace.traceEnd(8L);
            }

            @Override
            public void onAnimEnd() {
                Trace.traceBegin(8L, "RotationHandler#startRotateAnimation onAnimEnd");
                LogUtils.d(TAG, "RotationHandler RotateAnimation onAnimEnd");
                OplusPageIndicator indicator = (OplusPageIndicator) launcher.getWorkspace().getPageIndicator();
                if (indicator != null) {
                    indicator.setDisableUpdatePivotWhenGlobalLayout(false);
                }
                resetViewConfig();
                mHelper.setIsDuringRotationFullAnim(false);
                mHelper.setIsDuringRotationSpringAnim(false);
                Trace.traceEnd(8L);
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TABLET_ROTATION_ANIMATION);
            }
        });
        // With nothing to animate only the full-animation flag is cleared here, since it was set
        // true in waitForLayoutCompletionAndStartAni before any animation existed.
        if ((animationSet.getAnimations() == null) || (animationSet.getAnimations().isEmpty())) {
            //If the animation set has no animations,
            //directly reset the rotation full animation state
            mHelper.setIsDuringRotationFullAnim(false);
        }
        //Start the collected animations on the main thread
        Executors.MAIN_EXECUTOR.execute(() -> animationSet.startAnimations());
        Trace.traceEnd(8L);
    }

    /**
     * Only the layer type and pivot are reset; rotation and translation are already back to 0
     * because the spring ends at progress 0.
     */
    private void resetViewConfig() {
        for (ViewInfo info : viewInfos) {
            View targetView = info.view;
            if (targetView != null) {
                targetView.setLayerType(View.LAYER_TYPE_NONE, null);
                targetView.resetPivot();
            }
        }
    }

    /**
     * The spring only supplies a value; its update listener derives progress from that value and
     * sets the view's rotation and translation directly, using pivot, the screen center, as the
     * fixed point of the rotation.
     */
    private COUISpringAnimation createSpringAnimation(final Launcher launcher,
                                                      final View view, Point beforePoint,
                                                      Point afterPoint, Point pivot, ViewInfo viewInfo) {
        // Read once, so it is the starting angle set in startRotateAnimation, for example -90.
        float viewRotation = view.getRotation();

        Matrix matrix = new Matrix();
        float[] afterFloatXY = new float[2];
        float[] beforeFloatXY = new float[2];
        float[] startXY = {beforePoint.x, beforePoint.y};
        float[] endXY = {afterPoint.x, afterPoint.y};
        // The shared property still holds the last value of an earlier spring, so it is reset to
        // make this one start from 0.
        rotationTranslationProperty.setValue(view, 0f);
        COUISpringAnimation floatValueHolder = new COUISpringAnimation(view, rotationTranslationProperty);

        floatValueHolder.x = InterpolatorFactory.create(0f, 0f, 0.5f);
        floatValueHolder.c = NUM_100;
        floatValueHolder.d = true;
        floatValueHolder.g(0.1f);

        // At progress 1 the matrix turns by 0 and the translation equals start minus end, matching
        // the offset set in startRotateAnimation; at progress 0 rotation and translation are both
        // 0. For a start angle of -90 at progress 0.5 the view is at -45 and the matrix turns the
        // two points by 45 degrees about the screen center.
        floatValueHolder.b((animation, value, velocity) -> {
            matrix.reset();
            // Progress runs from 1 to 0 as the spring moves from 0 to 100. For example, a value of
            // 25 gives 0.75.
            float progress = 1f - (float) value / NUM_100;
            float rotation = viewRotation * progress;// current rotation
            matrix.setRotate(rotation - viewRotation, pivot.x, pivot.y);        // set rotation angle
            // Despite the names, afterFloatXY receives the turned start point and beforeFloatXY
            // the turned end point; the difference between them, scaled by progress, is the offset
            // left to cover.
            matrix.mapPoints(afterFloatXY, startXY);                    // Calculate the real-time position of rotate animation
            matrix.mapPoints(beforeFloatXY, endXY);                     // Calculate the position after rotate animation
            float translationX = (afterFloatXY[0] - beforeFloatXY[0]) * progress;   // Rotate Animation x Axis Offset
            float translationY = (afterFloatXY[1] - beforeFloatXY[1]) * progress;   // Rotate Animation y Axis Offset

            view.setRotation(rotation);
            view.setTranslationX(translationX);
            view.setTranslationY(translationY);
            // Progress below 0.2 means the spring value is past 80, so the blur comes back shortly
            // before the views settle.
            if (progress < 0.2f && !blurAlphaAnimationStarted) {
                blurAlphaAnimationStarted = true;
                recoverBlurState(launcher);
            }
        });
        return floatValueHolder;
    }

    /**
     * Always passes the hotseat, whereas cancelBlurAnimation may have passed null.
     */
    private void recoverBlurState(Launcher launcher) {
        MaterialBlurAnimHelper.INSTANCE.onTableRotateAnimStateChange(false, launcher.getHotseat());
    }

    /**
     * Does nothing unless debug logging is on; the title comes from the tag's ItemInfo or, failing
     * that, the view's class name.
     */
    private void logAnimationProgress(float ratio, Point beforePoint, Point afterPoint,
                                      float rotation, ViewInfo info,
                                      float translationX, float translationY, View view) {
        if (!LogUtils.isLoggableDebug()) {
            return;
        }
        CharSequence title = null;
        if (view.getTag() instanceof ItemInfo) {
            title = ((ItemInfo) view.getTag()).title;
        }
        if (title == null) {
            title = view.getClass().getName();
        }
        StringBuilder message = new StringBuilder();
        message.append("Animation Progress: percent ")
                .append(ratio)
                .append(" beforePoint ")
                .append(beforePoint)
                .append(" afterPoint ")
                .append(afterPoint)
                .append(" viewInfo before ")
                .append(info.pointBefore)
                .append(" after ")
                .append(info.pointAfter)
                .append(" rotation ")
                .append(rotation)
                .append(" translationX ")
                .append(translationX)
                .append(" translationY ")
                .append(translationY)
                .append(" title ")
                .append(title);
        LogUtils.d(TAG, message.toString());
    }

    /**
     * Closes any open folder, stack and floating views so none stay open over a grid whose cell
     * counts are about to change.
     */
    private void closeOpenFileOrStackOrFloatingView(Launcher launcher) {
        launcher.closeOpenFolderForDpiChange(false);
        launcher.closeOpenStack(false);
        AbstractFloatingView.closeOpenViews(launcher, false, 103964043);
    }

    /**
     * Entry point for a configuration change; returns early without a launcher or workspace.
     */
    public void handleRotationScreenOnConfigChanged(final Launcher launcher) {
        if (launcher == null || launcher.getWorkspace() == null) {
            LogUtils.toFile(TAG, "handleRotationScreenOnConfigChanged "
                    + "launcher is null or workspace is null or no Change return");
            return;
        }

        // A rotation arriving mid-animation jumps the old springs to their end state and drops
        // their listeners so their end callbacks do not run for later runs.
        if (animationSet.isRunning()){
            LogUtils.e(TAG, "handleRotationScreenOnConfigChanged end animationSet!");
            animationSet.skipToEnd();
            animationSet.clearAnimListener();
        }

        // The returned flag picks the path: false rearranges at once without animation, true
        // records positions and animates.
        boolean currentSystemOrientation = RotationWindowFlagUtils.updateSystemSeamlessSupport(launcher);
        int systemOrientation = RotationWindowFlagUtils.getSystemRotationAngle();
        //  Close the open folder, stack and floating views
        closeOpenFileOrStackOrFloatingView(launcher);

        if (!currentSystemOrientation) {
            /// 1.Non-rotation animation / rearrange countX&countY and cellSize
            /// 2.Rearrange and move items to new position
            rearrangeDesktop(launcher, false);
        } else {
            TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TABLET_ROTATION_ANIMATION);
            // Order matters: old centers must be captured before rearrangeAndBuildRotateAnimation
            // moves the items.
            rotateAnimationPrepare(launcher);
            rearrangeAndBuildRotateAnimation(launcher, systemOrientation);
        }
    }

    /**
     * Collects the items of each screen, makes sure a valid position cache exists, computes target
     * cells for the current orientation's grid and applies them. The animation wait is set up
     * whenever needRotateAnimate is true, even if no item was moved.
     */
    private void rearrangeDesktop(final Launcher launcher, final boolean needRotateAnimate) {
        Trace.traceBegin(8L, "RotationHandler#rearrangeDesktop");
        LogUtils.toFile(TAG, "RotationHandler#rearrangeDesktop needRotateAnimate=" + needRotateAnimate);
        Workspace<?> workspace = launcher.getWorkspace();
        HashMap<Integer, ArrayList<ItemInfo>> allCellLayoutItemInfos = getAllCellLayoutItems(workspace);
        // Without a cache nothing is moved, since target positions are recovered from it.
        if (preHandleRotationScreen(launcher, allCellLayoutItemInfos)) {
            IntPair<Integer, Integer> cellXY = mHelper.getCurrentOrientationCellXY();
            int countX = cellXY.getFirst();
            int countY = cellXY.getSecond();
            Map<Integer, ItemInfo> targetItemInfos = switchCellLayout(countX, countY, allCellLayoutItemInfos);
            // An empty result leaves the grids untouched, including their cell counts.
            if (!targetItemInfos.isEmpty()) {
                updateCellLayoutNewGridAndReArrangeItem(launcher, countX, countY, targetItemInfos);
            }
        }
        if (needRotateAnimate) {
            waitForLayoutCompletionAndStartAni(launcher);
        }
        Trace.traceEnd(8L);
    }

    /**
     * Rebuilds the cache when it is missing or no longer matches the current items, discarding the
     * stale one first; the default layout orientation is recorded only when caching succeeds.
     * Returns whether a cache exists afterwards.
     */
    private boolean preHandleRotationScreen(Launcher launcher, HashMap<Integer, ArrayList<ItemInfo>> allCellLayoutItemInfos) {
        if (!mHelper.hasItemInfoCache()
                || !checkItemInfoCacheValidity(allCellLayoutItemInfos)) {
            if (mHelper.hasItemInfoCache()) {
                mHelper.clear("preHandleRotationScreen when cache invalid.");
            }
            if (mHelper.cacheAllItemInfo(allCellLayoutItemInfos)) {
                int defaultLayout = getDefaultLayoutOrientation(launcher);
                mHelper.setDefaultLayoutOrientation(defaultLayout);
            }
        }
        LogUtils.toFile(TAG, "RotationHandler#preHandleRotationScreen hasItemInfoCache=" + mHelper.hasItemInfoCache());
        return mHelper.hasItemInfoCache();
    }

    @NonNull
    public HashMap<Integer, ArrayList<ItemInfo>> getAllCellLayoutItems(Workspace<?> workspace) {
        HashMap<Integer, ArrayList<ItemInfo>> allCellLayoutItemInfos = new HashMap<>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
            if (cellLayout == null) {
                Log.e(TAG, "RotationHandler#getAllCellLayoutItemInfos cellLayout is null, workspace index=" + i);
                continue;
            }
            ArrayList<ItemInfo> itemInfos = mHelper.getTargetScreenWorkspaceItems(cellLayout);
            if (itemInfos.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.toFile(TAG, "RotationHandler#getAllCellLayoutItemInfos, no views in current cellLayout. screenId="
                            + cellLayout.getScreenId());
                }
            } else {
                allCellLayoutItemInfos.put(cellLayout.getScreenId(), itemInfos);
            }
        }
        return allCellLayoutItemInfos;
    }

    /**
     * Every screen that has items must have a cache entry that accepts its current items; an empty
     * map counts as valid, and cached screens that no longer have items are not checked.
     */
    private boolean checkItemInfoCacheValidity(
            HashMap<Integer, ArrayList<ItemInfo>> allCellLayoutItemInfos) {
        for (int screenId : allCellLayoutItemInfos.keySet()) {
            ArrayList<ItemInfo> screenItemInfo = allCellLayoutItemInfos.get(screenId);
            CellLayoutData cellLayoutData = mHelper.getCellLayoutDataMap().get(screenId);
            if (cellLayoutData == null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.toFile(TAG, "RotationHandler#checkItemInfoCacheValidity, current cellLayout has not itemCache. screenId=" + screenId);
                }
                return false;
            }
            if (!cellLayoutData.isValidItemInfoCache(screenItemInfo, false)) {
                LogUtils.toFile(TAG, "RotationHandler#checkItemInfoCacheValidity, exist invalid item.");
                return false;
            }
        }
        return true;
    }

    /**
     * Decides from the first non-null page: more columns than rows gives 0 and otherwise 1, so a
     * square grid counts as 1. Only when no page exists does it fall back on the helper's
     * horizontal-screen check.
     */
    public int getDefaultLayoutOrientation(Launcher launcher) {
        Workspace<?> workspace = launcher.getWorkspace();
        int layoutOrientation = -1; // 0: landscape layout, 1: portrait layout, -1: undetermined
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
            if (cellLayout == null) {
                continue;
            }
            layoutOrientation = (cellLayout.getCountX() > cellLayout.getCountY()) ? 0 : 1;
            break;
        }
        int defaultLayout = layoutOrientation == 0 ? 0
                : layoutOrientation == 1 ? 1 : (mHelper.isHorizontalScreen() ? 1 : 0);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "RotationHandler#getDefaultLayoutOrientation"
                    + ", rotationBeforeLayoutOrientation=" + layoutOrientation
                    + ", rotationBeforeLayout=" + mHelper.getLayoutName(layoutOrientation)
                    + ", defaultLayout=" + mHelper.getLayoutName(defaultLayout));
        }
        return defaultLayout;
    }

    /**
     * Total size is the cell count times the cell size from the device profile; for example 6 by 5
     * cells of 200 by 250 give 1200 by 1250.
     */
    public void updateCellLayoutGridCellSize(Launcher launcher, CellLayout cellLayout, int countX, int countY) {
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        Point outCellSize = deviceProfile.cellLayout().getCellSize(countX, countY);
        int width = countX * outCellSize.x;
        int height = countY * outCellSize.y;
        ((OplusCellLayout) cellLayout).setGridCellSize(countX, countY, width, height);
    }

    @NonNull
    private Map<Integer, ItemInfo> switchCellLayout(int countX,
            int countY, HashMap<Integer, ArrayList<ItemInfo>> allCellLayoutItemInfos) {
        // Timing is only used for the debug log below.
        long start = System.currentTimeMillis();
        HashMap<Integer, ItemInfo> targetItemInfos = new HashMap<>();
        boolean isRestoreOriginLayout = isRestoreOriginLayout();
        boolean isRearrange = !isRestoreOriginLayout;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "RotationHandler#switchCellLayout"
                    + " isRearrange=" + isRearrange
                    + ", cellCountX=" + countX
                    + ", cellCountY=" + countY);
        }
        Set<Integer> screenIds = allCellLayoutItemInfos.keySet();
        for (Integer screenId : screenIds) {
            ArrayList<ItemInfo> originOrientationItemInfos = allCellLayoutItemInfos.get(screenId);
            CellLayoutData layoutData = mHelper.getCellLayoutDataMap().get(screenId);
            if (layoutData == null) {
                LogUtils.toFile(TAG, "RotationHandler#switchCellLayout error, screenId " + screenId + " not exist cache.");
                continue;
            }
            // Positions are first recovered from the cache; they are re-flowed into the countX by
            // countY grid only when the current orientation differs from the default one.
            ArrayList<ItemInfo> targetScreenItemInfos = layoutData.recoverItemInfo(screenId, originOrientationItemInfos, false);
            if (!isRestoreOriginLayout) {
                targetScreenItemInfos = LauncherLayoutUtils.arrangeItemsWhenScreenRotation(screenId, targetScreenItemInfos, countX, countY, null);
            }
            // Keyed by item id across all screens, so a later screen's item with the same id would
            // replace an earlier one.
            for (ItemInfo itemInfo : targetScreenItemInfos) {
                targetItemInfos.put(itemInfo.id, itemInfo);
            }
        }
        long end = System.currentTimeMillis();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "RotationHandler#switchCellLayout costTime= " + (end - start));
        }
        return targetItemInfos;
    }

    /**
     * Maps the current screen to 0 when horizontal and 1 otherwise and compares that with the
     * recorded default; a match means the cached positions can be used unchanged.
     */
    private boolean isRestoreOriginLayout() {
        int nowLayoutIsVerticalScreen = mHelper.isHorizontalScreen() ? 0 : 1;
        int defaultLayout = mHelper.getDefaultLayoutOrientation();
        boolean isRestoreOriginLayout = (defaultLayout == nowLayoutIsVerticalScreen);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "RotationHandler#isRestoreOriginLayout="
                    + isRestoreOriginLayout
                    + ", originLayout=" + mHelper.getLayoutName(defaultLayout)
                    + ", currentLayout=" + mHelper.getLayoutName(nowLayoutIsVerticalScreen));
        }
        return isRestoreOriginLayout;
    }

    /**
     * Copies cell and span onto the model's item with the same id so the background model agrees
     * with the views; an id missing from the model is only logged.
     */
    private void updateBgDateModelItemInfo(Context context, ItemInfo targetItemInfo) {
        LauncherAppState appState = LauncherAppState.getInstance(context);
        BgDataModel dataModel = appState.getModel().mBgDataModel;
        ItemInfo itemInfo = dataModel.itemsIdMap.get(targetItemInfo.id);
        if (itemInfo != null) {
            itemInfo.setCellAndSpan(targetItemInfo.cellX, targetItemInfo.cellY,
                    targetItemInfo.spanX, targetItemInfo.spanY);
        } else {
            LogUtils.e(TAG, "RotationHandler#updateBgDateModelItemInfo error, item not exist in BgDataModel.");
        }
    }

    /**
     * For each page, first resizes the grid to countX by countY, then gives each child its target
     * cell and span, updates any wrapped inner view and the model, marks the cells occupied and
     * moves the child. Children without a target entry keep their old values.
     */
    private void updateCellLayoutNewGridAndReArrangeItem(final Launcher launcher, int countX, int countY,
                                                         Map<Integer, ItemInfo> targetItemInfos) {
        Workspace<?> workspace = launcher.getWorkspace();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            OplusCellLayout cellLayout = (OplusCellLayout) workspace.getChildAt(i);
            if (cellLayout == null) {
                Log.e(TAG, "RotationHandler#doRotationAnimation() cellLayout is null, workspace index=" + i);
                continue;
            }

            /// Adjust cellLayout grid size and count
            updateCellLayoutGridCellSize(launcher, cellLayout, countX, countY);

            ViewGroup container = ((OplusCellLayout) cellLayout).getShortcutsAndWidgets();
            int numItems = container.getChildCount();

            for (int j = 0; j < numItems; ++j) {
                // True only for the last child of each page, and passed to moveToPosition for that
                // child.
                boolean isLastItemInfo = j == numItems - 1;
                View child = container.getChildAt(j);
                // The tag is cast without a check, so every child of the container is expected to
                // carry an ItemInfo.
                ItemInfo itemInfo = (ItemInfo) child.getTag();
                ItemInfo targetItemInfo = targetItemInfos.get(itemInfo.id);
                if (targetItemInfo != null) {
                    itemInfo.setCellAndSpan(targetItemInfo.cellX, targetItemInfo.cellY,
                            targetItemInfo.spanX, targetItemInfo.spanY);
                    updateWrapMultiSizeViewCellXY(child, targetItemInfo.cellX, targetItemInfo.cellY);
                    updateBgDateModelItemInfo(launcher, itemInfo);
                    cellLayout.mOccupied.markCells(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, true);
                    cellLayout.moveToPosition(child, true, isLastItemInfo);
                } else {
                    LogUtils.e(TAG, "RotationHandler#doRotationAnimation newItemInfo is null, info=" + mHelper.printItemInfo(itemInfo));
                }
            }
        }
    }

    /**
     * The inner view of a multi-size wrapper has its own ItemInfo, and only its cell position is
     * updated here, not its span.
     */
    private void updateWrapMultiSizeViewCellXY(View view, int newCellX, int newCellY) {
        if (view instanceof WrapMultiSizeViewContainer) {
            final View targetView = ((WrapMultiSizeViewContainer) view).getTargetView();
            if (targetView != null) {
                ItemInfo info = (ItemInfo) targetView.getTag();
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "RotationHandler#updateWrapMultiSizeViewCellXY targetView's itemInfo="
                            + mHelper.printItemInfo(info) +
                            ", new cellXY=(" + newCellX +"," + newCellY +")");
                }
                info.setCellXY(newCellX, newCellY);
            }
        }
    }

    /**
     * Waits for the next pre-draw pass, records the final view states and starts the
     * rotation animation.
     */
    private void waitForLayoutCompletionAndStartAni(final Launcher launcher) {
        Trace.traceBegin(8L,
                "DesktopRotationHelper" + "#waitForLayoutCompletion");
        LogUtils.d(TAG, "waitForLayoutCompletionAndStartAni ********");
        final ViewGroup dragLayer = launcher.getDragLayer();
        final ViewTreeObserver viewTreeObserver = dragLayer.getViewTreeObserver();
        //set full animation status to true before full animation starts
        mHelper.setIsDuringRotationFullAnim(true);
        // The full-animation flag set just above stays true until onAnimEnd, or until
        // startRotateAnimation finds no animations.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                LogUtils.d(TAG,"onPreDraw, recording final states");
                // Removes itself first so the matching and animation run once, on the first frame
                // after the rearrangement.
                dragLayer.getViewTreeObserver().removeOnPreDrawListener(this);
                collectRotateAnimateViews(launcher);
                View matchedView;
                // Each recorded entry takes the first collected view that matches it; entries with
                // no match keep a null view and are skipped by the animation.
                for (ViewInfo viewInfo : viewInfos) {
                    ItemInfo viewInfoItem = viewInfo.itemInfo;
                    String viewInfoViewClassName = viewInfo.viewClassName;
                    matchedView = null;
                    for (View view : targetViews) {
                        ItemInfo viewItemInfo = getViewItemInfo(view);
                        // A view with item info matches on ItemInfo equality; a view without one
                        // matches on class name alone, so two such views of the same class both
                        // map to the first.
                        if ((viewItemInfo == null)
                                ? (!view.getClass().getName().equals(viewInfoViewClassName))
                                : (!viewItemInfo.equals(viewInfoItem))) {
                            continue;
                        }
                        matchedView = view;
                        break;
                    }

                    if (matchedView != null) {
                        viewInfo.view = matchedView;
                        Point afterPoint = getViewCenterPoint(matchedView);
                        viewInfo.setAfterInfo(afterPoint);
                        viewInfo.setSize(matchedView.getWidth(), matchedView.getHeight());
                    }
                }
                /// Update currentScreenWidth after rotation
                currentScreenWidth = launcher.getResources().getDisplayMetrics().widthPixels;
                /// Update currentScreenHeight after rotation
                currentScreenHeight = launcher.getResources().getDisplayMetrics().heightPixels;
                ///  Start view zoom animation
                animationSet.clearAmAnimations();
                // Only the first of the returned animations is added, under the tag
                // "ZoomInAnimation", and it starts together with the per-view springs.
                List<COUISpringAnimation> scaleAnimations = RotationHandler.this.doRotationScaleAnimation(launcher);
                if (!scaleAnimations.isEmpty()) {
                    animationSet.addAnimationWithTag(scaleAnimations.getFirst(), "ZoomInAnimation");
                }
                startRotateAnimation(launcher, currentScreenWidth, currentScreenHeight);
                // Returning true lets this frame draw.
                return true;
            }
        });
        Trace.traceEnd(8L);
    }

    /**
     * Returns the view's center in screen coordinates using integer halves; a view at (100, 200)
     * sized 80 by 60 gives (140, 230).
     */
    private Point getViewCenterPoint(View view) {
        int[] offsets = new int[2];
        view.getLocationOnScreen(offsets);
        offsets[0] = offsets[0] + view.getWidth() / 2;
        offsets[1] = offsets[1] + view.getHeight() / 2;
        return new Point(offsets[0], offsets[1]);
    }

    /**
     * Builds the zoom-in animation for the current page, page indicator and hotseat.
     */
    private List<COUISpringAnimation> doRotationScaleAnimation(final Launcher launcher) {
        OplusWorkspace workspace = (OplusWorkspace) launcher.getWorkspace();
        CellLayout currentScreen = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());

        // Set pivot to scale with self
        workspace.setPivotToScaleWithSelf(workspace.getPageIndicator());
        workspace.setPivotToScaleWithSelf(launcher.getHotseat());

        // The list holds at most one element: the zoom-in animation, when RotationScaleAnimation
        // provides one.
        ArrayList<COUISpringAnimation> animations = new ArrayList<>();
        RotationScaleAnimation mRotationScaleAnimation = new RotationScaleAnimation(
                currentScreen, workspace.getPageIndicator(), launcher.getHotseat());
        if (mRotationScaleAnimation.getZoomInAnimation() != null) {
            animations.add(mRotationScaleAnimation.getZoomInAnimation());
        }

        return animations;
    }

    /**
     * Tells whether the page's items, including the items being dropped, would all fit in the
     * rotated grid; a null layout gives false. For example, 12 items of which only 11 fit gives
     * true.
     */
    public boolean isOutOfBoundsAfterScreenRotation(CellLayout cellLayout, ArrayList<ItemInfo> dragItems) {
        if (cellLayout == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        ArrayList<ItemInfo> currentLayoutItemList = getCurrentDropLayoutItemList(cellLayout, dragItems);
        int countY = cellLayout.mOccupied.getCountY();
        int countX = cellLayout.mOccupied.getCountX();
        int beforeCount = currentLayoutItemList.size();
        // Column and row counts are passed as countY then countX, so the helper lays the items out
        // in the swapped, rotated grid.
        ArrayList<ItemInfo> targetScreenItemInfos = mHelper.getTargetLayoutWorkSpaceScreenData(cellLayout.getScreenId(), currentLayoutItemList, countY, countX);
        int afterCount = targetScreenItemInfos.size();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "RotationHandler#isOutOfBoundsAfterScreenRotation="
                    + (beforeCount > afterCount)
                    + ", beforeCount=" + beforeCount
                    + ", afterCount=" + afterCount
                    + ", costTime=" + (System.currentTimeMillis() - start));
        }
        // Fewer placed items than inputs means at least one item would not fit after rotation.
        return beforeCount > afterCount;
    }

    /**
     * Builds the item list the page would hold after the drop, keyed by id: current children minus
     * those in the card reorder's extrusion list and those held as last children, plus the dragged
     * items.
     */
    private ArrayList<ItemInfo> getCurrentDropLayoutItemList(CellLayout cellLayout, ArrayList<ItemInfo> dragItems) {
        HashMap<Integer, ItemInfo> currentLayoutItemInfoMap = new HashMap<>();
        ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            ItemInfo itemInfo = (ItemInfo) child.getTag();
            //Skip the items that are in the card reorder's extrusion list
            if (((OplusCellLayout) cellLayout).getCardDragReorder().isInExtrusionList(child)) {
                continue;
            }
            currentLayoutItemInfoMap.put(itemInfo.id, itemInfo);
        }
        //Remove the items of the last children from the map
        for (View view : cellLayout.getLastChildHelper().getLastChildren()) {
            
            // The last children's tags are cast without a check, the same as the children above.
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            if (currentLayoutItemInfoMap.containsKey(itemInfo.id)) {
                currentLayoutItemInfoMap.remove(itemInfo.id);
            }
        }
        if (dragItems != null) {
            for (ItemInfo item : dragItems) {
                if (!currentLayoutItemInfoMap.containsKey(item.id)) {

                    // Items larger than one cell, such as a 2 by 2 card, are copied into a
                    // LauncherCardInfo; single cells use obtain(). The container is then set to
                    // the desktop on the resulting object.
                    ItemInfo layoutItem =
                            item.spanX > 1 || item.spanY > 1 ?
                                    new LauncherCardInfo() : item.obtain();
                    if (item.spanX > 1 || item.spanY > 1) {
                        ((LauncherCardInfo) layoutItem).copyFrom(item);
                    }
                    layoutItem.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    currentLayoutItemInfoMap.put(layoutItem.id, layoutItem);
                } else if (item instanceof FolderInfo
                        && ((FolderInfo) item).hasExtendedGrids()
                        && currentLayoutItemInfoMap.containsKey(item.id)
                ) {
                    ItemInfo oldInfo = currentLayoutItemInfoMap.get(item.id);
                    if (oldInfo != null && !oldInfo.hasExtendedGrids()) {
                        currentLayoutItemInfoMap.remove(item.id);
                        currentLayoutItemInfoMap.put(item.id, item);
                    }
                }
            }
        }
        return new ArrayList<>(currentLayoutItemInfoMap.values());
    }

    /**
     * Shows a short toast saying a card must be removed because there is not enough space.
     */
    public void showOutOfBoundsToast(Context context) {
        Toast.makeText(context, R.string.card_needs_removed_when_insufficient_space_new, Toast.LENGTH_SHORT).show();
    }
}
