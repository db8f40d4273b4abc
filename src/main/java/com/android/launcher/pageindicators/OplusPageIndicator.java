/*
 * A page indicator view for the launcher workspace and folders. It draws a row of page dots that
 * can turn into a pill-shaped entry showing an icon and text. Three display states are kept in
 * mCurrentState: entry text, fixed-width dots, and all dots. When more dots exist than fit, a
 * horizontal shift (mIndicatorScrollX) keeps the active dot inside the visible window. The pager
 * drives the view through setMarkersCount, setActiveMarker and setScroll, which update mNumPages,
 * mActivePage, mActiveIndex, the scroll and the active "track" rectangles. dispatchDraw then
 * paints the background or blur child, the entry content and the dots, using per-dot positions and
 * alphas from PageIndicatorAnimHelper.
 */
package com.android.launcher.pageindicators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.fragment.app.LineAndLogHelper;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.config.AnimationConstant;
import com.android.common.config.ConfigLogger;
import com.android.common.config.DebugLog2;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.config.FeatureOption;
import com.android.common.logcontroller.ProviderLogController;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CallerLogger;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.FloatMessageBuilder;
import com.android.common.util.IntLogHelper;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StateLogHelper;
import com.android.common.util.StringLogHelper;
import com.android.launcher.IPropertyAnimation;
import com.android.launcher.Launcher;
import com.android.launcher.UiConfig;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.breeno.DynamicBreenoSupportManager;
import com.android.launcher.custom.OplusToolUtils;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.layout.IGainFocusOrHoverPainter;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper;
import com.android.launcher.togglebar.animation.PressFeedbackHelper;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Insettable;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.hotseat.animations.HotseatResizeHelper;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.search.BreenoIndicatorAnimationRunner;
import com.android.launcher3.search.BreenoIndicatorConfigSettingManager;
import com.android.launcher3.search.IndicatorEntry;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.ActivityContext;
import com.android.quickstep.ClickOptsPredicate;
import com.android.quickstep.util.animation.AnimationImpl;
import com.android.rusconfig.RusBaseConfigManager;
import com.android.statistics.HoverEventStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.graphics.OplusOutlineAdapter;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.theme.OplusThirdPartUtil;

import java.util.Locale;

import logging.FloatHashCombiner;

import callback.RecentClickCallback;
import callback.RecentTouchCallback;

import formatting.MessageFormatter;
import com.android.common.util.CallerLogHelper;

public class OplusPageIndicator extends FrameLayout implements PageIndicator,
        SystemWindowInsettable, Insettable, IPropertyAnimation, ViewTreeObserver.OnGlobalLayoutListener,
        PressFeedbackHelper.AlphaColorCallback, RusBaseConfigManager.RusConfigChangedListener,
        LauncherModeManager.LauncherModelChangeCallback, IGainFocusOrHoverPainter {
    public static final String KEY_TOKYO_SEARCH_AI_ENABLE = "system_tokyo_search_ai_enable";
    public static final String PACKAGE_TOKYO_AI_ASSISTANT = "com.oplus.aiassistant";
    private static final int ACTIVITY_LEFT = 1;
    private static final int ACTIVITY_RIGHT = 2;
    private static final float ALPHA_0 = 0.0f;
    private static final float ALPHA_1 = 1.0f;
    private static final int ALPHA_MAX = 255;
    /**
     * Smallest number of dot slots used both for the entry's minimum width
     * (getAtLeastIndicatorEntryWidth) and as the lower bound returned by
     * calculateSupportIndicatorCount.
     */
    private static final int AT_LEAST_COUNT_OF_INDICATORS = 4;
    private static final long BEHINDANIMATOR_DURATION = 120;
    private static final boolean DEBUG_DRAW = false;
    /**
     * Fill color passed to setBackgroundColor in the constructor only when
     * ProviderLogController.getDrawBackground() is on.
     */
    private static final int DEBUG_DRAW_BACKGROUND = -2137524277;
    private static final boolean DEBUG_MATERIAL_DRAW = false;
    private static final boolean DEBUG_NORMAL = false;
    /**
     * Display states stored in mCurrentState and mFakeState: INDICATOR_ENTRY_TEXT_STATE shows the
     * entry icon and text, FIXED_INDICATOR_STATE shows as many dots as fit the entry background
     * width, and ALL_INDICATOR_STATE shows up to MAX_SUPPORT_PAGE_COUNT dots.
     */
    public static final int ALL_INDICATOR_STATE = 4;
    public static final int FIXED_INDICATOR_STATE = 2;
    public static final int INDICATOR_ENTRY_TEXT_STATE = 1;
    private static final long SHOWEXITANIMATOR_DURATION = 200;
    private static final String TAG = "OplusPageIndicator";
    private static final int TEXT_FORMAT_COUNT = 12;
    /**
     * Values of the indicatorType attribute; getTypedValue treats 1 as a folder host and defaults
     * to 2.
     */
    public static final int INDICATOR_TYPE_LAUNCHER = 2;
    public static final int INDICATOR_TYPE_FOLDER = 1;
    /**
     * Cap on the number of dots counted by getTargetWidthByPages, and the visible window size used
     * by the scroll math in ALL_INDICATOR_STATE.
     */
    private static final int MAX_SUPPORT_PAGE_COUNT = 22;
    private static final float MIN_CONTENT_SCALE = 0.85f;
    private static final int NUM_2 = 2;
    private static final int NUM_3 = 3;
    private static final int NUM_4 = 4;
    private static final int NUM_5 = 5;
    /**
     * Asset file names looked up in the current theme by getLauncherDrawableByNameForUser; the
     * bundled drawables with matching ids are the fallback.
     */
    private static final String PAGE_POINT_ASSIST = "launcher_ic_page_point_assist.png";
    private static final String PAGE_POINT_FOCUSED = "ic_launcher_page_point_focused.png";
    private static final String PAGE_POINT_NORMAL = "ic_launcher_page_point_normal.png";
    private static final int STROKE = 6;
    /**
     * Slot position of the active dot inside the visible window, as opposed to mActivePage, which
     * indexes the full dot list. It stays -1 until updateActiveIndex first derives it.
     */
    private int mActiveIndex = -1;
    /**
     * Animator that moves the active pill during a page switch; created lazily in
     * startTrackAnimation and reused. The two start fields are captured just before each run.
     */
    private ValueAnimator mTrackAnimator;
    private float mTrackStartScrollX;
    private float mTrackStartAlpha;
    private boolean mIsRtl;
    protected int mSelectIndicatorColor;
    protected int mUnSelectIndicatorColor;
    /**
     * Second pill drawn by drawSelectorIndicator at alpha (1 - mActiveDeltaAlpha). It marks the
     * dot being left while the active pill fades in.
     */
    private RectF mAdjacentTrackRectF = new RectF();
    private Rect mTmpRect = new Rect();
    /**
     * Number of dots drawn, including the leading assist dot when mShowAssistScreenPoint is set.
     * On an expanded fold it counts two dots per workspace page.
     */
    protected int mNumPages;
    private boolean mDisableUpdatePivotWhenGlobalLayout;
    /**
     * PageIndicator scroll need to relative scroll distance
     */
    private int mLastCurrentScroll;
    /**
     * True when the last setActiveMarker call moved mActivePage. While it is set, setScroll skips
     * its per-pixel pill updates.
     */
    private boolean mPageChanged = false;
    private boolean mIsFirst = true;
    private boolean mSlideLeftToRight = true;
    /**
     * Opacity fraction of the active pill, 1 at rest. setScroll and the track animator lower it
     * during a swipe, and the adjacent pill uses the complement.
     */
    private float mActiveDeltaAlpha = 1.0f;
    private RectF mTrackRectF = new RectF();
    /**
     * Whether the running track animation also shifts mIndicatorScrollX, so that the new active
     * dot stays inside the visible window.
     */
    private boolean mNeedScrollX = false;
    /**
     * Set by setScroll and cleared at the end of setActiveMarker. A page change only animates the
     * track when a scroll came before it.
     */
    private boolean mScrolled = false;
    /**
     * While true, each draw pass calls autoPlay, which advances mInterpolation and re-invalidates
     * until mDuration has elapsed.
     */
    private boolean mAutoPlay = false;
    /**
     * When false, setScroll returns at once. setActiveMarker turns it back on after a call that
     * leaves the page unchanged.
     */
    private boolean mNeedAnimate = true;
    /**
     * Chooses vector drawing (circles and rounded rects with the stroke, dot and assist paints)
     * over the themed bitmap drawables. It is forced on for the default theme.
     */
    private boolean mIsPathIndicator = false;
    private boolean mIsSupportAssistIndicator = false;
    private Drawable mIndicatorIcon = null;
    private TextPaint mIndicatorTextPaint;
    private String mIndicatorText;
    private int mIndicatorIconPadding;
    private int mIndicatorIconSize;
    private int mTextSize;
    /**
     * Text width measured at the final text size in onMeasure. drawIndicatorEntryContent
     * ellipsizes the text when this exceeds mTextMaxWidth.
     */
    private float mIndicatorTextWidth;
    private int mTextMaxWidth;
    private boolean mBright = false;
    /**
     * Window-space bounds of the view, widened on each side by mBgOffset. They are read by
     * isInView and getPageIndex to map touch coordinates.
     */
    private Rect mRectInWindow = new Rect();
    private boolean mIsFolderHost;
    private PageIndicatorAnimHelper mAnimHelper;
    /**
     * Page-count animation deferred by setMarkersCount while the entry's background animation
     * runs. Other code fetches it through getPageNumChangeAnimRunner.
     */
    private Runnable mPageNumChangedAnimRunner;
    /**
     * Left and right x limits of the visible dot window. getFadeOutAlpha fades dots linearly over
     * one slot past each border.
     */
    private float mLeftFadeOutBorder;
    private float mRightFadeOutBorder;
    private int mSearchEntryPaddingHorizontal;
    private int mSearchEntryPaddingVertical;
    private int mBreenoEntryPaddingVertical;
    private PageIndicatorBlurHelper mPageIndicatorBlurHelper;
    private final Launcher mLauncher;
    /**
     * Width of AT_LEAST_COUNT_OF_INDICATORS dots plus padding, cached by onMeasure. A value of 0
     * means it is recomputed on demand.
     */
    private int mAtLeastIndicatorEntryWidth = 0;
    private AnimationImpl mAnimationImpl;
    private Drawable mNormalIndicatorDrawable = null;
    private Drawable mActiveIndicatorDrawable = null;
    private Drawable mAssistIndicatorDrawable = null;
    private Paint mDrawablePaint = new Paint(3);
    private Paint mStrokePaint;
    private Paint mDotPaint;
    private Paint mAssistPaint;
    private float mRadius;
    private RectF mDotWapRectF = new RectF();
    private int mIndicatorItemSpacing;
    private int mIndicatorItemWidth;
    private int mIndicatorItemHeight;
    /**
     * Horizontal shift applied to the entry icon and text. It is non-zero only for the alternate
     * entry loaded when IndicatorEntry.isUsingBreenoEntry() is true.
     */
    private int mIndicatorEntryPaddingOffsetX = 0;
    /**
     * Override size of the background pill. When both width and height are non-zero,
     * updateBackgroundRect centers a rectangle of this size instead of filling the view.
     */
    private int mTempBgWidth = 0;
    private int mTempBgHeight = 0;
    private RecentTouchCallback<MotionEvent> mDownTouchOptsForRecentReverse;
    private RecentClickCallback<Object> mClickOptsForRecentReverse;
    /**
     * Background alpha values for the press feedback. The normal value comes from
     * mBackgroundColor; the pressed value doubles it, capped at 255.
     */
    private int mAnimColorPressedAlpha = 255;
    private int mAnimColorNormalAlpha = 255;
    private int mBackgroundColor;
    private int mBackgroundRadius;
    private RectF mBackgroundRect = new RectF();
    private Paint mBackgroundPaint = new Paint(1);
    private OplusBlurProperties mBlurProp = null;
    private ImageView mBlurBgView = null;
    private int mBlurRadius = 800;
    private int mBlurBlendMode;
    private int mBlurBlendColor;
    private int mBlurMixColor;
    /**
     * Alpha currently used by getAnimColor; alphaColor moves it between the normal and pressed
     * values.
     */
    private int mCurrentColorAlpha = 255;
    /**
     * When false, touches and press-drag start or cancel are ignored.
     */
    private boolean mTouchInteractive;
    /**
     * Number of dots that fit the entry background, set during onMeasure. A value of 0 makes
     * getFixedMaxPagesCount compute it from the current background width.
     */
    private int mFixedMaxPagesCount = 0;
    private int mCurrentState = ALL_INDICATOR_STATE;
    private boolean mShowAssistScreenPoint = false;
    /**
     * State seen by calculateStateChangeOffset. setState keeps it equal to mCurrentState, while
     * setFakeState lets callers change it on its own.
     */
    private int mFakeState = ALL_INDICATOR_STATE;
    private FocusHoverAnimManager mFocusHoverAnimManager;
    private boolean mDrawSnapShoot = false;
    private boolean mDrawFocusFlag = false;
    private boolean mDrawHoverFlag = false;
    private boolean mHoverStateHasChanged = false;
    /**
     * Alpha and scale for the dot layer and for the icon-and-text layer. setState sets them so
     * that only the layer for the current state is visible.
     */
    private float mIndicatorContentAlpha = 0.0f;
    private float mIconAndTextContentAlpha = 1.0f;
    private float mIndicatorContentScale = 1.0f;
    private Interpolator mInterpolator;
    /**
     * Timing for autoPlay: mDuration in ms starting at mStartTime. mInterpolation is the
     * interpolated progress that moves each dot toward computeExpandedOffset.
     */
    private int mDuration = 0;
    private long mStartTime = 0;
    private float mInterpolation = 0.0f;
    /**
     * Horizontal shift of all dots, never positive, because setIndicatorScrollX clamps values
     * above 0. Multiples of -(item width + spacing) hide leading dots.
     */
    private float mIndicatorScrollX = 0.0f;
    private Paint.FontMetrics mFontMetrics = null;
    /**
     * When false, every dot, pill and entry alpha is forced to 0 unless a snapshot is being drawn
     * (see getDrawVisible).
     */
    private boolean mIndicatorVisible = true;
    private IndicatorEntry mIndicatorEntry;
    private PageIndicatorPressFeedbackHelper mPressFeedbackHelper;
    private int mExtraIndicatorPivotY = 0;

    /**
     * Amount the background pill extends past the padding on each side. updateBackgroundRect
     * subtracts it from the left edge and adds it to the right edge.
     */
    private float mBgOffset = 0.0f;
    /**
     * Marker count plus one, recorded in setMarkersCount and exposed through getCalculatePages.
     */
    private int mCalculatePages;
    private int mActiveBrightColor;
    private int mBrightColor;
    private boolean mShowBackground;
    private int mIndicatorEntryBgWidth = 0;
    /**
     * Left and right x of the active pill at rest, derived by calculateFinalPostion from the
     * helper's stored dot lefts.
     */
    private float mActiveLeft;
    private float mActiveRight;
    /**
     * Index of the active dot in the full dot list. It includes the +1 shift for the assist dot
     * and refers to the first dot of a pair in double-dot mode.
     */
    private int mActivePage;
    private int mLastActivePage;
    private int mLastActiveIndex;
    private float mIconAndTextContentScale = 1.0f;
    private final SearchIndicatorEntryHelper mSearchEntryHelper = new SearchIndicatorEntryHelper(this);
    private final ActivityContext mActivityContext;
    /**
     * Background offset that getBreenoDrawable snaps mBgOffset to before taking its snapshot.
     */
    private float mTargetBgWidthOffset = 0.0f;
    private ValueAnimator mShowExitAnimator;

    /**
     * Last pair index for double-dot mode. setMarkersCount sets it from the undoubled count:
     * numMarkers with the assist dot shown, numMarkers - 1 without it.
     */
    private int mTotalActivePage;

    public OplusPageIndicator(Context context) {
        this(context, null);
    }

    public OplusPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The call order matters. getTypedValue runs first because setSize and initIndicatorPaint read
     * mIsPathIndicator and the colors. initIndicatorResource must come before initIndicatorPaint,
     * because updatePaintsColor tints mIndicatorIcon without a null check. Inside a taskbar
     * context the launcher is fetched from TaskbarUtils rather than cast from the context.
     */
    public OplusPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getTypedValue(context, attrs);

        mActivityContext = ActivityContext.lookupContext(context);
        if (mActivityContext instanceof TaskbarActivityContext) {
            mLauncher = TaskbarUtils.getOplusLauncher();
        } else {
            mLauncher = (Launcher) mActivityContext;
        }
        setSize(true);
        mBrightColor = getResources().getColor(R.color.launcher_page_indicator_bright_color);
        mActiveBrightColor = getResources().getColor(R.color.launcher_page_indicator_bright_active_color);
        initIndicatorResource();
        initIndicatorPaint(WallpaperResolver.isWorkspaceWpBright());
        Resources res = getResources();
        this.mIsRtl = Utilities.isRtl(res);
        if (ProviderLogController.getDrawBackground()) {
            setBackgroundColor(DEBUG_DRAW_BACKGROUND);
        }
        this.mShowExitAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.mAnimHelper = new PageIndicatorAnimHelper(this.mLauncher, this);
        this.mBackgroundPaint.setStyle(Paint.Style.FILL);
        this.mBackgroundRadius = res.getDimensionPixelSize(R.dimen.coui_round_corner_full);
        this.mIndicatorEntry = new IndicatorEntry(this.mLauncher, this);
        this.mPressFeedbackHelper = new PageIndicatorPressFeedbackHelper(this);
        this.mTouchInteractive = true;
        this.mAnimationImpl = new AnimationImpl(this);

        initViewState();

        mFocusHoverAnimManager = new FocusHoverAnimManager(this);
        setDefaultFocusHighlightEnabled(false);
    }

    /**
     * On hover enter, any state other than entry text is expanded to ALL_INDICATOR_STATE through
     * doReplaceAnimation, and hover exit returns it to the entry-text state. A failure while
     * recording statistics is logged and does not block the event. After the focus animator's own
     * handling, every event still reaches super.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (event == null || mFocusHoverAnimManager == null) {
            LogUtils.i(TAG, "dispatchHoverEvent, ev = " + event + ", mFocusFrameAnimManager = " + mFocusHoverAnimManager + ", return false");
            return false;
        }
        if (!mFocusHoverAnimManager.isSpiritAnimEnable()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                mFocusHoverAnimManager.initWhenHoverEnter();
                if (mCurrentState != INDICATOR_ENTRY_TEXT_STATE) {
                    clearAnimation();
                    mIndicatorEntry.doReplaceAnimation(false, false, ALL_INDICATOR_STATE, false);
                    mHoverStateHasChanged = true;
                }
                try {
                    HoverEventStatisticsManager.getInstance().recordHoverEvent(event);
                } catch (Exception e) {
                    ErrorAndDebugLog.logError("dispatchHoverEvent, record statistics error, e = ", TAG, e);
                }
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                mFocusHoverAnimManager.doAnimWhenHoverMove(event);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                mHoverStateHasChanged = false;
                if (mCurrentState != INDICATOR_ENTRY_TEXT_STATE) {
                    mIndicatorEntry.doReplaceAnimation(true, true, INDICATOR_ENTRY_TEXT_STATE, false);
                }
                mFocusHoverAnimManager.resetWhenHoverExit();
                break;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void setInsets(Rect insets) {
    }

    /**
     * The insets argument is not read. Height and bottom margin come from the device profile, and
     * padding is refreshed before the new layout params are applied.
     */
    @Override
    public void setWindowInsets(Rect insets) {
        DeviceProfile deviceProfile = this.mLauncher.getDeviceProfile();
        int workspacePageIndicatorHeight = deviceProfile.indicator().getWorkspacePageIndicatorHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = workspacePageIndicatorHeight;
        layoutParams.bottomMargin = getBottomMargin(deviceProfile);
        adjustPadding();
        LogUtils.d(TAG, "setWindowInsets: Indicator marginBottom = " + layoutParams.bottomMargin
                + ", windowInsets = " + insets + ", hotseatBarSizePx = " +
                deviceProfile.hotseat().getHotseatBarSizePx());
        setLayoutParams(layoutParams);
    }

    public void updateInsetForChildrenMode() {
        Rect currentInsets = mLauncher.getRootView().getInsets();
        if (currentInsets != null) {
            setWindowInsets(currentInsets);
        }
    }

    /**
     * Registers mode, search-entry, layout, state and config listeners; onDetachedFromWindow
     * undoes each one. The pre-draw listener removes itself, so it runs once. In TOGGLE_BAR state
     * with a measured width it forces a marker recount, then sets up the blur background.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LauncherModeManager.getInstance().registerChangeCallback(this);
        this.mSearchEntryHelper.registerObserver();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (!mIsFolderHost && mLauncher != null) {
                    PagedView workspace = mLauncher.getWorkspace();
                    if (workspace != null) {
                        if ((mLauncher
                                .getStateManager().getState()) == LauncherState.TOGGLE_BAR
                                && getMeasuredWidth() != 0) {
                            setMarkersCount(workspace.getPageIndicatorMarkersCount(), true);
                        }
                    }
                }
                initBlurBackground();
                return true;
            }
        });
        this.mAnimHelper.registerStateChangeListener();
        if (this.mIndicatorEntry != null) {
            this.mIndicatorEntry.getSearchAppLaunchAnimRunner().registerObserver();
        }
        DynamicBreenoSupportManager.getInstance().registerRusConfigChangedListener(this);
    }

    public void onBlurEnableStateChanged() {
        initBlurBackground();
        invalidate();
    }

    /**
     * Only the workspace indicator, whose id is page_indicator, gets a blur child. When new blur
     * is unsupported, an attached blur view is detached and its properties recycled. Clipping is
     * turned off so the child can extend past the view when mBgOffset widens the pill. If
     * prepareBlur returns null, the child stays attached without blur parameters.
     */
    private void initBlurBackground() {
        if (getId() != R.id.page_indicator) {
            return;
        }
        if (!OplusBlurProperties.isSupportNewBlur(this.mLauncher, true)) {
            if (this.mBlurBgView != null && this.mBlurBgView.getParent() != null) {
                this.mBlurBgView.setBackground(null);
                removeView(this.mBlurBgView);
                recycleBlurBackground();
            }
            return;
        }
        OplusBlurProperties params;
        if (this.mBlurBgView == null) {
            DrawCallbackImageView blurBackgroundView = new DrawCallbackImageView(this.mContext);
            blurBackgroundView.setOutlineRadius((float) mBackgroundRadius);
            this.mBlurBgView = blurBackgroundView;
        }
        if (this.mBlurBgView.getParent() == null) {
            addView(this.mBlurBgView);
        }
        setClipChildren(false);
        setClipToPadding(false);
        if (this.mBlurProp == null) {
            params = OplusBlurProperties.prepareBlur(this.mBlurBgView, this.mLauncher, true, true, 3);
            if (params != null) {
                params.setBlurCornerRadius((float) this.mBackgroundRadius, false, null);
                this.mBlurProp = params;
            } else {
                return;
            }
        } else {
            // The blur properties already exist, but the view may have lost its LayerBlurDrawable
            // background, so the background is reattached before the radius and parameters are
            // refreshed.
            if (!(this.mBlurBgView.getBackground() instanceof LayerBlurDrawable)) {
                this.mBlurProp.setBlurBgToView(this.mBlurBgView);
            }
            this.mBlurProp.setIgnorePageScrollBlurAnim(true);
            this.mBlurProp.setBlurCornerRadius((float) mBackgroundRadius, false, null);
            params = this.mBlurProp;
        }
        if (params != null) {
            params.setBlurParams(this.mBlurRadius, this.mBlurBlendMode, this.mBlurBlendColor, this.mBlurMixColor);
        }
    }

    private void recycleBlurBackground() {
        if (this.mBlurProp != null) {
            this.mBlurProp.recycle();
            this.mBlurProp = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LauncherModeManager.getInstance().unregisterChangeCallback(this);
        this.mSearchEntryHelper.unregisterObserver();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.mAnimHelper.unregisterStateChangeListener();
        if (this.mIndicatorEntry != null) {
            this.mIndicatorEntry.getSearchAppLaunchAnimRunner().unRegisterObserver();
        }
        recycleBlurBackground();
        DynamicBreenoSupportManager.getInstance()
                .unregisterRusConfigChangedListener(this);
    }

    /**
     * Loads icon, text and size resources for the entry. One branch serves isUsingBreenoEntry()
     * and otherwise uses the search helper's initial data, whose using flag is stored for later
     * comparison. Simple mode picks a separate icon size in both branches.
     */
    public final void initIndicatorResource() {
        this.mSearchEntryPaddingHorizontal = this.mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.workspace_page_indicator_horizontal_padding);
        this.mSearchEntryPaddingVertical = this.mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.workspace_page_indicator_vertical_padding);
        this.mBreenoEntryPaddingVertical = this.mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.workspace_page_indicator_vertical_padding_breeno);
        if (IndicatorEntry.isUsingBreenoEntry()) {
            this.mIndicatorIcon = getResources().getDrawable(R.drawable.icon_breeno_entry);
            if (LauncherModeManager.getInstance().isInSimpleMode()) {
                this.mIndicatorIconSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_icon_size_simple_mode);
            } else {
                this.mIndicatorIconSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.breeno_entry_icon_size);
            }
            mIndicatorEntryPaddingOffsetX = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.workspace_page_indicator_horizontal_padding_offset_breeno);
            this.mIndicatorIconPadding = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.breeno_entry_icon_padding);
            this.mIndicatorText = getResources().getString(R.string.wen_xiao_bu);
            this.mTextMaxWidth = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.breeno_entry_text_max_width);
            this.mTextSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.breeno_entry_text_size);
        } else {
            SearchIndicatorEntryHelper.SearchIndicatorEntryData data = this.mSearchEntryHelper.getSearchIndicatorEntryByConditionForInit();
            this.mSearchEntryHelper.setInitialUsingFlag(data.mIsUsingNewSearchIndicatorEntry);
            this.mIndicatorIcon = data.mIcon;
            if (LauncherModeManager.getInstance().isInSimpleMode()) {
                this.mIndicatorIconSize = this.mLauncher.getResources()
                        .getDimensionPixelSize(R.dimen.search_entry_icon_size_simple_mode);
            } else {
                this.mIndicatorIconSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_icon_size);
            }
            this.mIndicatorIconPadding = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_icon_padding);
            this.mIndicatorText = data.mText;
            this.mTextMaxWidth = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_text_max_width);
            this.mTextSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_text_size);
            this.mIndicatorEntryPaddingOffsetX = 0;
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder builder = new StringBuilder("initIndicatorResource: updateIndicatorText: ");
            StringLogHelper.appendAndLog(this.mIndicatorText, TAG, builder);
        }
    }

    /**
     * The background color is the dark variant when either the workspace or the indicator
     * wallpaper area is bright. Path mode lazily creates the three fill paints; bitmap mode uses
     * mDrawablePaint. Pressed alpha doubles normal alpha up to 255: a normal alpha of 100 gives
     * 200, and 150 gives 255.
     */
    public final void initIndicatorPaint(boolean isWorkspaceBright) {
        this.mBright = isWorkspaceBright;
        this.mBackgroundColor = getResources().getColor(
                (this.mBright
                        || WallpaperResolver.isPageIndicatorBright()) ? R.color.page_indicator_bg_dark : R.color.page_indicator_bg, null);
        if (this.mIsPathIndicator) {
            if (this.mStrokePaint == null) {
                this.mStrokePaint = new Paint();
            }
            this.mStrokePaint.setStyle(Paint.Style.FILL);
            this.mStrokePaint.setAntiAlias(true);
            if (this.mDotPaint == null) {
                this.mDotPaint = new Paint();
            }
            this.mDotPaint.setStyle(Paint.Style.FILL);
            this.mDotPaint.setAntiAlias(true);
            if (this.mAssistPaint == null) {
                this.mAssistPaint = new Paint();
            }
            this.mAssistPaint.setStyle(Paint.Style.FILL);
            this.mAssistPaint.setAntiAlias(true);

            // init text paint
            if (this.mIndicatorTextPaint == null) {
                this.mIndicatorTextPaint = new TextPaint();
            }
            this.mIndicatorTextPaint.setTextSize(this.mTextSize);
            this.mIndicatorTextPaint.setAntiAlias(true);
            this.mIndicatorTextPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            this.mIndicatorTextPaint.setColor(mSelectIndicatorColor);

        } else {
            if (this.mDrawablePaint == null) {
                this.mDrawablePaint = new Paint(3);
            }
            // init text paint
            if (this.mIndicatorTextPaint == null) {
                this.mIndicatorTextPaint = new TextPaint();
            }
            this.mIndicatorTextPaint.setTextSize(mTextSize);
            this.mIndicatorTextPaint.setAntiAlias(true);
            this.mIndicatorTextPaint.setFakeBoldText(true);
        }
        updatePaintsShadowLayer(false);

        updatePaintsColor();
        if (mIndicatorTextPaint != null) {
            mFontMetrics = mIndicatorTextPaint.getFontMetrics();
        }
        OplusBlurProperties.BlendColorParams blurColorParams = OplusBlurProperties.getBlurColorParams(mContext, WallpaperResolver.isPageIndicatorBright(), WallpaperResolver.isExtremeDarkWallpaper());
        mBlurBlendMode = blurColorParams.getBlendMode();
        mBlurBlendColor = blurColorParams.getBlendColor();
        mBlurMixColor = blurColorParams.getMixColor();
        mAnimColorNormalAlpha = Color.alpha(mBackgroundColor);
        mAnimColorPressedAlpha = Math.min(mAnimColorNormalAlpha * NUM_2, ALPHA_MAX);
        mCurrentColorAlpha = mAnimColorNormalAlpha;
    }

    /**
     * Reads colors and the host type from XML. The folder flag is true only for indicatorType 1.
     * The default theme forces both path drawing and assist-dot support on, whatever the boolean
     * resources say.
     */
    public void getTypedValue(Context context, AttributeSet set) {
        TypedArray typedArray = context.obtainStyledAttributes(set, R.styleable.OplusPageIndicator);
        mSelectIndicatorColor = typedArray.getColor(R.styleable.OplusPageIndicator_selectIndicatorColor, R.color.coui_color_white);
        mUnSelectIndicatorColor = typedArray.getColor(R.styleable.OplusPageIndicator_unSelectIndicatorColor, R.color.coui_color_white);
        this.mIsFolderHost = typedArray.getInt(R.styleable.OplusPageIndicator_indicatorType, 2) == 1;
        typedArray.recycle();
        boolean isUsePathIndicator = context.getResources().getBoolean(R.bool.launcher_use_path_indicator);
        mIsSupportAssistIndicator = context.getResources().getBoolean(R.bool.launcher_support_assist_indicator);
        mIsSupportAssistIndicator = mIsSupportAssistIndicator || OplusUIEngine.isDefaultTheme();
        mIsPathIndicator = isUsePathIndicator
                || OplusUIEngine.isDefaultTheme();
        FloatHashCombiner.logBooleans("getTypedValue,usePathIndicator : ", isUsePathIndicator, ", mIsPathIndicator: ", mIsPathIndicator, TAG);
    }

    /**
     * Fills bounds with the current background pill only when the transition animation is
     * supported; otherwise the argument comes back unchanged.
     */
    public Rect getViewBounds(Rect bounds) {
        if (OplusAnimManager.INSTANCE.supportBreenoTransitionAnim()) {
            bounds.set((int) mBackgroundRect.left, (int) mBackgroundRect.top,
                    (int) mBackgroundRect.right, (int) mBackgroundRect.bottom);
        }
        return bounds;
    }

    /**
     * With the entry supported, width is icon size + icon padding + min(text width, max width) +
     * horizontal padding, and never less than the width of four dots. Text wider than the max
     * first falls back to the matching minimum text size. Otherwise the scroll is recomputed for
     * the current state, and the height comes from an EXACTLY spec or from the item height plus
     * padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int atLeastWidth = getTargetWidthByPages(AT_LEAST_COUNT_OF_INDICATORS);
        int calculateWidth = getTargetWidthByPages(this.mAnimHelper.getDrawPageNum());
        int height;
        if (isIndicatorEntrySupport()) {
            String text = this.mIndicatorText;
            Paint paint = this.mIndicatorTextPaint;
            if (paint != null) {
                this.mIndicatorTextPaint.setTextSize(this.mTextSize);
                this.mIndicatorTextPaint.getTextBounds(text, 0, text.length(), this.mTmpRect);
                if (IndicatorEntry.isUsingBreenoEntry() && this.mIndicatorTextPaint
                        .measureText(text) > this.mTextMaxWidth) {
                    this.mIndicatorTextPaint.setTextSize(this.mLauncher.getResources()
                            .getDimensionPixelSize(R.dimen.breeno_entry_text_size_min));
                    this.mIndicatorTextPaint.getTextBounds(text, 0, text.length(), this.mTmpRect);
                } else if (!IndicatorEntry.isUsingBreenoEntry() && this.mIndicatorTextPaint
                        .measureText(text) > this.mTextMaxWidth) {
                    this.mIndicatorTextPaint.setTextSize(this.mLauncher.getResources()
                            .getDimensionPixelSize(R.dimen.search_entry_text_size_min));
                    this.mIndicatorTextPaint.getTextBounds(text, 0, text.length(), this.mTmpRect);
                }
                this.mFontMetrics = this.mIndicatorTextPaint.getFontMetrics();

                this.mIndicatorTextWidth = this.mIndicatorTextPaint.measureText(text);
                calculateWidth = (int) (this.mIndicatorIconSize + this.mIndicatorIconPadding +
                        Math.min(this.mTextMaxWidth, this.mIndicatorTextWidth) +
                        getPaddingLeft() + getPaddingRight());
                int minSearchEntryWidth = atLeastWidth;

                calculateWidth = Math.max(minSearchEntryWidth, calculateWidth);

                // Because calculateWidth was just raised to at least atLeastWidth, this min always
                // stores atLeastWidth.
                mIndicatorEntryBgWidth = Math.min(calculateWidth, minSearchEntryWidth);
            } else {
                calculateWidth = 0;
            }
            mAtLeastIndicatorEntryWidth = atLeastWidth;
            // Example: padding 20 each side, item width 12, spacing 8 gives an entry background of
            // 112. calculateSupportIndicatorCount yields (72 - 12) / 20 + 1 = 4 fixed slots.
            mFixedMaxPagesCount = calculateSupportIndicatorCount(mIndicatorEntryBgWidth);
            height = mLauncher.getDeviceProfile().indicator().getWorkspacePageIndicatorHeight();
        } else {
            setmBgOffset(0.0f);
            setIndicatorScrollX(getTargetScrollXAndRestoreActiveIndex(this.mCurrentState));
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                height = this.mIndicatorItemHeight + getPaddingBottom() + getPaddingTop();
            }
        }
        setMeasuredDimension(calculateWidth, height);
        calculateParam(true);
    }

    /**
     * The background rect is updated before the blur child is placed, and children are drawn
     * before the painted background and content. The blur view therefore sits beneath the dots and
     * text. The focus frame is drawn only while the indicator is visible.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        int bgAlpha = this.mAnimHelper.getBackgroundAlpha();
        updateBackgroundRect();
        updateBlurBgIfNeed(bgAlpha);

        super.dispatchDraw(canvas);

        int sc = canvas.save();

        drawBackgroundIfNeeded(canvas, bgAlpha);

        drawIndicatorEntryContent(canvas);
        drawIndicatorContent(canvas);
        canvas.restoreToCount(sc);

        if (mIndicatorVisible) {
            drawFocusFrame(canvas, mLauncher, null, false);
        }

    }

    /**
     * Maps the helper's 0..255 background alpha to view alpha. The child's bounds are set
     * directly, with no layout pass, so it follows the pill every frame.
     */
    private void updateBlurBgIfNeed(float alpha) {
        if (mBlurBgView != null) {
            mBlurBgView.setAlpha(alpha / 255f);
            mBlurBgView.setLeftTopRightBottom((int) mBackgroundRect.left,
                    (int) mBackgroundRect.top,
                    (int) mBackgroundRect.right,
                    (int) mBackgroundRect.bottom);
        }
    }

    /**
     * A blur child carrying a LayerBlurDrawable already provides the background, so nothing is
     * painted. Paint colors are refreshed only when the background toggles between shown and
     * hidden.
     */
    private void drawBackgroundIfNeeded(Canvas canvas, int bgAlpha) {
        if (mBlurBgView != null && mBlurBgView.getBackground() instanceof LayerBlurDrawable) {
            return;
        }
        boolean shouldShowBg = bgAlpha > 0;
        if (shouldShowBg != mShowBackground) {
            mShowBackground = shouldShowBg;
            updatePaintsColor();
        }
        if (shouldShowBg) {
            mBackgroundPaint.setAlpha(bgAlpha);
            mBackgroundPaint.setColor(mBackgroundColor);
            canvas.drawRoundRect(mBackgroundRect, mBackgroundRadius, mBackgroundRadius, mBackgroundPaint);
        }
    }

    /**
     * Fade borders are recomputed each frame. The clip to the pill hides dots scrolled outside it,
     * and the scale pivots on the view center.
     */
    private void drawIndicatorContent(Canvas canvas) {
        calculateFadeOutBorder();
        int count = canvas.save();
        canvas.clipRect(mBackgroundRect);
        canvas.scale(mIndicatorContentScale, mIndicatorContentScale,
                getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        calculateParam();
        if (mIsPathIndicator) {
            drawAnimateBitmapIndicator(canvas);
        } else {
            drawBitmapIndicator(canvas);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Returns early when the entry is off or its content alpha is 0. Overlong text is cut with
     * breakText to the max width minus the width of "..." and then given the ellipsis. The
     * baseline centers the glyphs: a height of 40 with ascent -28 and descent 8 gives 20 - (-10) =
     * 30. The icon sits at the padding edge, mirrored for RTL.
     */
    private void drawIndicatorEntryContent(Canvas canvas) {
        float baseline;

        if (!isIndicatorEntryEnable() || mIconAndTextContentAlpha == 0) {
            return;
        }

        int count = canvas.save();
        canvas.clipRect(mBackgroundRect);
        canvas.scale(mIconAndTextContentScale, mIconAndTextContentScale,
                getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        String text = mIndicatorText;
        if (mIndicatorTextPaint != null) {
            float measureTextSize = mIndicatorTextPaint.measureText("...");
            if (mIndicatorTextWidth > mTextMaxWidth) {
                text = text.substring(0, mIndicatorTextPaint
                        .breakText(text, true, mTextMaxWidth - measureTextSize, null)) + "...";
            }
        }

        if (mIndicatorTextPaint != null) {
            mIndicatorTextPaint.getTextBounds(text, 0, text.length(), mTmpRect);
        }

        if (this.mFontMetrics != null) {
            float appWidgetMetrics = (getMeasuredHeight() / 2) - (this.mFontMetrics.ascent + this.mFontMetrics.descent) / 2.0f;
            baseline = appWidgetMetrics;
        } else {
            baseline = 0;
        }

        int textWidth = this.mTmpRect.width();
        int entryWidth = this.mIndicatorIconSize + this.mIndicatorIconPadding +
                textWidth;

        if (mIsRtl) {
            mIndicatorIcon.setBounds(
                    getMeasuredWidth() - getPaddingRight() - mIndicatorIconSize + mIndicatorEntryPaddingOffsetX,
                    (getMeasuredHeight() - mIndicatorIconSize) / 2,
                    getMeasuredWidth() - getPaddingRight() + mIndicatorEntryPaddingOffsetX,
                    (getMeasuredHeight() + mIndicatorIconSize) / 2);
        } else {
            mIndicatorIcon.setBounds(
                    getPaddingLeft() - mIndicatorEntryPaddingOffsetX,
                    (getMeasuredHeight() - mIndicatorIconSize) / 2,
                    getPaddingLeft() - mIndicatorEntryPaddingOffsetX
                            + mIndicatorIconSize,
                    (getMeasuredHeight() + mIndicatorIconSize) / 2);
        }

        mIndicatorIcon.setAlpha(getDrawVisible() ? (int) (mIconAndTextContentAlpha * ALPHA_MAX) : 0);
        mIndicatorIcon.draw(canvas);
        if (mIndicatorTextPaint != null) {
            mIndicatorTextPaint.setAlpha(getDrawVisible() ? (int) (mIconAndTextContentAlpha * ALPHA_MAX) : 0);
        }
        // In RTL the text starts at the left of the centered icon-plus-text block, since the icon
        // sits on the right. In LTR the text starts after the icon and its padding, less
        // mIndicatorEntryPaddingOffsetX.
        int textX;
        if (mIsRtl) {
            textX = (getMeasuredWidth() - entryWidth) / 2;
        } else {
            textX = (getMeasuredWidth() - entryWidth) / 2
                    - mIndicatorEntryPaddingOffsetX + this.mIndicatorIconSize
                    + this.mIndicatorIconPadding;
        }
        if (mIndicatorTextPaint != null) {
            canvas.drawText(text, textX, baseline, mIndicatorTextPaint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Builds a separate Resources object with a Chinese locale, so the string is read in that
     * language whatever the device locale is.
     */
    private String getDefaultBreenoText() {
        AssetManager assets = getResources().getAssets();
        Resources resources = new Resources(assets, getResources().getDisplayMetrics(),
                getResources().getConfiguration());
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale("zh"));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources.getString(R.string.breeno_entry_text);
    }

    /**
     * Maps a touch x to a dot index. The first boundary lies half a spacing past the end of the
     * first dot, and then moves one slot at a time. Example with no offsets, padding 20, width 12,
     * spacing 8: the boundary is 36, so x = 50 gives index 1 (36..56) and x = 60 gives index 2.
     * The result is clamped to mNumPages - 1.
     */
    private int getPageIndex(MotionEvent ev) {
        int x = (int) (ev.getX() - mRectInWindow.left - mBgOffset);

        int wpMeasureSpaceLeft = getPaddingLeft();
        int wpMeasureSpaceWidth = mIndicatorItemWidth;
        int from = (int) (mIndicatorItemSpacing / 2 + (wpMeasureSpaceLeft + wpMeasureSpaceWidth) - mBgOffset + mIndicatorScrollX);

        int index = 0;
        // With the assist dot shown, the first boundary moves one slot to the right, so touches on
        // the assist dot and on the first page dot both give index 0.
        if (mShowAssistScreenPoint) {
            from = from + mIndicatorItemSpacing + wpMeasureSpaceWidth;
        }
        if (x > from) {
            index = 1;
            while (index < mNumPages) {
                int to = mIndicatorItemWidth + from + mIndicatorItemSpacing;
                if (x >= from && x <= to) {
                    break;
                }
                index++;
                from = to;
            }
        }

        return index > mNumPages - 1 ? mNumPages - 1 : index;
    }

    /**
     * Every dot but the last starts from the left the helper stored on an earlier pass; the last
     * one starts from getLeftByPosition. Each is then moved toward computeExpandedOffset by
     * mInterpolation. The stored left is the uninterpolated value. In double-dot mode both dots of
     * the active pair get a pill.
     */
    private void drawAnimateBitmapIndicator(Canvas canvas) {
        int drawPageNum = this.mAnimHelper.getDrawPageNum();
        for (int index = 0; index < drawPageNum; index++) {
            boolean isLast = true;
            if (index != drawPageNum - 1) {
                isLast = false;
            }
            float left;
            if (isLast) {
                left = getLeftByPosition(index);
            } else {
                left = this.mAnimHelper.getLeft(index);
            }
            float x = left + (this.mInterpolation * (getEndxByPosition(left, index, drawPageNum) - left));
            if (this.mShowAssistScreenPoint && index == 0) {
                drawAssistIndicator(canvas, x);
            } else {
                drawUnSelectorIndicator(canvas, x, index, isLast);
            }
            this.mAnimHelper.putPageLeft(index, left);
        }
        if (isDoubleDot()) {
            int[] showIndexes = mapNumber(this.mActivePage);
            for (int i = showIndexes.length - 1; i >= 0; i--) {
                drawSelectorIndicator(canvas, showIndexes[i]);
            }
        } else {
            drawSelectorIndicator(canvas, this.mActivePage);
        }
        if (this.mAutoPlay) {
            autoPlay();
        }
    }

    /**
     * Draws the assist dot as two stacked rounded bars of height 2r, with r = item height / 6 and
     * a 2r gap, centered vertically. For a height of 12, r = 2 and the bars span
     * center-6..center-2 and center+2..center+6. The paint's base alpha is restored after each
     * bar.
     */
    private void drawAssistIndicator(Canvas canvas, float left) {
        float radius = mIndicatorItemHeight / 6.0f;
        int ypadding = ((getBottom() - getTop()) / 2) - ((int) radius * NUM_3);
        for (int j = 0; j <= 1; j++) {
            RectF oval = new RectF();
            oval.left = left;
            oval.top = j * 4 * radius + ypadding;
            oval.right = left + ((float) mIndicatorItemWidth);
            oval.bottom = oval.top + (NUM_2 * radius);
            if (this.mAssistPaint != null) {
                int strokeAlpha = this.mAssistPaint.getAlpha();
                Paint paint = this.mAssistPaint;
                int assistAlpha = 0;
                if (getDrawVisible()) {
                    float baseAlpha = ((float) strokeAlpha) * mIndicatorContentAlpha;
                    assistAlpha = (int) (baseAlpha * getFadeOutAlpha(left));
                }
                paint.setAlpha(assistAlpha);
                canvas.drawRoundRect(oval, radius, radius, this.mAssistPaint);
                this.mAssistPaint.setAlpha(strokeAlpha);
            }
        }
    }

    /**
     * A page-change alpha below 255 shrinks the drawable around its center: alpha 128 with a width
     * of 12 gives a 6-pixel dot shifted right by 3. A non-zero page-switch alpha overlays the
     * active drawable at full size. Here the interpolated left is stored back into the helper.
     */
    private void drawBitmapIndicator(Canvas canvas) {
        boolean isLast;
        int drawableAlpha;
        int y = (getMeasuredHeight() - this.mIndicatorItemHeight) / 2;
        int drawPageNum = this.mAnimHelper.getDrawPageNum();
        for (int index = 0; index < drawPageNum; index++) {
            isLast = true;
            if (index != drawPageNum - 1) {
                isLast = false;
            }
            float left;
            if (isLast) {
                left = getLeftByPosition(index);
            } else {
                left = this.mAnimHelper.getLeft(index);
            }
            int l = (int) (left + (this.mInterpolation * (getEndxByPosition(left, index, drawPageNum) - left)));
            Drawable drawable = index == this.mActivePage ? this.mActiveIndicatorDrawable
                    : this.mShowAssistScreenPoint && index == 0 ? this.mAssistIndicatorDrawable
                            : this.mNormalIndicatorDrawable;
            int alpha = this.mAnimHelper.getAnimAlpha(isLast);
            if (alpha == ALPHA_MAX) {
                drawable.setBounds(l, y, this.mIndicatorItemWidth + l, y + this.mIndicatorItemHeight);
            } else {
                int width = (alpha * this.mIndicatorItemWidth) / ALPHA_MAX;
                int height = (alpha * this.mIndicatorItemHeight)
                        / ALPHA_MAX;
                int scaledLeft = (this.mIndicatorItemWidth / NUM_2) + l - (width / NUM_2);
                int scaledTop = (this.mIndicatorItemHeight / NUM_2) + y - (height / NUM_2);
                drawable.setBounds(scaledLeft, scaledTop, width + scaledLeft, scaledTop + height);
            }
            if (getDrawVisible()) {
                drawableAlpha = (int) (((float) alpha) * mIndicatorContentAlpha * getFadeOutAlpha(left));
            } else {
                drawableAlpha = 0;
            }
            drawable.setAlpha(drawableAlpha);
            drawable.draw(canvas);
            this.mAnimHelper.putPageLeft(index, l);
            int pageSwitchAlpha = this.mAnimHelper.getPageSwitchAlpha(index);
            if (pageSwitchAlpha != 0) {
                Drawable activeDrawable = this.mActiveIndicatorDrawable;
                int switchAlpha;
                if (getDrawVisible()) {
                    switchAlpha = (int) (((float) pageSwitchAlpha) * mIndicatorContentAlpha * getFadeOutAlpha(left));
                } else {
                    switchAlpha = 0;
                }
                activeDrawable.setAlpha(switchAlpha);
                this.mActiveIndicatorDrawable.setBounds(l, y, this.mIndicatorItemWidth + l, y + this.mIndicatorItemHeight);
                this.mActiveIndicatorDrawable.draw(canvas);
            }
        }
        if (this.mAutoPlay) {
            autoPlay();
        }
    }

    /**
     * Progress is elapsed time over mDuration, clamped to 0..1. In path mode it also ramps each
     * paint's base alpha from 0 to 255. Once the duration is reached mAutoPlay clears and the
     * active pill snaps to its final place. The invalidate call keeps frames coming while autoplay
     * lasts.
     */
    private void autoPlay() {
        int time = (int) (AnimationUtils.currentAnimationTimeMillis() - this.mStartTime);
        if (time >= this.mDuration) {
            this.mAutoPlay = false;
            if (this.mIsPathIndicator) {
                calculateFinalPostion(this.mActivePage);
                updateTrackRectF(this.mActiveLeft, this.mActiveRight);
            }
        }
        float percent = Math.min(ALPHA_1, Math.max(0.0f, ((float) time) / ((float) this.mDuration)));
        this.mInterpolation = this.mInterpolator.getInterpolation(percent);
        if (this.mIsPathIndicator) {
            if (this.mDotPaint != null) {
                this.mDotPaint.setAlpha((int) (ALPHA_MAX * percent));
            }
            if (this.mAssistPaint != null) {
                this.mAssistPaint.setAlpha((int) (ALPHA_MAX * percent));
            }
            if (this.mStrokePaint != null) {
                this.mStrokePaint.setAlpha((int) (ALPHA_MAX * percent));
            }
        } else if (this.mDrawablePaint != null) {
            this.mDrawablePaint.setAlpha((int) (((float) ALPHA_MAX) * percent));
        }
        invalidate();
    }

    /**
     * During a page switch (non-zero switch alpha), the stroke circle is drawn at full radius and
     * the dot circle is drawn over it at the switch alpha. In double-dot ALL state the dot circle
     * is skipped. Otherwise the circle radius and alpha scale with the helper's animation
     * fraction. Paint alpha is restored so the shared base value is kept.
     */
    private void drawUnSelectorIndicator(Canvas canvas, float left, int index, boolean isLast) {
        int rawHeight = getMeasuredHeight();
        int pageSwitchAlpha = this.mAnimHelper.getPageSwitchAlpha(index);
        if (pageSwitchAlpha != 0) {
            canvas.drawCircle(this.mRadius + left, (float) (rawHeight / 2), this.mRadius, this.mStrokePaint);
            if (this.mDotPaint != null) {
                int dotAlpha = this.mDotPaint.getAlpha();
                Paint paint = this.mDotPaint;
                int dotPaintAlpha = 0;
                if (getDrawVisible()) {
                    float baseAlpha = ((float) pageSwitchAlpha) * mIndicatorContentAlpha;
                    dotPaintAlpha = (int) (baseAlpha * getFadeOutAlpha(left));
                }
                paint.setAlpha(dotPaintAlpha);
                if (!isDoubleDot() || this.mCurrentState != ALL_INDICATOR_STATE) {
                    canvas.drawCircle(left + this.mRadius, ((float) (rawHeight / 2)), this.mRadius,
                            this.mDotPaint);
                }
                this.mDotPaint.setAlpha(dotAlpha);
            }
            return;
        }
        float frac = ((float) this.mAnimHelper.getAnimAlpha(isLast)) / 255.0f;
        if (this.mStrokePaint != null) {
            int strokeAlpha = this.mStrokePaint.getAlpha();
            Paint strokePaint = this.mStrokePaint;
            int strokePaintAlpha = 0;
            if (getDrawVisible()) {
                float scaledStrokeAlpha = ((float) strokeAlpha) * frac * mIndicatorContentAlpha;
                strokePaintAlpha = (int) (scaledStrokeAlpha * getFadeOutAlpha(left));
            }
            strokePaint.setAlpha(strokePaintAlpha);
            canvas.drawCircle(this.mRadius + left, (float) (rawHeight / 2), this.mRadius * frac,
                    this.mStrokePaint);

            this.mStrokePaint.setAlpha(strokeAlpha);
        }
    }

    /**
     * The active pill takes its left from the helper, interpolated during autoplay. Its alpha is
     * fade x 255 x content alpha x mActiveDeltaAlpha, and the adjacent pill uses the remaining (1
     * - mActiveDeltaAlpha) share, so the two cross-fade during a switch.
     */
    private void drawSelectorIndicator(Canvas canvas, int showIndex) {
        if (this.mAutoPlay) {
            int drawPageNum = this.mAnimHelper.getDrawPageNum();
            float left = this.mAnimHelper.getLeft(showIndex);
            left += this.mInterpolation * (getEndxByPosition(left, showIndex, drawPageNum) - left);
            updateTrackRectF(left, this.mIndicatorItemWidth + left);
        } else {
            float left = this.mAnimHelper.getLeft(showIndex);
            updateTrackRectF(left, this.mIndicatorItemWidth + left);
        }

        if (this.mDotPaint != null) {
            int alpha;
            if (this.mTrackRectF != null) {
                Paint paint = this.mDotPaint;
                int trackAlpha = 0;
                if (getDrawVisible()) {
                    alpha = (int) (getFadeOutAlpha(this.mTrackRectF.left) * (((float) ALPHA_MAX) * mIndicatorContentAlpha) *
                            this.mActiveDeltaAlpha);
                    trackAlpha = alpha;
                }
                paint.setAlpha(trackAlpha);
            }
            canvas.drawRoundRect(this.mTrackRectF, this.mRadius, this.mRadius, this.mDotPaint);

            Paint adjacentPaint = this.mDotPaint;
            int adjacentAlpha = 0;
            if (getDrawVisible()) {
                float fadeAlpha = getFadeOutAlpha(this.mAdjacentTrackRectF.left) * (((float) ALPHA_MAX) * mIndicatorContentAlpha);
                adjacentAlpha = (int) ((1.0f - this.mActiveDeltaAlpha) * fadeAlpha);
            }
            adjacentPaint.setAlpha(adjacentAlpha);
            canvas.drawRoundRect(this.mAdjacentTrackRectF, this.mRadius, this.mRadius, this.mDotPaint);
        }

    }

    /**
     * Uses the content width (view width minus horizontal padding) as the span for
     * computeExpandedOffset.
     */
    private float getEndxByPosition(float left, int position, int drawNum) {
        return computeExpandedOffset(left, position, drawNum, getWidth() - getPaddingLeft() - getPaddingRight(), mIndicatorItemSpacing);
    }

    private void calculateParam() {
        calculateParam(false);
    }

    /**
     * Passing false recomputes the active pill only at rest, with no scroll and no running track
     * animation, or while the helper runs a page-change animation. This leaves swipe-driven pill
     * positions alone. Passing true always recomputes, as onMeasure needs.
     */
    private void calculateParam(boolean isNeedUpdateFinalPosition) {
        if (!isNeedUpdateFinalPosition) {
            if (!mScrolled && (this.mTrackAnimator == null || !this.mTrackAnimator.isRunning())) {
                calculateFinalPostion(this.mActivePage);
                updateTrackRectF(mActiveLeft, mActiveRight);
                return;
            }
            if (!mAnimHelper.isPageChangeAnimating()) {
                return;
            }
        }
        calculateFinalPostion(this.mActivePage);
        updateTrackRectF(mActiveLeft, mActiveRight);
    }

    private void stopTrackAnimation() {
        if (this.mTrackAnimator != null && this.mTrackAnimator.isRunning()) {
            this.mTrackAnimator.cancel();
        }
    }

    /**
     * The animation resumes from the swipe's state: if setScroll left mActiveDeltaAlpha at 0.3,
     * progress runs from 0.7 to 1. The dots scroll too when the active slot is within two of the
     * right edge and pages remain, or within one of the left edge with pages before it. A running
     * animator is restarted; its listeners read the fields each frame, so reuse picks up the new
     * start values.
     */
    private void startTrackAnimation() {
        mTrackStartAlpha = 1.0F - mActiveDeltaAlpha;
        mTrackStartScrollX = mIndicatorScrollX;
        int realLastPage = this.mIsRtl ? mNumPages - 1 - mLastActivePage : mLastActivePage;
        int countAllStateIndicator = getMaxPagesCountOfCurState();

        if (mSlideLeftToRight && mLastActiveIndex >= countAllStateIndicator - NUM_2 && realLastPage < mNumPages - NUM_2 || (!mSlideLeftToRight &&
                mLastActiveIndex <= 1 && realLastPage > 1)) {
            mNeedScrollX = true;
        } else {
            mNeedScrollX = false;
        }
        if (isDoubleDot()) {
            mNeedScrollX = mCurrentState == FIXED_INDICATOR_STATE;
        }
        StringBuilder builder = new StringBuilder("startTrackAnimation: needScrollX=");
        builder.append(mNeedScrollX);
        builder.append(", mSlideLeftToRight=");
        builder.append(mSlideLeftToRight);
        builder.append(", pageChanged=");
        builder.append(mPageChanged);
        builder.append(",ActivePage=");
        builder.append(mActivePage);
        builder.append(",ActiveIndex=");
        androidx.compose.runtime.JoinAndIntPairAppender.appendIntPair(mActiveIndex, realLastPage, ", realLastPage=", ", mLastActiveIndex=", builder);
        ConfigLogger.appendIntAndLog(builder, mLastActiveIndex, TAG);
        ValueAnimator valueAnimator = this.mTrackAnimator;
        if (valueAnimator != null) {
            valueAnimator.start();
            return;
        }
        this.mTrackAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.mTrackAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.mTrackAnimator.setDuration(BEHINDANIMATOR_DURATION);
        this.mTrackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() == null) {
                    LogUtils.w(TAG, "mTrackAnimator.update, value is null!");
                    return;
                }
                // Progress maps the 0..1 animated value into the start-alpha..1 range: with a
                // start of 0.7 and a value of 0.5 it is 0.85. The scroll moves by (progress -
                // start) slots, two slots per step in double-dot mode.
                float progress = Utilities.mapRange((Float) animation.getAnimatedValue(), mTrackStartAlpha, ALPHA_1);
                int dis = mIndicatorItemWidth + mIndicatorItemSpacing;
                int shiftLeftIfNeed = 0;
                if (isDoubleDot()) {
                    dis *= NUM_2;
                    if (mIsRtl ? mTotalActivePage != mActivePage : mTotalActivePage == mActivePage) {
                        shiftLeftIfNeed = mIndicatorItemWidth + mIndicatorItemSpacing;
                    }
                }
                if (mSlideLeftToRight) {
                    if (mNeedScrollX) {
                        setIndicatorScrollX(mTrackStartScrollX - ((progress - mTrackStartAlpha) * ((float) dis)) + shiftLeftIfNeed);
                    }
                    calculateFinalPostion(mActivePage);
                    updateAdjacentTrackRectF(mActiveLeft, mActiveRight);
                    // The adjacent pill is the new active pill moved back one slot against the
                    // slide direction, so it marks the dot being left.
                    mAdjacentTrackRectF.offset((float) (-(mIndicatorItemWidth + mIndicatorItemSpacing)), 0.0f);
                } else {
                    if (mNeedScrollX) {
                        setIndicatorScrollX((progress - mTrackStartAlpha) * (mIndicatorItemWidth + mIndicatorItemSpacing) + mTrackStartScrollX);
                    }
                    calculateFinalPostion(mActivePage);
                    updateAdjacentTrackRectF(mActiveLeft, mActiveRight);
                    mAdjacentTrackRectF.offset((float) (mIndicatorItemWidth + mIndicatorItemSpacing), 0.0f);
                }

                mActiveDeltaAlpha = progress;
                invalidate();
            }
        });
        this.mTrackAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                int totalPages = getMaxPagesCountOfCurState();
                if (mNeedScrollX) {
                    int width = mIndicatorItemWidth + mIndicatorItemSpacing;
                    int realActivePage = mIsRtl ? mNumPages - 1 - mActivePage : mActivePage;
                    if (isDoubleDot()) {
                        int shiftLeftIfNeed = 0;
                        int activePage;
                        if (mCurrentState == FIXED_INDICATOR_STATE) {
                            totalPages--;
                            activePage = mIsRtl ? mTotalActivePage - mActivePage : mActivePage - 1;
                            if (mIsRtl) {
                                if (mTotalActivePage != mActivePage) {
                                    shiftLeftIfNeed = -width;
                                }
                                if (!mShowAssistScreenPoint) {
                                    shiftLeftIfNeed = -(mIndicatorItemWidth + mIndicatorItemSpacing);
                                }
                            } else {
                                if (mTotalActivePage == mActivePage) {
                                    shiftLeftIfNeed = -(mIndicatorItemWidth + mIndicatorItemSpacing);
                                } else {
                                    if (!mShowAssistScreenPoint) {
                                        activePage += 1;
                                        shiftLeftIfNeed = -(mIndicatorItemWidth + mIndicatorItemSpacing);
                                    }
                                }
                            }
                        } else {
                            activePage = mIsRtl ? mNumPages - 1 - mActivePage * 2 : mActivePage * 2;
                        }
                        width *= NUM_2;
                        setIndicatorScrollX((float) (-activePage * width - shiftLeftIfNeed));
                    } else if (mSlideLeftToRight) {
                        setIndicatorScrollX((float) (-(realActivePage - (totalPages - 2)) * width));
                    } else {
                        realActivePage--;
                        setIndicatorScrollX((float) (-realActivePage * width));
                    }
                    setIndicatorScrollX(Utilities.boundToRange(mIndicatorScrollX, (float) (-(mNumPages - totalPages) * width),
                            0.0f));
                }
                calculateFinalPostion(mActivePage);
                updateAdjacentTrackRectF(0.0f, 0.0f);
                if (mTrackRectF != null) {
                    mTrackRectF.left = mActiveLeft;
                    mTrackRectF.right = mActiveRight;
                }
                mActiveDeltaAlpha = 1.0F;
                invalidate();
            }
        });
        this.mTrackAnimator.start();
    }

    /**
     * In double-dot mode a page index maps to the first dot of its pair, at index 2 x page.
     */
    private void calculateFinalPostion(int position) {
        if (isDoubleDot()) {
            position *= NUM_2;
        }
        this.mActiveLeft = this.mAnimHelper.getLeft(position);
        this.mActiveRight = this.mActiveLeft + ((float) mIndicatorItemWidth);

    }

    /**
     * For mInterpolation >= 0, each dot except the middle one (where 2 x position + 1 == drawNum)
     * targets (11 - drawNum) x slot / 2 + 20 + position x slot, with slot = (width - 40) / 10. A
     * width of 240 with 5 dots puts position 0 at 80 and position 4 at 160. For negative values, a
     * dot moves half a spacing toward the middle: offset -4 with spacing 8 gives left + 4.
     */
    private float computeExpandedOffset(float left, int position, int drawNum, int width, int pageSpace) {
        float extraWidth;
        int offset = ((position * NUM_2) + 1) - drawNum;
        if (this.mInterpolation >= 0.0f) {
            if (offset == 0) {
                return left;
            }
            int totalPageWidth = (width - 40) / 10;
            extraWidth = (11 - drawNum) * totalPageWidth / 2.0f + 20.0f + position * totalPageWidth;
        } else if (offset == 0) {
            extraWidth = left;
        } else {
            extraWidth = left - Math.abs(offset) * pageSpace / offset / 2.0f;
        }
        return extraWidth;
    }

    /**
     * Example: width 200, helper padding 10, mBgOffset 5 gives a pill from 5 to 195 at full
     * height. With a temporary size set, the pill is centered at that size and still widened by
     * mBgOffset.
     */
    private void updateBackgroundRect() {
        int padding = this.mAnimHelper.getBackgroundPadding();
        if (this.mTempBgWidth == 0 || this.mTempBgHeight == 0) {
            this.mBackgroundRect.set(((float) padding) - this.mBgOffset, 0.0f, ((float) (getWidth() - padding)) + this.mBgOffset, (float) getHeight());
            return;
        }
        float left = ((float) (getMeasuredWidth() - mTempBgWidth)) / NUM_2;
        float top = ((float) (getMeasuredHeight() - mTempBgHeight)) / NUM_2;
        this.mBackgroundRect.set((((float) padding) + left) - this.mBgOffset, top,
                (((float) (getWidth() - padding)) - left) + mBgOffset, ((float) getHeight()) - top);
    }

    /**
     * Only the entry-text state of the isUsingBreenoEntry() entry uses the separate vertical
     * padding; all other cases share the search-entry padding.
     */
    private void adjustPadding() {
        if (mCurrentState == INDICATOR_ENTRY_TEXT_STATE && IndicatorEntry.isUsingBreenoEntry()) {
            setPadding(this.mSearchEntryPaddingHorizontal, this.mBreenoEntryPaddingVertical,
                    this.mSearchEntryPaddingHorizontal, this.mBreenoEntryPaddingVertical);
        } else {
            setPadding(this.mSearchEntryPaddingHorizontal,
                    this.mSearchEntryPaddingVertical, this.mSearchEntryPaddingHorizontal,
                    this.mSearchEntryPaddingVertical);
        }
    }

    /**
     * Returns the two dot indices of a double-dot page. Page 3 maps to {6, 7}, or to {5, 6} when
     * the assist dot occupies index 0.
     */
    public int[] mapNumber(int dotIndex) {
        int startindex;
        if (this.mShowAssistScreenPoint) {
            startindex = dotIndex * 2 - 1;
        } else {
            startindex = dotIndex * NUM_2;
        }
        return new int[]{startindex, startindex + 1};
    }

    /**
     * Keeps the pill vertically centered at item height; only the horizontal edges come from the
     * caller.
     */
    private void updateTrackRectF(float left, float right) {
        if (this.mTrackRectF == null) {
            this.mTrackRectF = new RectF();
        }
        this.mTrackRectF.top = (float) ((getMeasuredHeight() - this.mIndicatorItemHeight) / NUM_2);
        this.mTrackRectF.bottom = this.mTrackRectF.top + ((float) this.mIndicatorItemHeight);
        this.mTrackRectF.left = left;
        this.mTrackRectF.right = right;
    }

    private void updateAdjacentTrackRectF(float left, float right) {

        if (this.mTrackRectF == null) {
            this.mAdjacentTrackRectF = new RectF();
        }
        this.mAdjacentTrackRectF.top = (float) ((getMeasuredHeight() - this.mIndicatorItemHeight) / NUM_2);
        this.mAdjacentTrackRectF.bottom = this.mAdjacentTrackRectF.top + ((float) this.mIndicatorItemHeight);
        this.mAdjacentTrackRectF.left = left;
        this.mAdjacentTrackRectF.right = right;
    }

    /**
     * Passing true strips shadows from every paint in use. Passing false lets WallpaperUtil
     * reapply wallpaper-dependent shadows to the dot paints and the text paint.
     */
    private void updatePaintsShadowLayer(boolean clearImmediately) {
        if (clearImmediately) {
            if (this.mIsPathIndicator) {
                if (this.mStrokePaint != null) {
                    this.mStrokePaint.clearShadowLayer();
                }
                if (this.mDotPaint != null) {
                    this.mDotPaint.clearShadowLayer();
                }
                if (this.mAssistPaint != null) {
                    this.mAssistPaint.clearShadowLayer();
                }
            } else if (this.mDrawablePaint != null) {
                this.mDrawablePaint.clearShadowLayer();
            }
            if (this.mIndicatorTextPaint != null) {
                this.mIndicatorTextPaint.clearShadowLayer();
                return;
            }
            return;
        }
        if (this.mIsPathIndicator) {
            WallpaperUtil.updatePaintShadowLayer(this.mStrokePaint);
            WallpaperUtil.updatePaintShadowLayer(this.mDotPaint);
            WallpaperUtil.updatePaintShadowLayer(this.mAssistPaint);
        } else {
            WallpaperUtil.updatePaintShadowLayer(this.mDrawablePaint);
        }
        WallpaperUtil.updatePaintShadowLayer(mIndicatorTextPaint);
    }

    /**
     * On a bright wallpaper both dots and entry content use the bright colors; otherwise they use
     * the XML select and unselect colors. The icon is tinted with no null check, so mIndicatorIcon
     * must already be loaded.
     */
    private void updatePaintsColor() {
        if (this.mIsPathIndicator) {
            if (this.mStrokePaint != null) {
                this.mStrokePaint.setColor(this.mBright ? mBrightColor : mUnSelectIndicatorColor);
            }
            if (this.mDotPaint != null) {
                this.mDotPaint.setColor(this.mBright ? this.mActiveBrightColor : this.mSelectIndicatorColor);
            }
            if (this.mAssistPaint != null) {
                this.mAssistPaint.setColor(this.mBright ? mBrightColor : mUnSelectIndicatorColor);
            }
        }
        this.mIndicatorIcon.setTint(this.mBright ? this.mActiveBrightColor : this.mSelectIndicatorColor);
        if (this.mIndicatorTextPaint != null) {
            this.mIndicatorTextPaint.setColor(this.mBright ? this.mActiveBrightColor : this.mSelectIndicatorColor);
        }
    }

    /**
     * Fades linearly over one slot outside each border. With a left border of 20, width 12 and
     * spacing 8, a dot at left 10 gets 0.5. With a right border of 180, a dot whose right edge is
     * 182 gets 0.9. Dots fully inside get 1.
     */
    public float getFadeOutAlpha(float left) {
        if (left < this.mLeftFadeOutBorder) {
            return Utilities.mapBoundToRange(left, (this.mLeftFadeOutBorder - ((float) this.mIndicatorItemWidth)) - ((float) this.mIndicatorItemSpacing),
                    this.mLeftFadeOutBorder, 0, ALPHA_1, Interpolators.LINEAR);
        } else if (left + ((float) this.mIndicatorItemWidth) > this.mRightFadeOutBorder) {
            return Utilities.mapBoundToRange(left + ((float) this.mIndicatorItemWidth),
                    this.mRightFadeOutBorder, ((this.mRightFadeOutBorder + ((float) this.mIndicatorItemWidth)) + ((float) this.mIndicatorItemSpacing)), ALPHA_1, ALPHA_0, Interpolators.LINEAR);
        } else {
            return ALPHA_1;
        }
    }

    /**
     * The borders sit one horizontal padding in from each edge, moved by the same state offset
     * that getLeftByPosition adds to every dot.
     */
    private void calculateFadeOutBorder() {
        float offset = calculateStateChangeOffset(0);
        this.mLeftFadeOutBorder = ((float) this.mSearchEntryPaddingHorizontal) + offset;
        this.mRightFadeOutBorder = ((float) getMeasuredWidth()) - (((float) this.mSearchEntryPaddingHorizontal) + offset);
    }

    /**
     * Long-presses of ENTER are consumed, so they never reach the default long-press handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * ENTER is tracked only while focused, so onKeyUp can tell a full press from a stray key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER && hasFocus()) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        // Launches the entry app only when no drag is in progress and the view sits directly in
        // the drag layer. The tracked key-up is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.isTracking() && hasFocus()) {
            if (mLauncher != null && !mLauncher.getDragController().isDragging()
                    && this.getParent() instanceof OplusDragLayer) {
                getIndicatorEntry().startIndicatorApp(null);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public float getIndicatorContentAlpha() {
        return mIndicatorContentAlpha;
    }

    public float getIconAndTextContentAlpha() {
        return mIconAndTextContentAlpha;
    }

    public void setIconAndTextContentAlpha(float alpha) {
        mIconAndTextContentAlpha = alpha;
    }

    public void setIndicatorContentAlpha(float alpha) {
        mIndicatorContentAlpha = alpha;
    }

    /**
     * Skipped while a clear-badge ripple owns the pinch sync. In plain NORMAL state, with the
     * workspace unscaled and no folder open, or while hover is drawn, the pivot is reset.
     * Otherwise the workspace aligns this view's pivot with its own scaling, unless the drawer
     * guide shows. mExtraIndicatorPivotY is recorded only when the new value is non-zero and
     * differs.
     */
    public void updatePivot() {
        if (ItemsRippleAnimator.shouldDeferPageIndicatorPinchSync(this)) {
            LogUtils.i(TAG, "updatePivot() return: page indicator in clear-badge ripple");
            return;
        }
        Folder openFolder = AbstractFloatingView.getAnyFolder(mLauncher);

        if ((mLauncher.isInState(LauncherState.NORMAL) && !mLauncher.getToggleBarManager().getWorkSpaceScaling()
                && mLauncher.getWorkspace().getScaleX() == 1.0f && openFolder == null) || mDrawHoverFlag) {
            resetPivot();
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "resetPivot, caller = " + Debug.getCallers(10));
            }
            return;
        }
        Workspace workSpace = mLauncher.getWorkspace();

        int extraIndicatorPivotY = getExtraIndicatorPivotY();
        IntLogHelper.log(extraIndicatorPivotY, "updatePivot() getExtraIndicatorPivotY = ", TAG);
        if (!DrawerGuideManager.INSTANCE.isShowGuide()) {
            workSpace.setPivotToScaleWithSelf(this);
        }
        if (extraIndicatorPivotY != 0 &&
                extraIndicatorPivotY != mExtraIndicatorPivotY) {
            mExtraIndicatorPivotY = extraIndicatorPivotY;
            IntLogHelper.log(extraIndicatorPivotY, "updatePivot extraIndicatorPivotY = ", TAG);
        }
    }

    /**
     * Picks a layout-specific vertical pivot offset: two-panel devices split by model and
     * navigation bar, then single-panel folds, big simple mode, and tablets. A bottom search box
     * overrides every branch with its workspace translation scaled by the TOGGLE_BAR workspace
     * scale.
     */
    public int getExtraIndicatorPivotY() {
        int extraIndicatorPivotY = 0;
        if (androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
            if (!UiConfig.isXueying() && !UiConfig.isPetrel() && !UiConfig.isSwanGoose()) {
                extraIndicatorPivotY = mContext.getResources().getDimensionPixelSize(R.dimen.toggle_bar_page_indicator_extra_pivotY);
                IntLogHelper.log(extraIndicatorPivotY, "getExtraIndicatorPivotY() isTwoPanels, else if extraIndicatorPivotY =  ", TAG);
            } else {
                if (DisplayController.hasNavigationBar()) {
                    extraIndicatorPivotY = mContext.getResources().getDimensionPixelSize(
                                    R.dimen.toggle_bar_page_indicator_extra_pivotY_with_nav);
                } else {
                    extraIndicatorPivotY = mContext.getResources().getDimensionPixelSize(
                                    R.dimen.toggle_bar_page_indicator_extra_pivotY_without_nav);
                }
                LogUtils.i(TAG, "getExtraIndicatorPivotY() isTwoPanels,isXueying() || UiConfig.isPetrel(), "
                        + ",hasNavigationBar =" + DisplayController.hasNavigationBar()
                        + ",extraIndicatorPivotY =  " + extraIndicatorPivotY);
            }
        } else {
            if (AppFeatureUtils.isFoldScreen() && !androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
                if (DisplayController.hasNavigationBar()) {
                    extraIndicatorPivotY = 0;
                } else {
                    extraIndicatorPivotY = mContext.getResources().getDimensionPixelSize(
                                    R.dimen.toggle_bar_page_indicator_extra_pivotY_single_panel_without_nav);
                }
                LogUtils.i(TAG, "getExtraIndicatorPivotY() isFoldScreen, isNotTwoPanels, "
                        + "hasNavigationBar = " + DisplayController.hasNavigationBar() + ",extraIndicatorPivotY =  " + extraIndicatorPivotY);
            } else if (FeatureOption.isRLMDevice() && LauncherModeManager.getInstance().isInBigSimpleMode()) { // big simple mode
                extraIndicatorPivotY = mContext.getResources().getDimensionPixelSize(R.dimen.toggle_bar_page_indicator_extra_pivotY_simple_mode);
                IntLogHelper.log(extraIndicatorPivotY, "getExtraIndicatorPivotY() isRLMDevice, isInBigSimpleMode,extraIndicatorPivotY =  ", TAG);
            } else if(AppFeatureUtils.isTablet()) {
                if (DisplayController.hasNavigationBar()) {
                    extraIndicatorPivotY = mContext.getResources().getDimensionPixelSize(R.dimen.toggle_bar_page_indicator_extra_pivotY_with_nav_tabet);
                } else {
                    extraIndicatorPivotY = mContext.getResources().getDimensionPixelSize(R.dimen.toggle_bar_page_indicator_extra_pivotY_without_nav_tabet);
                }
                LogUtils.i(TAG, "getExtraIndicatorPivotY() isTablet, hasNavigationBar = " + DisplayController.hasNavigationBar()
                        + ",extraIndicatorPivotY =  " + extraIndicatorPivotY);
            }
        }
        if (BottomSearchManager.hasOplusBottomSearchBoxView(mLauncher.getApplicationContext())) {
            extraIndicatorPivotY =
                    (int) (BottomSearchManager.getWorkspaceTransY(mLauncher)
                            * LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(mLauncher).scale);
            IntLogHelper.log(extraIndicatorPivotY, "getExtraIndicatorPivotY() hasOplusBottomSearchBoxView, extraIndicatorPivotY = ", TAG);
        }
        return extraIndicatorPivotY;
    }

    @Override
    public void setPivotY(float pivotY) {
        super.setPivotY(pivotY);
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.logWithCallers(FloatMessageBuilder.build("setPivotY ", pivotY, "; caller = "), 10, TAG);
        }
    }

    /**
     * An unchanged alpha is a no-op. The non-animated path cancels a running alpha animation
     * first, so it cannot overwrite the value just set.
     */
    public void setAlphaIfNeeded(float alpha, boolean animate) {
        if (alpha == getAlpha()) {
            return;
        }

        if (animate) {
            this.mAnimHelper.startIndicatorAlphaAnim(alpha);
            return;
        }

        Animator animator = this.mAnimHelper.getIndicatorAlphaAnim();
        if (AnimationConstant.isAnimatorRunning(animator)) {
            animator.cancel();
        }

        setAlpha(alpha);
    }

    @Override
    public void setShouldAutoHide(boolean b) {
    }

    public boolean isInView(MotionEvent ev) {
        if (isFolderHost()) {
            int[] pos = new int[2];
            getLocationInWindow(pos);
            this.mRectInWindow.set(pos[0], pos[1], getWidth() + pos[0], pos[1] + getHeight());
        }
        StringLogHelper.appendAndLog(")", TAG,
                new StringBuilder("isInView: mRectInWindow=").append(this.mRectInWindow).append(", windowEv=(")
                        .append(ev.getX()).append(", ").append(ev.getY()));
        return mRectInWindow.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Records the previous page and slot, normalizes the new page, and updates the slot. The track
     * animates only after a preceding scroll, on a real change, not on the first call, and with no
     * press drag or page-change animation running. Otherwise the scroll and pill snap at once. RTL
     * reverses the slide direction. A page change during press dragging also starts the helper's
     * drag-switch animation.
     */
    @Override
    public void setActiveMarker(int activePage) {
        int lastPageNum = this.mActivePage;
        if (lastPageNum != this.mNumPages) {
            this.mLastActivePage = this.mActivePage;
            this.mLastActiveIndex = this.mActiveIndex;


            setActivePage(modifyActivePageValueForSwitchMode(activePage));
            this.mPageChanged = lastPageNum != this.mActivePage;

            updateActiveIndex(lastPageNum);
            if (!isFolderHost() && LogUtils.isLoggableDebug()) {
                StringBuilder builder = IntLineAndSizeLog.lineWithInt(lastPageNum, "setActiveMarker, mLastPage:", ", mActivePage:");
                androidx.compose.runtime.JoinAndIntPairAppender.appendIntPair(this.mActivePage, activePage, ", activePage:", ", mIsFirst:", builder);
                ConfigLogger.appendIntAndLog(builder.append(this.mIsFirst).append(", mNumPages").append(this.mNumPages)
                        .append(", mPageChanged:").append(this.mPageChanged).append(", activeIndex="), this.mActiveIndex, TAG);
            }
            if (this.mNeedAnimate && this.mScrolled && this.mPageChanged && !this.mIsFirst
                    && !this.mAnimHelper.isPressDragging() && !this.mAnimHelper.isPageChangeAnimating()) {
                if (this.mIsRtl) {
                    this.mSlideLeftToRight = lastPageNum > this.mActivePage;
                } else {
                    this.mSlideLeftToRight = lastPageNum < this.mActivePage;
                }
                stopTrackAnimation();
                startTrackAnimation();
            } else {
                this.mIsFirst = false;
                this.mActiveDeltaAlpha = ALPHA_1;

                setIndicatorScrollX(getTargetScrollXAndRestoreActiveIndex(this.mCurrentState));
                calculateParam();
                postInvalidate();
            }
            this.mScrolled = false;
            if (this.mActivePage == lastPageNum) {
                this.mNeedAnimate = true;
            }
        }
        if (this.mLastActivePage != this.mActivePage && this.mAnimHelper.isPressDragging()) {
            this.mAnimHelper.startDragSwitchPageAnim(this.mActivePage, this.mLastActivePage);
        }
    }

    /**
     * An out-of-range page becomes 0 in simple mode or the last page otherwise. It then moves up
     * one for the assist dot and goes through PageIndexHelper.limit with the last index. Example:
     * 5 dots with assist and input 7 gives 4, shifted to 5, before the limit.
     */
    private int modifyActivePageValueForSwitchMode(int activePage) {
        if (activePage > 0 && this.mNumPages - 1 < activePage) {
            if (LauncherModeManager.getInstance().isInSimpleMode()) {
                activePage = 0;
            } else {
                activePage = this.mNumPages - 1;
            }
        }

        if (this.mNumPages >= 1) {
            activePage = PageIndexHelper.limit(this.mNumPages - 1, this.mShowAssistScreenPoint ? activePage + 1 : activePage);
        } else {
            activePage = this.mShowAssistScreenPoint ? activePage + 1 : activePage;
        }
        return activePage;
    }

    private void setActivePage(int pos) {
        this.mActivePage = pos;
    }

    /**
     * The per-page gap is totalScroll / (pages - 1). With 5 pages, totalScroll 4000 and
     * currentScroll 2300, the gap is 1000, the page is 2 and the fraction 0.3. If the active page
     * is 2, that counts as moving forward, so the pill alpha becomes 0.7 and the adjacent pill
     * sits one slot right. With one page or no scroll range, the gap falls back to the available
     * width.
     */
    @Override
    public void setScroll(int currentScroll, int totalScroll) {
        if (!this.mNeedAnimate) {
            return;
        }
        this.mScrolled = true;
        int numPages = this.mShowAssistScreenPoint ? this.mNumPages - 1 : this.mNumPages;
        int activePage = this.mActivePage;
        int gap;
        if (numPages > 1 && totalScroll > 0) {
            gap = totalScroll / (numPages - 1);
        } else {
            gap = this.mLauncher.getDeviceProfile().config().getAvailableWidthPx();
        }
        int scrollOffsetGap = this.mIndicatorItemWidth + this.mIndicatorItemSpacing;
        // In double-dot mode the gap spans pairs, the direction comes from the change since the
        // last call, and slots are twice as wide. ALL state, the last pair in LTR, and overscroll
        // past totalScroll stop here, leaving the dots unscrolled.
        if (isDoubleDot()) {
            if (this.mTotalActivePage <= 1) {
                return;
            }
            gap = totalScroll / (this.mShowAssistScreenPoint ? this.mTotalActivePage - 1 : this.mTotalActivePage);
            if (currentScroll - this.mLastCurrentScroll > 0) {
                this.mActiveIndex = NUM_2;
            } else {
                this.mActiveIndex = 1;
            }
            scrollOffsetGap *= NUM_2;
            this.mLastCurrentScroll = currentScroll;
            if (this.mCurrentState == ALL_INDICATOR_STATE
                    || (!this.mIsRtl && this.mActivePage == this.mTotalActivePage)
                    || currentScroll > totalScroll) {
                return;
            }
        }
        // Guards the divisions below, since a zero gap would throw on integer division.
        if (gap == 0) {
            LogUtils.e(TAG, IntLineAndSizeLog.lineWithInt(totalScroll, "setScroll return, scrollGap is zero, totalScroll=", ", mTotalActivePage=")
                    .append(this.mTotalActivePage).toString());
            return;
        }

        int scrollPage;
        if (this.mIsRtl) {
            scrollPage = (numPages - 1) - (currentScroll / gap);
        } else {
            scrollPage = currentScroll / gap;
        }
        if (this.mShowAssistScreenPoint) {
            scrollPage++;
        }
        boolean pageChange = currentScroll >= 0
                && (this.mIsRtl ? scrollPage <= activePage : scrollPage >= activePage);
        if (isDoubleDot()) {
            pageChange = this.mActiveIndex == NUM_2;
        }
        if (!this.mPageChanged && !isPressDragging()) {
            int xOffset = currentScroll % gap;
            float percentage = ((float) xOffset) / ((float) gap);
            float itemGap = scrollOffsetGap;
            float scrollX = ((float) currentScroll) / ((float) gap) * itemGap;
            int realActivePage = this.mIsRtl ? (this.mNumPages - 1) - activePage : activePage;
            float offsetX = (float) ((!this.mIsRtl && this.mShowAssistScreenPoint ? this.mActiveIndex - 1 : this.mActiveIndex) * scrollOffsetGap);
            if (isDoubleDot()) {
                if (this.mShowAssistScreenPoint) {
                    itemGap = 0.0f;
                } else if (this.mActivePage != this.mTotalActivePage) {
                    itemGap = this.mIndicatorItemWidth + this.mIndicatorItemSpacing;
                }
                offsetX = this.mIsRtl ? (float) (this.mIndicatorItemWidth + this.mIndicatorItemSpacing) : itemGap;
            }
            int countAllStateIndicator = getMaxPagesCountOfCurState();
            // The swipe drags the dots only when the active slot is near the window edge it moves
            // toward and pages remain beyond it. The scroll then follows the swipe proportionally,
            // offset so the active slot stays put.
            boolean scrollRight = pageChange && this.mActiveIndex >= countAllStateIndicator - NUM_2 && realActivePage < this.mNumPages - NUM_2;
            boolean scrollLeft = !pageChange && this.mActiveIndex <= 1 && realActivePage > 1;
            if (isDoubleDot()) {
                scrollLeft = !pageChange;
                scrollRight = pageChange;
            }
            if (scrollRight || scrollLeft) {
                setIndicatorScrollX(-(scrollX - offsetX));
            }
            float leftByPosition = getLeftByPosition(activePage);
            updateAdjacentTrackRectF(leftByPosition, this.mIndicatorItemWidth + leftByPosition);
            if (pageChange) {
                if (currentScroll <= totalScroll) {
                    this.mActiveDeltaAlpha = 1.0f - percentage;
                    this.mAdjacentTrackRectF.offset((this.mIndicatorItemWidth + this.mIndicatorItemSpacing), 0.0f);
                }
            } else if (xOffset >= 0) {
                this.mActiveDeltaAlpha = percentage;
                mAdjacentTrackRectF.offset(-(mIndicatorItemWidth + mIndicatorItemSpacing), 0.0F);
            }
            invalidate();
        }
    }

    /**
     * Keeps the active slot inside the window. With 4 slots and 8 pages, moving LTR from page 2 at
     * slot 2 to page 3 gives min(3, 2) = 2, so the slot stays and the dots must scroll. Moving
     * back from page 3 to 1 gives max(1, 2 - 2) = 1. Page 0 and the last page pin the slot to the
     * window ends. During press dragging the scroll is set right away to match.
     */
    private void updateActiveIndex(int lastActivePage) {
        int countAllStateIndicator = getMaxPagesCountOfCurState();
        int realActivePage = getRealActivePage();
        int realCurrentPage = this.mIsRtl ? (this.mNumPages - 1) - lastActivePage : lastActivePage;
        if (this.mActiveIndex == -1) {
            this.mActiveIndex = Math.min(realCurrentPage, countAllStateIndicator - 1);
        }
        if (ScreenUtils.isFoldScreenExpanded() || !this.mPageChanged || realActivePage <= realCurrentPage || realActivePage >= this.mNumPages - 1) {
            if (this.mPageChanged && realActivePage < realCurrentPage && realActivePage > 0) {
                this.mActiveIndex = Math.max(1, this.mActiveIndex - (realCurrentPage - realActivePage));
            } else if (realActivePage == 0) {
                this.mActiveIndex = 0;
            } else if (realActivePage == this.mNumPages - 1) {
                this.mActiveIndex = Math.min(this.mNumPages, countAllStateIndicator) - 1;
            }
        } else {
            this.mActiveIndex = Math.min((this.mActiveIndex + realActivePage) - realCurrentPage, countAllStateIndicator - 2);
        }

        int oneIndicatorWidthWithSpacing = mIndicatorItemWidth + mIndicatorItemSpacing;
        if (isPressDragging() && this.mPageChanged && this.mNumPages > countAllStateIndicator) {
            if (this.mActiveIndex >= countAllStateIndicator - NUM_2 && realActivePage < this.mNumPages) {
                setIndicatorScrollX((float) (-oneIndicatorWidthWithSpacing * (realActivePage - (countAllStateIndicator - NUM_2))));
                if (realActivePage == this.mNumPages - 1) {
                    setIndicatorScrollX((float) (-oneIndicatorWidthWithSpacing * (this.mNumPages - countAllStateIndicator)));
                }
            } else if (this.mActiveIndex <= 1 && realActivePage > 0) {
                setIndicatorScrollX((float) (-oneIndicatorWidthWithSpacing * (realActivePage - 1)));
            }
        }
    }

    private int getRealActivePage() {
        return this.mIsRtl ? (this.mNumPages - 1) - this.mActivePage : this.mActivePage;
    }

    public boolean isPressDragging() {
        return this.mAnimHelper.isPressDragging();
    }

    /**
     * The pill is made fully opaque before drag handling starts, so a half-faded swipe state
     * cannot persist.
     */
    public void startPressDragging() {
        if (this.mTouchInteractive) {
            if (mActiveDeltaAlpha < ALPHA_1) {
                mActiveDeltaAlpha = ALPHA_1;
            }
            this.mAnimHelper.startPressDragging();
        }
    }

    public boolean supportQuickDrag() {
        return true;
    }

    @Override
    public void skipAnimationsToEnd() {
    }

    @Override
    public void pauseAnimations() {
    }

    /**
     * The IPropertyAnimation setters share one gate: they do nothing while requireAnimate is
     * false, in PAGE_PREVIEW or OVERVIEW.
     */
    @Override
    public void setAnimVisibility(int v) {
        if (requireAnimate()) {
            setVisibility(v);
        }
    }

    @Override
    public void setAnimTransX(float x) {
        if (requireAnimate()) {
            setTranslationX(x);
        }
    }

    @Override
    public void setAnimTransY(float y) {
        if (requireAnimate()) {
            setTranslationY(y);
        }
    }

    @Override
    public void setAnimScaleX(float x) {
        if (requireAnimate()) {
            setScaleX(x);
        }
    }

    @Override
    public void setAnimScaleY(float y) {
        if (requireAnimate()) {
            setScaleY(y);
        }
    }

    @Override
    public void setAnimAlpha(float alpha) {
        if (requireAnimate()) {
            setAlpha(alpha);
        }
    }

    /**
     * A request for exactly 1.0 is dropped while the arrange-layout fade-out animation is flagged,
     * so the indicator cannot reappear mid-fade. Changes are logged with callers only when
     * shouldPrintAlphaLog accepts them.
     */
    @Override
    public void setAlpha(float alpha) {
        if (ArrangeLayoutSpringAnimationHelper.Companion.getInstance()
                        .getMHasFadeOutAnim() && alpha == 1.0f) {
            if(LogUtils.isLoggableInfo()) {
                LogUtils.i("Arrange_Layout", TAG,
                        FloatMessageBuilder.build("setAlpha skip alpha:", alpha, "; caller = ").append(Debug.getCallers(7)).toString());
            }
            return;
        }
        float oldAlpha = this.getAlpha();
        super.setAlpha(alpha);
        if (FunctionsKt.shouldPrintAlphaLog(alpha, oldAlpha)) {
            if(LogUtils.isLoggableInfo()) {
                CallerTraceLogger.logWithCallers(LineAndLogHelper.lineWithTwoValues("setAlpha ", alpha, "; oldAlpha = ", oldAlpha, "; caller = "), 10, TAG);
            }
        }
    }

    public void setAnimate(boolean animate) {
        DebugLog2.logBoolean("setAnimate," + "animate :", TAG, animate);
        this.mNeedAnimate = animate;
    }

    /**
     * Stores the color for drawBackgroundIfNeeded without calling super, so the view's own
     * background drawable never changes.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.mBackgroundColor = color;
        invalidate();
    }

    public int getTextColor() {
        return this.mSelectIndicatorColor;
    }

    /**
     * Uses the same width formula as onMeasure but with the paint's current text size, and never
     * returns less than the minimum entry width. Without an entry it is the width of the drawn
     * dots. mIndicatorTextPaint must be set in the entry branch.
     */
    public int getCalculateWidth() {
        int width;
        if (isIndicatorEntrySupport()) {
            float measureTextSize = this.mIndicatorTextPaint.measureText(this.mIndicatorText);
            float textWidth = Math.min((float) this.mTextMaxWidth, measureTextSize);
            width = (int) (this.mIndicatorIconSize + this.mIndicatorIconPadding + textWidth
                    + ((float) getPaddingLeft()) + ((float) getPaddingRight()));
            int atLeastWidth = Math.max(getAtLeastIndicatorEntryWidth(), width);
            if (LogUtils.isLoggableDebug()) {
                StringBuilder builder = new StringBuilder("getCalculateWidth: isIndicatorEntrySupport=true, mIndicatorIconSize=");
                builder.append(this.mIndicatorIconSize);
                builder.append(", mIndicatorIconPadding=");
                builder.append(this.mIndicatorIconPadding);
                builder.append(", mTextMaxWidth=");
                androidx.constraintlayout.widget.TwoValueLines.appendReversedPair(measureTextSize, this.mTextMaxWidth, ", measureTextSize=", ", textWidth=",
                        builder);
                LogUtils.d(TAG, builder.append(textWidth).append(", getPaddingLeft()=").append(getPaddingLeft())
                        .append(", getAtLeastIndicatorEntryWidth =").append(getAtLeastIndicatorEntryWidth())
                        .append(", getPaddingRight()=").append(getPaddingRight()).append(", calculateWidth=")
                        .append(atLeastWidth).toString());
            }
            width = atLeastWidth;
        } else {
            int drawPageNum = this.mAnimHelper.getDrawPageNum();
            width = getTargetWidthByPages(drawPageNum);
            DumpSizeLogHelper.logIntPair(drawPageNum, width, "getCalculateWidth: isIndicatorEntrySupport=false, drawPageNum=",
                    ", calculateWidth=", TAG);
        }
        return width;
    }

    /**
     * Folders announce their current page and page count. NORMAL state reads the entry text plus a
     * menu suffix. TOGGLE_BAR reads the workspace page and count. Pages are reported one-based.
     */
    @Override
    public CharSequence getContentDescription() {
        if (this.mLauncher == null) {
            return null;
        }
        if (isFolderHost()) {
            PagedView folderPagedView = this.mLauncher.getOplusFolderPagedView();
            if (folderPagedView != null) {
                return String.format(
                        getResources().getString(R.string.folder_page_format),
                        folderPagedView.getCurrentPage() + 1,
                        folderPagedView.getPageCount());
            }
        } else if (this.mLauncher.isInState(LauncherState.NORMAL)) {
            return mIndicatorText + getResources().getString(R.string.talkbar_memu_boutton);
        } else {
            if (this.mLauncher.isInState(LauncherState.TOGGLE_BAR)
                    && this.mLauncher.getWorkspace() != null) {
                return String.format(
                        getResources().getString(R.string.spring_loaded_format),
                        this.mLauncher.getWorkspace().getCurrentPage() + 1,
                        this.mLauncher.getWorkspace().getPageCount());
            }
        }
        return null;
    }

    /**
     * Computes the scroll that keeps the active dot visible and sets mActiveIndex as a side
     * effect. In FIXED state with 4 slots and 8 pages, page 5 at slot 3 gets slot 2 and scroll -3
     * x gap, while page 7 gets slot 3 and scroll -4 x gap. ALL state uses a 22-slot window. In the
     * fixed branch the scroll is applied only when the active page is at least 1.
     */
    public float getTargetScrollXAndRestoreActiveIndex(int targetState) {
        int activePage;
        int gap;
        float scrollX;

        int targetMaxCount = targetState == ALL_INDICATOR_STATE ?
                MAX_SUPPORT_PAGE_COUNT : getFixedMaxPagesCount();

        if (this.mIsRtl) {
            activePage = (this.mNumPages - 1) - this.mActivePage;
        } else {
            activePage = this.mActivePage;
        }
        gap = this.mIndicatorItemWidth + this.mIndicatorItemSpacing;

        int shiftLeftIfNeed = 0;
        // In double-dot mode positions count pairs and the gap doubles. For FIXED state the window
        // loses one slot, and shiftLeftIfNeed adjusts by a single slot for the RTL, assist and
        // last-pair layouts.
        if (isDoubleDot()) {
            if (targetState == ALL_INDICATOR_STATE) {
                if (this.mIsRtl) {
                    activePage = (this.mNumPages - 1) - (this.mActivePage * NUM_2);
                } else {
                    activePage = this.mActivePage * NUM_2;
                }
            } else {

                if (this.mIsRtl) {
                    activePage = (this.mTotalActivePage - this.mActivePage) + 1;
                } else {
                    activePage = this.mActivePage;
                }

                targetMaxCount--;
                if (this.mIsRtl) {
                    if (this.mTotalActivePage != this.mActivePage) {
                        shiftLeftIfNeed = gap;
                    }

                    if (this.mActivePage >= NUM_2) {
                        if (this.mTotalActivePage == this.mActivePage) {
                            shiftLeftIfNeed = NUM_2 * gap;
                        }
                    } else {
                        shiftLeftIfNeed = gap;
                    }
                } else if (!this.mShowAssistScreenPoint) {
                    if (this.mTotalActivePage != this.mActivePage) {
                        shiftLeftIfNeed = -(this.mIndicatorItemWidth + this.mIndicatorItemSpacing);
                    }
                } else if (this.mTotalActivePage == this.mActivePage) {
                    shiftLeftIfNeed = gap;
                }
            }
            gap *= NUM_2;
        }

        scrollX = this.mIndicatorScrollX;
        float targetScrollX = 0.0f;
        if (targetState == ALL_INDICATOR_STATE) {
            // When every dot fits, the slot equals the page and no scroll is needed. Otherwise the
            // active dot is pinned one slot before the right edge until the last page, which takes
            // the final slot.
            if (this.mNumPages <= targetMaxCount) {
                this.mActiveIndex = activePage;
            } else {
                int fixedIndex = targetMaxCount - NUM_2;
                if (activePage <= fixedIndex) {
                    this.mActiveIndex = activePage;
                } else {
                    this.mActiveIndex = fixedIndex;
                    targetScrollX = (this.mIndicatorItemWidth + this.mIndicatorItemSpacing) * -(activePage - fixedIndex);
                    if (activePage == this.mNumPages - 1) {
                        this.mActiveIndex = targetMaxCount - 1;
                        targetScrollX = (this.mIndicatorItemWidth + this.mIndicatorItemSpacing) * -(this.mNumPages - targetMaxCount);
                    }
                }
            }
        } else {
            // A fixed scroll of 0 when the page count equals the window. When the active page is
            // at or before the pinned slot, the current mIndicatorScrollX is kept, unless the page
            // is 0.
            if (this.mNumPages == targetMaxCount) {
                scrollX = 0.0f;
            } else {
                int fixedIndex = targetMaxCount - NUM_2;
                if (activePage > fixedIndex) {
                    int scrollCount;
                    if (this.mActiveIndex <= fixedIndex) {
                        scrollCount = activePage - this.mActiveIndex;
                    } else {
                        this.mActiveIndex = fixedIndex;
                        scrollCount = activePage - fixedIndex;
                    }
                    scrollX = -scrollCount * gap + shiftLeftIfNeed;
                    if (activePage == this.mNumPages - 1) {
                        this.mActiveIndex = targetMaxCount - 1;
                        scrollX = -(this.mNumPages - targetMaxCount) * gap;
                    }
                }
            }
            if (activePage >= 1) {
                targetScrollX = scrollX;
            }
        }
        return targetScrollX;
    }

    @Override
    public boolean requireAnimate() {
        if (this.mLauncher.isInState(LauncherState.PAGE_PREVIEW)
                || this.mLauncher.isInState(LauncherState.OVERVIEW)) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the theme's asset for the current user and falls back to the bundled drawable when
     * the theme has none.
     */
    private Drawable getLauncherDrawableByNameForUser(String fileName, int defaultIconId) {
        Drawable drawable = OplusThirdPartUtil.getLauncherDrawableByNameForUser(getResources(), fileName, UserHandle.myUserId());
        if (drawable == null) {
            return getResources().getDrawable(defaultIconId);
        }
        return drawable;
    }

    /**
     * Applies new search entry data with the same resource choices as initIndicatorResource's
     * search branch, and clears the icon offset used by the other entry type.
     */
    public void setSearchIndicatorEntry(SearchIndicatorEntryHelper.SearchIndicatorEntryData data) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setSearchIndicatorEntry");
        }
        this.mSearchEntryHelper.syncUsingFlag(data);
        this.mIndicatorIcon = data.mIcon;
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            this.mIndicatorIconSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_icon_size_simple_mode);
        } else {
            this.mIndicatorIconSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_icon_size);
        }
        this.mIndicatorIconPadding = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_icon_padding);
        this.mIndicatorText = data.mText;
        this.mTextMaxWidth = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_text_max_width);
        this.mTextSize = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.search_entry_text_size);
        this.mIndicatorEntryPaddingOffsetX = 0;
    }

    public void onSearchEntryConditionValueChanged() {
        this.mSearchEntryHelper.onSearchEntryConditionValueChanged();
    }

    public void onSearchEntryConditionValueChanged(boolean isHomeScene) {
        this.mSearchEntryHelper.onSearchEntryConditionValueChanged(isHomeScene);
    }

    public boolean isUsingNewSearchIndicatorEntry() {
        return this.mSearchEntryHelper.isUsingNewSearchIndicatorEntry();
    }

    public AnimationImpl getAnimationImpl() {
        return this.mAnimationImpl;
    }

    public void updateBackground(int width) {
    }

    public Runnable getPendingChangeIndicatorEntryTextTask() {
        return this.mSearchEntryHelper.getPendingChangeIndicatorEntryTextTask();
    }

    public Runnable getPageNumChangeAnimRunner() {
        return this.mPageNumChangedAnimRunner;
    }

    public Rect getRectInWindow() {
        return this.mRectInWindow;
    }

    /**
     * On an expanded fold each workspace page spans two panels, so workspace dots come in pairs.
     * Folders always use single dots.
     */
    private boolean isDoubleDot() {
        return ScreenUtils.isFoldScreenExpanded() && !isFolderHost();
    }

    public boolean isFolderHost() {
        return this.mIsFolderHost;
    }

    /**
     * Converts a touched dot into a page index, mirrored for RTL and less one for the assist dot.
     * On an expanded fold it is divided by the panel count: LTR dot 5 with two panels gives page
     * 2. It returns -1 when the touched page is already active.
     */
    public int getSwitchTargetPage(MotionEvent event) {
        int index = getPageIndex(event);
        if (index == -1) {
            return index;
        }

        int result = this.mIsRtl ? (this.mNumPages - index) - 1 : this.mShowAssistScreenPoint ? index - 1 : index;
        int index2 = this.mIsRtl ? (this.mNumPages - index) - (this.mShowAssistScreenPoint ? 0 : 1) : index;

        if (ScreenUtils.isFoldScreenExpanded()) { // to compute the real page form index
            Workspace workspace = this.mLauncher.getWorkspace();
            if (workspace != null) {
                result = (this.mShowAssistScreenPoint ? result + 1 : result) / workspace.getPanelCount();
                index2 = (this.mShowAssistScreenPoint ? index2 + 1 : index2) / workspace.getPanelCount();
            }
        }
        if (this.mActivePage != index2) {
            return result;
        }
        return -1;
    }

    public boolean isIndicatorEntrySupport() {
        return this.mIndicatorEntry != null && this.mIndicatorEntry.isSupport() && !isFolderHost();
    }

    public boolean isIndicatorEntryEnable() {
        return this.mIndicatorEntry != null && this.mIndicatorEntry.isEnable() && !isFolderHost();
    }

    /** The search entry of the indicator: its indicator entry. */
    public IndicatorEntry getSearchEntry() {
        return this.mIndicatorEntry;
    }

    public boolean isSearchEntryEnable() {
        return isIndicatorEntryEnable();
    }

    private boolean isBreenoEntryEnable() {
        return isIndicatorEntryEnable() && IndicatorEntry.isUsingBreenoEntry();
    }

    /** The width of the entry's visible background, as the search entry view gives it. */
    public void setSearchEntryBgWidth(float width) {
        this.mIndicatorEntryBgWidth = Math.round(width);
        invalidate();
    }

    private int getIndicatorEntryBgWidth() {
        if (this.mIndicatorEntryBgWidth > 0) {
            return this.mIndicatorEntryBgWidth;
        }

        return getAtLeastIndicatorEntryWidth();
    }

    /**
     * Prefers the count cached by onMeasure; otherwise derives it from the current entry
     * background width.
     */
    private int getFixedMaxPagesCount() {
        return this.mFixedMaxPagesCount > 0 ? this.mFixedMaxPagesCount : calculateSupportIndicatorCount(getIndicatorEntryBgWidth());
    }

    /**
     * Counts the dots that fit: (content width - one item) / slot, plus one, at least 4. The
     * division is integer division. A content width of 92 with item 12 and spacing 8 gives 80 / 20
     * + 1 = 5.
     */
    private int calculateSupportIndicatorCount(int targetWidth) {
        int calculateWidth = targetWidth;
        int contentWidth = calculateWidth - getPaddingLeft() - getPaddingRight();
        int calculateCount = (int) Math.floor((contentWidth - mIndicatorItemWidth)
                / (mIndicatorItemWidth + mIndicatorItemSpacing)) + 1;
        return Math.max(calculateCount, AT_LEAST_COUNT_OF_INDICATORS);
    }

    /**
     * The entry-text state keeps the measured width, FIXED state uses the entry background width,
     * and ALL state fits every dot but never drops below the minimum entry width.
     */
    public int getTargetWidthByState(int state) {
        int width;
        if (state == INDICATOR_ENTRY_TEXT_STATE) {
            width = getMeasuredWidth();
        } else if (state == FIXED_INDICATOR_STATE) {
            width = getIndicatorEntryBgWidth();
        } else {
            width = getTargetWidthByPages(this.mNumPages);
            if (isIndicatorEntrySupport()) {
                int targetWidth = width;
                int minWidth = getAtLeastIndicatorEntryWidth();
                width = Math.max(targetWidth, minWidth);
                LogUtils.d(TAG, String.format("getTargetWidthByState: targetState=%d, getTargetWidthByPages(%d)=%d, getAtLeastIndicatorEntryWidth()=%d", state, this.mNumPages, targetWidth, minWidth));
            }
        }
        if (LogUtils.isLoggableDebug()) {
            DumpSizeLogHelper.logIntPair(state, width, "getTargetWidthByState: targetState=", ", width=", TAG);
        }
        return width;
    }

    /**
     * Example: 5 dots, padding 20 each side, item 12, spacing 8 gives 40 + 60 + 32 = 132. Counts
     * above MAX_SUPPORT_PAGE_COUNT are capped.
     */
    public int getTargetWidthByPages(int pages) {
        int width = Math.min(pages, MAX_SUPPORT_PAGE_COUNT);
        return (getPaddingLeft() + (this.mIndicatorItemWidth * width) + (this.mIndicatorItemSpacing * (width - 1))) + getPaddingRight();
    }

    /**
     * RTL mirrors the position over the helper's draw count. With position 2, padding 20, slot 20,
     * no state offset and scroll -20, the left is 40 + 20 - 20 = 40.
     */
    public float getLeftByPosition(int position) {
        if (this.mIsRtl) {
            position = this.mAnimHelper.getDrawPageNum() - 1 - position;
        }
        float stateChangeOffset = calculateStateChangeOffset(position);
        int paddingLeft = getPaddingLeft();
        return (this.mIndicatorItemWidth + this.mIndicatorItemSpacing) * position + paddingLeft + stateChangeOffset
                + this.mIndicatorScrollX;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager.startFocusFrameAnim(!gainFocus);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Refreshes the window rect after each layout, widened by mBgOffset like the pill. The pivot
     * is updated only for the workspace indicator, when not disabled and not mid press animation.
     */
    @Override
    public void onGlobalLayout() {
        int[] pos = new int[2];
        getLocationInWindow(pos);
        this.mRectInWindow.set((int) (pos[0] - mBgOffset), pos[1],
                (int) (getWidth() + pos[0] + mBgOffset), pos[1] + getHeight());
        if (!isFolderHost() && !this.mDisableUpdatePivotWhenGlobalLayout && !this.mPressFeedbackHelper.isPressingAnim()) {
            updatePivot();
        }
    }

    public void startBreenoDecoratorAlphaAnim() {
    }

    public void setDecoratorAlpha(float alpha) {
    }

    public void updateContent() {
        if (this.mIndicatorEntry != null) {
            this.mIndicatorEntry.updateContent(false);
        }
    }

    /**
     * Only tablets react, by hiding or showing the whole indicator through alpha.
     */
    public void onLayoutBottomDialogStateChange(boolean hide) {
        if (ScreenUtils.isTablet()) {
            setAlpha(hide ? 0.0f : 1.0f);
            if (LogUtils.isLoggableInfo()) {
                CallerTraceLogger.logWithCallers(MessageFormatter.build("onLayoutBottomDialogStateChange hide = ", " ,callers = ", hide), 5, TAG);
            }
        }
    }

    public void setIconAndTextContentScale(float scale) {
        mIconAndTextContentScale = scale;
        postInvalidate();
    }

    private boolean hasDockerBg() {
        return ScreenUtils.hasLargeDisplayFeatures() || (FeatureOption.isRLMDevice && OplusToolUtils.INSTANCE.isSupportDockerBg(mContext));
    }

    public void setState(int indicatorState) {
        setState(indicatorState, true);
    }

    /**
     * Makes the view visible and fades alpha to 1 over 200 ms when it is not already there.
     * mShowExitAnimator is shared, so its update listeners are replaced before each run.
     */
    public void onPageBeginTransition() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (getAlpha() != 1.0f &&
                mShowExitAnimator != null) {
            mShowExitAnimator.removeAllUpdateListeners();
            mShowExitAnimator.setDuration(SHOWEXITANIMATOR_DURATION);
            mShowExitAnimator.addUpdateListener(this::onPageBeginAnimUpdate);
            mShowExitAnimator.start();
        }
    }

    /**
     * Acts only in NORMAL state. The view is set GONE first, and a fade to 0 then runs on the
     * shared animator when alpha is not already 0.
     */
    public void onPageEndTransition() {
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            if (getVisibility() == View.GONE) {
                return;
            }
            setVisibility(View.GONE);
            if (getAlpha() != 0.0f &&
                    mShowExitAnimator != null) {
                mShowExitAnimator.removeAllUpdateListeners();
                mShowExitAnimator.setDuration(SHOWEXITANIMATOR_DURATION);
                mShowExitAnimator.addUpdateListener(this::onPageEndAnimUpdate);
                mShowExitAnimator.start();
            }
        }
    }

    private void onPageBeginAnimUpdate(ValueAnimator animator) {
        if (animator.getAnimatedValue() == null) {
            LogUtils.w(TAG, "PageBegin.mShowExitAnimator.update, value is null!");
            return;
        }
        setAlpha((Float) animator.getAnimatedValue());
    }

    private void onPageEndAnimUpdate(ValueAnimator animator) {
        if (animator.getAnimatedValue() == null) {
            LogUtils.w(TAG, "PageEnd.mShowExitAnimator.update, value is null!");
            return;
        }
        setAlpha(1.0F - (Float) animator.getAnimatedValue());
    }

    @Override
    public boolean hasFocusFlag() {
        return mDrawFocusFlag;
    }

    @Override
    public void setDrawFocusFlag(boolean hasFocus) {
        mDrawFocusFlag = hasFocus;
    }

    @Override
    public boolean hasHoverFlag() {
        return mDrawHoverFlag;
    }

    @Override
    public void setDrawHoverFlag(boolean drawFlag) {
        mDrawHoverFlag = drawFlag;
        updatePivot();
    }

    @Override
    public float getHoverScale() {
        return 1.2f;
    }

    public Boolean getHoverStateHasChanged() {
        return mHoverStateHasChanged;
    }

    /**
     * Insets the pill by the widest focus frame stroke, so the frame is drawn inside the
     * background.
     */
    @Override
    public RectF getItemFocusOrHoverRect() {
        float focusFrameStrokeWidthSum = 0.0F;
        if(mFocusHoverAnimManager != null) {
            focusFrameStrokeWidthSum = mFocusHoverAnimManager.getMaxFocusFrameStrokeWidth();
        }
        return new RectF(
            mBackgroundRect.left + focusFrameStrokeWidthSum,
            mBackgroundRect.top + focusFrameStrokeWidthSum,
            mBackgroundRect.right - focusFrameStrokeWidthSum,
            mBackgroundRect.bottom - focusFrameStrokeWidthSum);
    }

    @Override
    public float getItemFocusOrHoverRadius() {
        return mBackgroundRadius;
    }

    @Override
    public boolean isFocusFrameOutOnItem() {
        return false;
    }

    @Override
    public RectF getItemShadowRect() {
        return mBackgroundRect;
    }

    @Override
    public FocusHoverAnimManager getFocusFrameAnimManager() {
        return mFocusHoverAnimManager;
    }

    /**
     * Interpolates the background alpha. With normal 100 and pressed 200 at 0.25, the reverse
     * direction gives 125 and the forward direction gives 175. The color is then reapplied with
     * the original RGB.
     */
    @Override
    public void alphaColor(float animAlpha, boolean isReverse) {
        if (isReverse) {
            mCurrentColorAlpha = (int) (mAnimColorNormalAlpha
                    + ((mAnimColorPressedAlpha - mAnimColorNormalAlpha) * animAlpha));
        } else {
            mCurrentColorAlpha = (int) (mAnimColorPressedAlpha
                    + ((mAnimColorNormalAlpha - mAnimColorPressedAlpha) * animAlpha));
        }
        setBackgroundColor(getAnimColor());
    }

    private int getAnimColor() {
        return Color.argb(mCurrentColorAlpha, Color.red(mBackgroundColor),
                Color.green(mBackgroundColor), Color.blue(mBackgroundColor));
    }

    public void setFakeState(int state) {
        mFakeState = state;
    }

    public int getFakeState() {
        return mFakeState;
    }

    public float getBgWidthOffset() {
        return mBgOffset;
    }

    /**
     * Keeps the window rect in step with the new offset so touch mapping matches the widened pill.
     */
    public void setBgWidthOffset(float offset) {
        setmBgOffset(offset);
        int[] pos = new int[2];
        getLocationInWindow(pos);
        this.mRectInWindow.set((int) (pos[0] - mBgOffset), pos[1],
                (int) (getWidth() + pos[0] + mBgOffset), pos[1] + getHeight());

        postInvalidate();
    }

    public void setTempBgWidth(float tempBgWidth) {
        mTempBgWidth = (int) tempBgWidth;
        postInvalidate();
    }

    public void setTempBgHeight(float tempBgHeight) {
        mTempBgHeight = (int) tempBgHeight;
    }

    public int getTempBgWidth() {
        return mTempBgWidth;
    }

    public int getTempBgHeight() {
        return mTempBgHeight;
    }

    public void resetBgPadding() {
        this.mAnimHelper.resetBgPadding();
    }

    public void resetIndicatorEntryState() {
        this.mIndicatorContentScale = 1.0f;
    }

    /**
     * Undoes press feedback: unit scale and normal background alpha.
     */
    public void restoreColorAndScale() {
        setScaleX(1.0f);
        setScaleY(1.0f);
        mCurrentColorAlpha = mAnimColorNormalAlpha;
        setBackgroundColor(getAnimColor());
    }

    public void setBgAlpha(int alpha) {
        this.mAnimHelper.setBgAlpha(alpha);
    }

    public void setFixedIndicatorScale(float scale) {
        this.mIndicatorContentScale = scale;
    }

    public IndicatorEntry getIndicatorEntry() {
        return this.mIndicatorEntry;
    }

    public PageIndicatorPressFeedbackHelper getPressFeedbackHelper() {
        return this.mPressFeedbackHelper;
    }

    public void startDragWorkspace(boolean directionLeft) {
        DebugLog2.logBoolean("Start drag workspace, swipeLeft = ", TAG, directionLeft);

        if (mIndicatorEntry != null) {
            this.mIndicatorEntry.doReplaceAnimation(false, false, FIXED_INDICATOR_STATE, false);
        }
    }

    public void cancelPressDragging() {
        if (!this.mTouchInteractive) {
            return;
        }
        this.mAnimHelper.cancelPressDragging();
    }

    public void forceStopHaloEffect() {
    }

    public void loadHaloEffect() {
    }

    /**
     * With no explicit margin, the result is half of (hotseat bottom area + hotseat margin -
     * indicator height). For example, workspace padding 30, cell padding 10, no docker offset,
     * item 100 and margin 20 give (160 - 40) / 2 = 60.
     */
    public int getBottomMargin(DeviceProfile deviceProfile) {
        int bottomMargin = 0;
        int workspacePaddingBottom = 0;
        int hotseatBottomPadding = (int) HotseatResizeHelper.Companion.getMHotseatItemHeight();
        if (deviceProfile.indicator().getMIndicatorMarginBottomPx() == 0) {
            workspacePaddingBottom =
                    deviceProfile.workspace().getPaddingBottomWithNavBar();
            hotseatBottomPadding =
                    workspacePaddingBottom + deviceProfile.cellLayout().getPaddingBottom() +
                            (this.hasDockerBg() ? deviceProfile.indicator().getMarginBottomOffSetYDp() : 0) +
                    hotseatBottomPadding;
            bottomMargin = (hotseatBottomPadding +
                    deviceProfile.hotseat().getMarginBottom()) -
                    deviceProfile.indicator().getWorkspacePageIndicatorHeight();
            bottomMargin = bottomMargin / NUM_2;
        } else {
            bottomMargin = deviceProfile.indicator().getMIndicatorMarginBottomPx();
        }
        return bottomMargin;
    }

    /**
     * An empty or null next text keeps the current one. A different text triggers requestLayout,
     * since the width depends on the text.
     */
    public void updateBreenoText() {
        if (isBreenoEntryEnable()) {
            String breenoText = BreenoIndicatorConfigSettingManager.getInstance().getNextBreenoText();
            if (breenoText != null && !breenoText.isEmpty()) {
                if (!TextUtils.equals(this.mIndicatorText, breenoText)) {
                    LogUtils.d(TAG, "updateIndicatorText: " + breenoText);
                    mIndicatorText = breenoText;
                    requestLayout();
                }
            } else {
                LogUtils.d(TAG, "updateIndicatorText: no breeno text in current language, use default");
            }
        }
    }

    private void initViewState() {
        if (this.mIndicatorEntry != null) {
            this.mIndicatorEntry.initViewStateIfNeeded();
        }
    }

    /**
     * The support-state change runs on the main executor, because the config callback may arrive
     * on another thread.
     */
    @Override
    public void onRusConfigChanged() {
        if (this.mIndicatorEntry != null) {
            LogUtils.d(TAG, "onRusConfigChanged: EntryState:" + IndicatorEntry.getIndicatorEntryState());
            Executors.MAIN_EXECUTOR.execute(this::onRusConfigChangedTask);
        }
    }

    @Override
    public void onChange() {
        initIndicatorResource();
    }

    private void onRusConfigChangedTask() {
        this.mIndicatorEntry.changeSupportState();
    }

    /**
     * Caps the corner radius at half the pill's shorter side, so a short pill still gets a full
     * semicircle.
     */
    public int getBackgroundRadius() {
        return Math.min((int) (Math.min(mBackgroundRect.width(),
                mBackgroundRect.height()) / 2.0f), mBackgroundRadius);
    }

    public LayerBlurDrawable getBlurDrawable() {
        if (mBlurBgView != null && mBlurBgView.getBackground() instanceof LayerBlurDrawable) {
            return (LayerBlurDrawable) mBlurBgView.getBackground();
        }
        return null;
    }

    public String getBreenoText() {
        return isBreenoEntryEnable() ? this.mIndicatorText : null;
    }

    public String getIndicatorText() {
        return this.mIndicatorText;
    }

    /**
     * Renders a snapshot of the entry. In the workspace, the offset first snaps to its target if
     * they differ by more than 1 px. When the pill extends left of 0, the bitmap is padded on both
     * sides by that amount, up to 200. mDrawSnapShoot forces drawing while the view is hidden, and
     * the text is drawn at alpha 0.8 before the old alpha is restored. Outside the workspace it
     * fills a solid background color.
     */
    public Drawable getBreenoDrawable(boolean isInWorkspace, boolean isTransferText) {
        int targetSpringBackXBg = 0;
        Drawable springBackBg;
        if (isInWorkspace) {
            float absOffset = mTargetBgWidthOffset - mBgOffset;
            if (Math.abs(absOffset) > 1.0f) {
                setmBgOffset(this.mTargetBgWidthOffset);
                int padding = this.mAnimHelper.getBackgroundPadding();
                mBackgroundRect.set(((float) padding) - mBgOffset, 0.0f,
                        (((float) (getWidth() - padding)) + mBgOffset), (float) getHeight());
            }
            if (mBackgroundRect.left < 0) {
                targetSpringBackXBg = Math.min((int) (-mBackgroundRect.left), 200);
            }
        }
        LogUtils.d(TAG, MessageFormatter.build("getBreenoDrawable: isForeground:", " backgroundRect:", isInWorkspace)
                .append(mBackgroundRect.toShortString()).append(" bgOffset:").append(mBgOffset)
                .append(" targetBgWidthOffset:").append(mTargetBgWidthOffset).toString());
        int w = targetSpringBackXBg * 2 + getWidth();
        Bitmap bitmap = Bitmap.createBitmap(w,
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint;
        if (isInWorkspace) {
            mDrawSnapShoot = true;
            canvas.translate(targetSpringBackXBg, 0);

            if (mIconAndTextContentAlpha == 0) {
                drawIndicatorContent(canvas);
            } else {
                float contentAlpha;
                contentAlpha = this.mIconAndTextContentAlpha;
                this.mIconAndTextContentAlpha = 0.8f;
                drawIndicatorEntryContent(canvas);
                this.mIconAndTextContentAlpha = contentAlpha;
            }
            Drawable fastBitmapDrawable = new FastBitmapDrawable(bitmap);
            fastBitmapDrawable.setBounds((int) ((float) targetSpringBackXBg +
                            mBackgroundRect.left), (int) mBackgroundRect.top,
                    (int) ((float) targetSpringBackXBg +
                            mBackgroundRect.right), (int) mBackgroundRect.bottom);
            springBackBg = fastBitmapDrawable;
            mDrawSnapShoot = false;
        } else {
            paint = new Paint();
            if (getBlurDrawable() != null) {
                paint.setColor(LayerBlurDrawable.getDefaultBgColor(getContext()));
            } else {
                paint.setColor(Color.argb(mAnimColorNormalAlpha,
                        Color.red(mBackgroundColor), Color.green(mBackgroundColor),
                        Color.blue(mBackgroundColor)));
            }
            canvas.drawPaint(paint);

            Drawable fastBitmapDrawable = new FastBitmapDrawable(bitmap);
            fastBitmapDrawable.setBounds(0, 0, getWidth(), getHeight());
            springBackBg = fastBitmapDrawable;
        }
        if (isTransferText) {
            boolean entryWithIcon = this.mIconAndTextContentAlpha != 0;
            boolean hasBlurDrawable = getBlurDrawable() != null;
            BreenoIndicatorAnimationRunner.INSTANCE.recordLastIconInfo((int) mBackgroundRect.width(), entryWithIcon, hasBlurDrawable);
        }
        return springBackBg;
    }

    public int getAtLeastIndicatorEntryWidth() {
        return this.mAtLeastIndicatorEntryWidth > 0 ? this.mAtLeastIndicatorEntryWidth : getTargetWidthByPages(AT_LEAST_COUNT_OF_INDICATORS);
    }

    public int getCalculatePages() {
        return mCalculatePages;
    }

    /**
     * Removes the assist shift, because setActiveMarker adds it back through
     * modifyActivePageValueForSwitchMode.
     */
    public void setCurrentActiveMarker() {
        setActiveMarker(this.mShowAssistScreenPoint ? this.mActivePage - 1 : this.mActivePage);
    }

    @Override
    public void setMarkersCount(int numMarkers) {
        setMarkersCount(numMarkers, false);
    }

    /**
     * Sets mNumPages from the marker count, doubled in double-dot mode and plus one for the assist
     * dot. An unchanged count without force just redraws. Otherwise a now out-of-range active page
     * is clamped. With the entry supported the slot is recomputed and the count animation runs, or
     * is deferred while the entry's background animates. Without an entry it remeasures, and
     * outside folders it tells the helper.
     */
    public void setMarkersCount(int numMarkers, boolean isForceUpdate) {
        mTotalActivePage = this.mShowAssistScreenPoint ? numMarkers : numMarkers - 1;
        this.mCalculatePages = numMarkers + 1;

        if (isDoubleDot()) {
            numMarkers *= NUM_2;
            if (numMarkers % 2 != 0 && mLauncher.isInState(LauncherState.NORMAL)) {
                numMarkers += 1;
            }
            this.mCalculatePages = this.mNumPages + 1;
        }
        int oldNumPages = this.mNumPages;
        if (numMarkers >= 0) {
            this.mNumPages = this.mShowAssistScreenPoint ? numMarkers + 1 : numMarkers;
        }
        if (!isFolderHost() && LogUtils.isLoggableDebug()) {
            StringBuilder builder = IntLineAndSizeLog.lineWithInt(oldNumPages, "setMarkersCount: oldNumPages->", ", mNumPages->");
            CallerLogHelper.logWithCallers(this.mNumPages, 10, ", caller->", TAG, builder);
        }
        if (!isForceUpdate && oldNumPages == this.mNumPages) {
            postInvalidate();
        } else {
            if (oldNumPages > this.mNumPages && this.mActivePage > this.mNumPages - 1) {
                setActivePage(this.mNumPages - 1);
            }

            if (isIndicatorEntrySupport()) {
                int countAllStateIndicator = (getMaxPagesCountOfCurState() - 1);
                int realCurrentPage = this.mIsRtl ?
                        (this.mNumPages - 1) - this.mActivePage : this.mActivePage;
                this.mActiveIndex = Math.min(realCurrentPage, countAllStateIndicator);

                if (this.mIndicatorEntry != null) {
                    if (this.mIndicatorEntry.isStateBgAnimRunning()) {
                        this.mPageNumChangedAnimRunner = new Runnable() {
                            @Override
                            public void run() {
                                doPageNumChangedAnimIfNeed(oldNumPages, mNumPages);
                            }
                        };
                    } else {
                        doPageNumChangedAnimIfNeed(oldNumPages, this.mNumPages);
                    }
                }
            } else {
                requestLayout();
            }
        }
        if (!this.mIsFolderHost && !isIndicatorEntrySupport()) {
            this.mAnimHelper.onPageNumChanged(oldNumPages, this.mNumPages);
        }
    }

    /**
     * The running check is repeated because a deferred runnable may run after the background
     * animation ends. On the last page the scroll is recomputed, and is reset to 0 for the first
     * few pages outside ALL state.
     */
    private void doPageNumChangedAnimIfNeed(int oldPageNum, int newPageNum) {
        if (this.mIndicatorEntry == null || !this.mIndicatorEntry.isStateBgAnimRunning()) {
            if (this.mActivePage == this.mNumPages - 1) {
                setIndicatorScrollX(getTargetScrollXAndRestoreActiveIndex(this.mCurrentState));

                if (mCurrentState != ALL_INDICATOR_STATE && this.mActivePage < AT_LEAST_COUNT_OF_INDICATORS && this.mIndicatorScrollX < 0) {
                    this.mIndicatorScrollX = 0.0f;
                }
            }
            this.mAnimHelper.startPageNumChangeAnim(oldPageNum, newPageNum);
        }
    }

    private int getMaxPagesCountOfCurState() {
        return this.mCurrentState == ALL_INDICATOR_STATE ? MAX_SUPPORT_PAGE_COUNT : getFixedMaxPagesCount();
    }

    /**
     * Item sizes come from the invariant device profile. Drawables reload, or the path radius is
     * recomputed, only when forced or when a size changed. A forced call skips invalidate, as in
     * the constructor.
     */
    public void setSize(boolean sizeChanged) {
        int indicatorSpaceItemPx = this.mLauncher.getDeviceProfile().config().getInv().indicatorSpacingPx;
        int indicatorWidthItemPx = this.mLauncher.getDeviceProfile().config().getInv().indicatorWidthPx;
        int indicatorHeightItemPx = this.mLauncher.getDeviceProfile().config().getInv().indicatorHeightPx;
        if (sizeChanged || indicatorSpaceItemPx != this.mIndicatorItemSpacing || indicatorWidthItemPx != this.mIndicatorItemWidth ||
                indicatorHeightItemPx != this.mIndicatorItemHeight) {
            this.mIndicatorItemSpacing = indicatorSpaceItemPx;
            this.mIndicatorItemWidth = indicatorWidthItemPx;
            this.mIndicatorItemHeight = indicatorHeightItemPx;
            if (this.mIsPathIndicator) {
                this.mRadius = ((float) indicatorWidthItemPx) / NUM_2;
            } else {
                this.mNormalIndicatorDrawable = getLauncherDrawableByNameForUser(PAGE_POINT_NORMAL,
                        R.drawable.ic_launcher_page_point_normal);
                this.mActiveIndicatorDrawable = getLauncherDrawableByNameForUser(PAGE_POINT_FOCUSED,
                        R.drawable.ic_launcher_page_point_focused);
                this.mAssistIndicatorDrawable = this.mIsSupportAssistIndicator ? getLauncherDrawableByNameForUser(PAGE_POINT_ASSIST,
                        R.drawable.launcher_ic_page_point_assist) :
                        getLauncherDrawableByNameForUser(PAGE_POINT_NORMAL,
                                R.drawable.ic_launcher_page_point_normal);
            }
            if (!sizeChanged) {
                invalidate();
            }
        }
    }

    /**
     * Stores callbacks for reversing the recents animation. The click callback is one-shot and
     * clickForRecentAnimReverse clears it after use; resetRecentReverseOpts drops both.
     */
    public void prepareForRecentAnimReverse(
            RecentTouchCallback<MotionEvent> downTouchOpts,
            RecentClickCallback<Object> clickOpts) {
        this.mDownTouchOptsForRecentReverse = downTouchOpts;
        this.mClickOptsForRecentReverse = clickOpts;
    }

    public void cancelPageNumChangeAnim() {
        this.mPageNumChangedAnimRunner = null;
        this.mAnimHelper.cancelPageNumChangeAnim();
    }

    public boolean clickForRecentAnimReverse() {
        if (this.mClickOptsForRecentReverse == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "clickForRecentAnimReverse is null");
            }
            return false;
        }
        boolean result = ((ClickOptsPredicate) this.mClickOptsForRecentReverse).test(null);
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logBoolean("clickForRecentAnimReverse result:", TAG, result);
        }
        this.mClickOptsForRecentReverse = null;
        return result;
    }

    public boolean downTouchForRecentReverse(MotionEvent ev) {
        if (this.mDownTouchOptsForRecentReverse == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "downTouchForRecentReverse is null");
            }
            return false;
        } else if (ev == null || ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        } else {
            this.mDownTouchOptsForRecentReverse.accept(ev);
            return true;
        }
    }

    public void resetRecentReverseOpts() {
        this.mDownTouchOptsForRecentReverse = null;
        this.mClickOptsForRecentReverse = null;
    }

    /**
     * Without touch interaction, events are refused. Otherwise ACTION_DOWN is first passed to the
     * recents-reverse callback, when one is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchInteractive) {
            return false;
        }
        if (mDownTouchOptsForRecentReverse != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownTouchOptsForRecentReverse.accept(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Recomputes paints, colors and blur parameters for the new wallpaper brightness, then
     * redraws.
     */
    public void onWallpaperBrightnessChanged() {
        initIndicatorPaint(WallpaperResolver.isWorkspaceWpBright());
        initBlurBackground();
        postInvalidate();
    }

    public void cancelShowExitAnimator() {
        if (mShowExitAnimator != null) {
            mShowExitAnimator.cancel();
        }
    }

    public boolean getIndicatorVisible() {
        return mIndicatorVisible;
    }

    /**
     * A snapshot in progress draws content even while the indicator is hidden.
     */
    private boolean getDrawVisible() {
        return mDrawSnapShoot || mIndicatorVisible;
    }

    /**
     * On a change of visibility, a focused view animates its focus frame in or out to match.
     */
    public void setVisibleForBreeno(boolean visible) {
        FileLog.d(TAG, MessageFormatter.build("setVisibleForBreeno visible:", " ", visible)
                .append(Debug.getCallers(5)).toString());
        if (mIndicatorVisible != visible) {
            mIndicatorVisible = visible;
            if (hasFocus()) {
                if(mFocusHoverAnimManager != null) {
                    mFocusHoverAnimManager.startFocusFrameAnim(!mIndicatorVisible);
                }
            }
            invalidate();
        }
    }

    public void setIndicatorScrollX(float x) {
        this.mIndicatorScrollX = x > 0.0f ? 0.0f : x;
    }

    public void setShowAssistScreenPoint(boolean showAssistScreenPoint) {
        this.mShowAssistScreenPoint = showAssistScreenPoint;
    }

    public void setTouchInteractive(boolean touchInteractive) {
        DebugLog2.logBoolean("setTouchInteractive=", TAG, touchInteractive);
        this.mTouchInteractive = touchInteractive;
    }

    /**
     * Without an entry, dots never scroll. Otherwise this uses the same window math as ALL state:
     * in FIXED state with 4 slots, default page 5 of 8 gives -3 slots, and the last page gives -(8
     * - 4) slots.
     */
    public void scrollToDefaultScreen(int defaultPage) {
        if (!isIndicatorEntrySupport()) {
            setIndicatorScrollX(0.0f);
            return;
        }
        if (this.mIndicatorEntry != null && this.mIndicatorEntry.isStateAnimRunning()) {
            this.mIndicatorEntry.cancelScrollXAnim();
        }
        int page = modifyActivePageValueForSwitchMode(defaultPage);
        int maxCount = this.mCurrentState == ALL_INDICATOR_STATE ? MAX_SUPPORT_PAGE_COUNT : getFixedMaxPagesCount();
        if (this.mIsRtl) {
            page = this.mNumPages - 1 - page;
        }
        int fixedIndex = maxCount - NUM_2;
        if (page <= fixedIndex) {
            setIndicatorScrollX(0.0f);
        } else {
            setIndicatorScrollX((mIndicatorItemWidth + mIndicatorItemSpacing) * -(page - fixedIndex));
            if (page == this.mNumPages - 1) {
                setIndicatorScrollX((mIndicatorItemWidth + mIndicatorItemSpacing) * -(this.mNumPages - maxCount));
            }
        }
    }

    /**
     * Centers the visible dots in the measured width: a width of 200 with dots 132 wide gives 34.
     */
    private float calculateOffsetX(int numPages, int maxPages) {
        return (((float) (getMeasuredWidth() - getTargetWidthByPages(Math.min(numPages, maxPages)))) / 2.0f);
    }

    /**
     * When the visible dots are narrower than the entry background, they are centered in it.
     * Otherwise the offset is -mBgOffset. For the alternate entry in its enabled state, any fake
     * state other than ALL also forces centering.
     */
    private float calculateStateChangeOffset(int state) {
        if (!isIndicatorEntrySupport()) {
            return 0.0f;
        }
        boolean needOffset = (mCurrentState != ALL_INDICATOR_STATE && getTargetWidthByPages(Math.min(mNumPages, getFixedMaxPagesCount())) < getIndicatorEntryBgWidth()) || (mCurrentState == ALL_INDICATOR_STATE && getTargetWidthByPages(mNumPages) < getIndicatorEntryBgWidth());
        if (IndicatorEntry.isUsingBreenoEntry() && mIndicatorEntry != null && mIndicatorEntry.isEntryEnableState()) {
            if (mFakeState != ALL_INDICATOR_STATE || needOffset) {
                return calculateOffsetX(mNumPages, getFixedMaxPagesCount());
            }
            return -mBgOffset;
        } else if (needOffset) {
            return calculateOffsetX(mNumPages, getFixedMaxPagesCount());
        } else {
            return -mBgOffset;
        }
    }

    public void setmBgOffset(float offset) {
        this.mBgOffset = offset;
    }

    public float getmBgOffset() {
        return mBgOffset;
    }

    public void setTargetBgWidthOffset(float offset) {
        this.mTargetBgWidthOffset = offset;
    }

    /**
     * Sets the background offset to half the gap between the state's target width and the current
     * width, so the pill grows equally on both sides. A target of 300 with a current width of 200
     * gives 50. This is skipped during page-change animations, and in ALL state while the entry's
     * background animates.
     */
    public void resetBgOffsetIfNeed() {
        if (mAnimHelper.isPageChangeAnimating()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resetBgOffsetIfNeed: mAnimHelper.isPageChangeAnimating()=true, return.");
            }
            return;
        }
        switch (mCurrentState) {
            case INDICATOR_ENTRY_TEXT_STATE:
                setmBgOffset(0.0f);
                break;
            case FIXED_INDICATOR_STATE:
                setmBgOffset((getTargetWidthByState(FIXED_INDICATOR_STATE) - getCalculateWidth()) / 2.0f);
                break;
            case ALL_INDICATOR_STATE:
                if (mIndicatorEntry != null && mIndicatorEntry.isStateBgAnimRunning()) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "resetBgOffsetIfNeed: skip ALL_INDICATOR_STATE setmBgOffset, bgAnimRunning=true");
                    }
                } else {
                    setmBgOffset((getTargetWidthByState(
                        ALL_INDICATOR_STATE) - getCalculateWidth()) / 2.0f);
                }
                break;

            default:
                break;
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder builder = new StringBuilder("resetBgOffsetIfNeed: current state=");
            CallerLogHelper.logWithCallers(this.mCurrentState, 10, ", caller=", TAG, builder);
        }
    }

    public void setDisableUpdatePivotWhenGlobalLayout(boolean disable) {
        this.mDisableUpdatePivotWhenGlobalLayout = disable;
    }


    /**
     * The interpolator rises to 1 at 0.4 (sin of pi/2), returns to 0 at 0.8, dips to -1 at 0.9 and
     * ends at 0. The negative part switches computeExpandedOffset to its pull-toward-middle
     * branch. The delay argument is used as the duration.
     */
    public void startAnimation(int delay) {
        if (mInterpolator == null) {
            this.mInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return (float) Math.sin(input < 0.8f ? input * 5.0f * 3.141592653589793 / 4.0
                            : (4.0f - input * 5.0f) * 3.141592653589793);
                }
            };
        }
        this.mDuration = delay;
        this.mStartTime = AnimationUtils.currentAnimationTimeMillis();
        this.mAutoPlay = true;
        autoPlay();
    }

    public float getIndicatorScrollX() {
        return this.mIndicatorScrollX;
    }

    /**
     * With animated false, only the state is stored. Otherwise each state sets the background
     * alpha and padding and shows either the dot layer or the icon-and-text layer; the alternate
     * entry's text shows at 0.8. The scroll is recomputed unless the entry's state animation is
     * running.
     */
    public void setState(int targetState, boolean animated) {
        this.mCurrentState = targetState;
        setFakeState(this.mCurrentState);

        if (!animated) {
            StateLogHelper.logIntMessage("setState: ", targetState, ", not set params to this state", TAG);
            return;
        }
        if (this.mCurrentState == FIXED_INDICATOR_STATE) {
            if (!isIndicatorEntryEnable()) {
                setBgAlpha(0);
            } else {
                setBgAlpha(ALPHA_MAX);
            }
            resetBgPadding();
            adjustPadding();
            this.mIconAndTextContentAlpha = 0.0f;
            this.mActiveDeltaAlpha = 1.0f;
            this.mIndicatorContentAlpha = 1.0f;
            this.mIndicatorContentScale = 1.0f;
        } else if (this.mCurrentState == INDICATOR_ENTRY_TEXT_STATE) {
            resetBgPadding();
            adjustPadding();
            this.mActiveDeltaAlpha = 1.0f;
            this.mIconAndTextContentAlpha = 1.0f;
            if (IndicatorEntry.isUsingBreenoEntry()) {
                this.mIconAndTextContentAlpha = 0.8f;
            }
            this.mIconAndTextContentScale = 1.0f;
            this.mIndicatorContentAlpha = 0.0f;
        } else if (this.mCurrentState == ALL_INDICATOR_STATE) {
            setBgAlpha(ALPHA_MAX);
            adjustPadding();
            this.mIconAndTextContentAlpha = 0.0f;
            this.mActiveDeltaAlpha = 1.0f;
            this.mIndicatorContentAlpha = 1.0f;
            this.mIndicatorContentScale = 1.0f;
        }

        if (!(mIndicatorEntry == null || this.mIndicatorEntry.isStateAnimRunning())) {
            setIndicatorScrollX(getTargetScrollXAndRestoreActiveIndex(this.mCurrentState));
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "setState: mCurrentState=" + mCurrentState + ", mIndicatorScrollX=" + mIndicatorScrollX
                    + ", caller=" + Debug.getCallers(10));
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * An image view clipped to a smooth rounded rectangle with the radius set through
     * setOutlineRadius, used as the blur background child. After each draw it checks the last user
     * activity time, and pauses the blur service once the idle limit is passed.
     */
    public static class DrawCallbackImageView extends ImageView {
        private float mOutlineRadius;

        public DrawCallbackImageView(Context context) {
            super(context);
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    new OplusOutlineAdapter(outline, 1)
                            .setSmoothRoundRect(0, 0, view.getWidth(), view.getHeight(), mOutlineRadius);
                }
            });
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (!OplusBlurProperties.getScreenOffTimeoutLongEnough()) {
                return;
            }
            long lastUserActiveTime = OplusBlurProperties.getLastUserActiveTime();
            if (lastUserActiveTime == 0L) {
                return;
            }
            // Pause the blur service after 15 minutes without user activity
            if (SystemClock.uptimeMillis() - lastUserActiveTime > 900000L) {
                OplusBlurProperties.pauseBlurService(mContext, true);
                OplusBlurProperties.updateBlurIsPausedByTimeoutCheck();
                OplusBlurProperties.resetLastUserActiveTime();
            }
        }

        public void setOutlineRadius(float outlineRadius) {
            this.mOutlineRadius = outlineRadius;
        }
    }
}
