/*
 * A hotseat cell layout that hands most placement, drag reordering and spring animation work to a
 * HotseatCenterLayoutStrategy, plus the view model and spring animation that init takes from it,
 * so all three share one state. During a drag, onDragEnter sets up the view model once per drag
 * using the isDragging flag and registers this view as a drag listener. onDragOver, performReorder
 * and findNearestArea ask the view model for columns, and onDragEnd clears the state and
 * unregisters. A hierarchy listener, installed on attach, re-checks the hotseat size when items
 * are removed; for a folder the check is delayed and keyed by cell, so an add at the same cell
 * cancels it. Alpha, background alpha and translationY go through multi-value properties so that
 * several callers can each hold a slot, and translation, scale, alpha and visibility are copied to
 * the bottom search view when that feature is on.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatProperty;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.android.common.config.FeatureOption;
import com.android.common.logcontroller.ProviderLogController;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.launcher.CellLayoutHelper;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.IPropertyAnimation;
import com.android.launcher.WorkspaceInjector;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.custom.OplusToolUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher.uninstall.HotseatAnimation;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.celllayout.ItemConfiguration;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.hotseat.HotseatCenterLayoutStrategy;
import com.android.launcher3.hotseat.HotseatDividerHelper;
import com.android.launcher3.hotseat.HotseatDividerView;
import com.android.launcher3.hotseat.HotseatDragController;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.HotseatLayoutParamsInject;
import com.android.launcher3.hotseat.HotseatSpringCenterLayoutViewModel;
import com.android.launcher3.hotseat.animations.HotseatResizeHelper;
import com.android.launcher3.hotseat.animations.HotseatSpringCenterLayoutAnimation;
import com.android.launcher3.hotseat.expand.ExpandUtils;
import com.android.launcher3.hotseat.subscribe.SubscribeSwitchHelper;
import com.android.launcher3.hotseat.subscribe.SubscribeUtils;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.OplusTaskbarViewController;
import com.android.launcher3.taskbar.TaskbarIconAlignmentRunner;
import com.android.launcher3.taskbar.TaskbarSettingStateListenHelper;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController;
import com.android.launcher3.taskbar.filemanager.FileManagerIconSwitchUtils;
import com.android.launcher3.taskbar.filemanager.FileManagerStateListenHelper;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.MultiPropertyFactory;
import com.android.launcher3.util.OplusMultiValueAlpha;
import com.android.launcher3.util.OplusMultiValueTranslation;
import com.android.quickstep.util.animation.AnimationImpl;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.basecommon.util.TraceHelper;
import com.oplus.quickstep.navigation.NavigationController;
import com.oplus.quickstep.task.FrontTaskMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * Being a DragController.DragListener is what lets onDragEnd reach this view at the end of a drag.
 * The listener is added in onDragEnter and removed in onDragEnd, so it stays registered only while
 * a drag that touched the hotseat is in progress. The other interfaces deliver taskbar setting,
 * file-manager visibility, front-task and lifecycle callbacks, which are handled further down.
 */
public class OplusHotseat extends Hotseat
        implements DragController.DragListener, SystemWindowInsettable, IPropertyAnimation,
        IUpdatableCellLayout, TaskbarSettingStateListenHelper.TaskbarSettingsChangeListener,
        FileManagerStateListenHelper.FileManagerVisibilityChangeListener, OplusTaskbarAllAppsController.OnTaskbarAllAppsVisibilityChangeListener, ILauncherLifecycleObserver,
        FrontTaskMonitor.FrontTaskChangeListener {

    public static final String TAG = "OplusHotseat";
    /**
     * The corner radius is this factor times the hotseat height. For example, a height of 100 px
     * gives a radius of 31 px in getBackgroundRadius, which is used for the blur background.
     */
    public static final float BACKGROUND_CORNER_RADIUS_FACTOR = (float) 0.31;
    /**
     * The smooth-corner factor is used for the non-blur docker background. A height of 100 px
     * gives a radius of 26 px in getSmoothBackgroundRadius.
     */
    public static final float BACKGROUND_SMOOTH_CORNER_RADIUS_FACTOR = (float) 0.26;
    /**
     * Slot indices into mHotseatAlpha. setAlpha always writes slot 0, and the other slots let
     * taskbar alignment and the back animation hold their own values, which the multi-value alpha
     * combines. ALPHA_INDEX_SIZE (3) must match the three labels in ALPHA_ALPHA_INDEX_LABELS.
     */
    public static final int ALPHA_INDEX_DEFAULT = 0;
    public static final int ALPHA_INDEX_TASKBAR_ALIGNMENT = 1;
    public static final int ALPHA_INDEX_BACK_ANIMATION_CONTROL = 2;
    private static final int ALPHA_INDEX_SIZE = 3;
    /**
     * Slot indices into mHotseatBackgroundAlpha. setBackgroundAlpha writes slot 0 and taskbar
     * alignment can use slot 1. BACKGROUND_ALPHA_INDEX_SIZE is 2, one slot per label.
     */
    public static final int BACKGROUND_ALPHA_INDEX_DEFAULT = 0;
    public static final int BACKGROUND_ALPHA_INDEX_TASKBAR_ALIGNMENT = 1;
    private static final int BACKGROUND_ALPHA_INDEX_SIZE = 2;

    /**
     * Slot indices into mHotseatTranslationY. The overridden setTranslationY always writes slot 0,
     * and the values in the slots are combined by TRANSLATION_AGGREGATOR before they reach the
     * view.
     */
    public static final int TRANSLATION_Y_INDEX_DEFAULT = 0;
    public static final int TRANSLATION_Y_INDEX_TASKBAR_ALIGNMENT = 1;
    public static final String[] TRANSLATION_Y_ALPHA_INDEX_LABELS = {"TRANSLATION_Y_INDEX_DEFAULT",
            "TRANSLATION_Y_INDEX_TASKBAR_ALIGNMENT"};
    /**
     * The slot count comes from the label array, so adding a label here adds a translation slot
     * without any other change.
     */
    private static final int TRANSLATION_Y_INDEX_SIZE = OplusHotseat.TRANSLATION_Y_ALPHA_INDEX_LABELS.length;
    public static final String[] ALPHA_ALPHA_INDEX_LABELS = {"ALPHA_INDEX_DEFAULT", "ALPHA_INDEX_TASKBAR_ALIGNMENT",
            "ALPHA_INDEX_BACK_ANIM_CONTROL"};
    public static final String[] BACKGROUND_ALPHA_ALPHA_INDEX_LABELS = {"BACKGROUND_ALPHA_INDEX_DEFAULT",
            "BACKGROUND_ALPHA_INDEX_TASKBAR_ALIGNMENT"};
    /**
     * A delay of 50 ms, the same delay that onChildViewRemoved uses when it posts the size check
     * after a folder is removed.
     */
    public static final int CHECK_REPLACE_FOLDER_FINAL_ITEM_HAPPEN_DELAY_TIME = 50;

    /**
     * The drag object of the current drag. It is set on the first onDragEnter of a drag, cleared
     * in onDragEnd, and passed by performReorder to the view model.
     */
    private DropTarget.DragObject dragObject;
    /**
     * The last delete-panel animation started. startAnimationForDeletePanel cancels it if it is
     * still running before it creates a new one, so two never run together.
     */
    private HotseatAnimation mAnimForDeletePanel;
    /**
     * Both are references taken from mHotseatCenterLayoutStrategy in init. They are the same
     * objects the strategy uses, not copies, so a call through either path affects the same
     * animation and view-model state.
     */
    private HotseatSpringCenterLayoutAnimation mHotseatSpringAnimation;
    public HotseatSpringCenterLayoutViewModel mViewModel;
    private Launcher mLauncher;
    /**
     * These three multi-value properties are created lazily by getHotseatAlpha, getBackgroundAlpha
     * and getHotseatTranslationY. The first setAlpha or setTranslationY call, including one made
     * from the base constructor, therefore builds them on demand.
     */
    private OplusMultiValueAlpha mHotseatAlpha;
    private OplusMultiValueAlpha mHotseatBackgroundAlpha;
    private OplusMultiValueTranslation mHotseatTranslationY;
    /**
     * Created in init only when mLauncher is non-null at that point. Otherwise it stays null and
     * getHotseatResizeHelper returns null.
     */
    private HotseatResizeHelper mHotseatResizeHelper;
    private HotseatCenterLayoutStrategy mHotseatCenterLayoutStrategy;
    private AnimationImpl mAnimationImpl;
    /**
     * Cancelled and set back to null by cancelAnimation.
     */
    private ValueAnimator mDockBarTranslationAnimator = null;
    /**
     * True from the first onDragEnter of a drag until onDragEnd. It separates the first entry,
     * which calls initDragState, from later re-entries of the same drag, which call onDragEnter on
     * the view model.
     */
    private boolean isDragging;
    /**
     * Maps a "cellX_cellY" key to the delayed size-check runnable posted when a folder is removed.
     * An entry is removed when its runnable runs, or when a new child appears at the same cell
     * before then, in which case the runnable is also taken off the handler.
     */
    private HashMap<String, Runnable> mReplaceIconsMap;
    /**
     * One task instance is reused for all deferred size checks, so a repost carries the
     * mNeedUpdateDb value from the latest call.
     */
    private PendingCheckSizeTask mPendingCheckSizeTask;
    /**
     * The visibility last applied by setVisibleForTaskbarIconAlign. It starts as true, so a first
     * call with true changes nothing.
     */
    private boolean mVisibleForTaskbarIconAlign;
    /**
     * Whether the docker background should show. setDockerBackground and setBackgroundVisible turn
     * it into background alpha 1 or 0.
     */
    private boolean mBackgroundVisible;
    /**
     * Set by setNeedRefreshAfterAttached and used once in onAttachedToWindow, which calls
     * initList(false) on the view model and then clears the flag.
     */
    private boolean mNeedRefreshAfterAttached;
    /**
     * Blur state behind the docker background. It is created by createBlurDrawable, reused while
     * its drawable exists, and recycled and set to null on detach.
     */
    private OplusBlurProperties mBlurProp;
    /**
     * Held in a field so the same instance that onAttachedToWindow adds to NavigationController
     * can be removed in onDetachedFromWindow. A new lambda at removal time would not match the
     * registered one.
     */
    private Consumer<Boolean> mStashedHandlerHiddenListener = this::dispatchTabletInsets;

    /**
     * Called from the constructor after mLauncher has been resolved, which is why the
     * resize-helper branch can see a non-null launcher. Drag and size state starts clean here.
     */
    private void init(Context context) {
        this.isDragging = false;
        this.mReplaceIconsMap = new HashMap<>();
        this.mVisibleForTaskbarIconAlign = true;
        this.mBackgroundVisible = true;
        this.mBlurProp = null;
        // A debug-only red background that shows the hotseat bounds when the log controller asks
        // for background drawing.
        if (ProviderLogController.getDrawBackground()) {
            this.setBackgroundResource(R.drawable.debug_draw_background_red);
        }

        // Turns off platform force-dark for this view on these devices, so the system does not
        // invert the docker background colors automatically.
        if (FeatureOption.getSIsSupportDockerExpandDevice() || (FeatureOption.isRLMDevice && AppFeatureUtils.INSTANCE.getSupportDockerBg())) {
            this.setForceDarkAllowed(false);
        }

        // When the container has no children yet, setDockerBackground only clears its background.
        // The real background is reapplied later from onMeasure, the pre-draw listener in
        // onAttachedToWindow and onWallpaperBrightnessChanged.
        if (ScreenUtils.isSupportDockerExpandScreen()) {
            this.setDockerBackground();
        }

        // The strategy is built with this view, and the spring animation and view model are read
        // from its fields. All later delegation therefore works on the same objects the strategy
        // holds.
        this.mHotseatCenterLayoutStrategy = new HotseatCenterLayoutStrategy(context, this);
        this.mHotseatSpringAnimation = this.mHotseatCenterLayoutStrategy.mNewSpringAnimation;
        this.mViewModel = this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel;
        if (mLauncher != null) {
            mHotseatResizeHelper = new HotseatResizeHelper(mLauncher.getApplicationContext());
        } else {
            LogUtils.w(TAG, "init: mLauncher == null ? " + (mLauncher == null));
        }
    }

    private void initViewAddAndRemoveListener() {
        // ViewGroup keeps only one hierarchy listener, so setting it again on every attach
        // replaces the old one rather than stacking a second.
        this.mShortcutsAndWidgets.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // A null child is only logged. For any real child, the folder blur flag is set
                // before the tag is looked at, so non-item children still get it.
                if (child == null) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("Hotseat", TAG, "onChildViewAdded child == null");
                    }
                    return;
                } else {
                    OplusHotseat.this.setSpecialFlagForBlurViewInsideHotseat(child, true);
                }
                Object itemInfo = child.getTag();
                if (itemInfo instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) itemInfo;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat", TAG, "onChildViewAdded: child - hashCode:" + child.hashCode() + ", info:" + info + ", LayoutParams:" + child.getLayoutParams());
                    }
                    // On expand-screen devices, adding a normal item only makes sure a divider
                    // exists. The center-mode bookkeeping below is skipped for that child.
                    if (HotseatItemUtils.isNormalItem(info) && ScreenUtils.isSupportDockerExpandScreenByActivity(mLauncher)) {
                        HotseatDividerHelper.addDividerViewIfNecessary();
                        return;
                    }

                    if (!OplusHotseat.needHotseatShowCenterMode(OplusHotseat.this)) {
                        return;
                    }

                    // During a drag, a move or workspace loading, the strategy manages cells
                    // itself, so no pending size check is cancelled here.
                    if (OplusHotseat.this.isDragging() || OplusHotseat.this.isMoving() || OplusHotseat.this.mLauncher.isWorkspaceLoading()) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("Hotseat", TAG, "onChildViewAdded:  isDragging: " + OplusHotseat.this.isDragging() + "  isMoving: " + OplusHotseat.this.isMoving() + " isWorkspaceLoading: " + OplusHotseat.this.mLauncher.isWorkspaceLoading());
                        }
                        return;
                    }

                    // A child added at the same cell as a folder that was just removed cancels
                    // that folder's delayed size check. For example, removing a folder at 2_0
                    // posts a runnable keyed "2_0"; if a view lands at cell 2_0 within 50 ms, the
                    // runnable is taken off the handler and never shrinks the hotseat.
                    String posKey = OplusHotseat.this.getItemInfoKeyForCheckSize(info);
                    if (OplusHotseat.this.mReplaceIconsMap.get(posKey) != null) {
                        ((StatefulActivity) OplusHotseat.this.mLauncher).mHandler.removeCallbacks(OplusHotseat.this.mReplaceIconsMap.get(posKey));
                        OplusHotseat.this.mReplaceIconsMap.remove(posKey);
                    }
                } else {
                    LogUtils.d("Hotseat", TAG, "onChildViewAdded: child - itemInfo: null.");
                }

            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // The blur flag on a removed child is cleared before any early return, so a folder
                // icon that leaves the hotseat for another container does not keep the in-hotseat
                // setting.
                if (child == null) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("Hotseat", TAG, "onChildViewRemoved  child == null");
                    }
                    return;
                } else {
                    OplusHotseat.this.setSpecialFlagForBlurViewInsideHotseat(child, false);
                }
                Object itemInfo = child.getTag();
                if (itemInfo instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) itemInfo;
                    // Unlike the add path, the divider removal here does not return early, so
                    // center-mode resizing below still runs for normal items.
                    if (HotseatItemUtils.isNormalItem(info) && ScreenUtils.isSupportDockerExpandScreenByActivity(mLauncher)) {
                        HotseatDividerHelper.removeDividerAfterDeleteView();
                    }

                    if (!OplusHotseat.needHotseatShowCenterMode(OplusHotseat.this)) {
                        return;
                    }

                    // Skipped while dragging, moving or loading, because the strategy resizes at
                    // the end of those operations.
                    if (OplusHotseat.this.isDragging() || OplusHotseat.this.isMoving() || OplusHotseat.this.mLauncher.isWorkspaceLoading()) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("Hotseat", TAG, "onChildViewRemoved: isDragging: " + OplusHotseat.this.isDragging() + "  isMoving: " + OplusHotseat.this.isMoving() + " isWorkspaceLoading: " + OplusHotseat.this.mLauncher.isWorkspaceLoading());
                        }
                        return;
                    }

                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat", TAG, "onChildViewRemoved: child - hashCode:" + child.hashCode() + ", info: " + info + ", LayoutParams:" + child.getLayoutParams());
                    }
                    OplusHotseat.this.setSpecialFlagForBlurViewInsideHotseat(child, false);
                    // A removed folder gets a delayed size check instead of an immediate one. The
                    // runnable is recorded in mReplaceIconsMap by initUpdateSizeRunable, so a view
                    // added at the same cell within 50 ms cancels it in onChildViewAdded.
                    if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                        ((StatefulActivity) OplusHotseat.this.mLauncher).mHandler.postDelayed(OplusHotseat.this.initUpdateSizeRunable(info), 50L);
                        LogUtils.d("Hotseat", TAG, "onChildViewRemoved: child is ITEM_TYPE_FOLDER.");
                        return;
                    }

                    // The database is updated only when the removed item is a normal item. Other
                    // item kinds trigger a size check without a database write.
                    boolean needUpdateDb = HotseatItemUtils.isNormalItem(info);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat", TAG, "onChildViewRemoved,isNeedUpdateDb:" + needUpdateDb);
                    }
                    OplusHotseat.this.updateSizeAfterDeleteView(needUpdateDb);
                } else {
                    LogUtils.d("Hotseat", TAG, "onChildViewRemoved: child - itemInfo: null.");
                }
            }
        });
    }

    /**
     * True only for a layout of this class when the mode manager allows center mode. Every
     * ordinary CellLayout therefore keeps the base behaviour.
     */
    public static boolean needHotseatShowCenterMode(CellLayout layout) {
        return layout instanceof OplusHotseat && LauncherModeManager.getInstance().canShowHotseatCenterMode();
    }

    /**
     * Returns the view model's result, which is what onDragOver reports to the drag system.
     */
    private boolean handlerDragOverEvent(DropTarget.DragObject d) {
        return this.mViewModel.onDragOver(d);
    }

    /**
     * Called first in rebindHotseatForFoldStateChange, so leftover drag animations are reset
     * before the items are rebound.
     */
    private void resetDragAnimIfNecessary() {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.resetDragAnimIfNecessary();
        }

    }

    /**
     * The hasDragListener check prevents duplicate registration. onDragEnter can call this twice
     * in one entry, once for the view model and once for center mode.
     */
    private void addDragListener(Context context) {
        DragController dragController = Launcher.getLauncher(context).getDragController();
        if (!dragController.hasDragListener(this)) {
            dragController.addDragListener(this);
        }
    }

    /**
     * Safe to call repeatedly: onDragEnd calls it twice in center mode, and the second call finds
     * no listener and does nothing.
     */
    private void removeDragListener(Context context) {
        DragController dragController = Launcher.getLauncher(context).getDragController();
        if (dragController.hasDragListener(this)) {
            dragController.removeDragListener(this);
        }
    }

    /**
     * Linear in height. For example, a 120 px high hotseat gets a 37.2 px corner radius.
     */
    public static float getBackgroundRadius(float height) {
        return OplusHotseat.BACKGROUND_CORNER_RADIUS_FACTOR * height;
    }

    /** The hotseat's own icons: its items other than the expand divider (201) and expand items (202). */
    public int getNormalIconCount() {
        // Walks the container's children and counts only those whose tag is an ItemInfo. Children
        // with any other tag, or none, are never counted.
        int count = 0;
        for (int i = 0; i < this.mShortcutsAndWidgets.getChildCount(); i++) {
            Object tag = this.mShortcutsAndWidgets.getChildAt(i).getTag();
            if (tag instanceof ItemInfo && ((ItemInfo) tag).itemType != 201
                    && ((ItemInfo) tag).itemType != 202) {
                count++;
            }
        }
        return count;
    }

    /**
     * For example, a 120 px high hotseat gets a 31.2 px smooth corner radius.
     */
    public static float getSmoothBackgroundRadius(float height) {
        return BACKGROUND_SMOOTH_CORNER_RADIUS_FACTOR * height;
    }

    /**
     * For this class it returns slot 0 (TRANSLATION_Y_INDEX_DEFAULT) of the multi-value
     * translation as a FloatProperty. Animations through it then combine with the other slot
     * instead of overwriting translationY. Any other hotseat gets the plain VIEW_TRANSLATE_Y
     * property.
     */
    public static FloatProperty<View> getDefaultTranslationYProperty(Hotseat hotseat) {
        FloatProperty defaultTranslationYProperty = LauncherAnimUtils.VIEW_TRANSLATE_Y;
        if (hotseat instanceof OplusHotseat) {
            MultiPropertyFactory<View>.MultiProperty multiProperty = ((OplusHotseat) hotseat).getHotseatTranslationY().get(0);
            if (multiProperty != null) {
                defaultTranslationYProperty = multiProperty.convertToFloatProperty();
            }
        }
        return defaultTranslationYProperty;
    }

    private static void interpolateChildLayout(
            CellLayoutLayoutParams lp,
            int startx,
            int endx,
            int starty,
            int endy,
            int starth,
            int endh,
            int startv,
            int endv,
            View child,
            ValueAnimator a) {
        // A null animated value is treated as progress 1, so the child jumps straight to its end
        // geometry.
        Float progress =
                a.getAnimatedValue() == null ? Float.valueOf(1.0f) : (Float) a.getAnimatedValue();
        float v = Float.valueOf(1.0f).floatValue();
        // Each field is start*(1-p) + end*p, truncated to int. For example, startx 0, endx 100 and
        // p 0.25 give lp.x 25. The starth/endh pair feeds width and the startv/endv pair feeds
        // height.
        lp.x = (int) (startx * (v - progress.floatValue()) + endx * progress.floatValue());
        lp.y = (int) (starty * (v - progress.floatValue()) + endy * progress.floatValue());
        lp.width = (int) (starth * (v - progress.floatValue()) + endh * progress.floatValue());
        lp.height = (int) (startv * (v - progress.floatValue()) + endv * progress.floatValue());
        child.requestLayout();
    }

    /**
     * The stashed-handler callback ignores its Boolean argument. On tablets with a root view it
     * asks the root view to dispatch insets again, so the layout can react to the handler being
     * hidden or shown.
     */
    private void dispatchTabletInsets(Boolean hidden) {
        if (AppFeatureUtils.isTablet() && this.mLauncher != null && this.mLauncher.getRootView() != null) {
            this.mLauncher.getRootView().dispatchInsets();
        }
    }

    /**
     * Recycles the blur state and sets it to null, so the next createBlurDrawable prepares a new
     * one.
     */
    private void recycleBlurBackground() {
        if (this.mBlurProp != null) {
            this.mBlurProp.recycle();
            this.mBlurProp = null;
        }
    }

    /**
     * Returns the display width from the launcher resources, and falls back to the measure-spec
     * width when resources or metrics are missing. onMeasure only uses it to log a mismatch.
     */
    private int getScreenWidth(int widthSize) {
        DisplayMetrics dm = null;
        Resources res = mLauncher.getResources();
        if (res != null) {
            dm = res.getDisplayMetrics();
        }

        if (dm != null) {
            return dm.widthPixels;
        } else {
            return widthSize;
        }
    }

    /**
     * In big simple mode the height is a fixed dimension; otherwise it is the device profile's
     * hotseat bar size.
     */
    private int getSpecialHotseatHeight() {
        DeviceProfile dp = this.mLauncher.getDeviceProfile();
        return LauncherModeManager.getInstance().isInBigSimpleMode()
                ? this.mContext.getResources().getDimensionPixelSize(R.dimen.dynamic_grid_big_simple_hotseat_height)
                : dp.hotseat().getHotseatBarSizePx();
    }

    /**
     * Starts from the hotseat bottom margin chosen by the device profile. Only without a
     * navigation bar and in big simple mode is the toggle bar bottom margin added.
     */
    private int hotSeatRealmeInjector(DeviceProfile dp, Rect insets) {
        int marginBottom = dp.hotseat().chooseMarginBottom(false);
        if (!DisplayController.hasNavigationBar() && LauncherModeManager.getInstance().isInBigSimpleMode()) {
            return marginBottom + this.mContext.getResources().getDimensionPixelSize(R.dimen.toggle_bar_layout_margin_bottom);
        }
        return marginBottom;
    }

    @Override
    public void updateCellLayoutItemColor() {
        CellLayoutHelper.updateCellLayoutItemColor(this.mActivity, this);
    }

    /**
     * Registers the runnable under the item's cell key before returning it, so the caller must
     * post it. When it runs, it resizes with a database update, removes its own map entry and, on
     * expand screens, removes a now-unneeded divider.
     */
    public Runnable initUpdateSizeRunable(ItemInfo info) {
        String posKey = this.getItemInfoKeyForCheckSize(info);
        Runnable removeRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Hotseat", TAG, "updateSizeAfterDeleteView.");
                OplusHotseat.this.updateSizeAfterDeleteView(true);
                OplusHotseat.this.mReplaceIconsMap.remove(posKey);
                if (ScreenUtils.isSupportDockerExpandScreen()) {
                    HotseatDividerHelper.removeDividerAfterDeleteView();
                }

            }
        };
        this.mReplaceIconsMap.put(posKey, removeRunnable);
        return removeRunnable;
    }

    /**
     * Builds the key from position only. For example, cellX 3 and cellY 0 give "3_0", so any two
     * items at the same cell share a key.
     */
    private String getItemInfoKeyForCheckSize(ItemInfo info) {
        return info.getCellX() + "_" + info.getCellY();
    }

    /**
     * If the hotseat expand animation is still running, the task queues itself to run once when
     * the update animator ends, and it keeps doing so until no animation is running. It then calls
     * checkSize with the flag stored at the last updateSizeAfterDeleteView call.
     */
    public class PendingCheckSizeTask implements Runnable {
        boolean mNeedUpdateDb = false;

        public PendingCheckSizeTask() {
        }

        @Override
        public void run() {
            if (OplusHotseat.this.isHotseatExpandAnimating()) {
                OplusHotseat.this.runOnceOnUpdateAnimatorEnd(this);
                LogUtils.i("Hotseat_expand", TAG, "HotseatExpandAnimating should not checkSize! Post delay.");
            } else {
                if (OplusHotseat.this.mHotseatCenterLayoutStrategy != null) {
                    OplusHotseat.this.mHotseatCenterLayoutStrategy.checkSize(this.mNeedUpdateDb);
                }

            }
        }

        /**
         * Posts the task to the given handler rather than running it inline, so it runs after the
         * current message finishes.
         */
        public void start(Handler handler) {
            handler.post(this);
        }
    }

    public DropTarget.DragObject getDragObject() {
        return this.dragObject;
    }

    public HotseatResizeHelper getHotseatResizeHelper() {
        return this.mHotseatResizeHelper;
    }

    public OplusHotseat(Context context) {
        this(context, (AttributeSet) null);
    }

    public OplusHotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mLauncher must be resolved before init, because init uses it to build the resize helper. RTL
     * inversion is turned off, so cell positions are not mirrored by the base layout; RTL order is
     * handled in getCellXFromOrder.
     */
    public OplusHotseat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNeedRefreshAfterAttached = false;
        this.mLauncher = Launcher.getLauncher(mContext);
        this.init(context);
        this.setInvertIfRtl(false);
        this.mAnimationImpl = new AnimationImpl(this);
    }

    /**
     * Updates mCellWidth and mCellHeight and passes them to the container together with the
     * current counts and border space. The fixed cell size fields are left as they are.
     */
    public void setCellDimensionsAndNotFix(int cellWidth, int cellHeight) {
        this.mCellWidth = cellWidth;
        this.mCellHeight = cellHeight;
        this.mShortcutsAndWidgets.setCellDimensions(this.mCellWidth, this.mCellHeight, this.mCountX, this.mCountY, this.mBorderSpace);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The unused horizontal space is split with Math.ceil on each side. For example, 15 px
        // unused puts 8 px on the left and 8 px on the right.
        int shortcutsAndWidgetsLeft = this.getPaddingLeft() + (int) Math.ceil(this.getUnusedHorizontalSpace() / 2.0F);
        int shortcutsAndWidgetsRight = r - l - this.getPaddingRight() - (int) Math.ceil(this.getUnusedHorizontalSpace() / 2.0F);
        int shortcutsAndWidgetsTop = this.getPaddingTop();
        int shortcutsAndWidgetsBottom = b - t - this.getPaddingBottom();
        int shortcutAndWidgetWidth = 0;
        this.mBackground.getPadding(this.mTempRect);
        // The background is widened by its own drawable padding and by this view's padding, so it
        // reaches beyond the icon area to the view's edges.
        this.mBackground.setBounds(shortcutsAndWidgetsLeft - this.mTempRect.left - this.getPaddingLeft(), shortcutsAndWidgetsTop - this.mTempRect.top - this.getPaddingTop(), shortcutsAndWidgetsRight + this.mTempRect.right + this.getPaddingRight(), shortcutsAndWidgetsBottom + this.mTempRect.bottom + this.getPaddingBottom());
        // In a horizontal hotseat the container is re-centred on its own measured width, which
        // replaces the padding-based bounds computed above. For example, with r-l 1000 and a
        // container 600 wide, it is laid out from 200 to 800.
        if (!this.mHasVerticalHotseat) {
            shortcutAndWidgetWidth = this.mShortcutsAndWidgets.getMeasuredWidth();
            shortcutsAndWidgetsLeft = (r - l - shortcutAndWidgetWidth) / 2;
            shortcutsAndWidgetsRight = (r - l + shortcutAndWidgetWidth) / 2;
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.toFile("Hotseat", TAG, "onLayout : left = " + shortcutsAndWidgetsLeft + ", top = " + shortcutsAndWidgetsTop + ", right = " + shortcutsAndWidgetsRight + ", bottom = " + shortcutsAndWidgetsBottom + ", mTempRect = " + this.mTempRect + ", mHasVerticalHotseat = " + this.mHasVerticalHotseat + ", shortcutsAndWidgetWidth = " + shortcutAndWidgetWidth);
        }
        this.mShortcutsAndWidgets.layout(shortcutsAndWidgetsLeft, shortcutsAndWidgetsTop, shortcutsAndWidgetsRight, shortcutsAndWidgetsBottom);
    }

    /**
     * The cell array and the item info are ignored. The distance comes only from the drag view
     * center measured by the view model.
     */
    @Override
    public float getDistanceFromWorkspaceCellVisualCenter(ItemInfo itemInfo, float dragViewCenterX, float dragViewCenterY, int[] resultCell) {
        return this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel.getDistance(dragViewCenterX, dragViewCenterY);
    }

    /**
     * Looks the view up through the view model rather than the occupancy grid, so it follows the
     * view model's column order.
     */
    @Override
    public View getChildAt(int cellX, int cellY) {
        return this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel.getChildAt(cellX, cellY);
    }

    @Override
    public boolean animateChildToPosition(View child, int cellX, int cellY, int duration, int delay, boolean permanent, boolean adjustOccupied) {
        ShortcutAndWidgetContainer clp = this.getShortcutsAndWidgets();
        if (null == child) {
            LogUtils.d(TAG, "animateChildToPosition, child == null, return false");
            return false;
        } else if (clp.indexOfChild(child) == -1) {
            return false;
        } else {
            final CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            ItemInfo info = (ItemInfo) child.getTag();
            // Spans are taken from the item info before any target geometry is computed, so
            // setupLp below sizes the child to the item's current span.
            lp.setSpanXY(info.getSpanX(), info.getSpanY());
            // If an animation is already heading to the same cell, only the cell coordinates are
            // updated and the animation keeps running. An animation aimed at another cell is
            // cancelled and dropped, and a new one starts below.
            if (this.mReorderAnimators.containsKey(lp)) {
                if (lp.reorderToCellX == cellX && lp.reorderToCellY == cellY) {
                    this.updateCellXy(permanent, info, lp, cellX, cellY);
                    return true;
                }

                ((ValueAnimator) this.mReorderAnimators.get(lp)).cancel();
                this.mReorderAnimators.remove(lp);
            }

            final int fromX = lp.x;
            final int fromY = lp.y;
            final int fromWidth = lp.width;
            final int fromHeight = lp.height;
            // Moves the child's marks in the permanent or the temporary grid, depending on whether
            // this is a committed move.
            if (adjustOccupied) {
                GridOccupancy occupied = permanent ? this.mOccupied : this.mTmpOccupied;
                occupied.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
                occupied.markCells(cellX, cellY, lp.cellHSpan, lp.cellVSpan, true);
            }

            // Locking to the grid makes setupLp compute the target pixel position and size. These
            // are saved as the "to" values, and the current values are then restored, so the
            // animation starts where the child is now.
            lp.isLockedToGrid = true;
            this.updateCellXy(permanent, info, lp, cellX, cellY);
            clp.setupLp(child);
            lp.isLockedToGrid = false;
            final int toX = lp.x;
            final int toY = lp.y;
            final int toWidth = lp.width;
            final int toHeight = lp.height;
            lp.x = fromX;
            lp.y = fromY;
            lp.width = fromWidth;
            lp.height = fromHeight;
            // When nothing moves, the child is simply locked to the grid and no animator is
            // created.
            if (fromX == toX && fromY == toY && fromWidth == toWidth && fromHeight == toHeight) {
                lp.isLockedToGrid = true;
                return true;
            } else {
                ValueAnimator va = ValueAnimator.ofFloat(0.0F, 1.0F);
                va.setDuration((long) duration);
                va.setInterpolator(LayoutSettingsHelper.GRID_CHANGE_INTERPOLATOR);
                // The animator is recorded under this lp, so a later call for the same child can
                // find and cancel it at the check above.
                this.mReorderAnimators.put(lp, va);
                va.addUpdateListener(animation -> interpolateChildLayout(lp, fromX, toX, fromY, toY, fromWidth, toWidth, fromHeight, toHeight, child, animation));
                final int pageIndex = this.indexOfChild(this);
                va.addListener(new AnimatorListenerAdapter() {
                    boolean mCancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        this.mCancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A cancelled animation does not lock the child to the grid, so the
                        // animation that replaced it keeps control of the position.
                        if (!this.mCancelled) {
                            lp.isLockedToGrid = true;
                            child.requestLayout();
                        }

                        OplusHotseat.this.mReorderAnimators.remove(lp);
                        // The page preview manager is told about the drop only when the last
                        // running reorder animator has finished.
                        if (OplusHotseat.this.mReorderAnimators.isEmpty()) {
                            Launcher.cast(OplusHotseat.this.mActivity).getPagePreviewManager().onDropAnimationComplete(pageIndex);
                        }

                    }
                });
                va.setStartDelay((long) delay);
                va.start();
                return true;
            }
        }
    }

    /**
     * A permanent move writes the cell into the ItemInfo, the lp cell and the lp temp cell. A
     * temporary move writes only the temp cell. The reorder target is always recorded, and
     * animateChildToPosition compares against it.
     */
    private void updateCellXy(boolean permanent, ItemInfo info, CellLayoutLayoutParams lp, int toX, int toY) {
        if (permanent) {
            info.setCellXY(toX, toY);
            lp.setCellXY(toX, toY);
            lp.setTmpCellXY(toX, toY);
        } else {
            lp.setTmpCellXY(toX, toY);
        }

        lp.reorderToCellX = toX;
        lp.reorderToCellY = toY;
    }

    /**
     * Every region is reported as vacant, so base-class vacancy checks never reject a position
     * here. Column choice comes from the view model in findNearestArea and performReorder.
     */
    @Override
    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        return true;
    }

    /**
     * Removing a child shifts the later ones left, so the index is stepped back to look at the
     * same slot again. Membership uses List.contains on the view tag. Removal goes through the
     * overridden removeView, so the strategy is told as well.
     */
    public void removeChildrenByItems(List<ItemInfo> itemList) {
        for (int i = 0; i < this.mShortcutsAndWidgets.getChildCount(); ++i) {
            View toRemove = this.mShortcutsAndWidgets.getChildAt(i);
            if (itemList.contains(toRemove.getTag())) {
                this.removeView(toRemove);
                --i;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.toFile(TAG, "removeChildrenByItems: tag = " + toRemove.getTag());
                }
            }
        }

    }

    /**
     * Modes 2 and 4 are resolved by the view model from the x position and the current drag
     * object. Every other mode falls back to findNearestArea.
     */
    @Override
    public int[] performReorder(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY, View dragView, int[] outCell, int[] outCellSpan, int mode) {
        if (mode == 2 || mode == 4) {
            return this.mViewModel.performReorder(this.getDragObject(), pixelX, mode);
        }
        return this.findNearestArea(pixelX, pixelY, spanX, spanY, outCell);
    }

    /**
     * The column comes from the view model using x only, and the row is always 0. A new array is
     * returned and the result argument is never written, so callers must use the return value.
     */
    @Override
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        return new int[]{this.mViewModel.getTargetCellx(pixelX), 0};
    }

    /**
     * Left empty on purpose, so no base reorder preview animations run; movement during a drag
     * comes from the spring animations.
     */
    @Override
    public void beginOrAdjustReorderPreviewAnimations(ItemConfiguration itemConfiguration, View view, int mode) {
    }

    /**
     * Uses the view model's nearest column for the folder-merge check instead of the reorder
     * target column. The row is always 0.
     */
    public int[] findNearestAreaForMergeFolder(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        int nearestCellX = mViewModel.getNearestCellX(pixelX);
        return new int[]{nearestCellX, 0};
    }

    public int getFixedCellWidth() {
        return mFixedCellWidth;
    }

    public int getFixedCellHeight() {
        return mFixedCellHeight;
    }

    /**
     * After the base add, a BubbleTextView is brought to the current hotseat icon size. The fancy
     * icon is reapplied only when the size changed, and setIcon(getIcon()) always reapplies the
     * icon so its bounds follow the size. The strategy is notified whatever the base call
     * returned.
     */
    @Override
    public boolean addViewToCellLayout(View child, int index, int childId, CellLayoutLayoutParams params, boolean markCells) {
        boolean result = super.addViewToCellLayout(child, index, childId, params, markCells);
        if (child instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) child;
            if (bubbleTextView.mIconSize != HotseatResizeHelper.getHotseatIconSize()) {
                bubbleTextView.mIconSize = HotseatResizeHelper.getHotseatIconSize();
                bubbleTextView.forceReapplyFancyIcon();
            }

            bubbleTextView.setIcon(bubbleTextView.getIcon());
        }
        mHotseatCenterLayoutStrategy.addViewToCellLayout(child, index, childId, params, markCells);
        return result;
    }

    /**
     * Both occupancy grids are replaced with new ones that have no cells marked, sized to the new
     * counts. The container then gets the new counts with the old cell size.
     */
    public void updateGridSize(int updateX, int updateY) {
        LogUtils.d("Hotseat_expand", TAG, "updateGridSize,x:" + updateX + ",y:" + updateY);
        this.mCountX = updateX;
        this.mCountY = updateY;
        this.mOccupied = new GridOccupancy(updateX, updateY);
        this.mTmpOccupied = new GridOccupancy(this.mCountX, this.mCountY);
        this.mShortcutsAndWidgets.setCellDimensions(this.mCellWidth, this.mCellHeight, this.mCountX, this.mCountY, this.mBorderSpace);
    }

    /**
     * The caller supplies already-filled grids, so existing marks are kept. The temp rect stack is
     * cleared because its rects were sized for the old grid. No layout is requested here.
     */
    public void updateGridSizeWithoutRequestLayout(int countX, int countY, GridOccupancy occupied, GridOccupancy tmpOccupied) {
        this.mCountX = countX;
        this.mCountY = countY;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "mCountX:[" + this.mCountX + "," + this.mCountY + "] --> [" + countX + "," + countY + "]\nmOccupied: " + this.mOccupied + "\nmTmpOccupied: " + this.mTmpOccupied);
        }
        this.mOccupied = occupied;
        this.mTmpOccupied = tmpOccupied;
        this.mTempRectStack.clear();
        this.mShortcutsAndWidgets.setCellDimensions(this.mCellWidth, this.mCellHeight, this.mCountX, this.mCountY, this.mBorderSpace);
    }

    public void endAllSpringAnimations() {
        this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.endAllAnimations();
    }

    public void updateGridSize(View[] shortcuts, int updateX) {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.updateGridSize(shortcuts, updateX);
        }

    }

    public void updateItemCellXState(View view, int cellX) {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.updateItemCellXState(view, cellX);
        }
    }

    /**
     * These getters ask the spring animation where a view, item or mode will end up once the
     * running springs settle, rather than where it is drawn now.
     */
    public Rect getFinalRect(View item) {
        return this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.getFinalRect(item);
    }

    public Rect getFinalRect(int mode) {
        return this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.getFinalRect(mode);
    }

    public void getFinalXY(ItemInfo item, int[] xy) {
        this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.getFinalXY(item, xy);
    }

    public void getFinalXY(ItemInfo item, float[] xy) {
        this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.getFinalXY(item, xy);
    }

    public void getFinalDestRect(Rect pos, View ignoreView) {
        this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.getFinalDestRect(pos, ignoreView);
    }

    public View getFirstExpandItem(int cellX) {
        return ExpandUtils.getFirstExpandItem(this.mShortcutsAndWidgets, cellX);
    }

    /**
     * The base drag-enter runs first. On the first entry of a drag the view model's drag state is
     * initialised and the drag object is stored; on re-entry only onDragEnter is forwarded. The
     * center-mode strategy then runs initDragState and onDragEnter on every entry.
     */
    @Override
    public void onDragEnter(DropTarget.DragObject d) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "onDragEnter, screenId=" + this.getScreenId() + ", mContainerType=" + this.mContainerType);
        }
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        if (traceHelper.isTraceViewEnable()) {
            traceHelper.traceBegin(Trace.TRACE_TAG_VIEW, ("ON_DRAG_ENTER#Type=" + this.mContainerType) + ",screenId=" + this.getScreenId());
        }
        super.onDragEnter(d);
        if (this.mViewModel != null) {
            this.addDragListener(this.mContext);
            if (!this.isDragging) {
                this.mViewModel.initDragState(d);
                this.isDragging = true;
                this.dragObject = d;
            } else {
                this.mViewModel.onDragEnter(d);
            }
        }

        if (!needHotseatShowCenterMode(this)) {
            return;
        }

        if (this.mHotseatCenterLayoutStrategy != null) {
            this.addDragListener(this.mContext);
            this.mHotseatCenterLayoutStrategy.initDragState(d);
            this.mHotseatCenterLayoutStrategy.onDragEnter(d);
        }
        if (traceHelper.isTraceViewEnable()) {
            traceHelper.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Uses the base local exit handler. The view model always hears the exit, and the strategy
     * hears it only in center mode.
     */
    @Override
    public void onDragExit(DropTarget.DragObject d) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "onDragExit,  screenId=" + this.getScreenId() + ", mContainerType=" + this.mContainerType);
        }
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        if (traceHelper.isTraceViewEnable()) {
            traceHelper.traceBegin(Trace.TRACE_TAG_VIEW, ("ON_DRAG_EXIT#Type=" + this.mContainerType) + ",screenId=" + this.getScreenId());
        }
        super.onDragExitLocal(d);
        if (this.mViewModel != null) {
            this.mViewModel.onDragExit(d);
        }

        if (!needHotseatShowCenterMode(this)) {
            return;
        }
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.onDragExit(d);
        }
        if (traceHelper.isTraceViewEnable()) {
            traceHelper.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    public boolean onDragOver(DropTarget.DragObject d) {
        return this.handlerDragOverEvent(d);
    }

    /**
     * Forwards to the view model, which puts the dragged item back in the hotseat when a drag is
     * cancelled.
     */
    @Override
    public void onDragCancelAndForceGoBack(DropTarget.DragObject d) {
        this.mViewModel.dragCancelAndForceGoBack(d);
    }

    /**
     * Border space is added once per non-divider cell, not once per gap. For example, width 1000
     * with no padding, cell width 100, mCountX 7, 2 dividers 10 px wide and border 8 give 500 + 20
     * + 40 = 560 used and 440 free. A negative result means the cells overflow.
     */
    @Override
    public int getUnusedHorizontalSpace() {
        int numDividers = HotseatDividerHelper.getDividerCount();
        int cellWidth = this.mCellWidth;
        int availableWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int totalWidth = cellWidth * (this.mCountX - numDividers) + HotseatDividerHelper.getDividerViewWidth() * numDividers + (this.mCountX - numDividers) * this.mBorderSpace.x;
        int freeSpace = availableWidth - totalWidth;
        return freeSpace;
    }

    /**
     * Called through the drag listener registered in onDragEnter. Drag state is cleared and the
     * listener removed before the center-mode check, so both happen in every mode.
     */
    @Override
    public void onDragEnd() {

        this.isDragging = false;
        this.dragObject = null;
        this.mViewModel.onDragEnd();
        this.removeDragListener(this.mContext);
        if (!needHotseatShowCenterMode(this)) {
            return;
        }

        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.onDragEnd();
        }

        this.removeDragListener(this.mContext);
        HotseatDragController.resetDragFromHotseatToUnNormalAreaItem();
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
    }

    /**
     * On fold screens the docker background is checked at every draw, so a fold or unfold adds or
     * removes it without a separate callback.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (AppFeatureUtils.isFoldScreen()) {
            this.updateDockerBgIfNecessary();
        }

        if (FeatureOption.isRLMDevice && AppFeatureUtils.INSTANCE.getSupportDockerBg()) {
            OplusToolUtils.INSTANCE.drawDockerBack(canvas, this, this.mLauncher);
        }

    }

    /**
     * When expanded, a background is created only if none exists. When folded, an existing
     * background is removed, and an already-empty one is left alone.
     */
    public void updateDockerBgIfNecessary() {
        Drawable dockerBg = this.mShortcutsAndWidgets.getBackground();
        if (ScreenUtils.isFoldScreenExpanded()) {
            if (dockerBg == null) {
                this.setDockerBackground();
            }
        } else if (dockerBg != null) {
            this.mShortcutsAndWidgets.setBackgroundResource(0);
        }

    }

    /**
     * An empty container gets no background. Otherwise a blur drawable is used where new blur is
     * supported on large-display devices, and a rounded normal drawable with the smooth radius is
     * used elsewhere. The stored visibility is then applied as alpha, so a new drawable does not
     * appear while the background is meant to be hidden.
     */
    public void setDockerBackground() {
        if (this.mShortcutsAndWidgets.getChildCount() == 0) {
            this.mShortcutsAndWidgets.setBackgroundResource(0);
        } else {
            Drawable drawable;
            if (OplusBlurProperties.isSupportNewBlur(this.mContext, true) && ScreenUtils.hasLargeDisplayFeatures()) {
                drawable = this.createBlurDrawable();
            } else {
                drawable = ExpandUtils.getHotseatNormalBgDrawable(this.mContext, getSmoothBackgroundRadius(this.getMeasuredHeight()));
            }

            // A null drawable leaves the previous background in place, and the alpha below still
            // applies to it.
            if (drawable != null) {
                this.mShortcutsAndWidgets.setBackground(drawable);
            }

            this.setBackgroundAlpha(this.mBackgroundVisible ? 1.0F : 0.0F);
        }

    }

    /**
     * The blur state is reused unless it is missing or has lost its drawable, in which case it is
     * prepared again on the container. The radius uses the 0.31 factor, not the smooth factor.
     */
    private Drawable createBlurDrawable() {
        if (this.mContext == null) {
            return null;
        } else {
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setStrokeWidth(1.0F);
            paint.setColor(com.support.appcompat.R.attr.couiColorLabelQuaternary);
            paint.setStyle(Paint.Style.STROKE);
            float radius = getBackgroundRadius(this.getMeasuredHeight());
            canvas.drawRoundRect((float) this.getPaddingLeft(), 0.0F, (float) (this.getMeasuredWidth() - this.getPaddingLeft()), (float) this.getMeasuredHeight(), radius, radius, paint);
            if (this.mBlurProp == null || this.mBlurProp.getBlurDrawable() == null) {
                this.mBlurProp = OplusBlurProperties.prepareBlur(this.mShortcutsAndWidgets, this.mContext, false, false, 4);
            }

            return this.mBlurProp != null ? this.updateBlurParams(radius) : null;
        }
    }

    /**
     * Applies the corner radius and the current theme's blend mode and colors to the blur state
     * and returns its drawable. onWallpaperBrightnessChanged calls it again so the colors follow
     * the wallpaper.
     */
    private Drawable updateBlurParams(float radius) {
        OplusBlurProperties.BlendColorParams blendColorParams = OplusBlurProperties.getBlurColorParams(this.mContext);
        this.mBlurProp.setBlurCornerRadius(radius, false, null, true);
        this.mBlurProp.setBlurParams(800, blendColorParams.getBlendMode(), blendColorParams.getBlendColor(), blendColorParams.getMixColor());
        this.mBlurProp.setIgnorePageScrollBlurAnim(true);
        return this.mBlurProp.getBlurDrawable();
    }

    /**
     * Only folder icons whose preview background has blur state are affected. The flag is set to
     * true when the folder enters the hotseat and to false when it leaves. The fade-skip flag
     * changes only on large-display devices.
     */
    private void setSpecialFlagForBlurViewInsideHotseat(View view, boolean mode) {
        if (view instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon icon = (FlexibleFolderIcon) view;
            if (icon.getPreviewBackground().getBlurProp() != null) {
                LogUtils.d("Hotseat", TAG, "setSpecialFlagForBlurViewInsideHotseat inHotseat = " + mode);
                icon.getPreviewBackground().getBlurProp().setIgnorePageScrollBlurAnim(mode);
                if (ScreenUtils.hasLargeDisplayFeatures()) {
                    icon.getPreviewBackground().getBlurProp().setSkipFadeBlurAnimaWhenStateTransition(mode);
                }
            }

        }
    }

    public void onDropCompleted(DropTarget.DragObject d, boolean success) {
        this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel.onDropCompleted(d, success);
    }

    public void runOnceOnUpdateAnimatorEnd(Runnable runnable) {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.runOnceOnUpdateAnimatorEnd(runnable);
        }

    }

    public void onNoCellFound(DropTarget.DragObject d) {
        this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel.onNoCellFound(d);
    }

    public void onReturnToHotseatToPreventShuffling(DropTarget.DragObject d) {
        this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel.onReturnToHotseatToPreventShuffling(d);
    }

    @Override
    public void onDroppedToFolder(View folderDrop) {
        this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel.onDroppedToFolder(folderDrop);
    }

    @Override
    public void onDroppedToFolder(ItemInfo info, FolderIcon folderIcon) {
        this.mViewModel.onDroppedToFolder(info, folderIcon);
    }

    public boolean hasVerticalHotseat() {
        return this.mHasVerticalHotseat;
    }

    /**
     * Both measure-log hooks are overridden as no-ops, so the base class logs nothing here.
     */
    @Override
    public void injectOnMeasureLog1(int widthMeasureSpec, int heightMeasureSpec) {
    }

    @Override
    public void injectOnMeasureLog2(int widthMeasureSpec, int heightMeasureSpec) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // In big simple mode the height is a fixed dimension whatever the measure spec says;
        // otherwise the spec height is used.
        int heightSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.dynamic_grid_big_simple_hotseat_height);
        if (!LauncherModeManager.getInstance().isInBigSimpleMode()) {
            heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // A MATCH_PARENT height (-1) in FrameLayout params is logged as a layout error, and the
        // height is set to twice the screen height.
        if (lp instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) lp).height == -1) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "Hotseat - onMeasure ERROR: lp.height not set");
            }
            heightSize = this.mLauncher.getResources().getDisplayMetrics().heightPixels * 2;
        }

        int childWidthSize = widthSize - (this.getPaddingLeft() + this.getPaddingRight());
        int childHeightSize = heightSize - (this.getPaddingTop() + this.getPaddingBottom());
        // The bottom search width is updated only when no drag or move is in progress, so it does
        // not change in the middle of an animation.
        if (FeatureOption.isDockerMax5() && BottomSearchManager.hasOplusBottomSearchBoxView(this.mLauncher) && !this.isDragging() && !this.isMoving()) {
            BottomSearchManager.updateBottomSearchWidth(this.mLauncher);
        }

        int screenWidth = getScreenWidth(widthSize);
        if (screenWidth != widthSize && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "Hotseat - onMeasure ERROR: widthSize = " + widthSize + ", screenWidth from resource = " + screenWidth);
        }

        // Cell height is worked out from the full height, with one row for a horizontal hotseat
        // and one row per child for a vertical one.
        this.mCellHeight = DeviceProfile.calculateCellHeight(heightSize, this.mBorderSpace.y, !this.mHasVerticalHotseat ? 1 : this.getChildCount());
        this.mShortcutsAndWidgets.setCellDimensions(this.mCellWidth, this.mCellHeight, this.mCountX, this.mCountY, this.mBorderSpace);
        boolean needUsePadding = this.isMoving() || this.isDragging();
        int newWidth;
        int newHeight;
        // Without a fixed size, the container gets the padded spec size. With one, it gets the
        // fixed size, and the view then reports the container's measured size instead of the spec
        // size.
        if (this.mFixedWidth <= 0 || this.mFixedHeight <= 0) {
            if (widthMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.UNSPECIFIED) {
                LogUtils.e(TAG, "CellLayout cannot have UNSPECIFIED dimensions");
            }

            newWidth = childWidthSize;
            newHeight = childHeightSize;
        } else {
            newWidth = this.mFixedWidth;
            newHeight = this.mFixedHeight;
        }

        // A full dump goes to the file log when a size comes out zero or negative, or when verbose
        // logging is on.
        if (newWidth <= 0 || newHeight <= 0 || LogUtils.isLoggableVerbose()) {
            FileLog.e(TAG, "Hotseat - onMeasure, mFixedCellWidth = " + this.mFixedCellWidth + " , mFixedCellHeight = " + this.mFixedCellHeight + " , mCellWidth = " + this.mCellWidth + " , mCellHeight = " + this.mCellHeight + " , childWidthSize = " + childWidthSize + " , childHeightSize = " + childHeightSize + " , mCountX = " + this.mCountX + " , mCountY = " + this.mCountY + " , newWidth = " + newWidth + ", newHeight = " + newHeight + " , widthSize = " + widthSize + ", heightSize = " + heightSize + " , getPaddingLeft() = " + this.getPaddingLeft() + " , getPaddingRight() = " + this.getPaddingRight() + " , needUsePadding:" + needUsePadding + " , isMoving():" + this.isMoving() + " , isDragging():" + this.isDragging() + " , curLauncherMode , " + LauncherModeManager.getInstance().getCurLauncherMode());
        }

        this.mShortcutsAndWidgets.measure(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
        int measuredWidth = this.mShortcutsAndWidgets.getMeasuredWidth();
        int measuredHeight = this.mShortcutsAndWidgets.getMeasuredHeight();
        if (this.mFixedWidth > 0 && this.mFixedHeight > 0) {
            this.setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            this.setMeasuredDimension(widthSize, heightSize);
        }

        // On expand screens the background is rebuilt at every measure, so it follows the measured
        // height used for its radius, or is cleared when the container is empty.
        if (ScreenUtils.isSupportDockerExpandScreen()) {
            if (this.mShortcutsAndWidgets.getChildCount() > 0) {
                this.setDockerBackground();
            } else {
                this.mShortcutsAndWidgets.setBackgroundResource(0);
            }
        }

        // Only in RTL is the profile's real-time icon count synced to the number of normal items,
        // which RTL order calculations rely on.
        if (LauncherAppState.getIDP(mContext).numRealTimeShownHotseatIcons != HotseatItemUtils.getNormalItemCount(this) && Utilities.isRtl(this.mLauncher.getResources())) {
            LauncherAppState.getIDP(mContext).numRealTimeShownHotseatIcons = HotseatItemUtils.getNormalItemCount(this);
        }
    }

    /**
     * -1 marks the fixed cell width and height as unset.
     */
    public void revertFixedWidthAndHeight() {
        this.mFixedCellWidth = -1;
        this.mFixedCellHeight = -1;
    }

    /**
     * The strategy is reset before the children are removed. removeAllViewsInLayout removes them
     * without requesting a layout. The shown icon count is then refreshed and the grid becomes one
     * column or one row. For example, 5 icons in a horizontal hotseat give setGridSize(5, 1).
     */
    @Override
    public void resetLayout(boolean hasVerticalHotseat) {
        boolean needHotseatShowCenterMode = needHotseatShowCenterMode(this);
        this.setInvertIfRtl(false);
        if (needHotseatShowCenterMode && this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.resetLayout();
        }
        this.revertFixedWidthAndHeight();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "Hotseat - resetLayout, mFixedCellWidth = " + this.mFixedCellWidth + " , mFixedCellHeight = " + this.mFixedCellHeight + " , mCellWidth = " + this.mCellWidth + " , mCellHeight = " + this.mCellHeight + " , mCountX = " + this.mCountX + " , mCountY = " + this.mCountY + " , padding = (" + this.getPaddingLeft() + " , " + this.getPaddingTop() + " , " + this.getPaddingRight() + " , " + this.getPaddingBottom() + " )  , curLauncherMode , " + LauncherModeManager.getInstance().getCurLauncherMode());
        }
        this.removeAllViewsInLayout();
        this.mHasVerticalHotseat = hasVerticalHotseat;
        OplusInvariantDeviceProfile inv = this.mActivity.getDeviceProfile().config().getInv();
        inv.updateNumShownHotseatIcons();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("resetLayout", " mHasVerticalHotseat = " + this.mHasVerticalHotseat + " , numShownHotseatIcons = " + inv.numShownHotseatIcons);
        }
        if (hasVerticalHotseat) {
            this.setGridSize(1, inv.numShownHotseatIcons);
        } else {
            this.setGridSize(inv.numShownHotseatIcons, 1);
        }
    }

    public void setNeedRefreshAfterAttached() {
        this.mNeedRefreshAfterAttached = true;
    }

    @Override
    public void onHotSeatFinishBinding() {
        this.mHotseatCenterLayoutStrategy.onHotSeatFinishBinding();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
    }

    /**
     * Only on devices that support docker expand: the taskbar alignment runner is told first, then
     * on expand screens the background is rebuilt and its blur colors refreshed. With taskbar
     * support, every child is walked: subscribe items get their tag set again and divider views
     * redraw their background.
     */
    public void onWallpaperBrightnessChanged() {
        if (FeatureOption.getSIsSupportDockerExpandDevice()) {
            LogUtils.d(TAG, "onWallpaperBrightnessChanged");
            OplusTaskbarViewController taskbarViewController = TaskbarUtils.getTaskbarViewController();
            if (taskbarViewController != null) {
                TaskbarIconAlignmentRunner iconAlignmentRunner = taskbarViewController.getIconAlignmentRunner();
                if (iconAlignmentRunner != null) {
                    iconAlignmentRunner.onWallpaperBrightnessChanged();
                }
            }

            if (ScreenUtils.isSupportDockerExpandScreen()) {
                this.setDockerBackground();
                if (this.mBlurProp != null) {
                    this.updateBlurParams(getBackgroundRadius(this.getMeasuredHeight()));
                }

                if (FeatureOption.getSIsSupportTaskBar()) {
                    int dividerCount = this.mShortcutsAndWidgets.getChildCount();

                    for (int i = 0; i < dividerCount; ++i) {
                        View child = this.mShortcutsAndWidgets.getChildAt(i);
                        Object tag = child.getTag();
                        if (tag != null && tag instanceof ItemInfo) {
                            ItemInfo info = (ItemInfo) tag;
                            if (HotseatItemUtils.isSubscribeItem(info)) {
                                child.setTag((WorkspaceItemInfo) tag);
                            } else if (HotseatItemUtils.isDividerItem(info)) {
                                ((HotseatDividerView) child).updateDividerBg();
                            }
                        }
                    }
                }
            }
        }

    }

    public void onDokcerItemChang(ItemInfo itemInfo) {
        this.mViewModel.onDokcerItemChang(itemInfo);
    }

    public void onSubscribeItemChange(ItemInfo item) {
        this.mViewModel.onSubscribeItemChange(item);
    }

    /**
     * The base removal runs before the strategy is notified, so the strategy sees the view already
     * gone.
     */
    @Override
    public void removeView(View view) {
        super.removeView(view);
        this.mHotseatCenterLayoutStrategy.removeView(view);
    }

    /**
     * False in page preview and toggle bar states, which turns every setAnim* setter below into a
     * no-op there.
     */
    @Override
    public boolean requireAnimate() {
        return !this.mLauncher.isInState(LauncherState.PAGE_PREVIEW) && !this.mLauncher.isInState(LauncherState.TOGGLE_BAR);
    }

    /**
     * Touches are refused in overview state even when the base view would accept them.
     */
    @Override
    public boolean canReceivePointerEvents() {
        return super.canReceivePointerEvents() && !this.mLauncher.isInState(LauncherState.OVERVIEW);
    }

    /**
     * Each setAnim* setter applies its value only when requireAnimate allows it. Alpha and
     * translation Y still go through their multi-value slot 0.
     */
    @Override
    public void setAnimAlpha(float alpha) {
        if (this.requireAnimate()) {
            this.setAlpha(alpha);
        }

    }

    @Override
    public void setAnimScaleX(float scaleX) {
        if (this.requireAnimate()) {
            this.setScaleX(scaleX);
        }

    }

    @Override
    public void setAnimScaleY(float scaleY) {
        if (this.requireAnimate()) {
            this.setScaleY(scaleY);
        }

    }

    @Override
    public void setAnimTransX(float trasX) {
        if (this.requireAnimate()) {
            this.setTranslationX(trasX);
        }

    }

    @Override
    public void setAnimTransY(float transY) {
        if (this.requireAnimate()) {
            this.setTranslationY(transY);
        }

    }

    @Override
    public void setAnimVisibility(int visibility) {
        if (this.requireAnimate()) {
            this.setVisibility(visibility);
        }

    }

    /**
     * The order matters. Drag animations are reset, dividers are fixed in the data model, the
     * shown icon count is updated and cellX values are corrected before the rebind starts.
     * onHotSeatFinishRebind then clears the springs and refits the grid.
     */
    public void rebindHotseatForFoldStateChange() {
        this.resetDragAnimIfNecessary();
        LogUtils.i(TAG, "rebindHotseatForFoldStateChange");
        BgDataModel bgDataModel = LauncherAppState.getInstance(this.mContext).getModel().mBgDataModel;
        this.needAddOrRemoveDivider(bgDataModel);
        ExpandUtils.updateNumShownHotseatIconsIfNecessary(this.mLauncher.getDeviceProfile());
        HotseatItemUtils.rectifyItemCellXIfNecessary(bgDataModel);
        this.mLauncher.mModel.startBindHotseatForFoldStateChange(new BgDataModel.Callbacks[0]);
        this.onHotSeatFinishRebind();
    }

    /**
     * The data model's hotseat items are split into lists. Items of itemType 51 are dropped from
     * the subscribe list and items of itemType 52 from the expand list before the presence flags
     * are computed. If several divider items exist, the last one found is the one that can be
     * removed.
     */
    private void needAddOrRemoveDivider(BgDataModel dataModel) {
        ArrayList<ItemInfo> allHotseatItems = new ArrayList<>();
        ArrayList<ItemInfo> subcribeItems = new ArrayList<>();
        ArrayList<ItemInfo> mainItems = new ArrayList<>();
        ArrayList<ItemInfo> expandItems = new ArrayList<>();
        HotseatItemUtils.getHotseatItems(dataModel, allHotseatItems, subcribeItems, mainItems, expandItems);
        subcribeItems.removeIf((item) -> {
            return item.itemType == 51;
        });
        expandItems.removeIf((item) -> {
            return item.itemType == 52;
        });
        boolean hasSubcribeItem = !subcribeItems.isEmpty();
        boolean hasMainNormalItem = !mainItems.isEmpty();
        boolean hasExpandItem = !expandItems.isEmpty();
        boolean hasSubcribeDividerItem = false;
        boolean hasExpandDividerItem = false;
        ItemInfo subcribeDividerItemInfo = null;
        ItemInfo expandDividerItemInfo = null;

        for (ItemInfo item : allHotseatItems) {
            if (HotseatItemUtils.isSubscribeDividerItem(item)) {
                hasSubcribeDividerItem = true;
                subcribeDividerItemInfo = item;
            }

            if (HotseatItemUtils.isExpandDividerItem(item)) {
                hasExpandDividerItem = true;
                expandDividerItemInfo = item;
            }
        }

        if (LogUtils.isLoggableDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append("needAddOrRemoveDivider---->hasSubscribeItem:");
            builder.append(hasSubcribeItem);
            builder.append(",hasNormalItem:");
            builder.append(hasMainNormalItem);
            builder.append(",hasExpandItem:");
            builder.append(hasExpandItem);
            builder.append(",hasSubscribeDivider:");
            builder.append(hasSubcribeDividerItem);
            builder.append(",hasExpandDivider:");
            builder.append(hasExpandDividerItem);
            LogUtils.d("Hotseat", TAG, builder.toString());
        }

        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null) {
            int maxCell;
            // This reduces to: subscribe items exist together with main or expand items. The
            // removal check further down is its exact opposite, so a subscribe divider is kept
            // only while that holds. It is placed one cell after the highest subscribe cell; for
            // example, subscribe cells 0 and 1 put it at cell 2.
            if (!hasSubcribeDividerItem && (hasSubcribeItem && hasMainNormalItem || hasSubcribeItem && hasExpandItem && !hasMainNormalItem)) {
                maxCell = 0;

                for (ItemInfo item : subcribeItems) {
                    maxCell = Math.max(maxCell, item.getCellX());
                }

                WorkspaceItemInfo subcribeDivider = HotseatDividerHelper.buildSubscribeDividerItem(maxCell + 1);
                dataModel.addItem(launcher.getApplicationContext(), subcribeDivider, true);
            }

            if (!hasExpandDividerItem && hasMainNormalItem && hasExpandItem) {
                // Starts at Integer.MAX_VALUE so the first expand cell always wins. hasExpandItem
                // guarantees at least one item, so the value is a real cell before it is
                // decremented.
                maxCell = Integer.MAX_VALUE;

                for (ItemInfo item : expandItems) {
                    maxCell = Math.min(maxCell, item.getCellX());
                }

                maxCell--;
                // The expand divider sits just before the smallest expand cell; expand cells 2 and
                // 3 put it at cell 1.
                ItemInfo expandDivider = HotseatDividerHelper.buildExpandDividerItem(maxCell);
                dataModel.addItem(launcher.getApplicationContext(), expandDivider, true);
            }

            // The subscribe divider is removed when there are no subscribe items, or when there
            // are neither main nor expand items. Its view reference is cleared as well, so no
            // stale divider view stays behind.
            if (hasSubcribeDividerItem && (!hasSubcribeItem || !hasMainNormalItem && !hasExpandItem)) {
                dataModel.removeItem(launcher.getApplicationContext(), subcribeDividerItemInfo);
                HotseatDividerHelper.setSubscribeDividerView((HotseatDividerView) null);
            }

            // The expand divider is removed whenever no main items remain, even if expand items
            // still exist.
            if (hasExpandDividerItem && !hasMainNormalItem) {
                dataModel.removeItem(launcher.getApplicationContext(), expandDividerItemInfo);
                HotseatDividerHelper.setExpandDividerView((HotseatDividerView) null);
            }
        } else if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Hotseat", TAG, "launcher is null");
        }

    }

    public void onAddItem(ItemInfo addItemInfo, int screenId) {
        this.mViewModel.onAddItem(addItemInfo, screenId);
    }

    /**
     * A null item is ignored and never reaches the view model.
     */
    public void onUpdateItemInfoId(ItemInfo itemInfo, boolean toAdd) {
        if (itemInfo != null) {
            this.mViewModel.onUpdateItemInfoId(itemInfo, toAdd);
        }
    }

    public void onRemoveItem(ItemInfo removedItem) {
        this.mViewModel.onRemoveItem(removedItem);
    }

    public void replaceExpandItems(ArrayList<Pair<ItemInfo, ItemInfo>> newAndOldInfos, ArrayList<ItemInfo> normalAndOtherItems, boolean isAnime) {
        this.mViewModel.replaceExpandItems(newAndOldInfos, normalAndOtherItems, isAnime);
    }

    public void deleteExpandItems(ArrayList<ItemInfo> itemInfos, boolean isMoved) {
        this.mViewModel.deleteExpandItems(itemInfos, isMoved);
    }

    public void deleteExpandItem(ItemInfo itemInfo) {
        this.mViewModel.deleteExpandItem(itemInfo);
    }

    public void onIdpChange(String key) {
        this.mViewModel.onIdpChange(key);
    }

    public void onIdpChangeWhenBinding(String key) {
        this.mViewModel.onIdpChangeWhenBinding(key);
    }

    public boolean isHotseatUpdatingExpandWithOutAnim() {
        return this.mHotseatCenterLayoutStrategy != null ? this.mHotseatCenterLayoutStrategy.isHotseatUpdatingExpandWithOutAnim() : false;
    }

    public void onRemoveFolderCreateIcon(FlexibleFolderIcon flexibleFolder, View destView) {
        this.mViewModel.onRemoveFolderCreateIcon(flexibleFolder, destView);
    }

    public void onRemoveIconCreateFolder(View srcView, FlexibleFolderIcon flexibleFolder) {
        this.mViewModel.onRemoveIconCreateFolder(srcView, flexibleFolder);
    }

    /**
     * Only docker-max-5 devices use the profile's adaptive width for the given column count. Every
     * other device keeps the current cell width.
     */
    public int getAdaptiveHotseatCellWidth(int xCount) {
        if (FeatureOption.isDockerMax5()) {
            return this.mLauncher.getDeviceProfile().hotseat().getAdaptiveHotseatCellWidth(xCount);
        }
        return this.mCellWidth;
    }

    public AnimationImpl getAnimationImpl() {
        return this.mAnimationImpl;
    }

    /**
     * Nothing happens in toggle bar or page preview states. Otherwise any running animation is
     * cancelled and a new one is created for each call, so only the latest request animates.
     */
    public void startAnimationForDeletePanel(boolean isAppRemoved, boolean animate) {
        if (!this.mLauncher.isInState(LauncherState.TOGGLE_BAR) && !this.mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            if (this.mAnimForDeletePanel != null && this.mAnimForDeletePanel.isAnimating()) {
                this.mAnimForDeletePanel.cancel();
            }

            this.mAnimForDeletePanel = new HotseatAnimation((com.android.launcher.Launcher) this.mLauncher);
            this.mAnimForDeletePanel.start(isAppRemoved, animate);
        }

    }

    public void cancelAnimation() {
        if (this.mDockBarTranslationAnimator != null) {
            this.mDockBarTranslationAnimator.cancel();
            this.mDockBarTranslationAnimator = null;
        }
    }

    public void cancelHotseatExpandAnimate() {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.cancelHotseatExpandAnimate();
        }

    }

    public void finishAnimation() {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.finishAnimation();
        }
    }

    public void finishHotseatExpandAnimate() {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.finishHotseatExpandAnimate();
        }
    }

    /**
     * Uses the field captured in init, which is the same object as the strategy's
     * mNewSpringAnimation.
     */
    public void clearSpringAnimation(ItemInfo info) {
        this.mHotseatSpringAnimation.clearAnimation(info);
    }

    public void endAndClearAllSpringAnimations() {
        this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.clearAllAnimations();
    }

    /**
     * Ignored when app transitions use the light animation. Otherwise the icon container alpha (1
     * or 0) changes only when visibility actually changes, and the caller stack is logged then.
     */
    public void setVisibleForTaskbarIconAlign(boolean visible) {
        if (LauncherAnimConfig.INSTANCE.isAppTransitionByLightAnim()) {
            return;
        }
        if (visible != this.mVisibleForTaskbarIconAlign) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "setVisibleForTaskbarIconAlign, visible = " + visible + ", lastVisible = " + this.mVisibleForTaskbarIconAlign + ",caller:" + Debug.getCallers(5));

            }
            this.mVisibleForTaskbarIconAlign = visible;
            this.setIconsContainerAlpha(this.mVisibleForTaskbarIconAlign ? 1.0F : 0.0F);
        }
    }

    /**
     * The property's setter sends the combined value to setTranslationYInner, which calls
     * super.setTranslationY. Calling the overridden setTranslationY there would write slot 0 again
     * and recurse without end.
     */
    public MultiPropertyFactory<View> getHotseatTranslationY() {
        if (this.mHotseatTranslationY == null) {
            this.mHotseatTranslationY = new OplusMultiValueTranslation(this, new FloatProperty<View>("HotseatTranslationY") {
                @Override
                public Float get(View object) {
                    return object.getTranslationY();
                }

                @Override
                public void setValue(View object, float value) {
                    OplusHotseat.this.setTranslationYInner(value);
                }
            }, TRANSLATION_Y_INDEX_SIZE, OplusMultiValueTranslation.TRANSLATION_AGGREGATOR, 0.0F, TRANSLATION_Y_ALPHA_INDEX_LABELS);
        }
        return this.mHotseatTranslationY;
    }

    public OplusMultiValueAlpha getBackgroundAlpha() {
        if (this.mHotseatBackgroundAlpha == null) {
            this.mHotseatBackgroundAlpha = new OplusMultiValueAlpha(this, new FloatProperty<View>("HotseatBackgroundAlpha") {
                @Override
                public Float get(View object) {
                    Drawable drawable = OplusHotseat.this.getShortcutsAndWidgets().getBackground();
                    // The getter maps drawable alpha 0..255 to 0..1; for example, 128 reads as
                    // about 0.502, and a missing drawable reads as 0. The setter maps the other
                    // way with truncation, so 0.5 becomes 127.
                    return Utilities.mapToRange(drawable == null ? 0 : drawable.getAlpha(), 0.0F, 255.0F, 0.0F, 1.0F, Interpolators.LINEAR);
                }

                @Override
                public void setValue(View object, float value) {
                    int alpha = (int) Utilities.mapToRange(value, 0.0F, 1.0F, 0.0F, 255.0F, Interpolators.LINEAR);
                    OplusHotseat.this.setBackgroundAlphaInner(alpha);
                }
            }, BACKGROUND_ALPHA_INDEX_SIZE, 4);
        }
        return this.mHotseatBackgroundAlpha;
    }

    /**
     * The bottom search view gets the same translation unless its ripple is deferring the pinch
     * sync.
     */
    private void setTranslationYInner(float value) {
        super.setTranslationY(value);
        syncBottomSearchIfNotInClearBadgeRipple(v -> v.setTranslationY(value));
    }

    /**
     * The action runs only when the bottom search feature is supported, the bottom view exists and
     * its ripple animator is not deferring the nearby sync.
     */
    private void syncBottomSearchIfNotInClearBadgeRipple(Consumer<View> action) {
        BottomSearchManager manager = BottomSearchManager.INSTANCE;
        if (!manager.oplusFeatureSupport(this.mContext)) {
            return;
        }
        View bottomView = manager.getBottomView();
        if (bottomView != null && !ItemsRippleAnimator.shouldDeferNearbyRipplePinchSync(bottomView)) {
            action.accept(bottomView);
        }
    }

    /**
     * Writes slot 0 of the multi-value translation, so the final translation combines this with
     * the taskbar alignment slot.
     */
    @Override
    public void setTranslationY(float translationY) {
        this.getHotseatTranslationY().get(0).setValue(translationY);
    }

    /**
     * Translation X is not split into slots: it goes straight to the view and is copied to the
     * bottom search view.
     */
    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        syncBottomSearchIfNotInClearBadgeRipple(v -> v.setTranslationX(translationX));
    }

    /**
     * The alpha is copied to the bottom search view without the ripple check used for translation
     * and scale. A change is logged with its callers only when shouldPrintAlphaLog accepts the
     * pair of values.
     */
    private void setAlphaInner(float value) {
        float from = this.getAlpha();
        super.setAlpha(value);
        if (BottomSearchManager.INSTANCE.oplusFeatureSupport(this.getContext())) {
            View bottomView = BottomSearchManager.INSTANCE.getBottomView();
            if (bottomView != null) {
                bottomView.setAlpha(value);
            }
        }

        if (FunctionsKt.shouldPrintAlphaLog(value, from) && LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "setAlpha:" + from + "-->" + value + "; caller = " + Debug.getCallers(15));
        }
    }

    /**
     * Writes ALPHA_INDEX_DEFAULT, so the applied alpha also reflects the taskbar-alignment and
     * back-animation slots.
     */
    @Override
    public void setAlpha(float alpha) {
        this.getHotseatAlpha().get(0).setValue(alpha);
    }

    public OplusMultiValueAlpha getHotseatAlpha() {
        if (this.mHotseatAlpha == null) {
            this.mHotseatAlpha = new OplusMultiValueAlpha(this, new FloatProperty<View>("HotseatAlpha") {
                @Override
                public Float get(View object) {
                    return object.getAlpha();
                }

                @Override
                public void setValue(View object, float value) {
                    OplusHotseat.this.setAlphaInner(value);
                }
            }, ALPHA_INDEX_SIZE, 4);
            // Visibility updates are turned on for this multi-value alpha.
            this.mHotseatAlpha.setUpdateVisibility(true);
        }

        return this.mHotseatAlpha;
    }

    /**
     * With no container background this does nothing. Otherwise the new alpha is applied and the
     * container is redrawn.
     */
    private void setBackgroundAlphaInner(int value) {
        Drawable background = this.getShortcutsAndWidgets().getBackground();
        if (background != null) {
            background.setAlpha(value);
            this.getShortcutsAndWidgets().invalidate();
        }
    }

    public void setBackgroundAlpha(float alpha) {
        this.getBackgroundAlpha().get(0).setValue(alpha);
    }

    /**
     * The new value is stored even when there is no background yet, so a later setDockerBackground
     * applies the right alpha.
     */
    public void setBackgroundVisible(boolean visibility) {
        if (this.mBackgroundVisible != visibility) {
            this.mBackgroundVisible = visibility;
            if (this.getShortcutsAndWidgets().getBackground() == null) {
                return;
            }

            this.setBackgroundAlpha(this.mBackgroundVisible ? 1.0F : 0.0F);
        }
    }

    @Override
    public void onFileManagerVisibilityChange(String packageName, int visibility) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "fileManager visibility change");
        FileManagerIconSwitchUtils.openOrCloseFileManagerCallBack(visibility, packageName, mShortcutsAndWidgets);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Spring animations are cleared before the strategy handles the end of binding, so no spring
     * animates from stale positions.
     */
    @Override
    public void onLauncherItemsFinishBinding() {
        mHotseatCenterLayoutStrategy.mNewSpringAnimation.clearAllAnimations();
        this.mHotseatCenterLayoutStrategy.onLauncherItemsFinishBinding();
    }

    /**
     * The springs are cleared and the view model rebound in every mode. The grid is resized only
     * in center mode.
     */
    public void onHotSeatFinishRebind() {
        this.mHotseatCenterLayoutStrategy.mNewSpringAnimation.clearAllAnimations();
        this.mHotseatCenterLayoutStrategy.mHotseatSpringCenterLayoutViewModel.onHotSeatFinishRebind();
        if (!needHotseatShowCenterMode(this)) {
            return;
        }

        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.updateGridSize();
        }

    }

    public boolean isHotseatExpandAnimating() {
        return this.mHotseatCenterLayoutStrategy != null ? this.mHotseatCenterLayoutStrategy.isHotseatExpandAnimating() : false;
    }

    public Boolean isDragingUpdateExpandData() {
        if (this.mHotseatCenterLayoutStrategy != null) {
            return this.mHotseatCenterLayoutStrategy.isDragingUpdateExpandData();
        }
        return Boolean.FALSE;
    }

    /**
     * Without a strategy this reports true, while the other state getters here report false.
     */
    public Boolean isFinishDragToInToOut() {
        if (this.mHotseatCenterLayoutStrategy != null) {
            return this.mHotseatCenterLayoutStrategy.isFinishDragToInToOut();
        }
        return Boolean.TRUE;
    }

    public boolean isMoving() {
        return this.mHotseatCenterLayoutStrategy != null ? this.mHotseatCenterLayoutStrategy.isMoving() : false;
    }

    /**
     * On fold screens the view model always refreshes its items. On tablets with a horizontal
     * hotseat only the first BubbleTextView is checked: a width above zero but below the icon
     * size, such as 80 px against 96 px, requests a new layout.
     */
    public void updateHotseatLauoutIfNeeded() {
        DeviceProfile dp = this.mLauncher.getDeviceProfile();
        ShortcutAndWidgetContainer shortcutContainer = this.getShortcutsAndWidgets();
        if (AppFeatureUtils.isFoldScreen()) {
            this.mViewModel.updateItemsForFoldScreen();
        }

        if (AppFeatureUtils.isTablet() && dp != null && shortcutContainer != null && !dp.config().isVerticalBarLayout()) {
            int count = this.getShortcutsAndWidgets().getChildCount();
            if (count <= 0) {
                return;
            }

            for (int i = 0; i < count; ++i) {
                View v = this.getShortcutsAndWidgets().getChildAt(i);
                if (v instanceof BubbleTextView) {
                    int childWidthSize = v.getMeasuredWidth();
                    LogUtils.d(TAG, "updateHotseatLauoutIfNeeded childWidthSize: " + childWidthSize + " ,iconSizePx: " + dp.icon().getIconSizePx());
                    if (childWidthSize > 0 && childWidthSize < dp.icon().getIconSizePx()) {
                        this.requestLayout();
                    }
                    break;
                }
            }
        }

    }

    /**
     * Maps the point from workspace coordinates to drag-layer coordinates, then into the target
     * layout's coordinates.
     */
    @Override
    public void mapPointFromDropLayout(Workspace layout, CellLayout targetLayout, float[] xy, int[] tmpCell) {
        this.mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(layout, xy, true);
        this.mLauncher.getDragLayer().mapCoordInSelfToDescendant(targetLayout, xy);
    }

    public void onFindCellAndDropedOnHotseat(DropTarget.DragObject dragObject) {
        this.mViewModel.onDrop(dragObject);
    }

    /**
     * Outside center mode the base row is used. In center mode a horizontal hotseat always uses
     * row 0 and a vertical one counts from the bottom; for example, 5 icons and rank 0 give row 4.
     */
    @Override
    public int getCellYFromOrder(int rank) {
        if (!needHotseatShowCenterMode(this)) {
            return super.getCellYFromOrder(rank);
        } else {
            int shortcutCount = LauncherAppState.getIDP(mContext).currentStandardModeNumHotseatIcons;
            int cellY = 0;
            if (this.mHasVerticalHotseat) {
                cellY = shortcutCount - (rank + 1);
            }

            return cellY;
        }
    }

    /**
     * LTR uses the base mapping, and a vertical RTL hotseat always uses column 0. On docker-expand
     * devices on an expand screen, with 2 subscribe-and-divider items and 4 normal ones, rank 2
     * maps to 6-3+2 = 5 and rank 5 maps to 2, while ranks below 2 keep their value. Off the expand
     * screen, with 4 normal items, rank 0 maps to 3.
     */
    @Override
    public int getCellXFromOrder(int rank) {
        if (!Utilities.isRtl(this.getResources())) {
            return super.getCellXFromOrder(rank);
        } else if (this.mHasVerticalHotseat) {
            return 0;
        } else {
            if (FeatureOption.getSIsSupportDockerExpandDevice()) {
                int normalItemCount = SubscribeUtils.getBgDataNormalItemCount(this.mLauncher);
                int subscribeAndDividerCount = SubscribeUtils.getBgDataSubscribeAndDividerItemCount(this.mLauncher);
                boolean isSupportDockerExpandScreen = ScreenUtils.isSupportDockerExpandScreenByActivity(this.mLauncher);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Taskbar", TAG, "getCellXFromOrder,rank:" + rank + ",normalItemCount:" + normalItemCount + ",subscribeAndDividerCount:" + subscribeAndDividerCount + ",isSupportDockerExpandScreen:" + isSupportDockerExpandScreen + ", call = " + Debug.getCallers(25));
                }

                if (isSupportDockerExpandScreen && rank >= subscribeAndDividerCount) {
                    int totalCount = normalItemCount + subscribeAndDividerCount;
                    if (rank < totalCount) {
                        return totalCount - (rank + 1) + subscribeAndDividerCount;
                    }
                }

                if (!isSupportDockerExpandScreen && rank < normalItemCount) {
                    return normalItemCount - (rank + 1);
                }

                // Ranks outside the mirrored range, such as expand items after the normal ones,
                // keep their rank as the column.
                return rank;
            } else {
                return SubscribeUtils.getBgDataNormalItemCount(this.mLauncher) - (rank + 1);
            }
        }
    }

    /**
     * Undoes what onAttachedToWindow set up: the blur is recycled, the stashed-handler listener is
     * removed and the spring animation is cleaned up. A later attach reattaches the springs.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.recycleBlurBackground();
        NavigationController.INSTANCE.get().removeStashedHandlerHiddenListener(this.mStashedHandlerHiddenListener);
        HotseatSpringCenterLayoutAnimation hotseatSpringAnimation = this.mHotseatSpringAnimation;
        if (hotseatSpringAnimation != null) {
            hotseatSpringAnimation.cleanup();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Installing the hierarchy listener on every attach is enough, because setting it replaces
        // the previous listener.
        this.initViewAddAndRemoveListener();
        NavigationController.INSTANCE.get().addStashedHandlerHiddenListener(mStashedHandlerHiddenListener);
        HotseatSpringCenterLayoutAnimation hotseatSpringAnimation = this.mHotseatSpringAnimation;
        if (hotseatSpringAnimation != null) {
            hotseatSpringAnimation.reattach();
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onAttachedToWindow mNeedRefreshAfterAttached:" + this.mNeedRefreshAfterAttached);
        }

        if (this.mViewModel != null && this.mNeedRefreshAfterAttached) {
            this.mNeedRefreshAfterAttached = false;
            this.mViewModel.initList(false);
        }

        if (ScreenUtils.isSupportDockerExpandScreen()) {
            // A one-shot pre-draw listener removes itself and rebuilds the docker background once
            // layout has given the view a measured height, which the corner radius depends on.
            this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    OplusHotseat.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    OplusHotseat.this.setDockerBackground();
                    return true;
                }
            });
        }

    }

    @Override
    public void onSubscribeItemStateChange(String key, boolean enable) {
        LogUtils.d("Taskbar", TAG, "onSubscribeItemStateChange,settingsKey:" + key + ",enable:" + enable);
        SubscribeSwitchHelper.onSubscribeItemStateChange(key, enable);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.i(TAG, "ev = " + ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Never intercepts touches. A cancel resets the workspace touch state, and events at or above
     * the bottom-padding line get extra edge-flag bits (16777216) ORed in, while events below it
     * are left unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            LogUtils.d(TAG, "onInterceptTouchEvent, ev == null, return false");
            return false;
        } else {
            if (MotionEvent.ACTION_CANCEL == ev.getAction() && this.mWorkspace != null) {
                this.mWorkspace.resetTouchState();
            }

            if (this.mWorkspace != null && ev.getY() <= (float) (this.getMeasuredHeight() - this.getPaddingBottom())) {
                ev.setEdgeFlags(ev.getEdgeFlags() | 16777216);
            }

            return false;
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", alpha = " + this.getAlpha();
    }

    public float getDragViewVisualCenterX(DropTarget.DragObject dragObject) {
        return this.mHotseatCenterLayoutStrategy != null ? this.mHotseatCenterLayoutStrategy.getDragViewVisualCenterX(dragObject) : 0.0F;
    }

    /**
     * Every icon gets its shadow set to whether its item matches one of the front packages, so
     * icons whose app has left the front have the shadow turned off.
     */
    @Override
    public void onFrontTaskChange(ArrayList<String> frontPackages) {
        LogUtils.i(TAG, "onFrontTaskChange, frontPackages: " + frontPackages);

        for (int i = 0; i < this.mShortcutsAndWidgets.getChildCount(); ++i) {
            View v = this.mShortcutsAndWidgets.getChildAt(i);
            if (v instanceof BubbleTextView) {
                Object itemInfo = v.getTag();
                if (itemInfo instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) itemInfo;
                    boolean hasBlueColor = IconUtils.anyMatchInExpandDataList(info, frontPackages);
                    ((BubbleTextView) v).mOPlusBtvExtV2.setShadowVisible(hasBlueColor, true);
                }
            }
        }

    }

    /**
     * Counts divider views by their class, not by their item type.
     */
    public int getUIDividerCount() {
        int dividerCount = 0;

        for(int i = 0; i < this.mShortcutsAndWidgets.getChildCount(); ++i) {
            View v = this.mShortcutsAndWidgets.getChildAt(i);
            if (v instanceof HotseatDividerView) {
                ++dividerCount;
            }
        }

        return dividerCount;
    }

    /**
     * Counts subscribe items and the subscribe divider together; children whose tag is not an
     * ItemInfo are skipped.
     */
    public int getUISubscribeCount() {
        int subscribeCount = 0;

        for(int i = 0; i < this.mShortcutsAndWidgets.getChildCount(); ++i) {
            View v = this.mShortcutsAndWidgets.getChildAt(i);
            if (v != null) {
                Object tagObj = v.getTag();
                if (tagObj instanceof ItemInfo) {
                    ItemInfo item = (ItemInfo) tagObj;
                    if (HotseatItemUtils.isSubscribeItem(item) || HotseatItemUtils.isSubscribeDividerItem(item)) {
                        ++subscribeCount;
                    }
                }
            }
        }

        return subscribeCount;
    }

    /**
     * Only normal items that are currently VISIBLE are returned, in child order. Hidden or gone
     * children are left out.
     */
    public ArrayList<View> getUINormalChildViews() {
        ArrayList<View> normalChildViews = new ArrayList<>();

        for(int i = 0; i < this.mShortcutsAndWidgets.getChildCount(); ++i) {
            View v = this.mShortcutsAndWidgets.getChildAt(i);
            if (v != null) {
                Object tagObj = v.getTag();
                if (tagObj instanceof ItemInfo && HotseatItemUtils.isNormalItem((ItemInfo) tagObj) && v.getVisibility() == View.VISIBLE) {
                    normalChildViews.add(v);
                }
            }
        }

        return normalChildViews;
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        syncBottomSearchIfNotInClearBadgeRipple(v -> v.setScaleX(scaleX));
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        syncBottomSearchIfNotInClearBadgeRipple(v -> v.setScaleY(scaleY));
    }

    public boolean isDragging() {
        return this.isDragging;
    }

    /**
     * The bottom search view gets the visibility before the hotseat itself does. Only INVISIBLE
     * and GONE are logged, along with their callers.
     */
    @Override
    public void setVisibility(int visibility) {
        if (BottomSearchManager.INSTANCE.oplusFeatureSupport(this.mLauncher)) {
            View bottomView = BottomSearchManager.INSTANCE.getBottomView();
            if (bottomView != null) {
                bottomView.setVisibility(visibility);
            }
        }

        if (LogUtils.isLoggableInfo() && (visibility == View.INVISIBLE || visibility == View.GONE)) {
            LogUtils.i(TAG, "setVisibility:" + this.getVisibility() + "-->" + visibility + "; caller = " + Debug.getCallers(15));
        }

        super.setVisibility(visibility);
    }

    /**
     * Only the column count goes up. The occupancy grids and the container cell dimensions are not
     * resized here.
     */
    public void updateCountXForItemAdded() {
        ++this.mCountX;
        LogUtils.d("Hotseat_expand", TAG, "updateCountXForItemAdded,mCountX:" + this.mCountX);
    }

    /**
     * The folder-creation radius is 45% of the hotseat icon size; for example, a 100 px icon gives
     * 45 px.
     */
    @Override
    public float getMaxDistanceForFolderCreation(WorkspaceInjector injector, ItemInfo dragInfo, int[] recycle) {
        return (float) HotseatResizeHelper.getHotseatIconSize() * 0.45F;
    }

    /**
     * Left empty because hotseat margins come from setWindowInsets.
     */
    @Override
    public void setInsets(Rect insets) {
    }

    /**
     * The top margin is forced to 0 and the bottom margin comes from the hotseat parameters, not
     * the insets. Only the left and right margins follow the window insets.
     */
    @Override
    public void setWindowInsets(Rect insets) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        DeviceProfile dp = this.mActivity.getDeviceProfile();
        lp.topMargin = 0;
        lp.bottomMargin = dp.mHotseatParam.getMarginBottom();
        lp.leftMargin = insets.left;
        lp.rightMargin = insets.right;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "Hotseat - setWindowInsets, lp.bottomMargin  = " + lp.bottomMargin + " , windowInsets = " + insets + ",lp.height:" + lp.height + " , curLauncherMode , " + LauncherModeManager.getInstance().getCurLauncherMode());
        }

        this.setLayoutParams(lp);
    }

    @Override
    public void onOpenCloseComplete(boolean isOpen) {
        LogUtils.d(TAG, "onOpenCloseComplete open: " + isOpen);
    }

    @Override
    public void onOpenCloseStart(boolean isOpen) {
        LogUtils.d(TAG, "onOpenCloseStart open: " + isOpen);
    }

    public int calculateHotseatCellWidth(int width, int borderSpaceX, int maxCountX, int countX) {
        // On an expanded fold screen of a docker-expand device, with taskbar subscribe enabled
        // there are 2 dividers. For width 2000, divider width 20, maxCountX 10, border 16 and
        // padding 24, the remaining width is 2000 - (40 + 144 + 48) = 1768, and 1768 / 8 = 221 px
        // per cell.
        int dividerCount;
        // 计算除去divider后width 剩余大小
        if (FeatureOption.getSIsSupportDockerExpandDevice() && OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
            if (FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable()) {
                dividerCount = 2;
            } else {
                dividerCount = 1;
            }

            int maxWidth = width - (HotseatDividerHelper.getDividerViewWidth() * dividerCount + (maxCountX - 1) * borderSpaceX + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor() * 2);
            return maxWidth / (maxCountX - dividerCount);
        } else if (FeatureOption.isDockerMax5()) {
            return this.mLauncher.getDeviceProfile().hotseat().getAdaptiveHotseatCellWidth(countX);
        } else {
            // Elsewhere, gaps come between cells only. For example, width 1000, 5 columns and
            // border 20 give (1000 - 80) / 5 = 184.
            return (width - (maxCountX - 1) * borderSpaceX) / maxCountX;
        }
    }

    public void updateSizeAfterDeleteView(boolean needUpdateDb) {
        if (this.mHotseatCenterLayoutStrategy != null) {
            // One pending task is reused, and the flag passed in is stored on every call.
            if (this.mPendingCheckSizeTask == null) {
                this.mPendingCheckSizeTask = this.new PendingCheckSizeTask();
            }
            // The flag is stored even on the immediate path below, so a later repost of the shared
            // task does not use an old value.
            this.mPendingCheckSizeTask.mNeedUpdateDb = needUpdateDb;

            // The check is deferred only while the expand animation runs on an expand screen. Once
            // posted, the task keeps waiting until the animation ends before it calls checkSize.
            if (this.isHotseatExpandAnimating() && ScreenUtils.isSupportDockerExpandScreen()) {
                this.mPendingCheckSizeTask.start(Executors.MAIN_EXECUTOR.getHandler());
            } else {
                this.mHotseatCenterLayoutStrategy.checkSize(needUpdateDb);
            }

        }
    }

    /** An update whose replaced items bring no icons to morph between. */
    public void startUpdateExpandItemAnimation(ArrayList<View> expandViews, ArrayList<View> removedViews, ArrayList<View> replaceViews, boolean updateFromSwitch) {
        // Forwards with two empty drawable lists.
        startUpdateExpandItemAnimation(expandViews, removedViews, replaceViews, new ArrayList<>(), new ArrayList<>(), updateFromSwitch);
    }

    /**
     * Does nothing when there is no strategy. Otherwise all six arguments are passed to the
     * strategy unchanged, in the same order.
     */
    public void startUpdateExpandItemAnimation(ArrayList<View> updatedViews, ArrayList<View> addedViews, ArrayList<View> removedViews, ArrayList<Drawable> oldViewDrawables, ArrayList<Drawable> updateViewDrawables, boolean replaceExpandItems) {
        if (this.mHotseatCenterLayoutStrategy != null) {
            this.mHotseatCenterLayoutStrategy.startUpdateExpandItemAnimation(updatedViews, addedViews, removedViews, oldViewDrawables, updateViewDrawables, replaceExpandItems);
        }

    }
}
