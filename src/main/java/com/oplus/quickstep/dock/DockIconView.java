/*
 * Shows one recent task, or a pair of tasks, as an icon in the dock and launches that task when
 * the icon is tapped. bind and unbind set the task, and onIconListVisibilityChanged starts a
 * background icon load. The load ends in setIcon, which hands the icon to one of two refresh
 * methods; these put a BitmapShader and a scale matrix on the shared Paint, and onDraw fills the
 * view with that Paint. Page-scroll callbacks feed a cosine curve that sets the view's scale, its
 * dim alpha and a grey tint on the paint, and while a clear animation runs the scale is only
 * stored. A tap may be held back until the recents animation finishes, and then starts either a
 * side-by-side launch or a single launch through ActivityManagerWrapper.
 */
package com.oplus.quickstep.dock;

import android.animation.TimeInterpolator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.IconUtils;
import com.android.launcher.Launcher;
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.states.OPlusBaseState;
import com.android.quickstep.OplusBaseTouchInteractionService;
import com.android.quickstep.OplusTaskIconCacheImpl;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.TaskIconCache;
import com.android.quickstep.touch.OplusBasePagedOrientationHandler;
import com.android.quickstep.util.CancellableTask;
import com.android.quickstep.util.GroupTask;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.views.OplusGroupedTaskView;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.OplusTaskViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.AnimSeqTimeStamp;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.basecommon.util.RunnableList;
import com.oplus.basecommon.util.ViewPool;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent;
import com.oplus.quickstep.hooks.OplusCameraSceneHooks;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Simple icon view of a recent task shown in the dock.
 */
public class DockIconView extends View implements ViewPool.Reusable, OplusBasePagedOrientationHandler.PageCallbacks {

    private static final String TAG = DockIconView.class.getSimpleName();

    /**
     * onDraw fills the whole view rectangle with this paint, so the icon appears only through the
     * shader placed on it. Its color and color filter carry the grey tint and the dim.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the last drawable passed to setIcon or refresh(Drawable). toString reports its bounds.
     */
    public Drawable iconDrawable = null;
    /**
     * A null shader means no icon is shown. updatePaintFilter then makes the paint color fully
     * transparent, so the rectangle drawn in onDraw is invisible.
     */
    private BitmapShader mBitmapShader;
    /**
     * Reused as the shader's local matrix to scale the source bitmap to the drawn width.
     */
    private final Matrix mMatrix = new Matrix();
    private final BaseDraggingActivity mActivity;
    /**
     * The whole bound group. task2 is non-null only for paired tasks.
     */
    private GroupTask mTask;
    /**
     * Always task1 of mTask, or null (see updateLeftTopTask). Launching, getTask and the
     * dynamic-icon checks use it.
     */
    private Task mLeftTopTask;
    /**
     * The pending background icon load. It is cancelled before every rebind or new load, so a late
     * callback cannot apply an icon for a task that is no longer bound.
     */
    private CancellableTask mIconLoadRequest;
    /**
     * The last visibility accepted by setIconViewVisible. It gates onPageScroll and makes a
     * repeated onIconListVisibilityChanged call with the same value do nothing.
     */
    private boolean mIconViewVisible;

    /**
     * Tint color used with mDimAlpha in the color filter built by updatePaintFilter.
     */
    private final int mDimColor;
    /**
     * Shares mPaint with this view and receives every dim alpha set through setDimAlpha.
     */
    private DockFeedbackEffect mFeedbackEffect;

    // Set while the clear animation runs; curve scale changes are then only stored, not applied
    private boolean mInClearAnimation = false;


    // dock view icon size
    private float mDockIconDefaultSize = getResources().getDimensionPixelSize(R.dimen.recent_dock_icon_default_size);
    /**
     * The last requested curve scale. It is stored even while a clear animation blocks applying
     * it, so resetCurveScale can apply it afterwards.
     */
    private float mCurveScale = 1.f;
    private float mDimAlpha = 0.f;
    /**
     * The width the shader matrix currently targets. onMeasure compares the measured width against
     * it to decide whether to rescale.
     */
    private int mLastIconWidthToDraw = 0;
    /**
     * Width of the source bitmap. It stays 0 until a refresh sets it, and updatePaintScale does
     * nothing while it is 0.
     */
    private int mBitmapWidth = 0;

    /**
     * Cached dynamic icons for the alarm-clock and calendar packages. getAppIcon fills them,
     * setAppIcon reads them, and clearAppIcon releases them. They are volatile, so a write made on
     * one thread is seen by reads on another.
     */
    private volatile Drawable mAppIconAlarmClock = null;
    private volatile Drawable mAppIconCalendar = null;
    /**
     * Passed as both width and height when a dynamic icon is loaded.
     */
    private int mIconDefaultSize = 24;

    // 动态icon支持包名列表
    private final List<String> mPackageNameCalendar;
    /**
     * Package lists read from string-array resources. Membership in these lists decides which
     * dynamic icon, if any, a task gets.
     */
    private final List<String> mPackageNameAlarm;

    /**
     * The last output of CURVE_INTERPOLATOR. It starts at 1. updatePaintFilter uses it for the
     * grey level.
     */
    private float mCurveInterpolation = 1.f;

    /**
     * A cosine ease that maps 0 to 0, 0.5 to 0.5 and 1 to 1.
     */
    public static final TimeInterpolator CURVE_INTERPOLATOR = DockIconView::cosineInterpolation;
    public static final Interpolator DOCK_ICON_EXIT = new PathInterpolator(0.4f, 1f, 0.9f, 1f);

    /**
     * The dim alpha reached when the curve interpolation is 1.
     */
    public static final float MAX_PAGE_SCRIM_ALPHA = 0.2f;
    /**
     * How much the scale drops at a full curve: 1 gives 1 − 0.13 = 0.87.
     */
    public static final float EDGE_SCALE_DOWN_FACTOR = 0.13f;
    /**
     * 初始化把 DockIconView 移动到屏幕外
     */
    public static final float INITIAL_TRANX = -6000f;


    /**
     * An animatable uniform scale. get reports only scaleX, set writes both axes, and a null
     * target is ignored.
     */
    public static final FloatProperty<DockIconView> DOCK_VIEW_SCALE =
            new FloatProperty<DockIconView>("dockIconScale") {
                @Override
                public Float get(DockIconView object) {
                    return object.getScaleX();
                }

                @Override
                public void setValue(DockIconView dockIconView, float v) {
                    if (dockIconView != null) {
                        dockIconView.setScaleX(v);
                        dockIconView.setScaleY(v);
                    }
                }
            };

    public DockIconView(Context context) {
        this(context, null);
    }

    public DockIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DockIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The activity type is checked later to choose the visibility rules, the backup-period
        // toast and whether a launch can be deferred.
        mActivity = BaseActivity.fromContext(context);
        mPaint.setFilterBitmap(true);
        setOnClickListener(this::onClickIcon);
        mDimColor = RecentsView.getForegroundScrimDimColor(context);
        // The effect is given the same Paint, so the shader and filters set here also affect it.
        mFeedbackEffect = new DockFeedbackEffect(this, mPaint);

        mPackageNameCalendar = Arrays.asList(mContext.getResources().getStringArray(R.array.recent_calendar_icon_package_name));
        mPackageNameAlarm = Arrays.asList(mContext.getResources().getStringArray(R.array.recent_alarm_icon_package_name));
    }

    /**
     * Maps x to (1 − cos(πx)) / 2. For example, x = 0.25 gives (1 − 0.707) / 2 ≈ 0.146.
     */
    private static float cosineInterpolation(float x) {
        float cosOut = (float) -Math.cos(x * Math.PI);
        return cosOut / 2f + 0.5f;
    }

    /**
     * Linear in the interpolation. For example, 0.5 gives 1 − 0.065 = 0.935.
     */
    public static float getCurveScaleForCurveInterpolation(float curveInterpolation) {
        return 1f - EDGE_SCALE_DOWN_FACTOR * curveInterpolation;
    }

    /**
     * Gives "12" for a single task or "12-34" for a pair, and an empty string when there is no
     * task or task1 has no key. It is used only in logs and toString.
     */
    private String getTaskId() {
        if (mTask != null && mTask.task1.key != null) {
            String idText = String.valueOf(mTask.task1.key.id);
            if (mTask.task2 != null) {
                return idText + "-" + mTask.task2.key.id;
            }
            return idText;
        }
        return "";
    }

    /**
     * Joins the package names of the paired tasks with "-". It gives an empty string when nothing
     * is bound.
     */
    private String getTaskPackage() {
        if (mTask != null) {
            String idText = mTask.task1.getPackageName();
            if (mTask.task2 != null) {
                return idText + "-" + mTask.task2.getPackageName();
            }
            return idText;
        }
        return "";
    }

    /**
     * Joins the titles of the paired tasks with "-". onDraw uses the result to build the content
     * description.
     */
    private String getTaskTitle() {
        if (mTask != null) {
            String idText = mTask.task1.title;
            if (mTask.task2 != null) {
                return idText + "-" + mTask.task2.title;
            }
            return idText;
        }
        return "";
    }

    private void cancelPendingLoadTasks() {
        if (mIconLoadRequest != null) {
            mIconLoadRequest.cancel();
            mIconLoadRequest = null;
        }
    }

    /**
     *  icon点击处理
     */
    private void onClickIcon(View view) {
        // The runnable refers to launchTask itself, so a deferred launch reads whatever task is
        // bound when it finally runs. If the launch is not deferred, it runs now.
        Runnable guardedLaunchTaskRunnable = this::launchTask;
        boolean launchTaskDeferred = tryDeferTaskLaunch(guardedLaunchTaskRunnable);
        if (!launchTaskDeferred) {
            launchTask();
        }
    }

    /**
     * Checks run in this order: no task, the backup-period block, the dismiss-all animation, a
     * grouped launch, and finally a single-task launch. The first check that applies ends the
     * method.
     */
    private void launchTask() {
        if (mTask == null) {
            return;
        }
        // 备份还原期间禁止点击，toast提示用户
        if (BackupRestorePeriodDisableAppsHelper.INSTANCE.
                isNotSupportClickAppsWhenOldPhoneBackingup(mTask.task1)) {
            // Only a Launcher activity stops here with a toast. In any other activity the click
            // goes on to launch.
            if (mActivity instanceof Launcher) {
                BackupRestorePeriodDisableAppsHelper.INSTANCE.showToast ((Launcher) mActivity,
                        true);
                LogUtils.i(TAG, "onClick, isNotSupportClickAppsWhenOldPhoneBackingup, return");
                return;
            }
        }
        OplusRecentsViewImpl recentsView = getDockView().getRecentView();
        // Taps are ignored while the animation that dismisses all tasks is running.
        if (recentsView != null && RecentsViewAnimUtil.INSTANCE.getAllTaskDismissRunning()) {
            LogUtils.i(TAG, "onClick : all task dismiss anim is running , so return");
        } else {
            if (recentsView != null && launchGroupedTask(recentsView)) {
                LogUtils.i(TAG, "onClick : launch grouped task");
            } else {
                // 只统计 上报 点击事件
                AppIconShortcutStatisticsManager.getInstance().statStartAppFromDock();
                // 调用跳转方法，逻辑类似 TaskView#launchTask()
                if (recentsView != null && mLeftTopTask != null) {
                    // Launch options are built from the task's card in recents when that card
                    // exists; otherwise they are built from this icon view.
                    View targetView = Objects.requireNonNullElse(recentsView.getTaskViewByTaskId(
                            mLeftTopTask.key.id), this);
                    launchTaskFromDock(targetView);
                } else {
                    LogUtils.i(TAG, "onClickDockIcon : recentsView = null"
                            + (recentsView == null) + " mLeftTopTask = null"
                            + (mLeftTopTask == null));
                }
            }
        }
    }

    /**
     * The launch result is ignored. The queued animations run and the list is destroyed whether or
     * not the launch succeeded.
     */
    private static void finishGroupedLaunch(RunnableList pendingAnimations, Boolean launched) {
        pendingAnimations.executeAllAndDestroy();
    }

    /**
     * Returns true when the tap was handled as a grouped launch. That needs several tasks and an
     * OplusGroupedTaskView in recents. An embeddable launch is tried first; otherwise both tasks
     * start side by side through the split placeholder.
     */
    private boolean launchGroupedTask(RecentsView recentsView) {
        if (!mTask.hasMultipleTasks()) {
            return false;
        }

        TaskView dockTaskView = null;
        if (mLeftTopTask != null) {
            dockTaskView = recentsView.getTaskViewByTaskId(mLeftTopTask.key.id);
        }
        if (!(dockTaskView instanceof OplusGroupedTaskView)) {
            return false;
        }
        if (dockTaskView.getEmbeddedRuler().launchEmbeddableTaskAnimated(mActivity, dockTaskView)) {
            // Already launched
            return true;
        }
        // Launch side by side
        OplusGroupedTaskView oplusGroupedTaskView = (OplusGroupedTaskView) dockTaskView;
        RunnableList pendingAnimations = new RunnableList();
        recentsView.getSplitPlaceholder()
                .launchTasks(
                        oplusGroupedTaskView,
                        launched -> finishGroupedLaunch(pendingAnimations, launched), false);
        // The same list is registered as a side-task launch callback, so animations added there
        // run when finishGroupedLaunch fires.
        recentsView.addSideTaskLaunchCallback(pendingAnimations);
        return true;
    }

    private void launchTaskFromDock(View taskView) {
        // The handler is null while the view is detached. In that case the launch is skipped and
        // only a log line is written.
        Handler resultCallbackHandler = getHandler();
        if (resultCallbackHandler == null) {
            LogUtils.i("", TAG, "launchTask resultCallbackHandler = null");
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "launchTaskFromDock task=" + mTask);
            }
            ComponentName componentName = mLeftTopTask.key.topComponent;
            OplusCameraSceneHooks.onDockLaunchTask(componentName != null ? componentName.getPackageName() : null);

            ActivityOptions options =
                    mActivity.getActivityLaunchOptions(taskView, null).options;
            LauncherOccludesActivityWatchEvent.launchFromRecent = true;
            // The task counts as grouped when there is a second task, or when task1 reports
            // embedded content.
            boolean isGroupedTask =
                    mTask.task2 != null ? true : mTask.task1.getHasEmbedded();
            getDockView().getRecentView().setSplitObserverWhenClickIfNeeded(isGroupedTask);
            // These launch timestamps are reset in onLaunchTaskResult if the start fails.
            RecentsViewAnimUtil.INSTANCE.setLastLaunchTaskTime(SystemClock.uptimeMillis());
            AnimSeqTimeStamp.updateLastStartAppTime();
            AnimSeqTimeStamp.updateLastLaunchTaskTime();
            ActivityManagerWrapper.getInstance()
                    .startActivityFromRecentsAsyncByClick(
                            mLeftTopTask.key,
                            options,
                            Boolean.FALSE,
                            this::onLaunchTaskResult,
                            resultCallbackHandler);
            // This static flag is set as soon as the request is issued, before the result is
            // known.
            OplusTaskViewImpl.sIsTaskViewLaunchWithoutDrag = true;
        }
    }

    /**
     * On failure, the launch timestamps are reset and a toast is shown. On success, the recorder
     * entry is cleared and the launched id is recorded. Both use getTask, which reflects the task
     * bound when the result arrives.
     */
    private void onLaunchTaskResult(boolean success) {
        if (!success) {
            AnimSeqTimeStamp.resetLastStartAppTime();
            AnimSeqTimeStamp.resetLastLaunchTaskTime();
            notifyTaskLaunchFailed();
        }

        if ((success && getTask() != null)) {
            OplusSpecialListHelper.getInstance()
                    .clearTaskRecorderIfNeeded(getTask().key.id);
            RecentsViewAnimUtil.INSTANCE.setLastLaunchTask(getTask().key.id);
        }
    }

    /**
     * Notifies the user that the task could not be launched.
     */
    public void notifyTaskLaunchFailed() {
        // The detailed error text is only logged. The user sees the generic resource string.
        String error = "Failed to launch task";
        if (mTask != null) {
            error += " (task=" + mTask.task1.key.baseIntent + " userId=" + mTask.task1.key.userId + ")";
        }

        LogUtils.d("", TAG, "notifyTaskLaunchFailed:" + error);
        Toast.makeText(getContext(), R.string.activity_not_available, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when the spring-rect feature is on, the service and its animation manager
     * exist, the activity is a Launcher with a transition manager, and the last to-recents
     * animation record still holds unreleased targets. The runnable is then queued to run once
     * when that animation really finishes.
     */
    private boolean tryDeferTaskLaunch(Runnable launchTaskRunnable) {
        if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            OplusBaseTouchInteractionService instance =
                    OplusBaseTouchInteractionService.getInstance();
            if (instance == null || instance.mTaskAnimationManager == null) {
                return false;
            }
            if (!(mActivity instanceof Launcher)) {
                return false;
            }
            BaseQuickstepLauncher dockLauncher = (BaseQuickstepLauncher) mActivity;
            if (dockLauncher.getAppTransitionManager() == null) {
                return false;
            }
            AnimationRecord animationRecord =
                    dockLauncher.getAppTransitionManager().getLastToRecentsAnimRecord();

            LogUtils.i(TAG, "Recents animation in progress, deferring task launch until"
                    + " completion. animRecord:" + animationRecord);
            if ((animationRecord == null)
                    || (animationRecord.getTargets() == null)
                    || animationRecord.getTargets().isReleased()) {
                return false;
            }
            instance.mTaskAnimationManager.runOnceOnRecentsAnimRealFinish(launchTaskRunnable);
            return true;
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAppIcon();
    }

    /**
     * Loads at most one dynamic icon per call. The alarm list is checked first, and an icon that
     * is already cached is not loaded again.
     */
    private void getAppIcon(String pkgName) {
        final LauncherAppState app = LauncherAppState.getInstance(mContext);
        IconCache iconCache = app.getIconCache();
        if (mPackageNameAlarm.contains(pkgName) && mAppIconAlarmClock == null) {
            LogUtils.i(TAG, "get dynamic alarmclock icon");
            mAppIconAlarmClock = iconCache.sOPlusIconCacheExtV2.loadFancyIconForRecent(
                    pkgName,
                    mIconDefaultSize,
                    mIconDefaultSize);
        } else if (mPackageNameCalendar.contains(pkgName) && mAppIconCalendar == null) {
            LogUtils.i(TAG, "get dynamic calendar icon");
            mAppIconCalendar = iconCache.sOPlusIconCacheExtV2.loadFancyIconForRecent(
                    pkgName,
                    mIconDefaultSize,
                    mIconDefaultSize);
        }
    }

    /**
     * Each cached drawable that is an IconFancyDrawable gets its state updated and is then
     * dropped. A cached value of any other type stays in place.
     */
    public void clearAppIcon() {
        if (mAppIconAlarmClock != null) {
            if (mAppIconAlarmClock instanceof IconFancyDrawable) {
                IconUtils.updateFancyIconState(3, (IconFancyDrawable) mAppIconAlarmClock);
                mAppIconAlarmClock = null;
            }
        }
        if (mAppIconCalendar != null) {
            if (mAppIconCalendar instanceof IconFancyDrawable) {
                IconUtils.updateFancyIconState(3, (IconFancyDrawable) mAppIconCalendar);
                mAppIconCalendar = null;
            }
        }
    }

    /**
     * Passed to updateIconInBackground as the loader for dynamic icons.
     */
    private void loadAppIconForTask(Task task) {
        String pkgName = task.getPackageName();
        getAppIcon(pkgName);
    }

    /**
     * setAppIcon may first replace the task's own icon field with a cached dynamic icon, so
     * setIcon then draws that icon.
     */
    private void applyTaskIconInternal(Task icon) {
        setAppIcon(icon);
        setIcon(icon.icon);
    }

    /**
     * A pair is drawn with task1's splitIcon.
     */
    private void applySplitIconInternal(GroupTask icon) {
        setIcon(icon.task1.splitIcon);
    }

    /**
     * Draws the bitmap directly, scaled to the smaller of the measured width and the dock icon
     * width. For example, a 176 px bitmap with a 144 px view and a 132 px dock icon gives 132 /
     * 176 = 0.75. Before layout the measured width is 0, which makes the scale 0. onMeasure fixes
     * this later through updatePaintScale, once a non-zero width differs from
     * mLastIconWidthToDraw.
     */
    private void refresh(FastBitmapDrawable fbIcon) {
        if (fbIcon != null) {
            Bitmap bm = fbIcon.getBitmap();
            bm.prepareToDraw();
            mBitmapShader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mBitmapShader);

            float iconWidth = getMeasuredWidth();
            if (null != getDockView()) {
                iconWidth = Math.min(getDockView().getDockIconSize().width(), iconWidth);
            }
            float scale = iconWidth / bm.getWidth();
            mBitmapWidth = bm.getWidth();
            mLastIconWidthToDraw = (int) iconWidth;
            mMatrix.setScale(scale, scale);
            mBitmapShader.setLocalMatrix(mMatrix);
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "refresh: scale = " + scale + ",iconWidth: " + iconWidth +
                        ",bm.width=" + bm.getWidth() +
                        ",icon.width=" + getDockView().getDockIconSize().width() +
                        ",measureWidth=" + getMeasuredWidth());
            }
        } else {
            mBitmapShader = null;
            mPaint.setShader(mBitmapShader);
        }
        updatePaintFilter();
    }

    /**
     * Draws the drawable into a square ARGB bitmap of the target size, so the new shader needs no
     * scale matrix. If the width is not positive, the dock icon width is used, with the default
     * dimension as a floor. For example, 0 and 0 fall back to recent_dock_icon_default_size.
     */
    private void refresh(Drawable icon) {
        if (icon == null) {
            this.iconDrawable = null;
            mBitmapShader = null;
            mPaint.setShader(mBitmapShader);
        } else {
            this.iconDrawable = icon;
            int iconSize = getMeasuredWidth();
            if (null != getDockView()) {
                iconSize = Math.min(getDockView().getDockIconSize().width(), iconSize);
            }
            if (iconSize <= 0) {
                iconSize = Math.max(getDockView().getDockIconSize().width(), iconSize);
                if (iconSize < mDockIconDefaultSize) {
                    iconSize = (int) mDockIconDefaultSize;
                }
            }
            this.iconDrawable.setBounds(0, 0, iconSize, iconSize);
            Bitmap bm = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            this.iconDrawable.setBounds(0, 0, iconSize, iconSize);
            icon.draw(canvas);
            mBitmapShader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mBitmapShader);
            mBitmapWidth = iconSize;
            mLastIconWidthToDraw = iconSize;
        }
        updatePaintFilter();
    }

    /**
     * The icon counts as visible in a Launcher whose state is OVERVIEW or NORMAL while the target
     * state is OVERVIEW. It is always visible in RecentsActivity, and hidden otherwise.
     */
    public void resetViewStatus() {
        boolean isVisible = false;
        if (mActivity instanceof Launcher) {
            LauncherState state = ((Launcher) mActivity).getStateManager().getState();
            boolean isRecentsOverview = state == LauncherState.OVERVIEW;
            isVisible = (isRecentsOverview || state == LauncherState.NORMAL)
                    && OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW;
        } else if (mActivity instanceof RecentsActivity) {
            isVisible = true;
        }
        resetViewStatus(isVisible);
    }

    public void resetViewStatus(boolean isTaskVisible) {
        // The clear-animation flag is cleared first, so the setCurveScale(1) call below is applied
        // rather than only stored. A hidden icon is moved offscreen by INITIAL_TRANX.
        mInClearAnimation = false;
        setAlpha(1f);
        setCurveScale(1f);
        setTranslationX(isTaskVisible ? 0 : INITIAL_TRANX);
        setTranslationY(0);
        setDimAlpha(0f);
    }

    /**
     * The grey level falls from 255 at curve 0 to 255 × 0.8 = 204 at curve 1. With a shader, the
     * paint is opaque and tinted by mDimColor at mDimAlpha. Without one, the color's alpha is 0
     * and the filter is removed.
     */
    private void updatePaintFilter() {
        float colorChange = 1f - mCurveInterpolation * 0.2f;
        int colorValue = (int) (255 * colorChange);
        if (mBitmapShader != null) {
            mPaint.setColorFilter(Utilities.makeColorTintingColorFilter(mDimColor, mDimAlpha));
            mPaint.setColor(Color.argb(255, colorValue, colorValue, colorValue));
        } else {
            mPaint.setColorFilter(null);
            mPaint.setColor(Color.argb(0, colorValue, colorValue, colorValue));
        }
    }

    private void updatePaintScale(int dockViewWidth) {
        if (mBitmapShader != null && mBitmapWidth > 0) {
            LogUtils.i(TAG, "updatePaintScale " + dockViewWidth + ", task="
                    + getTaskId() + ", dockViewWidth: " + dockViewWidth + ", mLastIconWidthToDraw: " + mLastIconWidthToDraw);
            // Rescaling reuses the stored bitmap width. For example, a 192 px bitmap in a 120 px
            // view gives a scale of 0.625. Nothing happens until a refresh has set mBitmapWidth.
            float scale = (float) dockViewWidth / mBitmapWidth;
            mMatrix.setScale(scale, scale);
            mBitmapShader.setLocalMatrix(mMatrix);
            mLastIconWidthToDraw = dockViewWidth;
        }
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Returns only the first task of the bound group.
     */
    public Task getTask() {
        return mLeftTopTask;
    }

    /**
     * Binding does not load an icon. The load starts in onIconListVisibilityChanged.
     */
    public void bind(GroupTask task) {
        cancelPendingLoadTasks();

        mTask = task;
        updateLeftTopTask(task);
    }

    public void unbind() {
        cancelPendingLoadTasks();
        mTask = null;
        updateLeftTopTask(null);
        // Java picks the most specific overload for a null argument, so this clears the shader
        // through refresh(FastBitmapDrawable). iconDrawable keeps its old value.
        refresh(null);
    }

    @Override
    public void setAlpha(float alpha) {
        // Logs the caller stack only when the alpha changes to or from a key alpha value.
        float lastAlpha = getAlpha();
        if (lastAlpha != alpha && (FunctionsKt.isKeyAlphaValue(lastAlpha) || FunctionsKt.isKeyAlphaValue(alpha))
                && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "setAlpha " + getAlpha() + "->" + alpha + " task=" + getTaskTitle() + ", caller=" + Debug.getCallers(10));
        }
        super.setAlpha(alpha);
    }

    /**
     * The value is always stored, but it is applied to the view only when no clear animation is
     * running.
     */
    public void setCurveScale(float curveScale) {
        mCurveScale = curveScale;
        if (mInClearAnimation) {
            return;
        }
        setScaleX(curveScale);
        setScaleY(curveScale);
    }

    /**
     * The value is forwarded to the feedback effect. The paint filter picks it up only on the next
     * updatePaintFilter call.
     */
    public void setDimAlpha(float dimAlpha) {
        mDimAlpha = dimAlpha;
        mFeedbackEffect.setDockScrimAlpha(dimAlpha);
    }

    /**
     * When the animation stops, the stored curve scale is applied again.
     */
    public void notifyClearAnimationState(boolean running) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, "notifyClearAnimationState: running = " + running);
        }
        mInClearAnimation = running;
        if (!mInClearAnimation) {
            resetCurveScale();
        }
    }

    private void resetCurveScale() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, "resetCurveScale()");
        }
        setCurveScale(mCurveScale);
    }

    /**
     * The parent is cast to DockView. It is null while the view is detached.
     */
    public DockView<?> getDockView() {
        return (DockView<?>) getParent();
    }

    /**
     * Replaces the task's icon field with the cached dynamic icon when the package is listed and
     * an icon is cached. The alarm list takes precedence over the calendar list.
     */
    private void setAppIcon(Task icon) {
        String pkgName = icon.getPackageName();
        if (mPackageNameAlarm.contains(pkgName)) {
            if (mAppIconAlarmClock != null) {
                LogUtils.i(TAG, "set dynamic alarmclock icon");
                icon.icon = mAppIconAlarmClock;
            } else {
                LogUtils.i(TAG, "no dynamic icon alarm");
            }
        } else if (mPackageNameCalendar.contains(pkgName)) {
            if (mAppIconCalendar != null) {
                LogUtils.i(TAG, "set dynamic calendar icon");
                icon.icon = mAppIconCalendar;
            } else {
                LogUtils.i(TAG, "no dynamic icon calendar");
            }
        }
    }

    /**
     * A FastBitmapDrawable has its bitmap used directly. Any other drawable, including null, goes
     * through refresh(Drawable), which rasterises it or clears the shader.
     */
    private void setIcon(Drawable icon) {
        final boolean debugLogsEnabled = LogUtils.isLoggableVerbose();
        if (debugLogsEnabled) {
            LogUtils.v(TAG, "setIcon, icon=" + icon + ", this=" + this);
        }
        this.iconDrawable = icon;
        if (icon instanceof FastBitmapDrawable) {
            refresh((FastBitmapDrawable) icon);
        } else {
            refresh(icon);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle covers the full measured size. Scale and curve effects come from the view
        // transform, not from this call.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);

        // The content description is refreshed on every draw while a title exists.
        if (!TextUtils.isEmpty(getTaskTitle())) {
            // talkback description: task title followed by the menu button label
            String talkBackString = getTaskTitle()
                    + " "
                    + getContext().getText(R.string.talkbar_memu_boutton);
            this.setContentDescription(talkBackString);
        }
    }

    public void onIconListVisibilityChanged(boolean visible) {
        // A quick-search-box task never shows an icon, whatever the visibility.
        if (mLeftTopTask != null && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mLeftTopTask)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onIconListVisibilityChanged return because QuickSearchBox");
            }
            setIcon(null);
            return;
        }
        // The flag is updated here even when the method then returns because no task is bound. A
        // later call with the same value after bind() is ignored.
        if (!setIconViewVisible(visible)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onIconListVisibilityChanged return because setIconViewVisible mIconViewVisible="
                        + mIconViewVisible + " visible=" + visible);
            }
            return;
        }

        if (mTask == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onIconListVisibilityChanged updateTaskIcon: mTask == null");
            }
            return;
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "onIconListVisibilityChanged task=" + mTask
                    + " visible=" + visible + ", caller=" + Debug.getCallers(20));
        }
        // The older load is cancelled before a new one starts, and before the icon is cleared when
        // the view is hidden.
        cancelPendingLoadTasks();
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }

        if (visible) {
            TaskIconCache iconCache =
                    RecentsModel.INSTANCE.get(getContext()).getIconCache();
            // A pair uses the split-icon load, and only with the Oplus cache. Otherwise the first
            // task's icon is loaded.
            if (mTask.hasMultipleTasks()
                    && mTask.task2 != null
                    && iconCache instanceof OplusTaskIconCacheImpl) {
                OplusTaskIconCacheImpl cacheImpl = (OplusTaskIconCacheImpl) iconCache;

                this.mIconLoadRequest =
                        cacheImpl.updateIconInBackground(mTask,
                                this::applySplitIconInternal);
            } else if (mLeftTopTask != null) {
                // Tells the cache whether to run loadAppIconForTask: only for a listed package
                // whose dynamic icon is not yet cached.
                boolean canLoadDynamicIcon = (mPackageNameAlarm.contains(mLeftTopTask.getPackageName())
                        && mAppIconAlarmClock == null)
                        || (mPackageNameCalendar.contains(mLeftTopTask.getPackageName())
                        && mAppIconCalendar == null);
                this.mIconLoadRequest =
                        iconCache.updateIconInBackground(mLeftTopTask, canLoadDynamicIcon,
                                this::loadAppIconForTask,
                                this::applyTaskIconInternal);
            }

            OplusRecentsViewImpl recentsView = getDockView().getRecentView();
            if (recentsView != null) {
                TaskView taskView = recentsView.getTaskViewByTaskId(mTask.task1.key.id);
                int currentPage = recentsView.getCurrentPage();
                // The window runs from two pages before the current page to the current page plus
                // the extra visible pages, capped at the last child. For example, page 5 with 3
                // extra pages and 20 children gives 3..8. A card in that window that is not
                // VISIBLE is told to load its data and is recorded in mHasVisibleTaskData.
                int firstSlop = Math.max(0, currentPage - 2);
                int lastSlop = Math.min(currentPage + recentsView.getMoreVisiblePageCount(), recentsView.getChildCount() - 1);

                if (taskView != null) {
                    int taskViewIndex = recentsView.indexOfChild(taskView);
                    if (taskViewIndex >= firstSlop
                            && taskViewIndex <= lastSlop
                            && taskView.getVisibility() != VISIBLE) {
                        taskView.onTaskListVisibilityChanged(true);
                        recentsView.mHasVisibleTaskData.put(mTask.task1.key.id, true);
                    }
                }
            }
        } else {
            // setIcon(null) goes through refresh(Drawable), which clears both iconDrawable and the
            // shader.
            setIcon(null);
        }
    }

    /**
     * Returns true only when the value actually changes.
     */
    public boolean setIconViewVisible(boolean visible) {
        if (mIconViewVisible != visible) {
            mIconViewVisible = visible;
            return true;
        }
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int dockViewWidth = getMeasuredWidth();
        // The icon is rescaled only when the width changed and is non-zero, so a zero-width pass
        // keeps the current matrix.
        if (mLastIconWidthToDraw != dockViewWidth && dockViewWidth != 0) {
            updatePaintScale(dockViewWidth);
        }
    }

    private void updateLeftTopTask(GroupTask task) {
        if (task == null) {
            mLeftTopTask = null;
        } else {
            mLeftTopTask = task.task1;
        }
    }

    // edge curve animation
    @Override
    public void onPageScroll(OplusBasePagedOrientationHandler.ScrollState scrollState, boolean ignoreTaskSize) {
        // dock view不可见，没必要处理 scroll事件
        if (!mIconViewVisible) {
            // Scroll updates are skipped while the icon list is not visible.
            return;
        }
        // For example, a linear value of 0.5 gives curve 0.5, dim 0.1 and scale 0.935, and a value
        // of 1 gives curve 1, dim 0.2 and scale 0.87.
        float prevCurveInterpolation = mCurveInterpolation;
        mCurveInterpolation = CURVE_INTERPOLATOR.getInterpolation(scrollState.getLinearInterpolation());
        float curveDimAlpha = mCurveInterpolation * MAX_PAGE_SCRIM_ALPHA;
        float curveScale = getCurveScaleForCurveInterpolation(mCurveInterpolation);
        // Extra guard against unnecessarily updating the display list
        if (Float.compare(prevCurveInterpolation, mCurveInterpolation) != 0 ||
                Float.compare(curveDimAlpha, mDimAlpha) != 0 ||
                Float.compare(mCurveScale, curveScale) != 0) {
            // The dim alpha is set before updatePaintFilter so that the new filter uses it.
            setDimAlpha(curveDimAlpha);
            updatePaintFilter();
            setCurveScale(curveScale);
            invalidate();
        }
    }

    /**
     * Recycling restores the default alpha, scale, translation and dim, then marks the icon list
     * hidden. If the list was already hidden, the visibility call returns early and the icon is
     * left as it was.
     */
    @Override
    public void onRecycle() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.d("", TAG, "onRecycle");
        }
        resetViewStatus();
        onIconListVisibilityChanged(false);
    }

    @Override
    public String toString() {
        // A debug string with the task title and id, package, dim, translation, scale and icon
        // bounds.
        StringBuilder log = new StringBuilder(super.toString());
        log.append("+{")
                .append("task:").append(getTaskTitle()).append("#").append(getTaskId())
                .append(", package:").append(getTaskPackage())
                .append(", dim:").append(mDimAlpha)
                .append(", transX:").append(getTranslationX())
                .append(", scaleX:").append(getScaleX())
                .append("}");
        log.append(", icon.bounds=").append(iconDrawable != null ? iconDrawable.getBounds() : "null");
        return log.toString();
    }
}
