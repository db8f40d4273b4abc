/*
 * Hosts one launcher widget and adds, on top of the base host view, layout fitting, rounded-corner
 * clipping, deferred updates, edit-mode visuals and touch routing. RemoteViews updates enter
 * through updateAppWidget, which may park them in mRemoteViews while the widget is pressed,
 * dragged, resized, animating or hidden behind a popup. Parked updates are replayed later by
 * startUpdateAppWidget, the merge callback or AsyncTraceCallback, and every path ends in
 * runForceUpdateCallback. onMeasure turns provider and span data into padding and
 * mWidgetCornerRect, and onLayout then fits the child, rebuilds the corner mask bitmap and looks
 * for a blur background view. dispatchDraw draws the children inside a saved layer, masks them
 * with that bitmap and draws the delete icon and title above it.
 */
package com.android.launcher3.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatProperty;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.LauncherApplication;
import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.AppLaunchRespondTracker;
import com.android.common.util.HDRUIHelper;
import com.android.common.util.IconUtils;
import com.android.common.util.OplusAppWidgetUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.WidgetUtils;
import com.android.launcher.SwitchStateRenderer;
import com.android.launcher.UiConfig;
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.layout.IGainFocusOrHoverPainter;
import com.android.launcher.layout.WrapMultiSizeViewContainer;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.operators.CustomWidgetHelper;
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher.togglebar.WordlessDesktopNotifiable;
import com.android.launcher.wallpaper.LauncherWallpaperManager;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.WrapWidgetViewContainer;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.card.CardBackgroundBlurManager;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LongClickEffectHandler;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackCacheManager;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.IBaseChildView;
import com.android.launcher3.stack.view.IGroupView;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable;
import com.android.launcher3.uioverrides.states.blurdrawable.MaterialBlurAnimHelper;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.widget.measure.AlignMeasureHelper;
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager;
import com.android.launcher3.widget.utils.ClipCornerHelper;
import com.android.launcher3.widget.utils.WidgetNameHelper;
import com.android.quickstep.ClickOptsPredicate;
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater;
import com.android.statistics.WidgetCardStatisticsManager;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.graphics.OplusOutline;
import com.oplus.graphics.OplusPath;
import com.oplus.quickstep.utils.AvoidUpdateDuringAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.SpecialWidgetAnimHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArraySet;

import callback.RecentClickCallback;
import callback.RecentTouchCallback;

public class CustomLauncherAppWidgetHostView extends LauncherAppWidgetHostView implements
        CloseAppFadeInAnimUpdater.CloseAppFadeInTarget, WrapMultiSizeViewContainer.IWrapContainer,
        AccessibilityManager.TouchExplorationStateChangeListener, StateManager.StateListener<LauncherState>,
        WordlessDesktopNotifiable, IGainFocusOrHoverPainter,
        com.android.launcher3.stack.view.IBaseChildView, com.android.launcher3.stack.view.IMultipleSizeView {
    private static final String TAG = "CustomLauncherAppWidgetHostView";

    /**
     * Matched against the runtime class name in isCanScrollView, so a view of this legacy
     * support-library class counts as scrollable even though it is not an instance of the
     * RecyclerView type imported here.
     */
    private static final String RECYCLERVIEW_CLASS_NAME = "android.support.v7.widget.RecyclerView";

    /**
     * Depth limit for hasPaddingInChildren: it inspects the root's children at level 0 and their
     * children at level 1, then stops at level 2.
     */
    private static final int RECURSION_LEVEL = 2;

    public static final boolean NEED_ALIGN_AS_CARD = true;

    /**
     * Scale constants below feed adjustSpecificSceneForScaleRatio and checkIfOtherWidgetNeedScale;
     * scale ratios are capped at 1.0, and values under 1.0 mean the widget content is shrunk.
     */
    private static final float WEATHER_WIDGET_SIZE_CHANGED_SCALE_RATIO = 0.86f;

    private static final float LANDSCAPE_SCALE_RATIO = 0.55f;

    private static final float MULTIWINDOW_LANDSCAPE_SCALE_RATIO_SMALL_SCREEN = 0.55f;

    private static final float MULTIWINDOW_PORTRAIT_SCALE_RATIO_SMALL_SCREEN = 0.9f;

    /**
     * Divisor rather than a factor: in multi-window mode on a large display the scale becomes 1 /
     * 1.5, about 0.667.
     */
    public static final float MULTIWINDOW_LAND_PORT_INCREASE_RATIO_LARGE_SCREEN = 1.5f;

    public static final float ORIGINAL_WIDGET_SCALE_RATIO = 1f;

    private static final float FLOAT_0DOT95 = 0.95f;
    private static final float FLOAT_0DOT8 = 0.8f;
    private static final float FLOAT_0DOT9 = 0.9f;

    /**
     * Sentinel for sOriginWeatherTextSize; while the static still holds -1, dealTextSizeScale may
     * record the weather widget's original text size.
     */
    private static final int DEFAULT_WEATHER_WIDGET_TEXT_SIZE = -1;

    /**
     * Flag bits OR-ed into RemoteViews by fixDensityAndFontScale; they match the density and
     * font-scale fixes that getRemoteContextEnsuringCorrectCachedApkPath applies to the remote
     * context.
     */
    private static final int FLAG_FIX_DENSITY_IN_OPPO_LAUNCHER = 8;
    private static final int FLAG_FIX_FONT_SIZE_IN_OPPO_LAUNCHER = 16;

    /**
     * Debounce delay used by removeAndPostDelayUpdateAppWidget when an animation blocks updates,
     * and by the animation-start callback.
     */
    private static final long UPDATE_WIDGET_DELAY_TIME = 1500L;
    /**
     * Length of the window after a resize during which incoming updates are parked and merged into
     * one apply.
     */
    private static final long UPDATE_WIDGET_MERGE_TIME = 300L;

    /**
     * Multiplier for the screen height/width ratio in isIrregularWidget; a widget counts as
     * irregular only when its own height/width ratio exceeds six times the screen's.
     */
    private static final float IRREGULAR_SCALE = 6f;

    /**
     * Spring settings for the stack clip animation: no bounce, and a short or long response for
     * the fast and slow variants.
     */
    private static final float CLIP_CORNER_SPRING_BOUNCE = 0.0f;
    private static final float CLIP_CORNER_SPRING_RESPONSE_FAST = 0.25f;
    private static final float CLIP_CORNER_SPRING_RESPONSE_SLOW = 0.8f;

    /**
     * Both intervals are compared against differences of SystemClock.uptimeMillis values: 3000 ms
     * for click or rebind refreshes, and 30 * 60 * 1000 = 1,800,000 ms (30 minutes) for the alarm
     * refresh.
     */
    private static final float SEND_UPDATE_BROADCAST_INTERVAL = 3000.0f;
    private static final float SEND_UPDATE_BROADCAST_ALARM_INTERVAL = 30 * 60 * 1000f;

    /**
     * Static, so one value is shared by every instance; it stays at -1 until dealTextSizeScale
     * sees the weather widget scaled by exactly the landscape ratio.
     */
    private static float sOriginWeatherTextSize = -1.0f;

    /**
     * Wall-clock timestamps of the last layout and the last non-null update; they are only
     * formatted into toString output.
     */
    private long lastOnLayoutTime;
    private long lastUpdateTime;

    private float mWidgetScaleRatio = ORIGINAL_WIDGET_SCALE_RATIO;

    private float mWidgetScaleRatioByInfoMinHeight = ORIGINAL_WIDGET_SCALE_RATIO;

    /**
     * Filled by the switch-state renderer in onMeasure, onLayout and drawSelectIcon; read for hit
     * testing in onTouchEvent and to place the accessibility delete view.
     */
    private Rect mDeleteIconRect = new Rect();

    private boolean mIsOplusWeatherWidget = false;

    /**
     * Set when edit mode is entered while the view is not visible, so setAnimatedVisible can play
     * the delete-icon fade once the view is shown.
     */
    private boolean mPendingSwitchStateAnim = false;

    /**
     * Provider class-name lists loaded lazily from resources the first time they are found empty.
     */
    private ArrayList<String> mShouldClipCornerList = new ArrayList<>();

    private ArrayList<String> mShouldAlignCornerList = new ArrayList<>();

    private Rect mLastPaddingRect = new Rect();

    private boolean mHasScaledWidgetView = false;

    private boolean mForceScaleWidget = false;

    private boolean mIsFirstAddToScreen = false;

    /**
     * Latest parked RemoteViews; later updates overwrite earlier ones, so only the newest
     * survives, and runForceUpdateCallback clears it after applying.
     */
    private RemoteViews mRemoteViews;

    /**
     * Held as one runnable instance so removeAndPostDelayUpdateAppWidget can find and remove the
     * earlier post before posting again.
     */
    private Runnable mForceUpdateRunnable = () -> startUpdateAppWidget();

    /**
     * Set once a non-null update arrives whose layout id differs from mLayoutID.
     */
    private boolean mHasUpdateRemoteView = false;

    /**
     * Set through setIsDraggingOrAnim; while true, updates for a view wrapped in
     * WrapWidgetViewContainer are parked.
     */
    private boolean mIsDraggingOrAnim = false;

    private int mLayoutID = 0;
    /**
     * Widget content view captured in prepareView; getWidgetView falls back to this host until it
     * is set.
     */
    private View mWidgetView = null;
    /**
     * DST_IN transfer mode keeps destination pixels only where the drawn mask is opaque, so
     * drawing a white rounded-rect bitmap with this paint cuts away everything outside the rounded
     * shape.
     */
    private Paint mClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaint = new Paint();
    /**
     * Rounded-corner mask produced by createClipSmoothRoundBitmap; onLayout rebuilds it only when
     * the content size or the smooth rect changes, and recycles the old one first.
     */
    private Bitmap mBitmap = null;
    private final Matrix mClipMatrix = new Matrix();
    private Runnable mUpdateRemoteViewCallback;
    private COUISpringAnimation mClipCornerAnim = null;
    private RectF mRectF = new RectF();
    /**
     * Boxed Float, so onLayout can use isInfinite and isNaN to reset a broken scale back to 1.
     */
    private Float mChildScaleX = 1f;
    private Float mChildScaleY = 1f;
    /**
     * Estimated corner radius from initWidgetRadius; stays -1 until an estimate succeeds.
     */
    private int mWidgetRadius = -1;
    private View mOplusBlurBgView = null;
    private float mBlurBgRadius = 0;
    /**
     * Content size and smooth rect from the last mask build, used by onLayout to skip rebuilding
     * the mask when nothing changed.
     */
    private int mLastWidth = 0;
    private int mLastHeight = 0;
    private Rect mLastSmoothRoundRect = new Rect();
    /**
     * Records whether the last dispatchDraw applied the corner clip; getWidgetCornerRadius reports
     * the clip radius while this is true.
     */
    private boolean mIsClipCorner = false;
    /**
     * Recomputed on every layout by isScrollAppWidget; while true and outside the toggle-bar
     * state, touches are not fed to the long-click effect handler.
     */
    private boolean mIsCanScroll = false;

    /**
     * The mask bitmaps are two pixels larger than the view and are drawn at a -1,-1 translation,
     * so they overhang the view by one pixel on every side.
     */
    private static final int CLIP_BITMAP_EXPAND = 2;
    /**
     * Updated from the corner helper after the children are drawn; enableClipCorner refuses to
     * clip while it is false.
     */
    public boolean mIsFull = true;

    private final ClipCornerHelper mClipCornerHelper = new ClipCornerHelper();

    private COUISpringAnimation mSpringAlphaAnimation;
    private static final int NUM_1 = 1;

    /**
     * While true, dispatchDraw widens the saved layer to the widget's maximum span, and
     * hasOverlappingRendering returns false.
     */
    public boolean mIsResizeFrameShow = false;

    /**
     * Last settled launcher state, refreshed by onStateTransitionComplete; updateDeleteView
     * decides from it.
     */
    private LauncherState mFinalState = LauncherState.NORMAL;

    private boolean mCanShowBackground = true;

    /**
     * Reset at the start of every onMeasure; true only for 2x2 widgets that are not in the align
     * list and not blur-aligned. getCornerRadius and the delete icon use it.
     */
    public boolean mAlignLikeCard = false;

    /**
     * Counts updates applied while the view had no parent.
     */
    public int mIsAppUpdateWhenLongPressNum = 0;

    /**
     * Set from outside after a resize; it opens the merge window in updateAppWidget and is cleared
     * again by reSetUpdateRemoteViewCallback.
     */
    public boolean mIsShouldIgnoreUpdeteNullRemoteView = false;

    public boolean mIsUpdateNonNullRemoteView = false;

    private boolean mIsSearchBoxWidgetView = false;

    private boolean mNeedBackToggleBarLastState;

    private boolean mPressDeleteIcon;

    private View mDeleteView;

    /**
     * Main-thread handler fetched lazily on the first debounced update.
     */
    private Handler mHandler;

    /**
     * One-shot callbacks set by prepareForRecentAnimReverse; the click callback is cleared as soon
     * as it is used or rejected.
     */
    private RecentClickCallback mClickOptsForRecentReverse;

    private RecentTouchCallback<MotionEvent> mDownTouchOptsForRecentReverse;

    /**
     * Together with mKeeNoNeedPadding, this decides whether the setPadding override forces all
     * padding to zero.
     */
    private boolean mUseNoNeedPadding = true;

    private boolean mKeeNoNeedPadding = false;

    /**
     * Provider info cached by changePaddingIfNecessary the first time the base class reports a
     * launcher provider info.
     */
    private LauncherAppWidgetProviderInfo mProviderInfo;

    private ArrayList<String> mNeedAlignWidgets = new ArrayList<>(0);

    /**
     * Position of the last ACTION_DOWN; for stack items, every later move is replaced by a
     * synthetic move at this point.
     */
    private float mDownMotionX = 0;
    private float mDownMotionY = 0;

    private boolean mIsStackAcceptAnimRunning = false;

    /**
     * Mask used while the widget sits in a stack; dispatchDraw draws it with mClipMatrixInStack
     * after the regular corner mask.
     */
    private Bitmap mClipBitmapInStack = null;

    /**
     * Uptime of the last update broadcast, shared by sendUpdateBroadcastAlarm and
     * sendUpdateBroadcastOnClick, so a click also restarts the 30-minute alarm window.
     */
    public long mUpdateSendUpdateBroadcastAlarmLastTime;

    /**
     * Stack clip parameters: the animated mask scale and its matrix, plus the radius, smoothing
     * weight and smooth flag set by updateClipInfoInStack.
     */
    private float mClipMatrixScaleInStack = 1f;

    private final Matrix mClipMatrixInStack = new Matrix();

    private float mClipPathRadiusInStack = 0;

    private float mClipPathWeightInStack = 1.1f;

    private boolean mClipPathSmoothInStack = true;

    /**
     * While true, createClipSmoothRoundBitmap keeps rebuilding the stack mask even for a view that
     * is no longer a stack item.
     */
    private boolean mKeepClipPathInStack = false;

    /**
     * Uptime at which the resize merge window opened; 0 means no window is open.
     */
    private long mReSizeFinishTime = 0;

    private boolean mDrawFocusFlag = false;
    private boolean mDrawHoverFlag = false;
    private boolean mDrawShadowFlag = false;

    /**
     * Written by onUpdateProviderInfo and read by the forced update runnable, which may run in a
     * later message; volatile makes the write visible to any thread that reads it.
     */
    private volatile boolean isProviderInfoUpdated = false;

    private FocusHoverAnimManager mFocusHoverAnimManager;

    private WidgetRemoveIndicatorView mRemoveBgIndicatorView;

    private SwitchStateRenderer.WidgetStateSwitchDrawParam mSwitchStateDrawParam;
    private ValueAnimator mWidgetSwitchStateAnimator;
    private ValueAnimator mWidgetSwitchStateBackgroundAnimator;
    private int mBrightColorForText;

    /**
     * Drives mAnimationFraction of the switch-state draw parameters; each step invalidates, so
     * drawSelectIcon, and drawBackground in legacy mode, redraw at the new fraction.
     */
    private final static FloatProperty<CustomLauncherAppWidgetHostView> DELETE_ICON_FRACTION_PROP =
            new FloatProperty<CustomLauncherAppWidgetHostView>("deleteIconFraction") {
                @Override
                public Float get(CustomLauncherAppWidgetHostView widget) {
                    return widget.getSwitchStateDrawParam().mAnimationFraction;
                }

                @Override
                public void setValue(CustomLauncherAppWidgetHostView widget, float v) {
                    if (widget != null) {
                        widget.getSwitchStateDrawParam().mAnimationFraction = v;
                        widget.invalidate();
                    }
                }
            };

    /**
     * Drives mBackgroundFraction, which drawBackground reads when legacy fractions are off.
     */
    private final static FloatProperty<CustomLauncherAppWidgetHostView> BACKGROUND_FRACTION_PROP =
            new FloatProperty<CustomLauncherAppWidgetHostView>("deleteIconFraction") {
                @Override
                public Float get(CustomLauncherAppWidgetHostView widget) {
                    return widget.getSwitchStateDrawParam().mBackgroundFraction;
                }

                @Override
                public void setValue(CustomLauncherAppWidgetHostView widget, float v) {
                    if (widget != null) {
                        widget.getSwitchStateDrawParam().mBackgroundFraction = v;
                        widget.invalidate();
                    }
                }
            };

    // scales the stack clip bitmap around its center
    private static final FloatPropertyCompat<CustomLauncherAppWidgetHostView> CLIP_CORNER_ANIM =
            new FloatPropertyCompat<CustomLauncherAppWidgetHostView>("clipCornerAnim") {
                @Override
                public float getValue(CustomLauncherAppWidgetHostView widget) {
                    return widget.mClipMatrixScaleInStack;
                }

                @Override
                public void setValue(CustomLauncherAppWidgetHostView widget, float v) {
                    // Stores the scale first so getValue reports what the spring set.
                    widget.mClipMatrixScaleInStack = v;
                    // Resetting the translation clears the previous scale, so the scale is never
                    // applied twice; it also restores the one-pixel offset of the expanded bitmap.
                    widget.mClipMatrixInStack.setTranslate(-1f, -1f);
                    // The pivot is the centre of the expanded bitmap; for a 300x200 view it is
                    // ((300 + 2) / 2, (200 + 2) / 2) = (151, 101).
                    widget.mClipMatrixInStack.postScale(v, v, (widget.getWidth() + CLIP_BITMAP_EXPAND) / 2.0f,
                            (widget.getHeight() + CLIP_BITMAP_EXPAND) / 2.0f);
                    widget.invalidate();
                }
            };

    private LongClickEffectHandler mLongClickEffectHandler;
    private float mWidgetCornerRadius;

    private final int mWidgetNeedResizeOffset;
    private final int mWidgetBoundsPaddingOffset;

    private AccessibilityManager mAccessManager;

    private AsyncTraceCallback mAsyncTraceCallback;

    private float mWidgetBackgroundInset;

    public CustomLauncherAppWidgetHostView(Context context) {
        super(context);
        // Inflates the title view without attaching it; onMeasure adds it as a child only for
        // span-aligned widgets.
        setSelfTitle(com.android.launcher3.databinding.LayoutWidgetTitleBinding.inflate(
                android.view.LayoutInflater.from(context), this, false).widgetName);
        // Draw parameters are built with the current layout direction so the delete icon lands on
        // the correct side in RTL.
        mSwitchStateDrawParam = new SwitchStateRenderer.WidgetStateSwitchDrawParam(
                Utilities.isRtl(getResources()));
        mBrightColorForText = getResources().getColor(
                R.color.oplus_launcher_text_color_bright_wallpaper, null);
        mLongClickEffectHandler = new LongClickEffectHandler(this);
        mWidgetCornerRadius = getResources().getDimensionPixelSize(R.dimen.widget_root_clip_radius);
        mWidgetNeedResizeOffset =
                getResources().getDimensionPixelOffset(R.dimen.CellLayout_widget_need_resize_offset);
        mWidgetBoundsPaddingOffset = getResources().getDimensionPixelOffset(
                R.dimen.CellLayout_widget_bounds_padding_offset);
        // The touch listener, accessibility manager and starting launcher state are set only when
        // a launcher is present; onAttachedToWindow later uses mAccessManager without a null
        // check.
        if (mLauncher != null) {
            this.setOnTouchListener(new AppWidgetTouchListener(mLauncher, this));
            mAccessManager = (AccessibilityManager) mLauncher.getApplicationContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            mFinalState = mLauncher.getStateManager().getState();
        }
        mAsyncTraceCallback = new AsyncTraceCallback(this);
        // Turns the clip paint into a mask: only destination pixels under opaque mask pixels
        // survive.
        mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mClipMatrixInStack.setTranslate(-1f, -1f); // expand one pixel
        mWidgetBackgroundInset = getResources().getDimensionPixelOffset(
                R.dimen.launcher_widget_background_inset);
        // Provider class names that isAlignWidget matches against; the list is read once here.
        mNeedAlignWidgets = new ArrayList<>(
                Arrays.asList(mLauncher.getResources().getStringArray(R.array.need_align_widget_array)));
        mFocusHoverAnimManager = new FocusHoverAnimManager(this);
        // The launcher's own focus frame and hover painting replace the framework's default focus
        // highlight.
        setDefaultFocusHighlightEnabled(false);
    }

    /**
     * Picks the content scale for the current window and grid, starting from mWidgetScaleRatio
     * capped at 1. In multi-window mode the stored ratio is ignored: 1 / 1.5, about 0.667, on
     * large displays, otherwise 0.55 in landscape and 0.9 in portrait. Otherwise the first two
     * entries of the layout settings (the entries changePaddingIfNecessary compares with spanX and
     * spanY) choose a cap. Example: a phone layout whose first entry is 4 with a stored ratio of
     * 0.95 gives min(0.9, 0.95) = 0.9.
     */
    private float adjustSpecificSceneForScaleRatio() {
        float widgetScaleRatio = Math.min(ORIGINAL_WIDGET_SCALE_RATIO, mWidgetScaleRatio);
        AppWidgetProviderInfo appWidgetProviderInfo = getAppWidgetInfo();
        if (mLauncher.getDeviceProfile().config().isMultiWindowMode()) {
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                widgetScaleRatio = ORIGINAL_WIDGET_SCALE_RATIO / MULTIWINDOW_LAND_PORT_INCREASE_RATIO_LARGE_SCREEN;
            } else {
                widgetScaleRatio = (mLauncher.getDeviceProfile().config().isLandscape())
                        ? MULTIWINDOW_LANDSCAPE_SCALE_RATIO_SMALL_SCREEN : MULTIWINDOW_PORTRAIT_SCALE_RATIO_SMALL_SCREEN;
            }
        } else {
            int[] layout = UiConfig.getCurrentLayoutSettings(mLauncher);
            // On large displays only the second layout entry being 5 lowers the cap: 0.8 on
            // foldables, 0.95 otherwise. Any other value keeps min(1, mWidgetScaleRatio).
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                if (layout[1] == 5) {
                    if (AppFeatureUtils.isFoldScreen()) {
                        widgetScaleRatio = Math.min(FLOAT_0DOT8, mWidgetScaleRatio);
                    } else {
                        widgetScaleRatio = Math.min(FLOAT_0DOT95, mWidgetScaleRatio);
                    }
                }
            } else {
                // On smaller screens a first layout entry of 5 allows 0.9 for launcher provider
                // infos and 0.8 for any other info, including null; any other value caps at 0.9.
                if (layout[0] == 5) {
                    if (appWidgetProviderInfo != null && appWidgetProviderInfo instanceof LauncherAppWidgetProviderInfo) {
                        widgetScaleRatio = Math.min(FLOAT_0DOT9, mWidgetScaleRatio);
                    } else {
                        widgetScaleRatio = Math.min(FLOAT_0DOT8, mWidgetScaleRatio);
                    }
                } else {
                    widgetScaleRatio = Math.min(FLOAT_0DOT9, mWidgetScaleRatio);
                }
            }
        }
        return widgetScaleRatio;
    }

    /**
     * Finds the blur target inside this host and registers it with the card blur manager. It
     * returns early when the widget is not in the blur list, when no target is found, or when the
     * target is already registered.
     */
    private void blurWidgetBgIfNecessary(ViewGroup container) {
        //判断该widget是否需要模糊处理
        if (!isNeedBlurBgAndAlignWidget()) {
            return;
        }
        //轮询发现widget的模糊背景view
        final View blurBgView = getBlurTargetView(container);
        if (blurBgView == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "blurWidgetBgIfNecessary blurBgView == null");
            }
            return;
        }

        // Stopping when the target is unchanged keeps repeated layouts from removing and
        // recreating the same blur.
        if (mOplusBlurBgView == blurBgView) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "blurWidgetBgIfNecessary same view,return");
            }
            return;
        }

        // 为找到的模糊背景view创建模糊
        createBlurForView(blurBgView);
    }

    /**
     * Runs only on large-display devices. It returns early when the widget's span equals the whole
     * current grid, and does nothing more on devices that are not foldables. On an expanded
     * foldable in a single, non-two-panel window it forces the panel's left/right padding. In
     * every other foldable case it calls the base setAppWidget again with the current id and info.
     */
    private void changePaddingIfNecessary() {
        if (ScreenUtils.isLargeDisplayDevice()) {
            int[] currentLayout = UiConfig.getCurrentLayoutSettings(getContext());
            if (mProviderInfo == null) {
                AppWidgetProviderInfo appWidgetInfo = super.getAppWidgetInfo();
                if (appWidgetInfo instanceof LauncherAppWidgetProviderInfo) {
                    mProviderInfo = (LauncherAppWidgetProviderInfo) appWidgetInfo;
                }
            }
            if (mProviderInfo != null && mProviderInfo.spanX == currentLayout[0] &&
                    mProviderInfo.spanY == currentLayout[1]) {
                return;
            }
            if (AppFeatureUtils.isFoldScreen()) {
                if (ScreenUtils.isFoldScreenExpanded()
                        && !mLauncher.getDeviceProfile().config().isMultiWindowMode()
                        && !mLauncher.getDeviceProfile().config().isTwoPanels()) {
                    int panelPadding = getResources().getDimensionPixelOffset(R.dimen.CellLayout_widget_padding_left_right);
                    int left = getPaddingLeft();
                    int right = getPaddingRight();
                    // setPadding is called only when a value differs, which avoids a layout
                    // request on every update.
                    if (left != panelPadding || right != panelPadding) {
                        setPadding(panelPadding, getPaddingTop(), panelPadding, getPaddingBottom());
                    }
                } else {
                    super.setAppWidget(getAppWidgetId(), getAppWidgetInfo());
                }
            }
        }
    }

    /**
     * Works out how far the content must shrink to fit the padded host area. Axes that can be
     * resized use the provider's minimum resize size, others the minimum size, each capped at the
     * available screen size. Example: 300x200 available, min width 400, min height 180 gives
     * ratios 0.75 and 1.11, so the by-height ratio becomes 0.75. mWidgetScaleRatio is then
     * replaced by adjustSpecificSceneForScaleRatio, and the method returns true when the result is
     * below 1.
     */
    private boolean checkIfOtherWidgetNeedScale(LauncherAppWidgetProviderInfo info) {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float minWidth =
                (info.resizeMode == LauncherAppWidgetProviderInfo.RESIZE_HORIZONTAL
                        || info.resizeMode == LauncherAppWidgetProviderInfo.RESIZE_BOTH)
                        ? info.minResizeWidth : info.minWidth;
        float minHeight =
                (info.resizeMode == LauncherAppWidgetProviderInfo.RESIZE_VERTICAL
                        || info.resizeMode == LauncherAppWidgetProviderInfo.RESIZE_BOTH)
                        ? info.minResizeHeight : info.minHeight;
        //Widget宽高不能超过当前可用区域
        minWidth = Math.min(mLauncher.getDeviceProfile().config().getAvailableWidthPx(), minWidth);
        minHeight = Math.min(mLauncher.getDeviceProfile().config().getAvailableHeightPx(), minHeight);
        float widthScaleRatio = availableWidth / minWidth;
        float heightScaleRatio = availableHeight / minHeight;
        mWidgetScaleRatioByInfoMinHeight = Math.min(widthScaleRatio, heightScaleRatio);
        // adjustSpecificSceneForScaleRatio reads the previous mWidgetScaleRatio, not the ratio
        // just computed.
        mWidgetScaleRatio = adjustSpecificSceneForScaleRatio();

        // On large displays a result of exactly 1.0 is lowered to 0.9 when the provider's minimum
        // size would not fit unscaled.
        if (ScreenUtils.hasLargeDisplayFeatures() && mWidgetScaleRatio == ORIGINAL_WIDGET_SCALE_RATIO
                    && (mWidgetScaleRatioByInfoMinHeight < ORIGINAL_WIDGET_SCALE_RATIO)) {
            mWidgetScaleRatio = FLOAT_0DOT9;
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Widget", TAG, "checkIfOtherWidgetNeedScale,adjustSpecificSceneForScaleRatio,mWidgetScaleRatio"
                    + mWidgetScaleRatio + "mWidgetScaleRatioByInfoMinHeight" + mWidgetScaleRatioByInfoMinHeight);
        }
        return mWidgetScaleRatio < ORIGINAL_WIDGET_SCALE_RATIO;
    }

    /**
     * Only fades the blur to zero alpha and forgets the view; the blur manager registration is
     * left in place.
     */
    private void clearOplusBlurBgView() {
        hideBlurBgImmediately();
        mOplusBlurBgView = null;
    }

    /**
     * Builds the DST_IN mask: an opaque white smooth rounded rect on a transparent bitmap two
     * pixels larger than the view. The radius is one pixel larger than the base corner radius,
     * since getCornerRadius(true) skips the stack radius. It returns null when the view or widget
     * content has no valid size. As a side effect it refreshes the stack mask for stack items, or
     * while mKeepClipPathInStack is set, and otherwise recycles and drops any stack mask left
     * over.
     */
    private Bitmap createClipSmoothRoundBitmap(Rect smoothRect) {
        if (getWidth() > 0 && getHeight() > 0 && isValidWidgetViewSize()) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth() + CLIP_BITMAP_EXPAND,
                    getHeight() + CLIP_BITMAP_EXPAND, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            float radius = getCornerRadius(true) + 1;
            Path path = new Path();
            OplusPath oplusPath = new OplusPath(path);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Widget", TAG, "createClipSmoothRoundBitmap rect is: " + smoothRect);
            }
            oplusPath.addSmoothRoundRect(new RectF(smoothRect),
                    radius, radius, 1.1f, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            if (isStackItem() || mKeepClipPathInStack) {
                updateClipBitmapInStack();
            } else {
                if (mClipBitmapInStack != null && !mClipBitmapInStack.isRecycled()) {
                    mClipBitmapInStack.recycle();
                    mClipBitmapInStack = null;
                }
            }
            return bitmap;
        } else {
            LogUtils.d("Widget", TAG, "createClipSmoothRoundBitmap bitmap is null");
        }
        return null;
    }

    /**
     * Scales only positive, fixed sizes; MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as they are.
     * Each result is truncated and never drops below 1 px, so 50 x 0.9 gives 45 and 1 x 0.5 gives
     * 1. setLayoutParams runs only when a dimension changed.
     */
    private static void dealLayoutParams(View tv, float scale) {
        if (tv == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
        int origHeight = -1;
        if (layoutParams.height > 0) {
            origHeight = layoutParams.height;
            layoutParams.height = Math.max((int) (origHeight * scale), 1);
        }
        int origWidth = -1;
        if (layoutParams.width > 0) {
            origWidth = layoutParams.width;
            layoutParams.width = Math.max((int) (origWidth * scale), 1);
        }
        if (origHeight > 0 || origWidth > 0) {
            tv.setLayoutParams(layoutParams);
        }
    }

    /**
     * Scales margins first, then padding, with the same factor; both truncate toward zero.
     */
    private static void dealPaddingAndMargin(View tv, float scale) {
        if (tv == null) {
            return;
        }
        saveMarginData(tv, scale);
        savePaddingData(tv, scale);
    }

    /**
     * Callers pass only TextViews; the cast would fail for any other view. The final size is set
     * in pixel units (unit 0) as scale times the base size. For non-resizable providers the base
     * shrinks first when padding plus estimated line height exceeds height / scale. Example:
     * height 40, text 20, ascent -18, descent 5 and padding 10+10 gives line height 23 and 43 >
     * 40. The base becomes (40 / 23) x 20, which is 34, top and bottom padding become (40 - 20) /
     * 23 x 10, which is 8, and scale 0.9 sets 30 px.
     */
    private static void dealTextSizeScale(View tv, float scale, LauncherAppWidgetProviderInfo info) {
        if (tv == null) {
            return;
        }
        TextView temp = (TextView) tv;
        int textSize = (int) temp.getTextSize();
        // Records the original text size only once per process, and only when the call uses
        // exactly the landscape ratio 0.55.
        if (info != null && WidgetUtils.isOplusWeatherWidget(info.getComponent())
                && sOriginWeatherTextSize == DEFAULT_WEATHER_WIDGET_TEXT_SIZE) {
            if (scale == LANDSCAPE_SCALE_RATIO) {
                sOriginWeatherTextSize = textSize;
            }
        }

        if (info != null && info.resizeMode == 0) {
            float height = temp.getHeight() / scale;
            int lineCount = temp.getLineCount();
            float lineSpacingExtra = temp.getTextSize();
            Paint.FontMetrics fm = temp.getPaint().getFontMetrics();
            // Estimated height of all lines: ascent plus descent for the first line, and one text
            // size for each extra line.
            float lineHeight = Math.abs(fm.ascent) + fm.descent;
            if(lineCount > 1) {
                lineHeight += (lineCount - 1) * lineSpacingExtra;
            }
            if (height != 0 && lineHeight != 0
                && tv.getPaddingTop() + lineHeight
                + tv.getPaddingBottom() > height) {
                textSize = (int) ((height / lineHeight)
                        * lineSpacingExtra);
                float lineSpacingRatio = (height
                        - tv.getPaddingTop()
                        - tv.getPaddingBottom()) / lineHeight;
                temp.setLineSpacing(0, 1);
                temp.setIncludeFontPadding(false);
                tv.setPadding(tv.getPaddingLeft(),
                    (int) (lineSpacingRatio * tv.getPaddingTop()),
                    tv.getPaddingRight(),
                    (int) (lineSpacingRatio * tv.getPaddingBottom()));
            }
        }

        // A negative extra line spacing would pull the scaled lines into each other, so it is
        // reset to none with a multiplier of 1.
        if (temp.getLineSpacingExtra() < 0) {
            temp.setLineSpacing(0, 1);
        }

        temp.setTextSize(0, (int) (scale * textSize));
    }

    /**
     * Draws the edit-mode card background behind the content. It is skipped for the bottom search
     * widget in search-box mode and when backgrounds are disabled. In legacy mode it follows the
     * delete-icon fraction, otherwise the background fraction, and it draws only when that
     * fraction is above 0 and the view is visible.
     */
    private void drawBackground(Canvas canvas) {
        if (isSearchBoxWidgetView() && (BottomSearchManager.INSTANCE.isBottomSearchWidget(getProvider()))) {
            return;
        }

        if (!mCanShowBackground) {
            return;
        }
        if (mSwitchStateDrawParam.mUseLegacyFractionForBackground) {
            if (mSwitchStateDrawParam.mAnimationFraction > 0.0f && getVisibility() == VISIBLE) {
                mLauncher.getDeviceProfile().icon().getMSwitchStateRenderer().drawWidgetBackground(canvas,
                        mSwitchStateDrawParam);
            }
        } else {
            if (mSwitchStateDrawParam.mBackgroundFraction > 0.0f && getVisibility() == VISIBLE) {
                mLauncher.getDeviceProfile().icon().getMSwitchStateRenderer().drawWidgetBackground(canvas,
                        mSwitchStateDrawParam);
            }
        }
    }

    /**
     * Draws the delete badge and keeps the rect it returns for touch hit testing. It is skipped
     * inside stack groups, for search boxes, for sale-mode widgets and for special widgets that
     * must not be removed. Stack items still draw while invisible.
     */
    private void drawSelectIcon(Canvas canvas) {
        if (StackUtils.Views.isItemInStackGroupView(this)) {
            return;
        }
        if (isSearchBoxWidgetView()) {
            return;
        }
        if (SaleModeGenerateXmlUtils.isDisableDragAndRemoveForSaleWidget(getTag())) {
            return;
        }

        if (!CustomWidgetHelper.getInstance().getSpecialWidgets().isEmpty()
                && CustomWidgetHelper.getInstance().isDisableRemoveWidget(getTag(), mLauncher)) {
            return;
        }

        if (mSwitchStateDrawParam.mAnimationFraction > 0.0f
                && (getVisibility() == VISIBLE || isStackItem())) {
            final SwitchStateRenderer switchStateRenderer = mLauncher.getDeviceProfile().icon()
                    .getMSwitchStateRenderer();
            if (getItemInfo() == null) {
                return;
            }
            mDeleteIconRect = switchStateRenderer.drawDeleteIcon(
                    canvas, mSwitchStateDrawParam, getItemInfo().itemType,
                    mAlignLikeCard || isStackItem(), this);
        }
    }

    /**
     * True when the widget may be clipped: always for span-aligned widgets, otherwise only when
     * the child plus padding exactly fills the host on both axes. Example: a 300-wide host with
     * 10+10 padding passes with a 280-wide child but fails at 279. Any result is false while
     * mIsFull is false.
     */
    private Boolean enableClipCorner(boolean anim) {
        if (!mIsFull) {
            return false;
        }
        if (WidgetAlignUtils.isAlignSpan(this)) {
            return true;
        }
        View child = getWidgetChild();
        if (child != null) {
            int childH = child.getHeight();
            childH += getPaddingTop();
            childH += getPaddingBottom();
            if (childH == getHeight()) {
                int childW = child.getWidth();
                childW += getPaddingRight();
                childW += getPaddingLeft();
                if (childW == getWidth()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Nothing is added in simple mode, without a provider, or for a null update; otherwise each
     * flag is set independently according to the provider's optimize-disable entry.
     */
    private void fixDensityAndFontScale(RemoteViews views) {
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return;
        }
        ComponentName componentName = getProvider();
        if (componentName == null || views == null) {
            return;
        }
        if (WidgetOptimizeDisableManager.getInstance().shouldDensityUnresponsive(componentName)) {
            views.addFlags(FLAG_FIX_DENSITY_IN_OPPO_LAUNCHER);
        }
        if (WidgetOptimizeDisableManager.getInstance().shouldFontScaleUnresponsive(componentName)) {
            views.addFlags(FLAG_FIX_FONT_SIZE_IN_OPPO_LAUNCHER);
        }
    }

    /**
     * A null update is logged but still goes ahead; runForceUpdateCallback decides what to do with
     * it. Inside a workspace container and attached, the apply is posted to the end of the message
     * queue. Otherwise it runs synchronously in this call.
     */
    private void forceUpdateAppWidget(RemoteViews remoteViews) {
        if (remoteViews == null) {
            LogUtils.w(TAG, "forceUpdateAppWidget, widgetId: " + getAppWidgetId() + ", remoteViews is null! " + Debug.getCallers(10));
        }
        Runnable forceUpdateRunnable = () -> runForceUpdateCallback(remoteViews);
        if (isAttachedToWindow() && getParent() instanceof ShortcutAndWidgetContainer) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Widget", TAG, "forceUpdateAppWidget use post delay, widgetId:"
                        + getAppWidgetId() + ", widgetInfo:" + getAppWidgetInfo() + " hash:" + hashCode());
            }
            post(forceUpdateRunnable);
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Widget", TAG, "forceUpdateAppWidget execute immediately, isAttachedToWindow:"
                        + isAttachedToWindow() +
                        ", parent:" + getParent() + ", widgetId:" + getAppWidgetId() + ", widgetInfo:"
                        + getAppWidgetInfo() + " hash:" + hashCode());
            }
            forceUpdateRunnable.run();
        }
    }

    /**
     * Depth-first search with the ArrayDeque used as a stack; it returns the visible, non-empty
     * TextView with the largest getBottom. Each bottom is relative to its own parent, and on a tie
     * the first one found is kept. A root that is not a ViewGroup gives null.
     */
    private TextView getAppWidgetBottomLabel(View root) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        if (root instanceof ViewGroup) {
            queue.push(root);
        }
        TextView bottomLabel = null;
        int maxBottom = Integer.MIN_VALUE;
        while (!queue.isEmpty()) {
            View current = queue.pop();
            if (current instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) current;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof TextView && child.getVisibility() == VISIBLE
                            && child.getWidth() != 0 && child.getHeight() != 0) {
                        if (child.getBottom() > maxBottom) {
                            maxBottom = child.getBottom();
                            bottomLabel = (TextView) child;
                        }
                    } else if (child instanceof ViewGroup) {
                        queue.push(child);
                    }
                }
            }
        }
        return bottomLabel;
    }

    /**
     * With only a target value, the animator starts from the fraction current when it starts.
     */
    private ObjectAnimator getBackgroundAnimator(float targetValue) {
        return ObjectAnimator.ofFloat(this, BACKGROUND_FRACTION_PROP,
                new float[]{targetValue});
    }

    /**
     * Walks the children in order, and the first child recognised as the blur target gets a smooth
     * rounded outline with the folder icon radius and clips to it. The first non-target ViewGroup
     * child met ends the loop: its subtree's result, possibly null, is returned, and later
     * siblings are not visited. An empty or null container gives null.
     */
    private View getBlurTargetView(ViewGroup container) {
        if (container == null || container.getChildCount() < NUM_1) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getBlurTargetView container is null");
            }
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v != null) {
                if (OplusAppWidgetUtils.isWidgetBlurTargetView(v)) {
                    // 找到了特定布局节点,需要给这个布局加上圆角,并返回此布局
                    mBlurBgRadius = IconUtils
                            .getFolderIconRadius(mLauncher,
                                    mLauncher.getDeviceProfile().icon().getIconSizePx(), 1, 1, false);
                    v.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            final OplusOutline oplusOutline = new OplusOutline(outline);
                            oplusOutline.setSmoothRoundRect(0, 0,
                                    view.getWidth(), view.getHeight(), mBlurBgRadius, 1.1f);
                        }
                    });
                    v.setClipToOutline(true);
                    return v;
                } else {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "getBlurTargetView : not found widget blur targetview");
                    }
                    if (v instanceof ViewGroup) {
                        return getBlurTargetView((ViewGroup) v);
                    }
                }
            }
        }

        return null;
    }

    /**
     * On phones the padding comes from four fixed dimensions, whatever the component. The passed
     * rect is reused if given, else a new one is made. Tablets use the platform's default widget
     * padding.
     */
    public static Rect getDefaultPaddingForWidget(Context context,
                                                  ComponentName component, Rect padding) {
        if (!ScreenUtils.isTablet()) {
            if (padding == null) {
                padding = new Rect(0, 0, 0, 0);
            } else {
                padding.set(0, 0, 0, 0);
            }

            Resources r = context.getResources();
            padding.left = r.getDimensionPixelSize(R.dimen.oplus_default_app_widget_padding_left);
            padding.right = r.getDimensionPixelSize(R.dimen.oplus_default_app_widget_padding_right);
            padding.top = r.getDimensionPixelSize(R.dimen.oplus_default_app_widget_padding_top);
            padding.bottom = r.getDimensionPixelSize(R.dimen.oplus_default_app_widget_padding_bottom);

            return padding;
        } else {
            return AppWidgetHostView.getDefaultPaddingForWidget(context, component, padding);
        }
    }

    /**
     * Fills r with this view's bounds in drag-layer coordinates.
     */
    private void getLocation(Rect r) {
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, r);
    }

    /**
     * Returns a smaller ratio only when the parent clips (children or padding) and the view
     * overflows the padded area. Checks run in order (height, width, right edge, bottom edge), and
     * the first that fits wins, even if a later one would be smaller. Example: parent 200 tall
     * with 10+10 padding and a 200-tall child at ratio 1 gives 180 / 200 = 0.9. A zero-sized view
     * or area keeps the original ratio.
     */
    private static float getScaleRatio(View view, View parent, float origScaleRatio) {
        if (!(parent instanceof ViewGroup)) {
            return origScaleRatio;
        }
        ViewGroup group = (ViewGroup) parent;
        if (!group.getClipChildren() && !group.getClipToPadding()) {
            return origScaleRatio;
        }
        int availableHeight = parent.getHeight()
                - parent.getPaddingBottom()
                - parent.getPaddingTop();
        int availableWidth = parent.getWidth() - parent.getPaddingLeft()
                - parent.getPaddingRight();
        if (view.getHeight() <= 0 || view.getWidth() <= 0
                || availableHeight <= 0 || availableWidth <= 0) {
            return origScaleRatio;
        } else {
            int bottomBorder = parent.getHeight() - parent.getPaddingBottom();
            int rightBorder = parent.getWidth() - parent.getPaddingRight();
            float heightScale = (availableHeight * 1.0f) / view.getHeight();
            float widthScale = (availableWidth * 1.0f) / view.getWidth();
            float rightScale = (rightBorder * 1.0f) / (view.getWidth() + view.getLeft());
            float bottomScale = (bottomBorder * 1.0f) / (view.getTop() + view.getHeight());
            if (view.getHeight() > availableHeight && heightScale < origScaleRatio) {
                return heightScale;
            } else if (view.getWidth() > availableWidth && widthScale < origScaleRatio) {
                return widthScale;
            } else if (view.getWidth() + view.getLeft() > rightBorder && rightScale < origScaleRatio) {
                return rightScale;
            } else if (view.getTop() + view.getHeight() > bottomBorder && bottomScale < origScaleRatio) {
                return bottomScale;
            } else {
                return origScaleRatio;
            }
        }
    }

    /**
     * The drawing rect includes scroll offsets; padding is removed from every side.
     */
    private void getWidgetRect(Rect tmp) {
        getDrawingRect(tmp);
        tmp.top += getPaddingTop();
        tmp.left += getPaddingLeft();
        tmp.right -= getPaddingRight();
        tmp.bottom -= getPaddingBottom();
    }

    /**
     * True when any ViewGroup among root's children or grandchildren has non-zero top or bottom
     * padding. Any exception during the walk gives false.
     */
    private boolean hasPaddingInChildren(int level, ViewGroup root) {
        if (level >= RECURSION_LEVEL) {
            return false;
        }

        if (root == null) {
            return false;
        }

        try {
            final int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = root.getChildAt(i);
                if (child instanceof ViewGroup) {
                    if (child.getPaddingBottom() != 0 || child.getPaddingTop() != 0 || hasPaddingInChildren(
                            level + 1, (ViewGroup) child)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Estimates the corner radius from the rendered content: draws the widget view at layout size,
     * reapplies the child scale, then resizes the bitmap to the scaled size. Example: 400x200 at
     * 0.9 becomes 360x180 before estimating. mWidgetRadius keeps its earlier value when the size
     * is invalid.
     */
    private void initWidgetRadius() {
        if (getWidgetView() != null && getWidgetView().getWidth() > 0 && getWidgetView().getHeight() > 0 && isValidWidgetViewSize()) {
            Bitmap bitmap = Bitmap.createBitmap(getWidgetView().getWidth(), getWidgetView().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            getWidgetView().draw(canvas);
            reSetWidgetViewScale();
            if (bitmap != null && getWidgetViewRealWidth() > 0 && getWidgetViewRealHeight() > 0) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                        getWidgetViewRealWidth(), getWidgetViewRealHeight(), true);
                if (scaledBitmap != null && scaledBitmap.getWidth() > 0 && scaledBitmap.getHeight() > 0) {
                    mWidgetRadius = WidgetUtils.aiCalcWidgetRadius(scaledBitmap);
                    bitmap.recycle();
                    scaledBitmap.recycle();
                }
            }
        }
    }

    /**
     * Only one hard-coded provider package is affected. Its update is dropped when the interrupt
     * tag is set and the widget host is not listening; every other case lets it through.
     */
    private boolean interruptUpdateAppWidget(RemoteViews remoteViews) {
        ComponentName componentName = getProvider();
        if (componentName != null
                && "com.google.android.googlequicksearchbox".equals(componentName.getPackageName())) {
            Object googleInterrupt = getTag(R.id.key_widget_interrupt_update);
            if (googleInterrupt == null) {
                // no interrupt requested for the google widget
                return false;
            }
            Launcher launcher = getLauncher();
            if (launcher == null) {
                // can't interrupt
                return false;
            }
            LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
            if (appWidgetHost == null) {
                // can't interrupt
                return false;
            }
            if (!appWidgetHost.isListening()) {
                // host not listening, interrupt update
                return true;
            }
        }
        return false;
    }

    private boolean is1X1Widget() {
        return getItemInfo().getSpanX() == 1 && getItemInfo().getSpanY() == 1;
    }

    /**
     * Scrollable means an adapter view, either RecyclerView type, a ScrollView, or a view whose
     * class name matches the legacy support-library RecyclerView.
     */
    public static boolean isCanScrollView(View view) {
        return view instanceof AdapterView || RECYCLERVIEW_CLASS_NAME.equals(
                view.getClass().getName()) || view instanceof RecyclerView || view instanceof ScrollView
                || view instanceof com.android.internal.widget.RecyclerView;
    }

    private static boolean isGridLayout(ViewGroup viewGroup) {
        return viewGroup instanceof GridLayout;
    }

    /**
     * Recurses only through visible ViewGroups; true as soon as any of them is a scrollable type.
     */
    private boolean isScrollAppWidget(View widget) {
        if (!(widget instanceof ViewGroup) || widget.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (isCanScrollView(widget)) {
            return true;
        }
        ViewGroup contentLy = (ViewGroup) widget;
        View child;
        int count = contentLy.getChildCount();
        for (int index = 0; index < count; index++) {
            child = contentLy.getChildAt(index);
            if (child == null) {
                continue;
            }
            if (isScrollAppWidget(child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches only the provider class name, not the package; an empty resource array is read again
     * on every call.
     */
    private boolean isShouldAlignWidget() {
        if (getAppWidgetInfo() == null || getAppWidgetInfo().provider == null) {
            LogUtils.d(TAG, "isShouldAlignWidget getAppWidgetInfo() == null");
            return false;
        }
        if (mShouldAlignCornerList == null || mShouldAlignCornerList.isEmpty()) {
            mShouldAlignCornerList = new ArrayList<>(
                    Arrays.asList(
                            mLauncher.getResources().getStringArray(R.array.widget_need_align_corner_componentName)));
        }
        return mShouldAlignCornerList.contains(getAppWidgetInfo().provider.getClassName());
    }

    private boolean isShouldClipWidget() {
        if (getAppWidgetInfo() == null || getAppWidgetInfo().provider == null) {
            return false;
        }
        if (mShouldClipCornerList == null || mShouldClipCornerList.isEmpty()) {
            mShouldClipCornerList = new ArrayList<>(
                    Arrays.asList(
                            mLauncher.getResources().getStringArray(R.array.widget_need_clip_corner_componentName)));
        }
        return mShouldClipCornerList.contains(getAppWidgetInfo().provider.getClassName());
    }

    /**
     * Runs after the alpha spring settles: a final value above 0 keeps the view VISIBLE, and
     * exactly 0 makes it GONE.
     */
    private void applyWidgetAlphaEnd(COUIDynamicAnimation animation, boolean canceled, float value,
            float velocity) {
        // 更新View的可见性
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "changeWidgetsVisibility End value " + value + ", setVisibility " + ((value > 0.0f) ? View.VISIBLE : View.GONE));
        }

        setVisibility((value > 0.0f) ? View.VISIBLE : View.GONE);
    }

    /**
     * Main-thread half of clickForRecentAnimReverse; the callback is consumed once and then
     * cleared.
     */
    private void runRecentAnimReverseClick() {
        LogUtils.d(TAG, "Async WidgetView clickForRecentAnimReverse");
        if (mClickOptsForRecentReverse != null) {
            ((ClickOptsPredicate) mClickOptsForRecentReverse).test(null);
            mClickOptsForRecentReverse = null;
        }
    }

    /**
     * Applies an update to the base host view and records its side effects. A null update replaces
     * the views only right after a provider-info change (which clears that flag) or when no
     * children exist; otherwise the current views are kept. A non-null update sets
     * mIsUpdateNonNullRemoteView, marks a layout-id change and stamps lastUpdateTime. Any parked
     * update is dropped, and on large displays the padding check is queued on the main executor.
     */
    private void runForceUpdateCallback(RemoteViews remoteViews) {
        if (remoteViews == null) {
            if (isProviderInfoUpdated) {
                isProviderInfoUpdated = false;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "forceUpdateAppWidgetRunnable, update default view after provider info update!");
                }
            } else if (getChildCount() > 0) {
                LogUtils.w(TAG, "forceUpdateAppWidgetRunnable, keep original views and return!");
                return;
            }
        }
        fixDensityAndFontScale(remoteViews);
        super.updateAppWidget(remoteViews);
        // No parent here means the update landed while the view was detached, for example while
        // being moved; the counter records it.
        if (getParent() == null) {
            mIsAppUpdateWhenLongPressNum++;
        }
        if (remoteViews != null && remoteViews.getLayoutId() != mLayoutID) {
            mLayoutID = remoteViews.getLayoutId();
            mHasUpdateRemoteView = true;
        }
        if (remoteViews != null) {
            mIsUpdateNonNullRemoteView = true;
        }
        mRemoteViews = null;
        if (remoteViews != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Widget", TAG, "updateAppWidget,widgetId:" + getAppWidgetId() + ",widgetInfo:"
                        + getAppWidgetInfo() + " ,remoteViews:" + remoteViews + " hash:" + hashCode());
            }
            lastUpdateTime = System.currentTimeMillis();
        }
        if (ScreenUtils.isLargeDisplayDevice()) {
            Executors.MAIN_EXECUTOR.execute(() -> changePaddingIfNecessary());
        }
    }

    /**
     * Calls a hidden AppWidgetManager method by reflection with the provider package. A missing
     * package is skipped, and any reflection or call failure is logged and swallowed.
     */
    private void invokeUpdateIntent() {
        try {
            if (getWidgetPackage() == null) {
                LogUtils.i(TAG, "getWidgetPackage() is null");
                return;
            }
            Class.forName("android.appwidget.AppWidgetManager").getDeclaredMethod("updateIntentLocked", String.class)
                    .invoke(AppWidgetManager.getInstance(mLauncher), getWidgetPackage());
            LogUtils.i(TAG, "sendUpdateBroadcast() , packageName:" + getWidgetPackage()
                    + ", caller:" + Debug.getCallers(7));
        } catch (Exception e) {
            LogUtils.i(TAG, "exception :" + e);
        }
    }

    /**
     * Closes the resize merge window before applying, so the replay passes the merge check in
     * updateAppWidget.
     */
    private void applyPendingRemoteViews() {
        reSetUpdateRemoteViewCallback();
        if (mRemoteViews != null) {
            forceUpdateAppWidget(mRemoteViews);
        }
    }

    /**
     * Blocks setScale calls with exactly 1.0 while this widget id is in the global finger-press
     * list and the press animation is running, so a reset does not cut into the pressed scale. Any
     * other value passes.
     */
    private boolean longClickForbidShake(float value) {
        CopyOnWriteArraySet<Integer> fingerPressList = WidgetFilter.Companion.getFingerPressList();
        if (!fingerPressList.isEmpty() && fingerPressList.contains(getAppWidgetId())
                && value == 1.0f && mLongClickEffectHandler != null && mLongClickEffectHandler
                .isRunningPressedAnim()) {
            if (LogUtils.isLoggableInfo()) {
                LauncherAppWidgetInfo info = getItemInfo();
                ComponentName componentName = (info != null) ? info.providerName : null;
                LogUtils.i("Widget", TAG,
                        "setScale return, getScaleX() " + getScaleX() + " getScaleY() " + getScaleY()
                                + " appWidgetId = " + getAppWidgetId() + "providerName = " + componentName);
            }
            return true;
        }
        return false;
    }

    /**
     * Goes through updateAppWidget again, not the forced path, so a parked update is still held if
     * another block is active.
     */
    private void notifyAnimationEnd() {
        if (mRemoteViews != null) {
            updateAppWidget(mRemoteViews);
        }
    }

    /**
     * The final scale is the diagonal over the radius: sqrt(r^2 + r^2) / r = sqrt(2), about 1.414,
     * for any non-zero radius (r = 30 gives 42.43 / 30). A running clip spring is replaced rather
     * than combined.
     */
    private void playClipAnimForStackItem(boolean isClip, float start, float target) {
        if (mClipCornerAnim != null) {
            mClipCornerAnim.c();
        }
        mClipCornerAnim = new COUISpringAnimation(this, CLIP_CORNER_ANIM);
        COUISpringForce force = androidx.recyclerview.widget.SpringForces.withBounceAndResponse(start, target);
        mClipCornerAnim.A = force;
        mClipCornerAnim.k(0.002F);
        float x = mClipPathRadiusInStack * mClipPathRadiusInStack;
        //最终缩放值为对角线与半径之比，即√2
        float finalScale = (float) Math.sqrt(x + x) / mClipPathRadiusInStack;
        if (isClip) {
            //标记，记录是否正在做裁剪动画的正向播放
            mKeepClipPathInStack = true;
            mClipCornerAnim.m(finalScale);
            mClipCornerAnim.p(1.0f);
        } else {
            // In the reverse direction the callback clears the keep flag, resets the mask matrix
            // to scale 1 and frees the stack mask.
            mClipCornerAnim.a((animation, canceled, value, velocity) -> {
                mKeepClipPathInStack = false;
                resetClipMatrixScale();
                if (mClipBitmapInStack != null && !mClipBitmapInStack.isRecycled()) {
                    mClipBitmapInStack.recycle();
                    mClipBitmapInStack = null;
                }
            });
            mClipCornerAnim.p(finalScale);
        }
    }

    /**
     * Runs on the utilities executor, off the UI thread, from onLongClick.
     */
    private void preInflateOnLongClick(WrapWidgetViewContainer container) {
        container.preInflateSomeCustomView(this.getItemInfo().getSpanX(), this.getItemInfo().getSpanY(), true);
    }

    /**
     * Static entry points for other classes, for example AsyncTraceCallback; each one only
     * forwards to the private method on the given view.
     */
    public static void runAnimateWidgetAlphaEnd(CustomLauncherAppWidgetHostView target, COUIDynamicAnimation animation, boolean canceled, float newValue,
            float velocity) {
        target.applyWidgetAlphaEnd(animation, canceled, newValue, velocity);
    }

    public static void runChangePaddingIfNecessary(CustomLauncherAppWidgetHostView target) {
        target.changePaddingIfNecessary();
    }

    public static void runClickForRecentAnimReverse(CustomLauncherAppWidgetHostView target) {
        target.runRecentAnimReverseClick();
    }

    public static void runForceUpdateAppWidget(CustomLauncherAppWidgetHostView target, RemoteViews remoteViews) {
        target.runForceUpdateCallback(remoteViews);
    }

    public static void runNotifyAnimationEnd(CustomLauncherAppWidgetHostView target) {
        target.notifyAnimationEnd();
    }

    public static void runPreInflateOnLongClick(WrapWidgetViewContainer target, CustomLauncherAppWidgetHostView hostView) {
        hostView.preInflateOnLongClick(target);
    }

    public static void runRemoveAndPostDelayUpdate(CustomLauncherAppWidgetHostView target) {
        target.removeAndPostDelayUpdateAppWidget(UPDATE_WIDGET_DELAY_TIME);
    }

    public static void runSendUpdateBroadcast(CustomLauncherAppWidgetHostView target) {
        target.invokeUpdateIntent();
    }

    public static void runStartUpdateAppWidget(CustomLauncherAppWidgetHostView target) {
        target.startUpdateAppWidget();
    }

    /**
     * Clears the merge window state, but does not remove a merge callback already posted;
     * onDetachedFromWindow removes it first.
     */
    private void reSetUpdateRemoteViewCallback() {
        mUpdateRemoteViewCallback = null;
        mReSizeFinishTime = 0;
        mIsShouldIgnoreUpdeteNullRemoteView = false;
    }

    /**
     * Debounce: each call removes the pending post and starts the delay again. Calls at 0 ms and
     * 1000 ms with the 1500 ms delay run the update once, at 2500 ms.
     */
    private void removeAndPostDelayUpdateAppWidget(long delay) {
        if (mHandler == null) {
            mHandler = Executors.MAIN_EXECUTOR.getHandler();
        }
        if (mHandler.hasCallbacks(mForceUpdateRunnable)) {
            mHandler.removeCallbacks(mForceUpdateRunnable);
        }
        mHandler.postDelayed(mForceUpdateRunnable, delay);
    }

    /**
     * Shrinks a RemoteViews tree in place to fit its parents. Scroll containers and GridLayouts
     * are left alone, and children are visited from last to first. A child ViewGroup that
     * overflows lowers scaleRatio for itself and for every sibling visited after it. Text views
     * use their own overflow ratio for size and text, but the shared ratio for padding and
     * margins.
     */
    public static void resetChildViewSize(View view, boolean needDealParent, float scaleRatio,
                                          LauncherAppWidgetProviderInfo info) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        if (isCanScrollView(group)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Widget", TAG, " resetChildViewSize : it can scroll.");
            }
            return;
        }
        if (isGridLayout(group)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Widget", TAG, " resetChildViewSize : it can adjust.");
            }
            return;
        }
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                float childRatio = getScaleRatio(child, group, scaleRatio);
                if (childRatio < scaleRatio) {
                    scaleRatio = childRatio;
                }
                if (isCanScrollView(child)) {
                    // A scrollable child stops this group's own params from being scaled after the
                    // loop.
                    needDealParent = false;
                }
                resetChildViewSize(child, true, scaleRatio, info);
            } else if (child instanceof TextView) {
                float childRatio = getScaleRatio(child, group, scaleRatio);
                dealLayoutParams(child, childRatio);
                dealTextSizeScale(child, childRatio, info);
                dealPaddingAndMargin(child, scaleRatio);
            } else {
                dealLayoutParams(child, getScaleRatio(child, group, scaleRatio));
                dealPaddingAndMargin(child, scaleRatio);
            }
        }
        if (needDealParent) {
            LogUtils.d("Widget", TAG, " needDealParentParams : ratio" + scaleRatio + ", view.id" + view.getId());
            dealLayoutParams(group, scaleRatio);
            dealPaddingAndMargin(group, scaleRatio);
        }
    }

    /**
     * Only views whose parent is a ViewGroup and whose params carry margins are touched; the
     * scaled margins truncate toward zero.
     */
    private static void saveMarginData(View view, float scale) {
        if (view == null) {
            return;
        }
        if (!(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            params.setMargins((int) (params.leftMargin * scale), (int) (params.topMargin * scale),
                    (int) (params.rightMargin * scale), (int) (params.bottomMargin * scale));
            view.setLayoutParams(layoutParams);
        }
    }

    private static void savePaddingData(View view, float scale) {
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
    }

    /**
     * Fits the widget child into the padded rect with one uniform scale and stores the rect in
     * mWidgetCornerRect. A child that fits on both axes is reset to scale 1. Otherwise the scale
     * is the smaller ratio: a 280x180 rect with a 300x200 child gives min(0.9, 0.933) = 0.9. The
     * view scales around its pivot, which defaults to the centre.
     */
    private void scaleFirstChildIfNeeded() {
        getWidgetRect(mWidgetCornerRect);
        mChildScaleX = 1.0f;
        mChildScaleY = 1.0f;
        View child = getWidgetChild();
        if (child != null && !mWidgetCornerRect.isEmpty()) {
            if (child.getHeight() <= mWidgetCornerRect.height()
                    && child.getWidth() <= mWidgetCornerRect.width()) {
                if (child.getHeight() <= mWidgetCornerRect.height() && child.getScaleX() != 1.0f) {
                    child.setScaleX(1.0f);
                    child.setScaleY(1.0f);
                }
            } else {
                float scaleAdapted = Math.min(mWidgetCornerRect.height() * 1.0f / child.getHeight(),
                        mWidgetCornerRect.width() * 1.0f / child.getWidth());
                mChildScaleX = scaleAdapted;
                mChildScaleY = scaleAdapted;
                child.setScaleX(mChildScaleX);
                child.setScaleY(mChildScaleY);
                LogUtils.d("Widget", TAG, "scaleFirstChildIfNeeded, scaleAdapted" + scaleAdapted
                        + " child.getHeight()" + child.getHeight()
                        + " mWidgetCornerRect.height()" + mWidgetCornerRect.height()
                        + " child.getWidth()" + child.getWidth()
                        + " mWidgetCornerRect.width()" + mWidgetCornerRect.width()
                        + " child.getScaleX()" + child.getScaleX());
            }
        }
    }

    /**
     * Passes the skip-fade choice to the blur background drawable, if there is one.
     */
    private void setIgnoreBgBlurWhenStateTransition(boolean ignore) {
        if (mOplusBlurBgView != null) {
            Drawable drawable = mOplusBlurBgView.getBackground();
            if (drawable instanceof LayerBlurDrawable) {
                ((LayerBlurDrawable) drawable).setSkipFadeBlurAnimaWhenStateTransition(ignore);
            }
        }
    }

    /**
     * True while the item ripple runs or any of the listed card animations is active;
     * updateAppWidget then parks updates.
     */
    private boolean shouldDelayUpdateWhileAnimating() {
        return ItemsRippleAnimator.isAnimating()
                || LauncherCardUtil.checkDuringAnimation(AvoidUpdateDuringAnimUtil.AVOID_ANIM_TYPES);
    }

    /**
     * Decides the focus shadow. Widgets whose frame sits outside the item always get it. Focus
     * moving left onto the last column, or right onto column 0, never does. Otherwise it shows
     * when gaining focus, when it was already set, or when the widget is not in an edge column.
     * Example with 4 columns: cellX 3 and FOCUS_LEFT gives false. With no profile the column count
     * is 0, so the last-column test compares with -1.
     */
    private boolean shouldDrawShadow(boolean gainFocus, int direction) {
        if (isFocusFrameOutOnItem()) {
            return true;
        }
        int numColumns;
        if (mLauncher != null && mLauncher.getDeviceProfile() != null
                && mLauncher.getDeviceProfile().mConfig != null) {
            numColumns = mLauncher.getDeviceProfile().mConfig.getNumColumns();
        } else {
            numColumns = 0;
        }
        if ((direction == View.FOCUS_LEFT && getItemInfo().getCellX() == numColumns - 1)
                || (direction == View.FOCUS_RIGHT && getItemInfo().getCellX() == 0)) {
            return false;
        }
        return gainFocus || mDrawShadowFlag
                || (getItemInfo().getCellX() != numColumns - 1 && getItemInfo().getCellX() != 0);
    }

    /**
     * Replays a parked update through the forced path and skips every deferral check; it does
     * nothing when none is parked.
     */
    private void startUpdateAppWidget() {
        if (mRemoteViews != null) {
            LogUtils.d("Widget", TAG, "startUpdateAppWidget delay end. forceUpdateAppWidget.,widgetInfo:"
                    + getAppWidgetInfo());
            forceUpdateAppWidget(mRemoteViews);
        }
    }

    /**
     * Keeps one indicator per widget: it is taken out of the drag layer, then added back at index
     * 0 and brought to the front, so it ends on top. It is sized and placed at this widget's
     * drag-layer bounds. In RTL the start margin is mirrored, so a 1080-wide layer with no insets
     * and rect.right 1000 gives 80.
     */
    public void addDeleteBgIndicatorView() {
        OplusDragLayer dragLayer = mLauncher.getDragLayer();
        if (mRemoveBgIndicatorView != null) {
            dragLayer.removeView(mRemoveBgIndicatorView);
        }
        if (mRemoveBgIndicatorView == null) {
            mRemoveBgIndicatorView = new WidgetRemoveIndicatorView(mLauncher);
        }
        dragLayer.addView(mRemoveBgIndicatorView, 0);
        mRemoveBgIndicatorView.bringToFront();
        final Rect rect = new Rect();
        getLocation(rect);
        InsettableFrameLayout.LayoutParams lp = new InsettableFrameLayout.LayoutParams(rect.width(), rect.height());
        lp.setMarginStart(rect.left);
        lp.topMargin = rect.top;
        if (Utilities.isRtl(getResources())) {
            Rect inset = dragLayer.getInsets();
            lp.setMarginStart(dragLayer.getWidth() + inset.left + inset.right - rect.right);
        }

        mRemoveBgIndicatorView.setLayoutParams(lp);
        mRemoveBgIndicatorView.startBackgroundAnim(true, new Rect(0, 0, rect.width(), rect.height()));
    }

    /**
     * Springs alpha toward the target; any argument outside [0, 1] throws
     * IllegalArgumentException. Showing happens at once, while hiding to GONE waits for the spring
     * to settle in applyWidgetAlphaEnd. The spring is built on the first call, so response and
     * bounce from later calls are ignored.
     */
    public void animateWdigetAlpha(float targetAlpha, float response, float bounce) {
        // 参数校验
        if (targetAlpha < 0.0f || targetAlpha > 1.0f || response < 0.0f || response > 1.0f || bounce < 0.0f || bounce > 1.0f) {
            throw new IllegalArgumentException("Invalid parameters. Values should be between 0 and 1.");
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "changeWidgetsVisibility from: " + getAlpha() + ", targetAlpha:" + targetAlpha + ", response:" + response + ", bounce:" + bounce);
        }

        // 设置View的可见性
        if (targetAlpha > 0.0f) {
            setVisibility(View.VISIBLE);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "changeWidgetsVisibility setVisibility View.VISIBLE");
            }
        }

        // 如果动画不存在，则创建它
        if (mSpringAlphaAnimation == null) {
            // 创建弹簧力
            COUISpringForce springForce = androidx.recyclerview.widget.SpringForces.withBounceAndResponse(bounce, response);

            // 创建弹簧动画
            mSpringAlphaAnimation = new COUISpringAnimation(this, new FloatPropertyCompat<CustomLauncherAppWidgetHostView>("alpha") {
                @Override
                public float getValue(CustomLauncherAppWidgetHostView view) {
                    return view.getAlpha();
                }

                @Override
                public void setValue(CustomLauncherAppWidgetHostView view, float value) {
                    view.setAlpha(value);
                }
            });

            // 设置弹簧动画属性
            mSpringAlphaAnimation.k(0.003906250F);
            mSpringAlphaAnimation.A = springForce; // 设置弹簧力

            // 添加动画结束监听器
            mSpringAlphaAnimation.a((animation, canceled, value, velocity) ->
                    applyWidgetAlphaEnd(animation, canceled, value, velocity));
        }

        // 启动动画
        mSpringAlphaAnimation.p(targetAlpha);
    }

    /**
     * Applies cached RemoteViews inside a trace section; this is the path reInflate uses for the
     * freshly bound view.
     */
    public void applyRemoteViews(RemoteViews remoteViews) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "applyRemoteViews#" + getWidgetId() + "#" + remoteViews);
        super.applyRemoteViews(remoteViews, false);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Edit-mode entry and exit for the delete icon. It does nothing in arrange state. While a
     * floating view of type 8 is open, it cancels the icon animation and zeroes the fraction
     * instead. Entering while not visible sets a flag, so setAnimatedVisible can play the fade
     * later.
     */
    @Override
    public void applySwitchState(boolean isEnter, int startDelay, boolean isAnimate) {
        // if in arrange state, do not delete widget.
        if (mLauncher != null && mLauncher.inToggleBarArrangeState()) {
            LogUtils.i(TAG, "applySwitchState: inToggleBarArrangeState return!!!");
            return;
        }

        if (AbstractFloatingView.getTopOpenViewWithType(mLauncher, 8) != null) {
            if (AnimationConstant.isAnimatorRunning(mWidgetSwitchStateAnimator)) {
                mWidgetSwitchStateAnimator.cancel();
                mWidgetSwitchStateAnimator = null;
            }
            mPendingSwitchStateAnim = false;
            mSwitchStateDrawParam.mAnimationFraction = 0.0f;
            invalidate();
            return;
        }
        mPendingSwitchStateAnim = false;
        super.applySwitchState(isEnter, startDelay, isAnimate);
        if (getVisibility() != View.VISIBLE && isEnter) {
            mPendingSwitchStateAnim = true;
        }
    }

    /**
     * Moves the background fraction to 1 on enter and 0 on exit. A running background animation is
     * sampled and cancelled first, so the new one starts where it stopped. A fraction already at
     * the target only redraws. Animated changes take 150 ms after startDelay; otherwise the value
     * jumps and the switch-state animator reference is cleared.
     */
    public void applySwitchStateForBackground(boolean isEnter, int startDelay, boolean isAnimate) {
        float newBackgroundFraction = isEnter ? 1 : 0;
        if (mSwitchStateDrawParam == null) {
            return;
        }

        if (mWidgetSwitchStateBackgroundAnimator != null && mWidgetSwitchStateBackgroundAnimator.getAnimatedValue() != null) {
            mSwitchStateDrawParam.mBackgroundFraction = (float) mWidgetSwitchStateBackgroundAnimator.getAnimatedValue();
            mWidgetSwitchStateBackgroundAnimator.cancel();
        }

        if (mSwitchStateDrawParam.mBackgroundFraction == newBackgroundFraction) {
            invalidateView();
            return;
        }
        if (isAnimate) {
            mWidgetSwitchStateBackgroundAnimator = getBackgroundAnimator(newBackgroundFraction);
            mWidgetSwitchStateBackgroundAnimator.setDuration(150L);
            mWidgetSwitchStateBackgroundAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
            mWidgetSwitchStateBackgroundAnimator.setStartDelay(startDelay);
            mWidgetSwitchStateBackgroundAnimator.start();
        } else {
            setWidgetSwitchStateAnimator(null);
            mSwitchStateDrawParam.mBackgroundFraction = newBackgroundFraction;
            invalidateView();
        }
    }

    /**
     * Returns the on-screen bounds of the scaled content in drag-layer coordinates. The content
     * rect relative to this host is offset by the host's drag-layer position, then shrunk toward
     * its centre by the child scale. Example: 400 wide at 0.9 moves each side in by 20. Left and
     * top are rounded, right and bottom truncated.
     */
    public Rect calcWidgetRect() {
        Rect hostRect = new Rect();
        getDescendantRectRelativeToSelf(this, hostRect, mLauncher.getDragLayer());
        Rect tmp = new Rect();
        getDescendantRectRelativeToSelf(getWidgetView(), tmp, this);
        tmp.set(tmp.left + hostRect.left, tmp.top + hostRect.top, tmp.right + hostRect.left,
                tmp.bottom + hostRect.top);
        float xOffset = ((tmp.right - tmp.left) * (1 - getChildScaleX())) / 2;
        float yOffset = ((tmp.bottom - tmp.top) * (1 - getChildScaleY())) / 2;
        tmp.left = Math.round(tmp.left + xOffset);
        tmp.top = Math.round(tmp.top + yOffset);
        tmp.right = (int) (tmp.right - xOffset);
        tmp.bottom = (int) (tmp.bottom - yOffset);
        return tmp;
    }

    /**
     * Throttles update broadcasts per package through a map held by the widget host, so all views
     * of one package share it. The first call, or one more than 3000 ms after the last, records
     * the uptime and returns true; anything sooner returns false. A missing package, launcher,
     * host or map also returns false.
     */
    public boolean checkRecordPackageUpdateTime() {
        if (getWidgetPackage() == null || mLauncher == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Widget", TAG,
                        "getWidgetPackage():" + getWidgetPackage() + " mLauncher:" + mLauncher);
            }
            return false;
        }

        if (mLauncher.getAppWidgetHost() == null
                || mLauncher.getAppWidgetHost().getMsendUpdateWidgetPackageAndTime() == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Widget", TAG,
                        "mLauncher.getAppWidgetHost():" + mLauncher.getAppWidgetHost());
            }
            return false;
        }

        long now = SystemClock.uptimeMillis();
        if (mLauncher.getAppWidgetHost().getMsendUpdateWidgetPackageAndTime().get(getWidgetPackage()) == null) {
            mLauncher.getAppWidgetHost().getMsendUpdateWidgetPackageAndTime().put(getWidgetPackage(),
                    now);
        } else if (now - mLauncher.getAppWidgetHost().getMsendUpdateWidgetPackageAndTime()
                .get(getWidgetPackage()) > SEND_UPDATE_BROADCAST_INTERVAL) {
            mLauncher.getAppWidgetHost().getMsendUpdateWidgetPackageAndTime().put(getWidgetPackage(),
                    now);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Runs the stored reverse-animation click at most once. Returns false when nothing is stored
     * or when the pending intent does not support the reverse animation, which also clears it. On
     * the main thread it returns the callback's result. From any other thread it posts the
     * callback and returns true at once.
     */
    public boolean clickForRecentAnimReverse(PendingIntent pendingIntent) {
        if (mClickOptsForRecentReverse == null) {
            return false;
        } else {
            if (!SpecialWidgetAnimHelper.isNotSupportReverseAnim(this, pendingIntent)) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    boolean success = ((ClickOptsPredicate) mClickOptsForRecentReverse).test(null);
                    LogUtils.d(TAG, "WidgetView clickForRecentAnimReverse");
                    mClickOptsForRecentReverse = null;
                    return success;
                } else {
                    Executors.MAIN_EXECUTOR.execute(() -> runRecentAnimReverseClick());
                }
                return true;
            } else { // 记录并重置状态
                LogUtils.d(TAG, "WidgetView not support reverse anim");
                mClickOptsForRecentReverse = null;
                return false;
            }
        }
    }

    /**
     * Clips the canvas to the smooth rounded shape of rootView's drawing rect, or an empty rect
     * when rootView is null. The radius is divided by the child scale, so after the child scale is
     * applied the corner matches the host. Example: radius 36 at scale 0.9 becomes 40.
     */
    public void clipCorner(Canvas canvas, View rootView) {
        LauncherAppWidgetInfo info = getItemInfo();
        boolean clip = getChildCount() > 0 ? (getWidgetChild() == null
                || getWidgetChild().getScaleX() >= 1 || WidgetAlignUtils.isAlignSpan(this)) : true;
        if ((info != null && info.mCardType > 0) || !mWidgetCornerRect.isEmpty()) {
            Rect currentRect = new Rect();
            if (rootView != null) {
                rootView.getDrawingRect(currentRect);
            }
            LogUtils.d(TAG,
                        "clipCorner: " + currentRect + " mWidgetCornerRect:" + mWidgetCornerRect
                            + " mAlignLikeCard:" + mAlignLikeCard);
            if ((clip && enableClipCorner(false)) || isShouldClipWidget()) {
                float radius = getCornerRadius();
                if (canvas != null) {
                    Path mPath = new Path();
                    OplusPath oplusPath = new OplusPath(mPath);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Widget", TAG, "clipCorner rect is: " + currentRect);
                    }
                    oplusPath.addSmoothRoundRect(new RectF(currentRect),
                            radius / mChildScaleX, radius / mChildScaleY, 1.1f,
                            Path.Direction.CCW);
                    canvas.clipPath(mPath);
                }
            }
        }
    }

    /**
     * Works only with the full launcher activity type that owns the card blur manager. The
     * previous blur view is removed first. The new one is tagged with the widget id and radius and
     * registered with a fixed type argument; on failure its blur is hidden and the reference
     * dropped.
     */
    public void createBlurForView(View blurViewTarget) {
        if (!(mLauncher instanceof com.android.launcher.Launcher)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "blurWidgetBgIfNecessary : !(mLauncher instanceof com.android.launcher.Launcher)");
            }
            return;
        }

        CardBackgroundBlurManager blurManager = ((com.android.launcher.Launcher) mLauncher).getCardBlurManager();
        if (blurManager == null || blurViewTarget == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "blurWidgetBgIfNecessary : blurManager or blurBgView is null");
            }
            return;
        }

        //先移除之前的mblurBgView
        removeBlurView(mOplusBlurBgView);

        mOplusBlurBgView = blurViewTarget;

        mOplusBlurBgView.setTag(R.id.key_widget_id, getWidgetId());
        mOplusBlurBgView.setTag(R.id.key_blur_view_radius, mBlurBgRadius);

        // 调用api为模糊背景view创建模糊
        boolean result = blurManager.createBlurForView(mOplusBlurBgView, null, 7);
        if (!result) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "blurWidgetBgIfNecessary : create blur fail");
            }
            clearOplusBlurBgView();
        }
    }

    /**
     * Drawing order matters: focus frame and edit background, then a saved layer, then the
     * children, then the DST_IN corner mask and any stack mask on the same layer. Restoring the
     * layer applies the mask to the content only. The delete icon and title come after the
     * restore, so the mask never clips them.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        drawFocusFrame(canvas, Launcher.ACTIVITY_TRACKER.getCreatedActivity(),
                getItemInfo(), true);
        drawBackground(canvas);
        RectF saveLayerRange = mRectF;
        boolean canResize = mIsResizeFrameShow;
        // When the resize frame shows, the layer spans the maximum span size: cells of 200x220
        // with a 4x2 maximum give an 800x440 layer, so content larger than the host is not cut
        // off.
        if (canResize) {
            CellLayout layout = mLauncher.getWorkspace()
                    .getScreenWithId(getItemInfo().screenId);
            if(layout != null) {
                int width = layout.getCellWidth() *
                        ((LauncherAppWidgetProviderInfo) getAppWidgetInfo()).maxSpanX;
                int height = layout.getCellHeight() *
                        ((LauncherAppWidgetProviderInfo) getAppWidgetInfo()).maxSpanY;
                saveLayerRange = new RectF(0, 0, width, height);
            }
        }

        // 背景扩大区域
        if (hasHoverFlag() && mFocusHoverAnimManager != null) {
            saveLayerRange = mFocusHoverAnimManager
                    .getHoverAreaRectF(new RectF(0, 0,
                            getWidth(), getHeight()));
        }

        int saved = canvas.saveLayer(saveLayerRange, mPaint);
        LauncherAppWidgetInfo info = getItemInfo();
        boolean needClip = (getChildCount() > 0) ?
                (getWidgetChild() == null || getWidgetChild().getScaleX() >= 1
                        || WidgetAlignUtils.isAlignSpan(this)) : true;
        // Blur-aligned widgets and the bottom search widget are never corner-clipped here.
        if (isNeedBlurBgAndAlignWidget() || (BottomSearchManager.INSTANCE.isBottomSearchWidget(getAppWidgetInfo()))) {
            needClip = false;
        }

        super.dispatchDraw(canvas);
        // Recomputed after the children draw and before enableClipCorner reads it in the same
        // pass.
        mIsFull = mClipCornerHelper.canClipCorner(getWidgetChild(), getCornerRadius(), mChildScaleY);
        if ((info != null && info.mCardType > 0) || !mWidgetCornerRect.isEmpty()) {
            if ((needClip && enableClipCorner(false)) || isShouldClipWidget()) {
                mIsClipCorner = true;
                float radius = getCornerRadius();
                if (mBitmap != null) {
                    // While hovering, the mask goes through the hover matrix, so it scales with
                    // the hover-scaled content.
                    if (hasHoverFlag() && getHoverScaleView() != null) {
                        RectF bitmapRect = new RectF(mWidgetCornerRect);
                        Matrix bitmapMatrix =
                                mFocusHoverAnimManager.getHoverBitmapMatrix(bitmapRect);
                        canvas.drawBitmap(mBitmap, bitmapMatrix, mClipPaint);
                    } else {
                        canvas.drawBitmap(mBitmap, mClipMatrix, mClipPaint);
                    }
                } else {
                    Path mPath = new Path();
                    OplusPath oplusPath = new OplusPath(mPath);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Widget", TAG, "dispatchDraw mBitmap is null, rect is: " + new Rect(0, 0,
                            mWidgetCornerRect.width(), mWidgetCornerRect.height()));
                    }
                    oplusPath.addSmoothRoundRect(
                            0,
                            0,
                            mWidgetCornerRect.width(),
                            mWidgetCornerRect.height(),
                            radius,
                            radius,
                            1.1f,
                            Path.Direction.CCW);
                    canvas.clipPath(mPath);
                }
            } else {
                mIsClipCorner = false;
            }
        } else {
            mIsClipCorner = false;
        }
        // The stack mask is applied after the regular mask, on the same layer.
        if (mClipBitmapInStack != null) {
            canvas.drawBitmap(mClipBitmapInStack, mClipMatrixInStack, mClipPaint);
        }

        canvas.restoreToCount(saved);
        // delete widget icon
        drawSelectIcon(canvas);
        // Draw AppWidgetHostView name
        if (WidgetAlignUtils.shouldShowWidgetName(this)) {
            drawChild(canvas, getSelfTitle(), getDrawingTime());
        }
    }

    /**
     * Hover events go to the hover animation manager only when a widget child exists; the event is
     * always dispatched to the base class.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        final View hoverScaleView = getHoverScaleView();
        if (hoverScaleView == null) {
            LogUtils.i(TAG, "dispatchHoverEvent, hoverScaleView is null, return false");
            return super.dispatchHoverEvent(event);
        }
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager.handleHoverEvent(event);
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            LogUtils.i(TAG, "dispatchKeyEvent, event == null, return");
            return false;
        }
        boolean result = super.dispatchKeyEvent(event);
        if (result) {
            if (LogUtils.isLoggableInfo()) {
                final AppWidgetProviderInfo appWidgetInfo = getAppWidgetInfo();
                if (appWidgetInfo == null || appWidgetInfo.providerInfo == null) {
                    LogUtils.i(TAG, "dispatchKeyEvent, appWidgetInfo == null or providerInfo == null");
                } else {
                    LogUtils.i(TAG, appWidgetInfo.providerInfo.name + "dispatchKeyEvent event: " + event);
                }
            }
        }
        return result;
    }

    /**
     * Stack items that support widgets replace every ACTION_MOVE with a synthetic move at the down
     * position and consume it, so the content never sees the finger move. Down and up/cancel
     * maintain the global finger-press set, and up/cancel also flush any parked update. The
     * long-click effect handler gets events only when the content cannot scroll or the launcher is
     * in toggle-bar state, and never during the stack accept animation.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        int action = ev.getAction();
        if (isStackItem() && StackUtils.Func.isStackSupportWidget() && action == MotionEvent.ACTION_MOVE) {
            long now = SystemClock.uptimeMillis();
            // The synthetic event is built and recycled in this call; super receives it in place
            // of ev.
            MotionEvent move =
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, mDownMotionX, mDownMotionY, 0);
            super.dispatchTouchEvent(move);
            move.recycle();
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "dispatchTouchEvent, stack widget move event, return true");
            }
            return true;
        }
        if (mDownTouchOptsForRecentReverse != null && action == MotionEvent.ACTION_DOWN) {
            mDownTouchOptsForRecentReverse.accept(ev);
        }
        if (LogUtils.isLoggableDebug() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "ev = " + ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = ev.getX();
                mDownMotionY = ev.getY();
                WidgetFilter.Companion.getFingerPressList().add(getAppWidgetId());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDownMotionX = 0;
                mDownMotionY = 0;
                WidgetFilter.Companion.getFingerPressList().remove(getAppWidgetId());
                startUpdateAppWidget();
                break;
            default:
                break;
        }
        if (!mIsCanScroll || mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            if (!mIsStackAcceptAnimRunning && getLongClickEffectHandler() != null) {
                getLongClickEffectHandler().onTouchEvent(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Paints the focus frame and the hover background together; dispatchDraw calls this before
     * anything else.
     */
    @Override
    public void drawFocusFrame(Canvas canvas, Context context, ItemInfo info, boolean isLongPressed) {
        IGainFocusOrHoverPainter.super.drawFocusFrame(canvas, context, info, isLongPressed);
        IGainFocusOrHoverPainter.super.drawHoverBackground(canvas, context, info, isLongPressed);
    }

    @Override
    public void fadeIn(float radio) {
        this.setAlpha(radio);
    }

    public float getBlurBgRadius() {
        return mBlurBgRadius;
    }

    /**
     * 动画图层一直是原始widget大小，需要缩放
     */
    public float getChildScaleX() {
        return mChildScaleX;
    }

    /**
     * 动画图层一直是原始widget大小，需要缩放
     */
    public float getChildScaleY() {
        return mChildScaleY;
    }

    /**
     * @return 返回widget对应的圆角
     */
    public float getCornerRadius() {
        return getCornerRadius(false);
    }

    /**
     * Corner radius chosen in priority order. First the stack clip radius, when a stack mask
     * exists and the caller did not ask for the base radius. Then for aligned widgets the icon
     * radius for one-row spans, otherwise the large folder/card radius. Card-aligned widgets and
     * icon theme 3 use max(dimension radius, min(corner rect left, top)): 24 with left 30 and top
     * 20 gives 24. All others use the icon radius.
     */
    public float getCornerRadius(boolean needStackRadius) {
        float radius;

        if (mClipBitmapInStack != null && mClipPathRadiusInStack != 0 && !needStackRadius) {
            radius = mClipPathRadiusInStack;
        } else if (WidgetAlignUtils.isAlignSpan(this) || isShouldAlignWidget()) {
            if (getItemInfo() != null && getItemInfo().getSpanY() == 1) {
                radius = LauncherIconConfig.getInstance().getIconRadius(
                        mLauncher.getDeviceProfile().mIconParam.getIconSizePx(),
                        false);
            } else {
                radius = IconUtils.getBigFolderOrCardRadius(mLauncher,
                        mLauncher.getDeviceProfile().icon().getIconSizePx());
            }
        } else if (mAlignLikeCard) {
            radius = Math.max(mWidgetCornerRadius, Math.min(mWidgetCornerRect.left, mWidgetCornerRect.top));
        } else if (LauncherIconConfig.getInstance().getTheme() == 3) {
            radius = Math.max(mWidgetCornerRadius, Math.min(mWidgetCornerRect.left, mWidgetCornerRect.top));
        } else {
            radius = LauncherIconConfig.getInstance().getIconRadius(mLauncher.getDeviceProfile().mIconParam.getIconSizePx(), false);
        }
        return radius;
    }

    /**
     * Each side is one pixel larger than the current padding.
     */
    public Rect getCustomWidgetPadding() {
        //兼容部分widget，可能会覆写widget padding，避免无法获取到widget padding值
        Rect rect =  new Rect();
        rect.top = getPaddingTop() + 1;
        rect.left = getPaddingLeft() + 1;
        rect.right = getPaddingRight() + 1;
        rect.bottom = getPaddingBottom() + 1;
        return rect;
    }

    @Override
    public ObjectAnimator getDeleteIconAnimator(float targetValue) {
        return ObjectAnimator.ofFloat(this, DELETE_ICON_FRACTION_PROP, new float[]{targetValue});
    }

    @Override
    public Rect getDeleteIconRect() {
        return mDeleteIconRect;
    }

    /**
     * Maps the descendant's two corners into the ancestor's space; min/max keeps left below right
     * and top below bottom even when a transform flips them. Returns the scale reported by the
     * mapping. A null descendant maps two zero-size corners.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r, View ancestor) {
        float[] pt = {0f, 0f, 0f, 0f};
        if (descendant != null) {
            pt[2] = descendant.getWidth();
            pt[3] = descendant.getHeight();
        }
        float scale = Utilities.getDescendantCoordRelativeToAncestor(descendant, ancestor, pt, false,
                true);

        r.left = Math.round(Math.min(pt[0], pt[2]));
        r.top = Math.round(Math.min(pt[1], pt[3]));
        r.right = Math.round(Math.max(pt[0], pt[2]));
        r.bottom = Math.round(Math.max(pt[1], pt[3]));
        return scale;
    }

    @Override
    public FocusHoverAnimManager getFocusFrameAnimManager() {
        return mFocusHoverAnimManager;
    }

    @Override
    public float getHoverOriginScale() {
        return Math.max(getChildScaleX(), getChildScaleY());
    }

    @Override
    public View getHoverScaleView() {
        return getWidgetChild();
    }

    /**
     * The radius grows with the hover scale, so the focus outline follows the enlarged widget.
     */
    @Override
    public float getItemFocusOrHoverRadius() {
        if (mFocusHoverAnimManager == null || !hasHoverFlag()) {
            return getCornerRadius();
        }
        float hoverScale = mFocusHoverAnimManager.getIsHoveringScale();
        return hoverScale * getCornerRadius();
    }

    /**
     * Builds the frame from the cell grid rather than the view size: cell width 250, spanX 2 and
     * right padding 12 put the right edge at 488. When the screen is not found, it falls back to
     * calcWidgetRect, which is in drag-layer coordinates. While hovering, the hover manager
     * expands the rect.
     */
    @Override
    public RectF getItemFocusOrHoverRect() {
        if (mLauncher == null || mLauncher.getWorkspace() == null) {
            return new RectF();
        }
        CellLayout layout = mLauncher.getWorkspace().getScreenWithId(getItemInfo().screenId);
        RectF r = null;
        if (layout != null) {
            int leftPadding = layout.getCellWidth();
            float right = leftPadding * getItemInfo().getSpanX() - getPaddingRight();
            int topPadding = layout.getCellHeight();
            float bottom = topPadding * getItemInfo().getSpanY() - getPaddingBottom();
            float left = getPaddingLeft();
            float top = getPaddingTop();
            if (is1X1Widget() && (left == 0 || getPaddingRight() == 0)) {
                float strokeWidth = 0;
                if (mFocusHoverAnimManager != null) {
                    strokeWidth = mFocusHoverAnimManager.getMaxFocusFrameStrokeWidth();
                }
                // 向内收缩描边宽度，防止 widget 描边裁掉一半
                r = new RectF(left + strokeWidth, top + strokeWidth, right - strokeWidth,
                        bottom - strokeWidth);
            } else {
                r = new RectF(left, top, right, bottom);
            }
        } else {
            r = new RectF(calcWidgetRect());
        }

        if (mFocusHoverAnimManager == null || !mDrawHoverFlag) {
            return r;
        }

        return mFocusHoverAnimManager.getHoverAreaRectF(r);
    }

    /**
     * Same cell-grid rect as the focus frame, without the 1x1 stroke inset, and expanded the same
     * way while hovering.
     */
    @Override
    public RectF getItemShadowRect() {
        if (mLauncher == null || mLauncher.getWorkspace() == null) {
            return new RectF();
        }
        CellLayout layout = mLauncher.getWorkspace().getScreenWithId(getItemInfo().screenId);
        RectF r = null;
        if (layout != null) {
            int leftPadding = layout.getCellWidth();
            float right = leftPadding * getItemInfo().getSpanX() - getPaddingRight();
            int topPadding = layout.getCellHeight();
            float bottom = topPadding * getItemInfo().getSpanY() - getPaddingBottom();
            float left = getPaddingLeft();
            float top = getPaddingTop();
            r = new RectF(left, top, right, bottom);
        } else {
            r = new RectF(calcWidgetRect());
        }

        if (mFocusHoverAnimManager == null || !mDrawHoverFlag) {
            return r;
        }

        return mFocusHoverAnimManager.getHoverAreaRectF(r);
    }

    @Override
    public Launcher getLauncher() {
        return mLauncher;
    }

    public void getLocationRect(Rect rect) {
        Rect hostRect = calcWidgetRect();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getLocationRect  hostRect: " + hostRect);
        }
        if (rect != null) {
            rect.set(hostRect);
        }
    }

    /**
     * When this view is the visible child of a stack group, the group's handler is used so the
     * press effect plays on the whole stack; otherwise the handler is this view's own.
     */
    @Override
    public LongClickEffectHandler getLongClickEffectHandler() {
        View view = getContainerView(false);
        if (view == this) {
            return mLongClickEffectHandler;
        } else if (view instanceof IGroupView) {
            IBaseChildView stackGroupView = (IGroupView) view;
            View currentVisibleChildView = stackGroupView.getCurrentVisibleView(false);
            if (currentVisibleChildView == this) {
                return stackGroupView.getLongClickEffectHandler();
            }
        }
        return mLongClickEffectHandler;
    }

    public View getOplusBlurBgView() {
        return mOplusBlurBgView;
    }

    /**
     * This method returns a new Context for accessing the AppWidget's resources.
     * The provided context init density & fontSize
     * which conforms to the launcher itself.
     *
     * @return created RemoteContext
     */
    @Override
    public Context getRemoteContextEnsuringCorrectCachedApkPath() {
        // Changes the Resources of the returned remote context in place, before inflation, so the
        // provider's layouts follow the launcher's density or a font scale of 1.0.
        Context mRemoteContext = super.getRemoteContextEnsuringCorrectCachedApkPath();
        ComponentName componentName = getProvider();
        if (componentName == null || mRemoteContext == null) {
            return mRemoteContext;
        }
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return mRemoteContext;
        }
        Resources remoteRes = mRemoteContext.getResources();
        Configuration remoteConfiguration = remoteRes.getConfiguration();
        DisplayMetrics metric = remoteRes.getDisplayMetrics();
        boolean needFixDensity =
                WidgetOptimizeDisableManager.getInstance().shouldDensityUnresponsive(componentName);
        boolean needFixFontSize =
                WidgetOptimizeDisableManager.getInstance().shouldFontScaleUnresponsive(componentName);
        if (needFixDensity) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "getRemoteContextEnsuringCorrectCachedApkPath fix density");
            }
            // Copies both the float density and the dpi from the launcher's own display metrics,
            // and updates the configuration to match.
            metric.density = getContext().getResources().getDisplayMetrics().density;
            metric.densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
            remoteConfiguration.densityDpi = metric.densityDpi;
        }
        if (needFixFontSize) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "getRemoteContextEnsuringCorrectCachedApkPath fix fontScale");
            }
            remoteConfiguration.fontScale = 1;
        }
        // updateConfiguration runs only when at least one fix applies.
        if (needFixDensity || needFixFontSize) {
            remoteRes.updateConfiguration(remoteConfiguration, metric);
        }
        return mRemoteContext;
    }

    /**
     * Rect used to build the corner mask. It is normally a copy of mWidgetCornerRect. For
     * span-aligned widgets it is the child's bounds grown or shrunk around their centre by the
     * child scale: a 200-tall child at 0.9 gives offset (180 - 200) / 2 = -10, so top moves down
     * 10 and bottom up 10.
     */
    public Rect getSmoothRoundRect() {
        Rect smoothRect = new Rect(mWidgetCornerRect);
        if (WidgetAlignUtils.isAlignSpan(this)) {
            View mChild = getWidgetChild();
            if (mChild != null) {
                mChild.getDrawingRect(smoothRect);
                float offsetH = (mChildScaleY * mChild.getHeight() - mChild.getHeight()) / 2;
                float offsetW = (mChildScaleX * mChild.getWidth() - mChild.getWidth()) / 2;
                smoothRect.set(Math.round(mChild.getLeft() - offsetW),
                        Math.round(mChild.getTop() - offsetH),
                        (int) (mChild.getRight() + offsetW),
                        (int) (mChild.getBottom() + offsetH));
            }
        }
        return smoothRect;
    }

    @Override
    public SwitchStateRenderer.WidgetStateSwitchDrawParam getSwitchStateDrawParam() {
        return mSwitchStateDrawParam;
    }

    public void getWidgetBoundsForPopupShortCut(Rect rect) {
        getLocation(rect);
    }

    /**
     * Radius reported to other components, in priority order. While clipping it is the clip
     * radius. Otherwise the blur background radius if set, and 0 for providers listed as
     * 1px-disabled. Otherwise an estimate drawn from the content on every call, with an 18dp
     * default for the weather widget when the estimate is 0.
     */
    @Override
    public int getWidgetCornerRadius() {
        if (mIsClipCorner) {
            LogUtils.d("Widget", TAG, "getWidgetCornerRadius:" + (int) getCornerRadius());
            return (int) getCornerRadius();
        }
        if (mBlurBgRadius != 0) {
            return (int) mBlurBgRadius;
        }
        AppWidgetProviderInfo info = getAppWidgetInfo();
        LauncherAppWidgetProviderInfo providerInfo = null;
        if (info instanceof LauncherAppWidgetProviderInfo) {
            providerInfo = (LauncherAppWidgetProviderInfo) info;
            if (WidgetUtils.isWidgetDisable1px(providerInfo.getComponent())) {
                return 0;
            }
        }
        initWidgetRadius();
        if (mWidgetRadius == 0 && providerInfo != null && WidgetUtils.isOplusWeatherWidget(providerInfo.getComponent())) {
            mWidgetRadius = getResources().getDimensionPixelSize(R.dimen.dp_18);
        }

        return mWidgetRadius;
    }

    /**
     * -1 when the view carries no widget item info.
     */
    public int getWidgetId() {
        LauncherAppWidgetInfo appWidgetInfo = getItemInfo();
        if (appWidgetInfo != null) {
            return appWidgetInfo.appWidgetId;
        }
        return -1;
    }

    public WidgetNameHelper getWidgetNameHelper() {
        return mWidgetNameHelper;
    }

    public String getWidgetPackage() {
        LauncherAppWidgetInfo appWidgetInfo = getItemInfo();
        if (appWidgetInfo != null && appWidgetInfo.providerName != null) {
            return appWidgetInfo.providerName.getPackageName();
        }
        return null;
    }

    public void getLocation(RectF rect) {
        Rect hostRect = calcWidgetRect();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getLocation  hostRect: " + hostRect);
        }
        if (rect != null) {
            rect.set(hostRect);
        }
    }

    @Override
    public ValueAnimator getWidgetSwitchStateAnimator() {
        return mWidgetSwitchStateAnimator;
    }

    /**
     * Before prepareView stores the content view, this host stands in for it, so size-based
     * callers measure the host.
     */
    public View getWidgetView() {
        return mWidgetView != null ? mWidgetView : this;
    }

    /**
     * Layout height times the child scale: 200 at 0.9 gives 180, truncated toward zero.
     */
    public int getWidgetViewRealHeight() {
        float height = getWidgetView().getHeight();
        return (int) (height * getChildScaleY());
    }

    public int getWidgetViewRealWidth() {
        float width = getWidgetView().getWidth();
        return (int) (width * getChildScaleX());
    }

    @Override
    public boolean hasFocusFlag() {
        return mDrawFocusFlag;
    }

    @Override
    public boolean hasHoverFlag() {
        return mDrawHoverFlag;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return !mIsResizeFrameShow;
    }

    /**
     * A shadow needs both focus and a positive shadow decision from shouldDrawShadow.
     */
    @Override
    public boolean hasShadowFlag() {
        return mDrawFocusFlag && mDrawShadowFlag;
    }

    /**
     * Sets the blur alpha straight to 0 without the fade used by startBlurBgAnim.
     */
    public void hideBlurBgImmediately() {
        if (mOplusBlurBgView != null) {
            Drawable drawable = mOplusBlurBgView.getBackground();
            if (drawable instanceof LayerBlurDrawable) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "hideBlurBgImmediately,tarAlpha: 0f");
                }
                ((LayerBlurDrawable) drawable).setBlurAlpha(0);
            }
        }
    }

    public boolean isAlignWidget() {
        if (mLauncher != null) {
            LauncherAppWidgetInfo widgetInfo = getItemInfo();
            if (widgetInfo != null) {
                for (String s : mNeedAlignWidgets) {
                    if (widgetInfo.providerName != null && s.equals(widgetInfo.providerName.getClassName())) {
                        return true;
                    }
                }
            } else {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG,"isAlignWidget : widgetInfo == null");
                }
            }
        }

        return false;
    }

    /**
     * The frame sits outside the item unless it is a 1x1 widget with zero padding on at least one
     * side.
     */
    @Override
    public boolean isFocusFrameOutOnItem() {
        return !is1X1Widget() || (getPaddingLeft() != 0 && getPaddingRight() != 0);
    }

    /**
     * Irregular means much taller than wide compared with the screen. A 2400x1080 screen gives
     * 2.22 x 6 = 13.3, so a widget 1000 tall and 70 wide (14.3) qualifies. Wide large-display
     * layouts never qualify.
     */
    @Override
    public boolean isIrregularWidget() {
        //判断是否是不规则桌面小部件
        float cWVHRatio = (float) mLauncher.getDeviceProfile().config().getHeightPx() /
                mLauncher.getDeviceProfile().config().getWidthPx();
        float wVHRatio =
                (float) getWidgetView().getHeight() / (float) getWidgetView().getWidth();
        if (wVHRatio > (cWVHRatio * IRREGULAR_SCALE) && !ScreenUtils.isLargeDisplayInWideSize()) {
            return true;
        }
        return false;
    }

    public boolean isLayerBlurForBgView() {
        return mOplusBlurBgView != null && mOplusBlurBgView.getBackground() instanceof LayerBlurDrawable;
    }

    public boolean isLongPressAnim() {
        if (getLongClickEffectHandler() != null) {
            return getLongClickEffectHandler().isRunningPressedAnim();
        } else {
            return false;
        }
    }

    /**
     * 判断是否需要将该widget进行模糊背景并且与图标进行对齐
     */
    public boolean isNeedBlurBgAndAlignWidget() {
        // Each call also updates the blur drawable's skip-fade flag, and the resource list is read
        // again every time.
        if (mLauncher == null || AppFeatureUtils.INSTANCE.isDisableWidgetBlurBackground()) {
            setIgnoreBgBlurWhenStateTransition(false);
            return false;
        }

        setIgnoreBgBlurWhenStateTransition(!(OplusBlurProperties.isSupportNewBlur(mLauncher, true)));

        LauncherAppWidgetInfo widgetInfo = getItemInfo();
        ArrayList<String> needBlurBgAndAlignWidgets =
                new ArrayList<>(Arrays.asList(mLauncher.getResources()
                        .getStringArray(R.array.need_blur_background_and_align_widget_array)));
        if (widgetInfo != null) {
            for (String s : needBlurBgAndAlignWidgets) {
                if (widgetInfo.providerName != null && s.equals(widgetInfo.providerName.getClassName())) {
                    return true;
                }
            }
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG,"isNeedBlurBgAndAlignWidget : widgetInfo == null");
            }
        }
        return false;
    }

    /**
     * 动画是否需要使用非无缝动画
     * 1.桌面为折叠屏、或者使用实况壁纸、或者可滚动静态壁纸
     * 2.静态壁纸模糊图不可用
     */
    public boolean isNonSeamlessAnimation() {
        // Besides answering, this may save a wallpaper blur bitmap when the static blur bitmap is
        // not usable.
        if (!(mLauncher instanceof com.android.launcher.Launcher)) {
            return false;
        }

        if (!OplusBlurProperties.isSupportNewBlur(mLauncher, true)) {
            return false;
        }

        if (!isNeedBlurBgAndAlignWidget()) {
            return false;
        }

        if (AppFeatureUtils.isFoldScreen()) {
            return true;
        }
        LauncherWallpaperManager wallpaperManager = ((com.android.launcher.Launcher) mLauncher).getWallpaperManager();
        if (wallpaperManager != null && (wallpaperManager.isLiveWallpaper()
                || wallpaperManager.isScrollableStaticWallpaper())) {
            return true;
        }
        if (!MaterialBlurAnimHelper.INSTANCE.isStaticWallpaperBlurBitmapEnable()) {
            OplusAppWidgetUtils.saveBlurBitmapIfNeed((com.android.launcher.Launcher) mLauncher);
            return true;
        }
        return false;
    }

    public boolean isSearchBoxWidgetView() {
        return mIsSearchBoxWidgetView;
    }

    /**
     * True only when either argument is null; onMeasure then uses the plain default padding for
     * mWidgetCornerRect.
     */
    public boolean loadDefaultPadding(AppWidgetProviderInfo appWidget,
                                      LauncherAppWidgetInfo info) {
        if (appWidget == null || info == null) {
            return true;
        }

        return false;
    }

    /**
     * The align helper may measure the child itself; super measures it when the helper declines,
     * and always measures the title view.
     */
    @Override
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                        int parentHeightMeasureSpec, int heightUsed) {
        if (!AlignMeasureHelper.getInstance(this).measureChildWithMargins(child, parentWidthMeasureSpec,
                widthUsed, parentHeightMeasureSpec, heightUsed) || (child == getSelfTitle())) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec,
                    widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    @Override
    public void notifyTextVisible(boolean isTextVisible, OplusCellLayout layout, boolean isInNormal) {
        setTitleVisible(isTextVisible);
        requestLayout();
    }

    /**
     * Registers with three sources; onDetachedFromWindow unregisters all of them, the last two
     * only when a launcher exists.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AvoidUpdateDuringAnimUtil.registerAsyncTraceListener(mAsyncTraceCallback);
        mAccessManager.addTouchExplorationStateChangeListener(this);
        mLauncher.getStateManager().addStateListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AvoidUpdateDuringAnimUtil.unregisterAsyncTraceListener(mAsyncTraceCallback);
        if (mLauncher != null) {
            mAccessManager.removeTouchExplorationStateChangeListener(this);
            mLauncher.getStateManager().removeStateListener(this);
        }
        // Any pending merge callback and parked update are discarded, and a running stack clip
        // spring is cancelled, so none of them run on a detached view.
        removeCallbacks(mUpdateRemoteViewCallback);
        reSetUpdateRemoteViewCallback();
        mRemoteViews = null;
        if (mClipCornerAnim != null) {
            mClipCornerAnim.c();
            mClipCornerAnim = null;
        }
    }

    /**
     * Zoomed windows without window focus ignore focus changes. The shadow decision is made before
     * the frame animation starts, since drawing reads it.
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (ActivityManagerWrapper.getInstance().isTopWindowZoom() && !hasWindowFocus()) {
            LogUtils.d(TAG, "onFocusChanged but window don't have focus ");
            return;
        }
        mDrawShadowFlag = shouldDrawShadow(gainFocus, direction);
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager.startFocusFrameAnim(!gainFocus);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * In toggle-bar or page-preview state every ACTION_DOWN is intercepted, so the gesture goes to
     * onTouchEvent, after the long-press helper sees it. ACTION_UP is blocked for apps frozen
     * during backup, and marks this widget as the opening animation source unless a remote
     * animation or swipe-up for it is running. Later events are intercepted once a long press
     * fired or high-temperature protection stops the click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean click = false;
        CheckLongPressHelper longPressHelper = getLongPressHelper();
        if (ev != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mLauncher.isInState(LauncherState.TOGGLE_BAR) || mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                    LogUtils.d("Widget", TAG, "onInterceptTouchEvent in toggle bar state,return true");
                    if (CommonUtils.isNeedBackToggleBarLastState(mLauncher)) {
                        LogUtils.d("Widget", TAG, "onInterceptTouchEvent need back togglebar last state return true");
                        return true;
                    }
                    if (isTouchInDeleteIconRect(ev)) {
                        return true;
                    }
                    Launcher.getLauncher(getContext()).getDragLayer().setTouchCompleteListener(this);
                    if (longPressHelper != null) {
                        longPressHelper.onTouchEvent(ev);
                    }
                    return true;
                } else {
                    Launcher.getLauncher(getContext()).getDragLayer().setTouchCompleteListener(this);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                BackupRestorePeriodDisableAppsHelper helper = BackupRestorePeriodDisableAppsHelper.INSTANCE;
                if (helper.isNotSupportClickAppsWhenOldPhoneBackingup(getTag())) {
                    helper.showToast(getContext(), true);
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "the apps is freeze, can't click widget");
                    }
                    return true;
                }

                //点击widget item统计
                WidgetCardStatisticsManager.getInstance().statsOpenWidget((LauncherAppWidgetInfo) getTag());

                int animId = OplusAnimManager.getAnimController().getOpeningRemoteAnimWidgetId();
                boolean remoteAnimRunning = animId == getWidgetId();
                String pkg = OplusAnimManager.getAnimController().getSwipingUpActivityPkg();
                boolean swipingRunning = pkg != null && pkg.equals(getWidgetPackage());
                if (!remoteAnimRunning && !swipingRunning) {
                    OplusAnimManager.getAnimController().setOpeningRemoteAnimWidgetId(getWidgetId());
                }
                AppLaunchRespondTracker.Companion.getInstance().updateClickUpTime();
            }
        }
        //hasPerformedLongPress 等于true后屏蔽点击事件
        if (longPressHelper != null) {
            longPressHelper.onTouchEvent(ev);
        }
        // The high-temperature check runs only when no long press has fired, because the OR
        // short-circuits.
        click = (longPressHelper != null && longPressHelper.hasPerformedLongPress()) ||
                HighTemperatureProtectionManager.getInstance(mLauncher).isInterceptItemClickFromHighTempreatureProtection(
                        getContext(), (LauncherAppWidgetInfo) getTag());
        if (click) {
            LogUtils.d("Widget", TAG, "onInterceptTouchEvent,return true,hasPerformedLongPress:"
                    + (longPressHelper != null && longPressHelper.hasPerformedLongPress()));
        }
        return click;
    }

    /**
     * Recomputes derived geometry after each layout. This covers the edit background bounds, the
     * delete icon rect and the child fit or span scale. It also rebuilds the mask when the content
     * size or smooth rect changed, then the blur target, HDR state, scroll detection and the
     * layout timestamp.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Two clock provider packages get extra layout logging.
        if (("com.coloros.alarmclock".equals(getWidgetPackage()) || "com.oneplus.deskclock".equals(getWidgetPackage())) && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onLayoutProcess", " hostView.layout:" + getAppWidgetId() + " Requested:" + isLayoutRequested());
        }

        if (WidgetAlignUtils.isAlignSpan(this)) {
            // 四周各预留出背景 inset 来绘制背景边框
            mSwitchStateDrawParam.widgetBackgroundBounds.set(
                    getPaddingLeft() - (int) mWidgetBackgroundInset,
                    getPaddingTop() - (int) mWidgetBackgroundInset,
                    getWidth() - getPaddingRight() + (int) mWidgetBackgroundInset,
                    getHeight() - getPaddingBottom() + (int) mWidgetBackgroundInset);
        } else {
            // Left-right aligned widgets widen the background horizontally by a separate inset;
            // vertically it runs from 0 to height minus the padding difference, so 300 tall with
            // top 20 and bottom 8 ends at 288.
            if (WidgetUtils.isLeftRightAlign(getProvider()) && WidgetAlignUtils.isWidgetOptimizeEnabled()) {
                int mWidgetBackgroundLeftRightInset = getResources().getDimensionPixelOffset(
                        R.dimen.launcher_widget_background_inset_left_right_align);
                mSwitchStateDrawParam.widgetBackgroundBounds.set(
                        getPaddingLeft() - mWidgetBackgroundLeftRightInset,
                        0,
                        getWidth() - getPaddingRight() + mWidgetBackgroundLeftRightInset,
                        //上下对齐
                        getHeight() - Math.abs(getPaddingBottom() - getPaddingTop()));
            } else {
                //上下对齐
                mSwitchStateDrawParam.widgetBackgroundBounds.set(
                        0,
                        0,
                        getWidth(),
                        getHeight() - Math.abs(getPaddingBottom() - getPaddingTop()));
            }
        }

        mSwitchStateDrawParam.widgetBoundsWithoutPadding.set(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        final SwitchStateRenderer switchStateRenderer = mLauncher.getDeviceProfile().icon()
                .getMSwitchStateRenderer();
        // pre-compute the delete icon rect
        switchStateRenderer.getWidgetDeleteIconRect(this, mSwitchStateDrawParam, mDeleteIconRect);
        mRectF.set(0, 0, getWidth(), getHeight());
        int newW = right - left - getPaddingLeft() - getPaddingRight();
        int newH = bottom - top - getPaddingTop() - getPaddingBottom();
        // For blur-aligned widgets the corner rect from onMeasure is kept and the child is not
        // rescaled.
        if (!isNeedBlurBgAndAlignWidget()) {
            if (WidgetAlignUtils.isAlignSpan(this)) {
                AlignMeasureHelper.getInstance(this).widgetAlignScale(newW, newH);
                mWidgetCornerRect.set(new Rect(getPaddingLeft(),
                        getPaddingTop(), getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom()));
            } else {
                if (FeatureOption.isExp && (getItemInfo() != null) && (getItemInfo().appWidgetId == BottomSearchManager.INSTANCE.getAppWidgetId(getContext()))) {
                    LogUtils.i(TAG, "onLayout: do not invoke scaleFirstChildIfNeeded()");
                } else {
                    scaleFirstChildIfNeeded();
                }
            }
        }
        Rect smoothRoundRect = getSmoothRoundRect();
        boolean isRectChanged = !smoothRoundRect.equals(mLastSmoothRoundRect);
        // Content size and smooth rect are compared with the last mask build; either one changing
        // forces a new mask.
        boolean needUpdateBitmap = newW != mLastWidth || newH != mLastHeight || isRectChanged;
        if (LogUtilsConfig.DEBUG_STACK) {
            StringBuilder builder = new StringBuilder();
            builder.append("onLayout needUpdateBitmap:").append(needUpdateBitmap);
            builder.append(", width:").append(newW).append("-").append(mLastWidth);
            builder.append(", height:").append(newH).append("-").append(mLastHeight);
            builder.append(", rect:").append(smoothRoundRect).append("-").append(mLastSmoothRoundRect);
            builder.append(", isDragging:").append(mLauncher.getDragController().isDragging());
            builder.append(", isStackItem:").append(isStackItem());
            LogUtils.d(TAG, builder.toString());
        }
        if (needUpdateBitmap) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = createClipSmoothRoundBitmap(smoothRoundRect);
            mLastWidth = newW;
            mLastHeight = newH;
            mLastSmoothRoundRect = smoothRoundRect;
        }
        // A zero, infinite or NaN scale from a degenerate fit would break the corner helper and
        // clipCorner's radius division, so it is reset to 1.
        if (mChildScaleY == 0 || mChildScaleY.isInfinite() || mChildScaleY.isNaN()) {
            mChildScaleY = 1.0f;
        }
        mClipCornerHelper.updateBitmap(getCornerRadius(), mChildScaleY);
        blurWidgetBgIfNecessary(this);
        HDRUIHelper.INSTANCE.parseWidgetTagAndUpDateHDR(this, getProvider(), getAppWidgetId());
        mIsCanScroll = isScrollAppWidget(this);
        lastOnLayoutTime = System.currentTimeMillis();
    }

    /**
     * Stack items never start a long click here. When already wrapped, the wrapper is removed and
     * false is returned. Multi-size widgets are wrapped in a new container that pre-inflates other
     * sizes in the background and receives the long click, and the wrapper is removed again if
     * that fails. Other widgets long-click directly.
     */
    @Override
    public boolean onLongClick(View view) {
        if (isStackItem()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onLongClick, isStackItem = true, return");
            }
            return false;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof WrapWidgetViewContainer) {
            WrapWidgetViewContainer container = (WrapWidgetViewContainer) parent;
            container.removeContainer();
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onLongClick, WrapWidgetViewContainer return, view:" + view);
            }
            return false;
        } else if (supportMultiSize()) {
            WrapWidgetViewContainer container = new WrapWidgetViewContainer(mLauncher);
            container.addContainer(view);
            container.setSpanRange(mSpanRect);

            OplusExecutors.INSTANCE.getUTILS_EXECUTOR().execute(() -> preInflateOnLongClick(container));
            if (container.getParent() != null && !container.performLongClick()) {
                container.removeContainer();
            }
        } else {
            view.performLongClick();
        }
        return true;
    }

    /**
     * Fixes padding before measuring. mWidgetCornerRect is first a set of insets (left, top,
     * right, bottom). For span-aligned widgets it then becomes a true rect from padding to
     * measured size minus padding. During a cell layout switch everything except the base measure
     * is skipped.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (LayoutSettingsHelper.getSIsSwitchingCurrentCellLayout()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mAlignLikeCard = false;
        AppWidgetProviderInfo mInfo = getAppWidgetInfo();
        Rect padding = new Rect();
        getDefaultPaddingForWidget(mLauncher, null, padding);

        LauncherAppWidgetInfo appWidgetInfo = getItemInfo();
        if (loadDefaultPadding(mInfo, appWidgetInfo)) {
            mWidgetCornerRect = new Rect(padding);
        } else {
            // mInfo 为空时使用 itemInfo 中的 providerName
            ComponentName provider = mInfo == null ? appWidgetInfo.providerName : mInfo.provider;
            if (provider == null) {
                mWidgetCornerRect = new Rect(padding);
            } else {
                mWidgetCornerRect = WidgetUtils.initActuallyPadding(padding,
                        appWidgetInfo.getSpanX(), appWidgetInfo.getSpanY(),
                        appWidgetInfo, provider, true);
                // A 2x2 widget outside the align list is treated like a card, which changes its
                // corner radius and delete icon placement.
                if (appWidgetInfo.getSpanX() == 2 && appWidgetInfo.getSpanY() == 2) {
                    mAlignLikeCard = !isShouldAlignWidget();
                }
            }
        }
        if ((isNeedBlurBgAndAlignWidget() || isAlignWidget())
                && (!FeatureOption.isRLMDevice() || !mIsSearchBoxWidgetView)
                && mLauncher instanceof com.android.launcher.Launcher) {
            //需要将该widget进行模糊背景或与图标对齐
            if (!AppFeatureUtils.isTablet()) {
                //设置边距并且居中对齐
                int horMargin = OplusAppWidgetUtils.getPaddingHorForAlignWithIcon((com.android.launcher.Launcher) mLauncher);
                // Non-tablet blur and icon-aligned widgets get equal horizontal margins so their
                // edges line up with icon columns; top and bottom keep the default padding.
                mWidgetCornerRect.set(horMargin, padding.top, horMargin, padding.bottom);
            }
            mAlignLikeCard = false;
        }

        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("Widget", TAG, "onMeasure providerName = "
                    + (mInfo == null
                        ? ((getItemInfo() == null) ? null : getItemInfo().providerName)
                        : mInfo.provider)
                    + ", width = " + getWidth() + ", height = " + getHeight()
                    + ", mWidgetCornerRect: " + mWidgetCornerRect
                    + ", mAlignLikeCard = " + mAlignLikeCard
                    + ",caller=" + Debug.getCallers(10));
        }

        // Goes through the setPadding override, which may force zero padding.
        setPadding(mWidgetCornerRect.left, mWidgetCornerRect.top, mWidgetCornerRect.right,
                mWidgetCornerRect.bottom);

        if (WidgetAlignUtils.isAlignSpan(getItemInfo())) {
            AlignMeasureHelper.getInstance(this).onMeasure(widthMeasureSpec, heightMeasureSpec);
            mWidgetCornerRect.set(new Rect(getPaddingLeft(),
                    getPaddingTop(),
                    MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight(),
                    MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom()));
            // The title is added only while the widget content is the sole child, so it is
            // attached once; it is detached from any earlier parent first.
            if (getChildCount() == 1) {
                if (getSelfTitle() != null && getSelfTitle().getParent() instanceof ViewGroup) {
                    ((ViewGroup) getSelfTitle().getParent()).removeView(getSelfTitle());
                }
                if (!noNeedTitle()) {
                    if (WordlessDesktopHelper.isOpened()) {
                        setSelfTitleVisible(Boolean.FALSE);
                    }
                    addView(getSelfTitle());
                }
            }
            updateTitleText(mInfo);
            mWidgetNameHelper.measureWidgetName();
        } else {
            setSelfTitleVisible(Boolean.FALSE);
        }
        mLauncher.getDeviceProfile().icon().getMSwitchStateRenderer().getCardDeleteIconRect(
                this, mSwitchStateDrawParam, mDeleteIconRect);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        updateDeleteView();
    }

    /**
     * The flag is set before super runs, so a null update that follows shows the default view once
     * instead of keeping old views.
     */
    @Override
    public void onUpdateProviderInfo(AppWidgetProviderInfo info) {
        isProviderInfoUpdated = true;
        super.onUpdateProviderInfo(info);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void playFastClipAnimForStackItem(boolean isClip) {
        playClipAnimForStackItem(isClip, CLIP_CORNER_SPRING_BOUNCE, CLIP_CORNER_SPRING_RESPONSE_FAST);
    }

    public void playSlowClipAnimForStackItem(boolean isClip) {
        playClipAnimForStackItem(isClip, CLIP_CORNER_SPRING_BOUNCE, CLIP_CORNER_SPRING_RESPONSE_SLOW);
    }

    public void prepareForRecentAnimReverse(RecentTouchCallback<MotionEvent> down,
                                            RecentClickCallback click) {
        mDownTouchOptsForRecentReverse = down;
        mClickOptsForRecentReverse = click;
    }

    @Override
    public void prepareView(View view) {
        mWidgetView = view;
        super.prepareView(view);
    }

    /**
     * Rebuilds this widget's view. The bottom search widget, detached views and non-widget tags
     * are skipped. Stack items drop their cached view and ask the group to rebind that index.
     * Others are removed and bound again, the host's cached RemoteViews go to the new view before
     * the cache entry is removed, and a throttled refresh broadcast is sent.
     */
    @Override
    public void reInflate() {
        // 底部搜索 widget 不重新加载
        if (BottomSearchManager.INSTANCE.isBottomSearchWidget(getAppWidgetInfo())) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Widget", TAG, "bottom search widget reinflate, do nothing.");
            }
            return;
        }

        if (!this.isAttachedToWindow()) {
            LogUtils.i("Widget", TAG, "reInflate. isAttachedToWindow():" + this.isAttachedToWindow());
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Widget", TAG, "start reInflate Widget:" + this.getWidgetId() + ", " + Debug.getCallers(7));
        }
        Object tag = getTag();
        if (!(tag instanceof LauncherAppWidgetInfo)) {
            LogUtils.w("Widget", TAG, "reInflate: tag is not LauncherAppWidgetInfo, tag=" + tag);
            return;
        }
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) tag;
        if (info.mIsStackItem) {
            StackGroupView view = StackUtils.Views.getStackGroupView(mLauncher, this);
            if (view != null) {
                StackCacheManager manager = view.getStackCacheManager();
                StackInfo stackInfo = view.getMInfo();
                if (manager != null && stackInfo != null) {
                    manager.removeCachedItemView(info);
                    ViewParent parent = getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(this);
                    }
                    view.notifyItemChanged(stackInfo.getTargetIndex(info));
                }
            }
        } else {
            // 移除后重新绑定此 widget
            int appWidgetId = info.appWidgetId;
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "reInflate#" + appWidgetId);
            mLauncher.removeItem(this, info, false);
            View bindView = mLauncher.bindAppWidget(info);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            if (bindView == null) {
                LogUtils.w("Widget", TAG, "reInflate: bindAppWidget returned null for widget " + appWidgetId);
                return;
            }
            if (bindView instanceof CustomLauncherAppWidgetHostView) {
                LauncherAppWidgetHost host = mLauncher.getAppWidgetHost();
                if (host != null) {
                    // 应用缓存的 remoteViews 后移除缓存
                    RemoteViews rv = host.getRemoteView(appWidgetId);
                    if (rv != null) {
                        ((CustomLauncherAppWidgetHostView) bindView).applyRemoteViews(rv);
                        host.removeRemoteView(appWidgetId);
                    }
                }
            }
            if (checkRecordPackageUpdateTime()) {
                sendUpdateBroadcast();
            }
        }
    }

    public void reSetWidgetViewScale() {
        if (getWidgetChild() != null && (getWidgetChild().getScaleX() != getChildScaleX() || getWidgetChild().getScaleY() != getChildScaleY())) {
            getWidgetChild().setScaleX(getChildScaleX());
            getWidgetChild().setScaleY(getChildScaleY());
        }
    }

    /**
     * Turns a rect inside a width x height area into insets: (10, 20, 290, 180) in 300x200 gives
     * (10, 20, 10, 20).
     */
    public Rect rectToPadding(Rect rect, int width, int height) {
        return new Rect(rect.left, rect.top, width - rect.right, height - rect.bottom);
    }

    /**
     * Only starts the reverse background animation; the indicator view is not removed here.
     */
    public void removeDeleteBgIndicatorView() {
        if (mRemoveBgIndicatorView != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Widget", TAG, "removeDeleteBgIndicatorView," + "widgetId:" + getAppWidgetId() + "," + "widgetInfo:" + getAppWidgetInfo() + Debug.getCallers(10));
            }
            mRemoveBgIndicatorView.startBackgroundAnim(false,
                    new Rect(0, 0, mRemoveBgIndicatorView.getWidth(),
                            mRemoveBgIndicatorView.getHeight()));
        }
    }

    public void resetClipMatrixScale() {
        mClipMatrixScaleInStack = 1.0f;
        mClipMatrixInStack.setTranslate(-1, -1); // expand one pixel
        invalidate();
    }

    public void resetRecentReverseOpts() {
        mDownTouchOptsForRecentReverse = null;
        mClickOptsForRecentReverse = null;
    }

    public void resetScale() {
        if (getWidgetChild() != null) {
            getWidgetChild().setScaleX(1);
            mChildScaleX = (float) 1;
            getWidgetChild().setScaleY(1);
            mChildScaleY = (float) 1;
        }
    }

    /**
     * The reflective call runs on the thread pool, off the UI thread.
     */
    public void sendUpdateBroadcast() {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            invokeUpdateIntent();
        });
    }

    /**
     * Sends at most once per 30 minutes of uptime, based on the shared broadcast timestamp.
     */
    public void sendUpdateBroadcastAlarm() {
        long now = SystemClock.uptimeMillis();
        if (now - mUpdateSendUpdateBroadcastAlarmLastTime < SEND_UPDATE_BROADCAST_ALARM_INTERVAL) {
            return;
        }
        mUpdateSendUpdateBroadcastAlarmLastTime = now;
        sendUpdateBroadcast();
    }

    /**
     * Same throttle at 3000 ms; a click resets the shared timestamp, which also pushes back the
     * next alarm broadcast.
     */
    public void sendUpdateBroadcastOnClick() {
        long now = SystemClock.uptimeMillis();
        if (now - mUpdateSendUpdateBroadcastAlarmLastTime < SEND_UPDATE_BROADCAST_INTERVAL) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "sendUpdateBroadcastOnClick: too frequent, ignored. interval: "
                        + (now - mUpdateSendUpdateBroadcastAlarmLastTime) + "ms");
            }
            return;
        }
        mUpdateSendUpdateBroadcastAlarmLastTime = now;
        sendUpdateBroadcast();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (LogUtils.isLoggableDebug() && (alpha == 0 || alpha == 1)) {
            LogUtils.d("Widget", TAG, "alpha=" + alpha + ", caller: " + Debug.getCallers(5));
        }
    }

    /**
     * Always shows the view; the 150 ms delete-icon fade from 0 to 1 plays only when
     * applySwitchState left it pending, and the flag stays set until the next applySwitchState.
     */
    public void setAnimatedVisible() {
        this.setVisibility(View.VISIBLE);
        if (!mPendingSwitchStateAnim) {
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mWidgetSwitchStateAnimator)) {
            mWidgetSwitchStateAnimator.cancel();
        }
        mWidgetSwitchStateAnimator = ObjectAnimator.ofFloat(
                this, DELETE_ICON_FRACTION_PROP, new float[]{0.0f, 1.0f});
        mWidgetSwitchStateAnimator.setDuration(150L);
        mWidgetSwitchStateAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
        mWidgetSwitchStateAnimator.start();
    }

    public void setAppWidgetVisibleState(boolean visible) {
        float tarAlpha = visible ? 1f : 0f;
        if (getAlpha() != tarAlpha) {
            setAlpha(tarAlpha);
        }
    }

    public void setCanShowBackground(boolean canShowBackground) {
        mCanShowBackground = canShowBackground;
    }

    /**
     * Only records the values; the child's actual view scale changes later through
     * reSetWidgetViewScale.
     */
    public void setChildScale(float scaleX, float scaleY) {
        mChildScaleX = scaleX;
        mChildScaleY = scaleY;
    }

    @Override
    public void setDrawFocusFlag(boolean drawFocusFlag) {
        mDrawFocusFlag = drawFocusFlag;
    }

    /**
     * Hover draws outside the padded area, so child and padding clipping are off while hovering
     * and back on afterwards.
     */
    @Override
    public void setDrawHoverFlag(boolean drawHoverFlag) {
        mDrawHoverFlag = drawHoverFlag;
        LogUtils.d(TAG, "setDrawHoverFlag: " + mDrawHoverFlag + ", " + Debug.getCallers(10));
        if (mDrawHoverFlag) { // 扩大 hover 绘画范围
            setClipChildren(false);
            setClipToPadding(false);
        } else {
            setClipChildren(true);
            setClipToPadding(true);
        }
    }

    /**
     * When a drag or animation ends on an attached view, a parked update is flushed; padding
     * clipping is off while dragging.
     */
    @Override
    public void setIsDraggingOrAnim(boolean dragging) {
        mIsDraggingOrAnim = dragging;
        if (!dragging && getParent() != null) {
            startUpdateAppWidget();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Widget is DraggingOrAnim end. Starting widget update...");
            }
        }
        setClipToPadding(!(dragging));
    }

    public void setIsFirstAddToScreen(boolean firstAddToScreen) {
        mIsFirstAddToScreen = firstAddToScreen;
    }

    public void setIsSearchBoxWidgetView(boolean isSearchBoxWidgetView) {
        mIsSearchBoxWidgetView = isSearchBoxWidgetView;
    }

    public void setIsStackAcceptAnimRunning(boolean runnning) {
        mIsStackAcceptAnimRunning = runnning;
    }

    public void setKeeNoNeedPadding(boolean keeNoNeedPadding) {
        mKeeNoNeedPadding = keeNoNeedPadding;
    }

    public void setKeepClipPathInStack(boolean bKeep) {
        mKeepClipPathInStack = bKeep;
    }

    /**
     * All padding is forced to zero when the keep flag is set, or when no-need-padding is enabled
     * and the base class reports no padding is needed.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (mKeeNoNeedPadding || (mUseNoNeedPadding && noNeedPadding())) {
            super.setPadding(0, 0, 0, 0);
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setResizeFrameShow(boolean resizeFrameShow) {
        mIsResizeFrameShow = resizeFrameShow;
    }

    @Override
    public void setScaleX(float scale) {
        if (longClickForbidShake(scale)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "longClickForbidShake return: " + scale);
            }
            return;
        }
        super.setScaleX(scale);
    }

    @Override
    public void setScaleY(float scale) {
        if (longClickForbidShake(scale)) {
            return;
        }
        super.setScaleY(scale);
    }

    public void setUseNoNeedPadding(boolean useNoNeedPadding) {
        mUseNoNeedPadding = useNoNeedPadding;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Widget", TAG, "setVisibility=" + visibility + ", caller: " + Debug.getCallers(10));
        }
    }

    @Override
    public void setWidgetSwitchStateAnimator(ValueAnimator animator) {
       mWidgetSwitchStateAnimator = animator;
    }

    public void startBlurBgAnim(boolean entering) {
        if (mOplusBlurBgView != null) {
            Drawable drawable = mOplusBlurBgView.getBackground();
            if (drawable instanceof LayerBlurDrawable) {
                float tarAlpha = entering ? 1f : 0f;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "startBlurBgAnim,tarAlpha:" + tarAlpha);
                }
                ((LayerBlurDrawable) drawable).startBlurFadeAnim(tarAlpha);
            }
        }
    }

    /**
     * Resizing across sizes needs normal mode, resizing enabled, the NORMAL launcher state, an
     * unlocked layout, a non-search-box widget, and a provider that can resize within mSpanRect.
     */
    @Override
    public boolean supportMultiSize() {
        return !LauncherModeManager.getInstance().isInSimpleMode()
            && !AppFeatureUtils.INSTANCE.isResizeWidgetDisable() && mLauncher.isInState(LauncherState.NORMAL)
            && !LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(mLauncher) && !mIsSearchBoxWidgetView
            && WidgetUtils.checkIfWidgetCanResize(this, mSpanRect);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString())
                .append(", alpha=").append(getAlpha())
                .append(", isLayoutRequested=").append(isLayoutRequested())
                .append(", componentName=").append(getProvider());
        if (getItemInfo() != null) {
            sb.append(", spanX=").append(getItemInfo().getSpanX())
                    .append(", spanY=").append(getItemInfo().getSpanY())
                    .append(", widgetId=").append(getItemInfo().appWidgetId)
                    .append(", lastUpdateTime=").append(LogUtils.getSDumpDateFormat().format(new Date(lastUpdateTime)))
                    .append(", lastOnLayoutTime=").append(LogUtils.getSDumpDateFormat().format(new Date(lastOnLayoutTime)));
        }
        return sb.toString();
    }

    /**
     * Deferral gates, checked in order. Interrupted updates are dropped, not parked. While hidden
     * behind a popup, during the post-resize merge window, while wrapped and long-pressed or
     * dragged, while a whitelisted widget is under any finger, and during animations, the update
     * is parked in mRemoteViews. Only what passes every gate is applied now.
     */
    @Override
    public void updateAppWidget(RemoteViews remoteViews) {

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateAppWidget: remoteViews=" + remoteViews);
        }
        if (interruptUpdateAppWidget(remoteViews)) {
            FileLog.i(TAG, "updateAppWidget: interrupt google widget update when widget host in stop listening");
            setTag(R.id.key_widget_interrupt_update, null);
            return;
        }

        // 不可见且存在弹窗时暂存更新
        if ( (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) && AbstractFloatingView
                .hasOpenView(mLauncher, 2)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Widget", TAG, "Disable updatesAppWidget when it's invisible and exist popup");
            }
            mRemoteViews = remoteViews;
            return;
        }

        if (mIsShouldIgnoreUpdeteNullRemoteView) {
            // The first update after a resize opens the 300 ms window; updates inside it are
            // parked and one merge callback applies the newest at the window's end.
            if (mReSizeFinishTime == 0) {
                mReSizeFinishTime = SystemClock.uptimeMillis();
            }
            if (SystemClock.uptimeMillis() - mReSizeFinishTime < UPDATE_WIDGET_MERGE_TIME) {
                mRemoteViews = remoteViews;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Widget", TAG, "Update App Widget skipped when resizeFinish remoteview:"
                            + remoteViews + "setListener,caller:" + Debug.getCallers(10));
                }
                if (mUpdateRemoteViewCallback == null) {
                    mUpdateRemoteViewCallback = () -> applyPendingRemoteViews();
                    postDelayed(mUpdateRemoteViewCallback, UPDATE_WIDGET_MERGE_TIME);
                }
                return;
            }
        }
        // skip the update while long pressed or dragging inside WrapWidgetViewContainer
        if (getParent() instanceof WrapWidgetViewContainer) {
            if ((getLongPressHelper() != null && getLongPressHelper().hasPerformedLongPress())
                    || mIsDraggingOrAnim) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Widget", TAG, "Update App Widget skipped: is WrapWidgetViewContainer and long press or isDraggingOrAnim has been performed.");
                }
                mRemoteViews = remoteViews;
                return;
            }
        }
        AppWidgetProviderInfo info = getAppWidgetInfo();
        String name = info != null && info.providerInfo != null? info.providerInfo.name: "";
        // The finger-press list covers every widget, so a press anywhere holds updates for
        // whitelisted providers until ACTION_UP or CANCEL flushes them.
        if (WidgetFilter.Companion.getShakeWhiteList().contains(name) && !WidgetFilter.Companion.getFingerPressList().isEmpty()) {
            mRemoteViews = remoteViews;
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Widget", TAG, "updateAppWidget delay because pressed ,widgetInfo:" + getAppWidgetInfo());
            }
            return;
        }
        View view = getWidgetView();
        boolean isViewContainChild = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0;
        // 动画期间延迟刷新widget
        if (getLauncher() != null && !getLauncher().inToggleBarArrangeState()
                && remoteViews != null && isViewContainChild && shouldDelayUpdateWhileAnimating()) {
            // 动画期间多次触发时只需要post一次
            if (mRemoteViews == null) {
                removeAndPostDelayUpdateAppWidget(UPDATE_WIDGET_DELAY_TIME);
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Widget", TAG, "updateAppWidget delay because during anim."
                        + " id:" + getAppWidgetId() + " mRemoteViews:" + mRemoteViews);
            }
            mRemoteViews = remoteViews;
            return;
        }

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateAppWidget#" + name);

        forceUpdateAppWidget(remoteViews);

        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Asks the stack group to refresh this widget's clip info, then rebuilds the expanded stack
     * mask from the smooth rect. A smooth or plain rounded rect is drawn, depending on
     * mClipPathSmoothInStack, and the previous mask is recycled.
     */
    public void updateClipBitmapInStack() {
        StackGroupView view = StackUtils.Views.getStackGroupView(mLauncher, this);
        if (view == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateClipBitmapInStack, failed to get StackGroupView! ");
            }
        } else {
            view.updateClipInfoInStackForWidget(this);
        }
        //需要对mClipBitmapInStack重新设定大小和切弧
        Path mPath = new Path();
        Rect rect = getSmoothRoundRect();
        Bitmap bitmap = Bitmap.createBitmap(getWidth() + CLIP_BITMAP_EXPAND,
                getHeight() + CLIP_BITMAP_EXPAND, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        if (mClipPathSmoothInStack) {
            OplusPath oplusPath = new OplusPath(mPath);
            RectF rectF = new RectF(rect);
            float radius = mClipPathRadiusInStack;
            oplusPath.addSmoothRoundRect(rectF, radius,
                    radius, mClipPathWeightInStack, Path.Direction.CCW);
        } else {
            RectF rectF = new RectF(rect);
            float radius = mClipPathRadiusInStack;
            mPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
        }
        canvas.drawPath(mPath, paint);
        if (mClipBitmapInStack != null && !mClipBitmapInStack.isRecycled()) {
            mClipBitmapInStack.recycle(); // 需要判断是否已经被释放了
        }
        mClipBitmapInStack = bitmap;
    }

    /**
     * The radius is stored one pixel larger than given, so 30 becomes 31.
     */
    public void updateClipInfoInStack(float radius, float weight, boolean smooth) {
        //半径扩大一像素
        mClipPathRadiusInStack = radius + 1;
        mClipPathWeightInStack = weight;
        mClipPathSmoothInStack = smooth;
    }

    /**
     * In toggle-bar state with touch exploration on, adds one invisible, focusable view over the
     * delete badge that opens the removal confirmation. Margins subtract the host padding, so
     * paddingTop 12 and an icon top of 4 give a top margin of -8. The view is removed when the
     * state returns to NORMAL or exploration turns off.
     */
    public void updateDeleteView() {
        if (mFinalState == LauncherState.TOGGLE_BAR && mAccessManager.isTouchExplorationEnabled()
                && mDeleteView == null && mDeleteIconRect != null) {
            mDeleteView = new View(mLauncher);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    mDeleteIconRect.width(), mDeleteIconRect.height());
            layoutParams.topMargin = -getPaddingTop() + mDeleteIconRect.top;
            layoutParams.leftMargin = -getPaddingLeft() + mDeleteIconRect.left;
            mDeleteView.setLayoutParams(layoutParams);
            mDeleteView.setContentDescription(getResources().getString(R.string.remove_action));
            mDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) getTag();
                    LauncherSettingsUtils.showAreaWidgetDeleteConfirmPanel((com.android.launcher.Launcher) mLauncher,
                            CustomLauncherAppWidgetHostView.this, widgetInfo);
                    //点击widget item的删除统计
                    WidgetCardStatisticsManager.getInstance().statsRemoveBrowserWidget(
                            (LauncherAppWidgetInfo) getTag());
                }
            });
            addView(mDeleteView);
        } else if (mFinalState == LauncherState.NORMAL || !mAccessManager.isTouchExplorationEnabled()) {
            if (mDeleteView != null && mDeleteView != null) {
                removeView(mDeleteView);
                mDeleteView = null;
            }
        }
    }

    public void updateTextSize() {
        mWidgetNameHelper.updateTextSize(mActivity);
    }

    /**
     * Title priority: a user-edited title, rejecting null, empty and the literal string "null",
     * then a replacement app name where supported, then the provider's label.
     */
    public void updateTitleText(AppWidgetProviderInfo info) {
        // widgetTitle 在 measure 中更新
        String customTitle = WidgetUtils.getAppEditWidgetTitle(getItemInfo(), this.getContext());
        if (customTitle == null || customTitle.isEmpty() || customTitle.equals("null")) {
            if (AppFeatureUtils.isSupportReplaceWidgetName()) {
                customTitle = CustomWidgetHelper.getInstance().getAppNameByWidgetClassName(getContext(), getItemInfo());
                if (!TextUtils.isEmpty(customTitle)) {
                    mWidgetNameHelper.updateTitle(customTitle, getItemInfo());
                    return;
                }
            }
            if (info != null) {
                mWidgetNameHelper.updateTitle(info.loadLabel(
                        LauncherApplication.getAppContext().getPackageManager()), getItemInfo());
            }
        } else {
            mWidgetNameHelper.updateTitle(customTitle, getItemInfo());
        }
    }

    /**
     * Holds the view weakly, so registering the listener does not keep the view reachable.
     * Animation start debounces an update by 1500 ms, and animation end re-runs updateAppWidget
     * with the parked update.
     */
    public static class AsyncTraceCallback implements AvoidUpdateDuringAnimUtil.AsyncTraceListener
    {
        private final WeakReference<CustomLauncherAppWidgetHostView> mAppWidgetHostView;

        public AsyncTraceCallback(CustomLauncherAppWidgetHostView target) {
            mAppWidgetHostView  = new WeakReference<>(target);
        }

        @Override
        public void notifyAnimationEnd() {
            if (mAppWidgetHostView.get() != null) {
                CustomLauncherAppWidgetHostView.runNotifyAnimationEnd(mAppWidgetHostView.get());
            }
        }

        @Override
        public void notifyAnimationStart() {
            if (mAppWidgetHostView.get() != null) {
                CustomLauncherAppWidgetHostView.runRemoveAndPostDelayUpdate(mAppWidgetHostView.get());
            }
        }
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        mFinalState = finalState;
        updateDeleteView();
    }

    /**
     * Always consumes the event. On down it records whether the delete badge was hit and sends a
     * throttled refresh. On up it deletes only when both down and up hit the badge and the click
     * was not too fast, then clicks the container and may leave toggle-bar state. Up and cancel
     * clear the long press and the per-gesture flags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        CheckLongPressHelper longPressHelper = getLongPressHelper();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressDeleteIcon = isTouchInDeleteIconRect(ev);
                mNeedBackToggleBarLastState = CommonUtils.isNeedBackToggleBarLastState(mLauncher);
                sendUpdateBroadcastOnClick();
                break;
            case MotionEvent.ACTION_UP:
                LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) getTag();
                boolean isFastClick = ClickUtils.isFastClick();
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Widget", "isFastClick, appWidgetInfo: " + info + ", fastClick: " + isFastClick);
                }
                LogUtils.d("Widget", TAG, "onTouchEvent mLauncher.getStateManager().isInStableState(NORMAL)="
                        + mLauncher.getStateManager().isInStableState(LauncherState.NORMAL));
                if (mPressDeleteIcon && isTouchInDeleteIconRect(ev) && !isFastClick) {
                    deleteSizeVariableView(info);
                }
                onClickContainer(this);
                if (mNeedBackToggleBarLastState) {
                    LogUtils.d("Widget", TAG, "onTouchEvent to back toggleBar last state");
                    ((com.android.launcher.Launcher) mLauncher).getToggleBarManager().onBackPressed(true);
                }
                if (longPressHelper != null) {
                    longPressHelper.cancelLongPress();
                }
                mNeedBackToggleBarLastState = false;
                mPressDeleteIcon = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (longPressHelper != null) {
                    longPressHelper.cancelLongPress();
                }
                mNeedBackToggleBarLastState = false;
                mPressDeleteIcon = false;
                break;
            default:
                if (longPressHelper != null) {
                    longPressHelper.onTouchEvent(ev);
                }
                break;
        }
        return true;
    }

    public void removeBlurView() {
        removeBlurView(mOplusBlurBgView);
    }

    /**
     * Unregisters a blur view from the card blur manager; without the full launcher type, a
     * manager or a view, it only logs.
     */
    private void removeBlurView(View blurView) {
        if (!(mLauncher instanceof com.android.launcher.Launcher)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "blurWidgetBgIfNecessary : removeBlurView : !(mLauncher instanceof com.android.launcher.Launcher)");
            }
            return;
        }

        CardBackgroundBlurManager cardBackgroundBlurManager = ((com.android.launcher.Launcher) mLauncher).getCardBlurManager();
        if (cardBackgroundBlurManager == null || blurView == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "blurWidgetBgIfNecessary : removeBlurView : cardBackgroundBlurManager is null = "
                        + (cardBackgroundBlurManager == null) + ", view is null = " + (blurView == null)
                        + ", caller = " + Debug.getCallers(10));
            }
            return;
        }
        cardBackgroundBlurManager.removeBlurView(blurView);
    }
}
