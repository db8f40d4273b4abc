/*
 * Hosts one launcher card inside a FrameLayout and handles its touch routing, extra drawing and
 * state syncing on the home screen. Touches pass through onInterceptTouchEvent and onTouchEvent.
 * There the long-press helper, the edit-mode delete icon and the card's own "ignoreTouchFlag"
 * setting decide whether the card content or this view gets the gesture. After the children draw,
 * dispatchDraw adds a preload image and the switch-state delete icon, both positioned from
 * mCardBounds and mSwitchStateDrawParam, which onLayout refreshes. While attached, a launcher
 * state listener keeps mFinalState current; that value drives the accessibility delete view, and
 * checkPendingResumeCardIfNeed keeps retrying a card resume until the launcher is in a state that
 * allows it. Many hooks return fixed defaults here (null card, empty log text, launcher host
 * true).
 */
package com.android.launcher3.card;

import static com.android.launcher3.LauncherState.ALL_APPS;
import static com.android.launcher3.LauncherState.NORMAL;
import static com.android.launcher3.LauncherState.PAGE_PREVIEW;
import static com.android.launcher3.LauncherState.TOGGLE_BAR;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Debug;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.compose.ui.graphics.colorspace.LeftoverSplitter;
import androidx.compose.ui.node.BooleanAndLongLines;

import com.android.common.LauncherApplication;
import com.android.common.util.AppLaunchRespondTracker;
import com.android.common.util.DebugLogUtils;
import com.android.common.util.IViewToBitmap;
import com.android.common.util.IconUtils;
import com.android.launcher.Launcher;
import com.android.launcher.SwitchStateRenderer;
import com.android.launcher.SwitchStateRenderer.WidgetStateSwitchDrawParam;
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager;
import com.android.launcher.layout.FocusFrameView;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.layout.IGainFocusOrHoverPainter;
import com.android.launcher.layout.WrapMultiSizeViewContainer;
import com.android.launcher.operators.CustomWidgetHelper;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.WordlessDesktopNotifiable;
import com.android.launcher.togglebar.state.ToggleBarArrangeState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.card.appsuggestnopadding.CardDisplayState;
import com.android.launcher3.card.appsuggestnopadding.CardStateManager;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.dragndrop.LauncherCardDrawable;
import com.android.launcher3.dragndrop.SmartCardDrawable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.IBaseChildView;
import com.android.launcher3.stack.view.IGroupView;
import com.android.launcher3.stack.view.IMultipleSizeView;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.ClickOptsPredicate;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusLooperExecutor;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.basecommon.util.TraceHelper;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.helper.SmartEngineHelper;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.card.manager.domain.ICardView;
import com.oplus.card.manager.domain.model.CardModel;
import com.oplus.card.manager.domain.model.CardViewType;
import com.oplus.graphics.OplusCanvas;

import garsatia.app.Card;
import garsatia.app.groupcard.plugininterface.IGroupCard;

import logging.DebugLogger;
import callback.RecentClickCallback;
import callback.RecentTouchCallback;

public class LauncherCardView extends FrameLayout
    implements ICardView, IBaseChildView, IMultipleSizeView, DraggableView,
               View.OnLongClickListener, BaseDragLayer.TouchCompleteListener, IViewToBitmap,
               WrapMultiSizeViewContainer.IWrapContainer, WordlessDesktopNotifiable,
               AccessibilityManager.TouchExplorationStateChangeListener, IGainFocusOrHoverPainter {

    public static final String TAG = "LauncherCardView";
    /**
     * isCardWillHandleTouchEvent does not treat this value as a reason to handle touches itself;
     * only IGNORE_LONG_PRESS_EVENT and IGNORE_LONG_PRESS_ADN_CLICK_EVENT make it return true.
     */
    protected static final int IGNORE_CLICK_EVENT = 1;
    /**
     * ignoreLongClick 长按事件不向下处理，点击事件向下传递
     */
    protected static final int IGNORE_LONG_PRESS_EVENT = 2;
    /**
     * 长按事件点击事件都不向下传递
     */
    protected static final int IGNORE_LONG_PRESS_ADN_CLICK_EVENT = 3;

    /**
     * Key looked up in the card's custom config by isCardWillHandleTouchEvent; the value must be
     * an Integer equal to one of the IGNORE_* constants to count.
     */
    protected static final String IGNORE_TOUCH_FLAG_KEY = "ignoreTouchFlag";
    /**
     * Long-press timeout factor set on the helper in onInterceptTouchEvent for cards that handle
     * touch themselves; onTouchEvent switches the same helper back to the default factor below.
     */
    protected static final float MAX_LONG_PRESS_TIMEOUT_FACTOR = 1.25f;
    protected static final float DEFAULT_LONG_PRESS_TIMEOUT_FACTOR = 0.75f;

    /**
     * Pixels the preload round rect is grown on every side in drawPreloadImage, so the image
     * covers the card bounds edge to edge.
     */
    private static final float PRELOAD_BITMAP_OFFSET = 1.0f;
    /**
     * Recursion limit for hasBlurView. Depth starts at 0 for this view and calls beyond depth 5
     * return null, so six levels of children are searched.
     */
    private static final int MAX_DEPTH_FOR_FIND_BLUR_VIEW = 5;

    /**
     * Milliseconds after the last recorded touch-down beyond which shouldThrowTimeoutLongPressCB
     * reports a long-press callback as too late.
     */
    public static final long MAX_LONG_PRESS_TIMEOUT_VERIFIER = 500;
    /**
     * Card type values for which showTextureStroke searches the view tree for a tagged background
     * view when this view has no such tag itself.
     */
    protected static final int APP_SUGGEST_4X2_TYPE = 82;
    protected static final int APP_SUGGEST_2X2_TYPE = 83;

    protected ViewParent mLastParent = getParent();

    /**
     * Scale reported by getScaleValueWhenDrag. onInterceptTouchEvent sets it to 1.0 for title
     * cards that handle touch, and onTouchEvent puts it back to 1.02.
     */
    private float scaledValueWhenDrag = 1.02f;

    /**
     * True after the card manager was told to interrupt loading (setRefreshable(false) on an empty
     * card). setRefreshable(true) checks it to lift the interruption once;
     * notifyInterruptLoadingCard resets it.
     */
    private volatile boolean mHasNotifyInterruptLoadingCard = false;

    /**
     * Created lazily by either fetch method and then reused, so name and image loads share one
     * loader.
     */
    private CardPreloadResourceLoader mPreloadResourceLoader;
    /**
     * When non-null, dispatchDraw paints this bitmap over the children through mBitmapShader. The
     * paint, shader and matrix below are built together in applyPreloadImage.
     */
    protected Bitmap mPreloadBitmap;
    private Paint mPreloadPaint;
    protected BitmapShader mBitmapShader;
    private int mPreloadCropRadius;
    private Matrix mPreloadMatrix;

    /**
     * Set through setIsCancelLongClick; while true, onLongClick leaves the app-suggest card's
     * display state unchanged.
     */
    private boolean mIsCancelLongClick = false;

    /**
     * Last centering offset, applied as the view's translation by setTranslationForCentering.
     */
    private final PointF mTranslationForCentering = new PointF(0, 0);
    /**
     * Shared drawing state for the switch-state (delete icon) renderer. init creates it when a
     * launcher exists; otherwise onLayout creates it on the first layout that finds one.
     */
    protected SwitchStateRenderer.WidgetStateSwitchDrawParam mSwitchStateDrawParam;
    /**
     * Filled in onLayout by the switch-state renderer and returned by getDeleteIconRect.
     */
    private final Rect mDeleteIconRect = new Rect();
    /**
     * Applied as both scaleX and scaleY and multiplied into the measured size in the drag-bounds
     * methods; init sets it from the device profile.
     */
    protected float mScaleToFit = 1;

    protected CardStateManager mAppSuggestCardStateManager;
    /**
     * getRadius returns this for cards that is1x2Card accepts and mRadius for every other card.
     */
    protected int mOnePlusTwoCardRadius = 0;
    protected int mRadius = 0;
    /**
     * Card content rect in view coordinates: the drawing rect minus padding. onLayout recomputes
     * it through getClipRoundRect, and the preload image, hover rect and delete icon all use it.
     */
    protected Rect mCardBounds = new Rect();
    /**
     * Scratch rect refilled on each drawShadowIfNecessary call so drawing allocates nothing.
     */
    protected Rect mShadowRect = new Rect();
    @Deprecated
    public Rect mCurPaddingRect = new Rect();
    protected Paint mShadowPaint;
    protected int mShadowOffsetHorizontal;
    protected int mShadowOffsetTop;
    protected int mShadowOffsetBottom;

    /**
     * Own helpers. getLongClickEffectHandler and getLongPressHelper return a group container's
     * helpers instead while this card is that group's visible child.
     */
    protected final LongClickEffectHandler mLongClickEffectHandler =
        new LongClickEffectHandler(this);
    protected final CheckLongPressHelper mLongPressHelper = new CheckLongPressHelper(this, this);

    private boolean mTranslationAnimatorRunning = false;
    protected DefaultCardView defaultCard = null;
    protected boolean hasReleased = false;
    protected boolean hasDetached = false;
    protected boolean isShowDefaultView = true;
    public boolean mIsResizeFrameShow = false;
    public boolean mIsDraggingOrAnim = false;
    private boolean mDrawTitleFlgWhenDrag = true;
    private boolean mDrawDeleteIconWhenTransition= true;

    /**
     * View whose LauncherCardInfo tag receives each ACTION_DOWN in dispatchTouchEvent.
     */
    private View mOriginalFloatingIconView;
    private CardViewStateListener mStateListener;
    /**
     * Launcher state from the last completed transition; updateDeleteView compares it with
     * TOGGLE_BAR and NORMAL.
     */
    private LauncherState mFinalState = LauncherState.NORMAL;
    protected boolean mGridChangeAnimRunning = false;
    /**
     * Kept as a single instance so removeCallbacks in checkPendingResumeCardIfNeed,
     * clearReloadActionAndCallback and onDetachedFromWindow can find the posted retry.
     */
    protected Runnable mPendingResumeCardTask = () -> checkPendingResumeCardIfNeed(false);
    protected static final long PENDING_RESUME_CARD_DELAY_TIME = 200L;
    /**
     * Rect returned by the renderer the last time the delete icon was drawn; updateDeleteView
     * places the accessibility delete view over it, so it stays null until a first draw.
     */
    private Rect mDeleteRect;
    /**
     * Set on ACTION_DOWN inside the delete icon and checked on ACTION_UP, so only a press that
     * starts on the icon deletes the card.
     */
    private boolean mPressDeleteIcon;
    private AccessibilityManager mAccessManager;
    /**
     * Extra clickable child over the delete icon, present only in the toggle bar while touch
     * exploration is on.
     */
    private View mDeleteView;
    /**
     * One-shot callbacks installed by prepareForRecentAnimReverse; the touch one runs on each
     * ACTION_DOWN, the click one is cleared after it runs once.
     */
    private RecentTouchCallback<MotionEvent> mDownTouchOptsForRecentReverse;
    private RecentClickCallback mClickOptsForRecentReverse;
    private ValueAnimator mWidgetSwitchStateAnimator;
    /**
     * Last value passed to setVisibility. It starts as INVISIBLE so the first
     * setVisibility(VISIBLE) also invalidates.
     */
    private int mVisibility = View.INVISIBLE;
    /**
     * Compared with SystemClock.uptimeMillis in shouldThrowTimeoutLongPressCB, so callers of
     * setLastTouchDownTime must use that clock.
     */
    private long mLastTouchDownTime = 0;
    /**
     * Focus and hover flags. focusFrameView stays a child while either is set and is removed only
     * when both are cleared.
     */
    protected boolean mDrawFocusFlag = false;
    protected boolean mDrawHoverFlag = false;

    /**
     * Built at field initialisation, after the FrameLayout constructor has set the context;
     * onLayout sizes it to the whole view.
     */
    public FocusFrameView focusFrameView = new FocusFrameView(this, getContext());
    protected FocusHoverAnimManager mFocusHoverAnimManager;
    private CardViewType mCardViewType = CardViewType.Normal;
    /**
     * Background view added by showMultiLandHoldView in landscape and removed again in portrait.
     */
    private View mMultiLandHoldView;
    /** The launcher the card was created in; null when it was built before the launcher. */
    protected Launcher mLauncher;

    public LauncherCardView(Context context) {
        this(context, null);
    }

    public LauncherCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherCardView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public LauncherCardView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // May be null when the card is built before the launcher activity is created; init then
        // skips the launcher-dependent setup.
        mLauncher = getLauncher();
        init(context);
    }

    public int getCardType() {
        // Base value with no card config; is1x2Card looks the config up by this type and falls
        // back to the item spans when none exists.
        return -1;
    }

    @Override
    public Launcher getLauncher() {
        // Always reads the currently created activity from the tracker rather than the view's
        // context, and logs fifteen caller frames when none exists.
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.e(TAG, " getLauncher: launcher is null,caller: " + Debug.getCallers(15));
        }
        return launcher;
    }

    @Override
    public boolean supportMultiSize() {
        return WrapMultiSizeViewContainer.IWrapContainer.super.supportMultiSize();
    }

    @Override
    public void getWorkspaceVisualDragBounds(Rect bounds) {
        // Example: measured 400x200 at mScaleToFit 0.9 gives 360x180; with padding 10 on every
        // side the bounds are (10, 10, 350, 170). The insets themselves are not scaled.
        int width = (int) (getMeasuredWidth() * mScaleToFit);
        int height = (int) (getMeasuredHeight() * mScaleToFit);
        Rect insetRect = getCompactBgMarginRect();
        // Background-less suggestion cards trim by their compact margin rect; the base
        // getCompactBgMarginRect returns null, which selects the padding branch.
        if (isSuggestCardNoBg() && insetRect != null) {
            bounds.set(insetRect.left, insetRect.top,
                    width - insetRect.right, height - insetRect.bottom);
        }else {
            bounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        DebugLogUtils.logBoolean("dispatchSetSelected selected=", TAG, selected);
        mSwitchStateDrawParam.selected = selected;
    }

    @Override
    public void applySwitchState(boolean selected, int badgeType, boolean animate) {
        // Only launcher-hosted cards change switch state, and never while the toggle bar is in its
        // arrange state. A missing launcher does not block the call.
        if (isLauncherHost() && (getLauncher() == null || !getLauncher().inToggleBarArrangeState())) {
            IMultipleSizeView.super.applySwitchState(selected, badgeType, animate);
        }
    }

    @Override
    public ObjectAnimator getDeleteIconAnimator(float toAlpha) {
        // Animates the switch-state fraction toward toAlpha through SwitchStateAlphaProperty,
        // which redraws the delete icon on each step.
        return ObjectAnimator.ofFloat(this, new SwitchStateAlphaProperty(toAlpha), toAlpha);
    }

    @Override
    public WidgetStateSwitchDrawParam getSwitchStateDrawParam() {
        return mSwitchStateDrawParam;
    }

    public void getLocation(RectF rectF) {
        // Stays empty (0, 0, 0, 0) when there is no launcher, so rectF is set to an empty rect
        // instead of being left as it was.
        Rect rect = new Rect();
        com.android.launcher3.Launcher launcher = getLauncher();
        if (launcher != null) {
            // Maps through the transform-aware helper below, so rotation and scale of ancestors
            // are taken into account before the padding is removed.
            getDescendantRectRelativeToSelf(this, rect, launcher.getDragLayer());
            rect.top += getPaddingTop();
            rect.left += getPaddingLeft();
            rect.right -= getPaddingRight();
            rect.bottom -= getPaddingBottom();
        }
        if (rectF != null) {
            rectF.set(rect);
        }
    }

    /**
     * @param viewRect   the current view rect
     * @param ancestor   the ancestor view
     * @return the matrix scale value
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect viewRect, View ancestor) {
        // Maps the view's top-left and bottom-right corners into ancestor coordinates. Taking min
        // and max per axis keeps the rect ordered when a transform flips the corners: mapped
        // points (300, 50) and (100, 250) give (100, 50, 300, 250). The returned value is whatever
        // the utility reports for the mapping.
        final float[] pointsT = new float[]{0f, 0f, descendant.getWidth(), descendant.getHeight()};
        float radians = Utilities.getDescendantCoordRelativeToAncestor(descendant, ancestor, pointsT, false, true);
        viewRect.left = Math.round(Math.min(pointsT[0], pointsT[2]));
        viewRect.top = Math.round(Math.min(pointsT[1], pointsT[3]));
        viewRect.right = Math.round(Math.max(pointsT[0], pointsT[2]));
        viewRect.bottom = Math.round(Math.max(pointsT[1], pointsT[3]));
        return radians;
    }

    public void getLocation(Rect rect) {
        // Unlike the RectF variant, rect is left untouched when there is no launcher.
        com.android.launcher3.Launcher launcher = getLauncher();
        if (launcher != null) {
            launcher.getDragLayer().getDescendantRectRelativeToSelf(this, rect);
            rect.top += getPaddingTop();
            rect.left += getPaddingLeft();
            rect.right -= getPaddingRight();
            rect.bottom -= getPaddingBottom();
        }
    }

    @Override
    public BubbleTextView getTitle() {
        // Uses the group's title only when this card is the visible child of an IGroupView
        // container; in every other case it returns its own title.
        View container = getContainerView(false);
        if (container == this) {
            return getSelfTitle();
        } else if (container instanceof IGroupView) {
            IGroupView groupView = (IGroupView) container;
            if (groupView.getCurrentVisibleView(false) == this) {
                return groupView.getTitle();
            }
        }
        return getSelfTitle();
    }

    @Override
    public Bitmap getPreviewBitmap() {
        // The preload image, or null when none was loaded or it has been recycled.
        return mPreloadBitmap;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public void getWorkspaceVisualDragBoundsWithoutPadding(Rect bounds) {
        // Bounds start at the origin; only the bottom inset is removed, and the left, top and
        // right insets stay inside the rect.
        int width = (int) (getMeasuredWidth() * mScaleToFit);
        int height = (int) (getMeasuredHeight() * mScaleToFit);
        if (isSuggestCardNoBg() && getCompactBgMarginRect() != null) {
            bounds.set(0, 0, width, height - getCompactBgMarginRect().bottom);
        } else {
            bounds.set(0, 0, width, height - getPaddingBottom());
        }
        DebugLogger.logWithValue(new StringBuilder("getWorkspaceVisualDragBoundsWithoutPadding bounds=").append(bounds)
                .append(",isSuggestCardNoBg=").append(isSuggestCardNoBg()).append(",mScaleToFit="), mScaleToFit,
                TAG);
    }

    public boolean is1x2Card() {
        // A config entry, when present, decides alone through its size value; only without one are
        // the item spans checked, where 2 wide by 1 high counts.
        CardConfigInfo info = CardManager.getInstance().getCardConfigInfo(getCardType());
        if (info != null) {
            return info.getSize() == 5;
        } else if (getItemInfo() != null) {
            return getItemInfo().getSpanY() == 1 && getItemInfo().getSpanX() == 2;
        }
        return false;
    }

    @Override
    public boolean isTranslationAnimatorRunning() {
        return mTranslationAnimatorRunning;
    }

    @Override
    public void setTranslationAnimatorRunning(boolean translationAnimatorRunning) {
        mTranslationAnimatorRunning = translationAnimatorRunning;
    }

    @Override
    public String logCardInfo() {
        return "";
    }

    private void applyNoPermissionCardName(CharSequence cardNameFromPreload) {
        // Empty names from the loader are ignored, so the stored card name is kept.
        if (TextUtils.isEmpty(cardNameFromPreload)) {
            return;
        }
        setCardNameAndUpdateDb(cardNameFromPreload.toString());
    }

    private void applyPreloadDescription(CharSequence description) {
        // Descriptions matter only while permission is missing and a no-permission helper exists.
        if (obtainNoPermissionHelper() == null || CardPermissionManager.getInstance().isPermissionAllowed()) {
            return;
        }
        CardConfigInfo info = CardManager.getInstance().getCardConfigInfo(getCardType());
        // fall back to the configured card name when no description was loaded
        if (TextUtils.isEmpty(description) && info != null) {
            description = info.getCardNameFromConfig(mContext);
        }
        // A null description clears the helper's text when preloading is off or no text could be
        // found.
        if (CardPermissionManager.getInstance().isCardPreload(mContext) && !TextUtils.isEmpty(description)) {
            obtainNoPermissionHelper().setDescriptionForView(description.toString());
        } else {
            obtainNoPermissionHelper().setDescriptionForView(null);
        }
    }

    private void applyPreloadImage(Bitmap preloadBitmap) {
        // With permission granted the preload image is never shown, and the no-permission view is
        // not added.
        if (CardPermissionManager.getInstance().isPermissionAllowed()) {
            return;
        }
        // Paint, matrix and shader are rebuilt around the new bitmap on each call;
        // updatePreloadView then positions the shader inside mCardBounds.
        if (preloadBitmap != null && CardPermissionManager.getInstance().isCardPreload(mContext)) {
            mPreloadBitmap = preloadBitmap;
            mPreloadCropRadius = mContext.getResources().getDimensionPixelSize(R.dimen.card_preload_clip_radius);
            mPreloadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPreloadPaint.setFilterBitmap(true);
            mPreloadMatrix = new Matrix();
            mBitmapShader = new BitmapShader(preloadBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPreloadPaint.setShader(mBitmapShader);
            updatePreloadView();
            updatePermissionSettingsView(false);
        } else {
            // Without a usable image, any earlier bitmap is recycled and the permission settings
            // view is shown instead.
            recyclePreloadBitmap();
            updatePermissionSettingsView(true);
        }
        addNoPermissionView();
    }

    private View hasBlurView(ViewGroup parent, int depth) {
        // Depth-first search that returns the first descendant tagged as the card background view,
        // or null.
        if (depth > MAX_DEPTH_FOR_FIND_BLUR_VIEW || parent == null) {
            return null;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (view != null) {
                if (view.getTag(R.id.key_card_view_background_view) != null) {
                    return view;
                } else {
                    if (view instanceof ViewGroup) {
                        View blurView = hasBlurView((ViewGroup) view, depth + 1);
                        if (blurView != null) {
                            return blurView;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void initShadowPaint() {
        // The paint color is transparent; the shadow layer uses the xl corner radius as its blur
        // and the card shadow color. The offsets position the rect in drawShadowIfNecessary.
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.TRANSPARENT);
        Resources resources = getResources();
        int radius = resources.getDimensionPixelSize(R.dimen.coui_round_corner_xl);
        mShadowPaint.setShadowLayer(radius, 0, 0, resources.getColor(R.color.card_shadow_color, null));
        mShadowOffsetHorizontal = resources.getDimensionPixelSize(R.dimen.card_shadow_layer_rect_offset_h);
        mShadowOffsetTop = resources.getDimensionPixelSize(R.dimen.card_shadow_layer_rect_top);
        mShadowOffsetBottom = resources.getDimensionPixelSize(R.dimen.card_shadow_layer_rect_offset_v);
    }

    private void clickForRecentAnimReverseAsync() {
        // Runs the recent-reverse click on the main thread after clickForRecentAnimReverse posted
        // it, then drops the callback so it cannot run twice.
        LogUtils.d(TAG, "Async LauncherCardView clickForRecentAnimReverse " + logCardInfo());
        if (mClickOptsForRecentReverse != null) {
            ClickOptsPredicate predicate = (ClickOptsPredicate) mClickOptsForRecentReverse;
            predicate.test(null);
            mClickOptsForRecentReverse = null;
        }
    }

    private void notifyInterruptLoadingCard(boolean refreshable) {

        DebugLogger.logWithFlag(TAG, new StringBuilder("notifyInterruptLoadingCard: ").append(logCardInfo())
                                .append(" refreshable = ").append(refreshable)
                                .append(" mHasNotifyInterruptLoadingCard = "), mHasNotifyInterruptLoadingCard);
        // Example: refreshable false sets the flag and tells the manager to interrupt; a later
        // setRefreshable(true) sees the flag and calls back with true, which clears the flag and
        // tells the manager to stop interrupting.
        mHasNotifyInterruptLoadingCard = !refreshable;
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        traceHelper.traceBegin(Trace.TRACE_TAG_VIEW,
                logCardInfo() + "#notifyInterruptLoadingCard: " + refreshable);
        CardManager.getInstance().notifyInterruptLoadingCard(!refreshable);
        traceHelper.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private void updateDeleteIconState(Launcher launcher) {
        // Only in toggle bar or page preview: setting the state to unselected without animation
        // and then selected with animation replays the delete icon's appearance from the start.
        if (launcher.isInState(TOGGLE_BAR)
                || launcher.isInState(PAGE_PREVIEW)) {
            applySwitchState(false, 0, false);
            applySwitchState(true, 0, true);
        }
    }

    private void updatePreloadView() {
        // The bitmap is scaled as if it were padded by twice the crop radius on each axis, which
        // leaves room around it inside the bounds.
        int paddingX = 2 * mPreloadCropRadius;
        int paddingY = 2 * mPreloadCropRadius;
        int drawableWidth = 0;
        int drawableHeight = 0;
        if (mPreloadBitmap != null) {
            drawableWidth = mPreloadBitmap.getWidth() + paddingX;
            drawableHeight = mPreloadBitmap.getHeight() + paddingY;
            mPreloadBitmap.prepareToDraw();
        }
        float boundsWidth = mCardBounds.width();
        float boundsHeight = mCardBounds.height();
        // Example: a 200x100 bitmap with crop radius 10 becomes 220x120; bounds of 330x90 give 1.5
        // and 0.75, so the scale is 0.75. The min with 1.0 means the image is never enlarged, and
        // a missing bitmap gives scale 0.
        float boundsScale = drawableWidth != 0 ? (boundsWidth / drawableWidth) : 0;
        float boundsScaleHeight = drawableHeight != 0 ? (boundsHeight / drawableHeight) : 0;
        float scale = Math.min(1.0f, Math.min(boundsScale, boundsScaleHeight));
        mPreloadMatrix.reset();
        mPreloadMatrix.setScale(scale, scale);
        float offsetX = 0;
        float offsetY = 0;
        if (mPreloadBitmap != null) {
            // The offsets use the unpadded bitmap size with leftoverPerPart over 2 parts, then
            // shift by the bounds' left and top so the image lands inside mCardBounds.
            offsetX = LeftoverSplitter.leftoverPerPart(scale, mPreloadBitmap.getWidth(), boundsWidth, 2.f) + mCardBounds.left;
            offsetY = LeftoverSplitter.leftoverPerPart(scale, mPreloadBitmap.getHeight(), boundsHeight, 2.f) + mCardBounds.top;
        }
        mPreloadMatrix.postTranslate(offsetX, offsetY);
        // Only the shader's matrix changes; the paint already holds this shader, so the next draw
        // uses the new placement.
        mBitmapShader.setLocalMatrix(mPreloadMatrix);
    }

    private void waitingUserUnlock(int noUnlockDrawableId) {
        // The drawable id is not used; the preload is fetched again every 4 seconds until unlock.
        postDelayed(this::fetchPreloadResources, 4000L);
    }

    public void addFocusFrameView() {
        // A view can have only one parent, so the frame view is detached from wherever it is
        // before being added here; addView would throw otherwise.
        ViewParent viewParent = focusFrameView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(focusFrameView);
        }
        addView(focusFrameView);
    }

    public void addNoPermissionView() {
    }

    @Override
    public void cancelLongPress() {
        // Cancels both the framework's pending long press and the helper that getLongPressHelper
        // picks, which may be the group's.
        super.cancelLongPress();
        CheckLongPressHelper helper = getLongPressHelper();
        if (helper != null) {
            helper.cancelLongPress();
        }
    }

    public void checkPendingResumeCardIfNeed(boolean enableAnim) {
        // While the group-card animation runs, the retry is reposted 200 ms later. Removing the
        // earlier post first keeps at most one retry pending.
        if (GroupCardUtil.isLauncherAsCardAnimating(getLauncher())) {
            OplusLooperExecutor executor = Executors.MAIN_EXECUTOR;
            executor.getHandler().removeCallbacks(mPendingResumeCardTask);
            executor.postDelayed(mPendingResumeCardTask, PENDING_RESUME_CARD_DELAY_TIME);
            LogUtils.d(TAG, "checkPendingResumeCardIfNeed, AS Card Animation running, post resume card." + this);
            return;
        }

        Launcher launcher = getLauncher();
        if (launcher == null) {
            LogUtils.i(TAG, "checkPendingResumeCardIfNeed, resumeCard return, launcher is null." + this);
            return;
        }

        StateManager stateManager = launcher.getStateManager();
        if (stateManager == null) {
            LogUtils.i(TAG, "checkPendingResumeCardIfNeed, resumeCard return, stateManager is null." + this);
            return;
        }

        LauncherState launcherState = (LauncherState) stateManager.getState();
        // The resume is dropped, without a retry, until the launcher has been resumed and is in
        // NORMAL, TOGGLE_BAR or ALL_APPS.
        if (!launcher.hasBeenResumed()
            || (launcherState != NORMAL && launcherState != TOGGLE_BAR
                && launcherState != ALL_APPS)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG,
                    "checkPendingResumeCardIfNeed, resumeCard return, hasBeenResumed "
                        + launcher.hasBeenResumed() + " launcherState " + stateManager.toString() + ", this"
                        + this);
            }
            return;
        }
        resumeCard(enableAnim, true);
    }

    /** Once refreshing is allowed again: the card resume held back meanwhile runs if due. */
    public void executeRefreshAfterEnterBackground() {
        checkPendingResumeCardIfNeed(false);
    }

    /** Drops the resume retry still posted for this card. */
    public void clearReloadActionAndCallback() {
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mPendingResumeCardTask);
    }

    public boolean clickForRecentAnimReverse() {
        if (mClickOptsForRecentReverse == null) {
            return false;
        }

        // On the main thread the predicate runs at once and its result is returned. From another
        // thread the work is posted to the main executor and true is returned before it has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ClickOptsPredicate predicate = (ClickOptsPredicate) mClickOptsForRecentReverse;
            boolean ret = predicate.test(null);
            LogUtils.d(TAG, "LauncherCardView clickForRecentAnimReverse " + logCardInfo());
            mClickOptsForRecentReverse = null;
            return ret;
        } else {
            Runnable launchTaskRunnable = this::clickForRecentAnimReverseAsync;
            Executors.MAIN_EXECUTOR.execute(launchTaskRunnable);
        }
        return true;
    }

    public void clipSmoothRoundCorner(Canvas canvas) {
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Draw order: children first, then the seed-card screenshot for engine cards, the preload
        // image over the content, the clip hook, and last the delete icon so it sits on top.
        super.dispatchDraw(canvas);
        if (this instanceof EngineCardView) {
            EngineCardView engineCardView = (EngineCardView) this;
            engineCardView.drawScreenshotForSeedCardIfNeeded(canvas);
        }
        if (mPreloadBitmap != null) {
            drawPreloadImage(canvas);
        }
        clipSmoothRoundCorner(canvas);
        // Delete icons are drawn only for cards placed on the desktop or inside a stack.
        if (getItemInfo().container == LauncherSettings.Favorites.CONTAINER_DESKTOP || isStackItem()) {
                drawDeleteIconIfNecessary(canvas);
        }
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Hover animation needs the smart view as its scale target; without one the event only
        // takes the normal path.
        if (getHoverScaleView() == null) {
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
            LogUtils.i(TAG, "dispatchKeyEvent, event == null, return " + logCardInfo());
            return false;
        }

        // Returning false here keeps back, headset and volume keys from being consumed by the
        // card's content, so handling continues outside it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
            || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
            || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
            || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            LogUtils.i(TAG, "dispatchKeyEvent event " + event + " should be ignore " + logCardInfo());
            return false;
        }

        boolean retValue = super.dispatchKeyEvent(event);
        if (retValue && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, logCardInfo() + "dispatchKeyEvent event: " + event);
        }
        return retValue;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            LogUtils.i(TAG, "dispatchTouchEvent, event == null, return " + logCardInfo());
            return false;
        }

        if (LogUtils.isLoggableDebug() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "dispatchTouchEvent, ev = " + ev);
        }

        // Each ACTION_DOWN first reaches the recent-reverse touch callback and the floating icon's
        // card info, then normal dispatch runs.
        if (mDownTouchOptsForRecentReverse != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownTouchOptsForRecentReverse.accept(ev);
        }

        if (mOriginalFloatingIconView != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object tag = mOriginalFloatingIconView.getTag();
            if (tag instanceof LauncherCardInfo) {
                LauncherCardInfo info = (LauncherCardInfo) tag;
                info.downTouch(ev);
            }
        }

        // ACTION_UP records the click-up time with the launch response tracker before dispatch.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            AppLaunchRespondTracker.Companion.getInstance().updateClickUpTime();
        }

        return super.dispatchTouchEvent(ev);
    }

    /// draw multi-size card delete Icon
    public void drawDeleteIconIfNecessary(Canvas canvas) {
        /* 如果是在堆叠的情况,不绘制删除按钮 */
        if (StackUtils.Views.isItemInStackGroupView(this)) {
            return;
        }

        // Delete icon conditions checked below: not in a stack group, removal allowed, toggle bar
        // not in layout or arrange state, launcher host, transition drawing enabled, launcher
        // state not NORMAL, a positive animation fraction, visible or stacked, and some content
        // showing.
        Launcher launcher = getLauncher();
        boolean isInToggleBarState = false;
        if (launcher != null) {
            ToggleBarManager toggleBarManager = launcher.getToggleBarManager();
            if (toggleBarManager != null) {
                if (toggleBarManager.getTopState() != null) {
                    isInToggleBarState = toggleBarManager.getTopState() instanceof ToggleBarLayoutState
                            || toggleBarManager.getTopState() instanceof ToggleBarArrangeState;
                }
            }
        }
        if (CustomWidgetHelper.getInstance().isDisableRemoveCard(getItemInfo())) {
            return;
        }
        // A missing launcher counts as not normal here, but the later launcher null check still
        // stops the drawing.
        boolean isInNormalState = launcher != null && launcher.getStateManager() != null
                && launcher.getStateManager().getState() == NORMAL;
        // 在togglebar下不绘制
        if (!isInToggleBarState && isLauncherHost() && mDrawDeleteIconWhenTransition && !isInNormalState) {
            boolean hasContent = hasSmartView() || noPermissionViewShowing() || errorStatLayoutViewShowing();
            WidgetStateSwitchDrawParam switchParam = mSwitchStateDrawParam;
            if ((switchParam != null && switchParam.mAnimationFraction > 0.0f)
                && ((getVisibility() == View.VISIBLE) || isStackItem()) && hasContent && launcher != null) {
                SwitchStateRenderer renderer = launcher.getDeviceProfile().icon().getMSwitchStateRenderer();
                if (renderer != null) {
                    // Group cards that support scene ability use the group-card renderer; every
                    // other card is drawn by item type.
                    if (!(this instanceof GroupCardView) || !((GroupCardView) this).isSupportSceneAbility()) {
                        if (getItemInfo() != null) {
                            mDeleteRect = renderer.drawDeleteIcon(canvas, mSwitchStateDrawParam,
                                    getItemInfo().itemType, false, this);
                        }
                    } else {
                        //绘制场景化卡片的删除按钮
                        mDeleteRect = renderer.drawDeleteIconForGroupCard(canvas, mSwitchStateDrawParam, this);
                    }
                }
            }
        }
    }

    public void drawPreloadImage(Canvas canvas) {
        canvas.save();
        OplusCanvas oplusCanvas = new OplusCanvas(canvas);
        // Draws a smooth round rect grown by PRELOAD_BITMAP_OFFSET on every side with mRadius
        // corners; the paint's shader supplies the image placed by updatePreloadView.
        oplusCanvas.drawSmoothRoundRect(mCardBounds.left - PRELOAD_BITMAP_OFFSET,
            mCardBounds.top - PRELOAD_BITMAP_OFFSET, mCardBounds.right + PRELOAD_BITMAP_OFFSET,
            mCardBounds.bottom + PRELOAD_BITMAP_OFFSET, mRadius, mRadius, mPreloadPaint, 1.1f);
        canvas.restore();
    }

    /*  卡片显示的敏捷阴影*/
    public void drawShadowIfNecessary(Canvas canvas) {
        StatefulActivity launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        // No shadow in the toggle bar or without a smart view in the first child slot.
        if (launcher.isInState(TOGGLE_BAR)) {
            return;
        }
        View smartView = getChildAt(0);
        if (!hasSmartView() || smartView == null) {
            return;
        }
        // Example: a child from x 0 to 400 with bottom 300, horizontal offset 16, top offset 20
        // and bottom offset 5 gives a strip from (16, 280) to (384, 295) just above the child's
        // bottom edge.
        mShadowRect.left = smartView.getLeft() + mShadowOffsetHorizontal;
        mShadowRect.top = smartView.getBottom() - mShadowOffsetTop;
        mShadowRect.right = smartView.getRight() - mShadowOffsetHorizontal;
        mShadowRect.bottom = smartView.getBottom() - mShadowOffsetBottom;
        canvas.drawRect(mShadowRect, mShadowPaint);
    }

    public Long getSmartViewAnimDuration() {
        return 300L;
    }

    public void enableCacheView(CardModel model, boolean renderView) {
    }

    public void endDrag() {
        Launcher launcher = getLauncher();
        if (launcher == null) return;
        // Stack items refresh the delete icon only while their stack is open; items outside a
        // stack always refresh it.
        if (isStackItem() && Stack.isStackOpened(launcher)) {
            updateDeleteIconState(launcher);
        } else if (!isStackItem()) {
            updateDeleteIconState(launcher);
        }
    }

    public boolean errorStatLayoutViewShowing() {
        return false;
    }

    public void fetchNoPermissionCardName() {
        LogUtils.d("Card", TAG, "fetchNoPermissionCardName " + logCardInfo());
        LauncherCardInfo cardInfo = getItemInfo();
        if (cardInfo == null) {
            return;
        }
        if (mPreloadResourceLoader == null) {
            // Loader shared with fetchPreloadResources; only the name callback is passed, so image
            // and description stay unchanged.
            mPreloadResourceLoader = new CardPreloadResourceLoader(mContext);
        }
        Launcher launcher = getLauncher();
        if (launcher != null) {
            mPreloadResourceLoader.loadAsync(launcher, cardInfo, null, this::applyNoPermissionCardName, null);
        }
    }

    public void fetchPreloadResources() {
        LogUtils.d("Card", TAG, "fetchPreloadResources " + logCardInfo());
        LauncherCardInfo cardInfo = getItemInfo();
        if (cardInfo == null) {
            LogUtils.i(TAG, "fetchPreloadResources info == null " + logCardInfo());
            return;
        }
        if (mPreloadResourceLoader == null) {
            mPreloadResourceLoader = new CardPreloadResourceLoader(mContext);
        }
        Launcher launcher = getLauncher();
        if (launcher != null) {
            // waitingUserUnlock calls this method again after a delay, so a locked user makes the
            // fetch repeat until it succeeds.
            mPreloadResourceLoader.loadAsync(launcher, cardInfo, this::applyPreloadImage,
                this::applyPreloadDescription, this::waitingUserUnlock);
        }
    }

    public Card getCard() {
        // Base has no card; isCardWillHandleTouchEvent then returns false and setRefreshable
        // returns early.
        return null;
    }

    public CardStateManager getAppSuggestCardStateManager() {
        return mAppSuggestCardStateManager;
    }

    public Rect getCardBounds() {
        return mCardBounds;
    }

    public Rect getCardContentBounds() {
        // Returns the same mutable rect as getCardBounds, not a copy; changes made by callers move
        // the card bounds too.
        return mCardBounds;
    }

    @Override
    public void getCardPadding(Rect outRect) {
        outRect.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public CardViewType getCardViewType() {
        return mCardViewType;
    }

    public void getClipRoundRect(Rect outRect, boolean needExecute) {
        // getDrawingRect includes the scroll offset, so the result is in the same coordinates
        // canvas drawing uses, with padding removed on all four sides.
        getDrawingRect(outRect);
        outRect.top = outRect.top + getPaddingTop();
        outRect.left = outRect.left + getPaddingLeft();
        outRect.right = outRect.right - getPaddingRight();
        outRect.bottom = outRect.bottom - getPaddingBottom();
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "getDrawingRect: outRect = " + outRect + " " + logCardInfo());
        }
    }

    //compactDatCard  view margin
    public Rect getCompactBgMarginRect() {
        return null;
    }

    public void getDeleteIconPadding(Rect boundsRectWithoutPadding) {
        getClipRoundRect(boundsRectWithoutPadding, true);
    }

    @Override
    public Rect getDeleteIconRect() {
        return mDeleteIconRect;
    }

    @Override
    public Drawable getDragViewContentDrawable(View dragView) {
        // Builds a drawable from the view that is being dragged, not necessarily this one; views
        // of any other type give null.
        if (dragView instanceof LauncherCardView) {
            return new LauncherCardDrawable((LauncherCardView) dragView);
        }
        return null;
    }

    @Override
    public boolean getDrawTitleFlgWhenDrag() {
        return mDrawTitleFlgWhenDrag;
    }

    @Override
    public FocusHoverAnimManager getFocusFrameAnimManager() {
        return mFocusHoverAnimManager;
    }

    @Override
    public View getHoverScaleView() {
        return getSmartView();
    }

    public Animator getInitAnimator() {
        return null;
    }

    @Override
    public float getItemFocusOrHoverRadius() {
        float radius = 0f;
        Launcher launcher = getLauncher();
        // Returns 0 without a launcher or profile. A 2-wide by 1-high item uses the one-plus-two
        // radius; any other size uses the big folder or card radius for the current icon size.
        if (launcher == null || launcher.getDeviceProfile() == null) return radius;
        if (getItemInfo().getSpanX() == 2 && getItemInfo().getSpanY() == 1) {
            radius = IconUtils.getOnePlusTwoCardRadius(launcher.getApplicationContext(), launcher.getDeviceProfile().icon().getIconSizePx());
        } else {
            radius = IconUtils.getBigFolderOrCardRadius(launcher.getApplicationContext(),
                    launcher.getDeviceProfile().icon().getIconSizePx());
        }
        // While hovered, the radius grows with the hover scale so corners match the enlarged
        // frame.
        if (mFocusHoverAnimManager != null && hasHoverFlag()) {
            radius = radius * mFocusHoverAnimManager.getIsHoveringScale();
        }
        return radius;
    }

    @Override
    public RectF getItemFocusOrHoverRect() {
        if (mFocusHoverAnimManager != null && hasHoverFlag()) {
            // Passes a copy so the hover manager cannot change mCardBounds.
            return mFocusHoverAnimManager.getHoverAreaRectF(new RectF(mCardBounds));
        }
        return new RectF(mCardBounds);
    }

    public LauncherCardInfo getItemInfo() {
        // The tag must be a LauncherCardInfo or null; any other tag type throws ClassCastException
        // here.
        return (LauncherCardInfo) getTag();
    }

    public long getLastTouchDownTime() {
        return mLastTouchDownTime;
    }

    public BubbleTextView getLauncherCardName() {
        return getTitle();
    }

    @Override
    public LongClickEffectHandler getLongClickEffectHandler() {
        // Same delegation rule as getTitle: a group's handler is used only while this card is the
        // group's visible child.
        View container = getContainerView(false);
        if (container == this) {
            return mLongClickEffectHandler;
        } else if (container instanceof IGroupView) {
            IGroupView groupView = (IGroupView) container;
            if (groupView.getCurrentVisibleView(false) == this) {
                return groupView.getLongClickEffectHandler();
            }
        }
        return mLongClickEffectHandler;
    }

    @Override
    public CheckLongPressHelper getLongPressHelper() {
        View container = getContainerView(false);
        if (container == this) {
            return mLongPressHelper;
        } else if (container instanceof IGroupView) {
            IGroupView groupView = (IGroupView) container;
            if (groupView.getCurrentVisibleView(false) == this) {
                return groupView.getLongPressHelper();
            }
        }
        return mLongPressHelper;
    }

    public int getRadius() {
        if (is1x2Card()) {
            return mOnePlusTwoCardRadius;
        } else {
            return mRadius;
        }
    }

    @Override
    public float getScaleToFit() {
        return mScaleToFit;
    }

    @Override
    public float getScaleValueWhenDrag() {
        return scaledValueWhenDrag;
    }

    @Override
    public BubbleTextView getSelfTitle() {
        return getCardName();
    }

    @Override
    public ValueAnimator getWidgetSwitchStateAnimator() {
        return mWidgetSwitchStateAnimator;
    }

    @Override
    public PointF getTranslationForCentering() {
        return mTranslationForCentering;
    }

    @Override
    public void getWidgetInset(DeviceProfile profile, Rect inset) {
        // Profiles that do not inset widgets give an empty inset; otherwise the grid's default
        // widget padding is copied.
        if (!profile.shouldInsetWidgets()) {
            inset.setEmpty();
        } else {
            inset.set(profile.config().getInv().defaultWidgetPadding);
        }
    }

    @Override
    public boolean hasExtendedGrids() {
        ItemInfo info = getItemInfo();
        if (info != null) {
            return info.hasExtendedGrids();
        }
        return false;
    }

    @Override
    public boolean hasFocusFlag() {
        return mDrawFocusFlag;
    }

    @Override
    public boolean hasHoverFlag() {
        return mDrawHoverFlag;
    }

    public boolean hasSmartView() {
        return getSmartView() != null;
    }

    @Override
    public void hideOrShowItemTitle(boolean hide) {
        if (getSelfTitle() != null) {
            getSelfTitle().setVisibility(hide ? GONE : VISIBLE);
            // Showing also turns the title text back on; hiding leaves that setting as it is.
            if (!hide) {
                getSelfTitle().setTextVisibility(true);
            }
        }
    }

    public void init(Context context) {
        Launcher launcher = getLauncher();
        if (launcher != null) {
            // Launcher-dependent setup: switch draw params, corner radius, scale, accessibility
            // manager, current state and the state listener. Without a launcher these stay unset,
            // and onAttachedToWindow skips the listeners.
            mSwitchStateDrawParam = new WidgetStateSwitchDrawParam(launcher);
            DeviceProfile deviceProfile = launcher.getDeviceProfile();
            mRadius = (int) IconUtils.getBigFolderOrCardRadius(getContext(), deviceProfile.icon().getIconSizePx());
            // The smaller axis scale is used for both axes to keep the aspect ratio:
            // appWidgetScale (0.9, 0.95) gives 0.9.
            mScaleToFit = Math.min(deviceProfile.appWidgetScale.x, deviceProfile.appWidgetScale.y);
            setScaleToFit(mScaleToFit);
            mAccessManager = (AccessibilityManager) launcher.getApplicationContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
            mFinalState = launcher.getStateManager().getState();
            mStateListener = new CardViewStateListener();
        } else {
            LogUtils.i(TAG, "LauncherCardView init launcher is null! ");
        }
        // Shadow paint and hover manager are created even when there is no launcher.
        initShadowPaint();
        mFocusHoverAnimManager = new FocusHoverAnimManager(this);
    }

    public void initCardAfterInflate() {
    }

    public boolean isCardWillHandleTouchEvent() {
        Card card = getCard();
        if (card != null) {
            // The custom config value is compared as an Integer with the boxed constants; only
            // IGNORE_LONG_PRESS_EVENT (2) and IGNORE_LONG_PRESS_ADN_CLICK_EVENT (3) count.
            Object o = card.getCustomConfig(IGNORE_TOUCH_FLAG_KEY);
            LogUtils.d("Card", TAG, "isCardWillHandleTouchEvent, ignore touch flag = " + o + " " + logCardInfo());
            if (o instanceof Integer) {
                if (o.equals(IGNORE_LONG_PRESS_EVENT) ||
                    o.equals(IGNORE_LONG_PRESS_ADN_CLICK_EVENT)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isContentEmpty() {
        return false;
    }

    /** Ends this card's long press (only cards that handle touch themselves have one). */
    public void onExitLongPress() {
        NotifyCardsExitLongPressLambda.INSTANCE.invoke(this);
    }

    /** Whether the workspace page holding this card is among the pages on screen. */
    public boolean isShowingInVisiblePage() {
        Launcher launcher = getLauncher();
        LauncherCardInfo info = getItemInfo();
        if (launcher == null || info == null || launcher.getWorkspace() == null) {
            return false;
        }
        int page = launcher.getWorkspace().getPageIndexForScreenId(info.screenId);
        // A screen id without a page gives a negative index, which counts as not visible.
        return page >= 0 && launcher.getWorkspace().getVisiblePageIndices().contains(page);
    }

    /** Whether this card holds other cards (the recommendation container does). */
    public boolean isAContainer() {
        return false;
    }

    public boolean isGroupCard() {
        return false;
    }

    public boolean isInteractive() {
        PowerManager powerManager = (PowerManager) (LauncherApplication.getAppContext()
            .getSystemService(Context.POWER_SERVICE));
        // Without a power manager the device is treated as interactive.
        if (powerManager == null) {
            return true;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Card", TAG, " isInteractive: " + powerManager.isInteractive(),
                ",screenOn: " + powerManager.isScreenOn() + " " + logCardInfo());
        }
        return powerManager.isInteractive();
    }

    public boolean isLandscape() {
        BaseActivity baseActivity = getLauncher();
        if (baseActivity == null) {
            return false;
        }
        return baseActivity.getDeviceProfile().config().isLandscape();
    }

    public boolean isLauncherHost() {
        return true;
    }

    @Override
    public boolean isOfAreaWidgetType(int areaType) {
        // Tests only the bit with value 2: masks 2, 3 and 6 pass, 1 and 4 do not.
        return (areaType & 2) != 0;
    }

    /**
     * Contains in a stack card item.
     */
    public boolean isStackItem() {
        ItemInfo info = getItemInfo();
        if (info != null) {
            return info.mIsStackItem;
        }
        return false;
    }

    public boolean isSupportStackOpen() {
        return false;
    }

    @Override
    public void notifyTextVisible(boolean visible, OplusCellLayout parent, boolean requestLayout) {
        Launcher launcher = getLauncher();
        // When the text becomes visible it is first resized for the current column count, so it
        // matches the grid when it appears.
        if (visible && launcher != null && launcher.getDeviceProfile() != null) {
            updateTextSize(launcher, launcher.getDeviceProfile().icon()
                .getIconTextSizeCol(launcher.getDeviceProfile().config().getNumColumns()));
        }
        setTextVisible(visible);
        if (requestLayout) {
            requestLayout();
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "notifyTextVisible : card view no need requestlayout");
            }
        }
    }

    public boolean noPermissionViewShowing() {
        return false;
    }

    public NoPermissionHelper obtainNoPermissionHelper() {
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Launcher launcher = getLauncher();
        // Listeners added here are removed in onDetachedFromWindow, keeping registrations paired
        // with the attached lifetime.
        GroupCardView.Companion.onAnyCardAttachToWindow(this);
        if (mAccessManager != null) {
            mAccessManager.addTouchExplorationStateChangeListener(this);
        }
        if (launcher != null && launcher.getStateManager() != null) {
            launcher.getStateManager().addStateListener(mStateListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAccessManager != null) {
            mAccessManager.removeTouchExplorationStateChangeListener(this);
        }
        if (getLauncher() != null) {
            getLauncher().getStateManager().removeStateListener(mStateListener);
        }
        // A pending resume retry would otherwise run after the view has left the window.
        OplusLooperExecutor executor = Executors.MAIN_EXECUTOR;
        executor.getHandler().removeCallbacks(mPendingResumeCardTask);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == null) {
            LogUtils.i(TAG, "onLongClick, v == null, return " + logCardInfo());
            return false;
        }
        // Performs the long click on v, which can be another view; every non-null v returns true.
        v.performLongClick();
        // Folds an app-suggest card to its compact, untitled state unless the long click was
        // cancelled.
        if (mAppSuggestCardStateManager != null && !mIsCancelLongClick) {
            mAppSuggestCardStateManager.setState(CardDisplayState.COMPACT_NO_TITLE);
        }
        return true;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // In a zoomed top window, focus changes are ignored while the window lacks focus; this
        // returns before the superclass sees the change.
        if (ActivityManagerWrapper.getInstance().isTopWindowZoom()) {
            if (!hasWindowFocus()) {
                LogUtils.i(TAG, "onFocusChanged but window don't have focus " + logCardInfo());
                return;
            }
        }
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager.startFocusFrameAnim(!gainFocus);
        }
        // Losing focus shows the texture stroke again, which setDrawFocusFlag(true) hid.
        if (!gainFocus) {
            showTextureStroke(true);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first; the bounds, delete icon rect and focus frame below use the
        // new size.
        super.onLayout(changed, left, top, right, bottom);
        Launcher launcher = getLauncher();
        if (launcher != null && mSwitchStateDrawParam == null) {
            mSwitchStateDrawParam = new WidgetStateSwitchDrawParam(launcher);
        }
        if (mSwitchStateDrawParam != null) {
            mSwitchStateDrawParam.widgetBackgroundBounds.set(0, 0, getWidth(), getHeight());
            // Refreshes mCardBounds each layout even when setCardBounds filled it earlier.
            getClipRoundRect(mCardBounds, false);
            getDeleteIconPadding(mSwitchStateDrawParam.widgetBoundsWithoutPadding);
            if (launcher != null) {
                launcher.getDeviceProfile()
                    .icon()
                    .getMSwitchStateRenderer()
                    .getCardDeleteIconRect(this, mSwitchStateDrawParam, mDeleteIconRect);
            }
        }
        // The preload matrix is recomputed only when the layout changed, because it depends on
        // mCardBounds.
        if (changed && mPreloadBitmap != null) {
            updatePreloadView();
        }
        focusFrameView.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // An exception while measuring is logged with the item info instead of propagating out
            // of the layout pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            LogUtils.e(TAG, "load cardView error  cardInfo : " + getItemInfo() + " , error : " + e.getMessage());
        }
    }

    /**
     * Implement this method to intercept all touch screen motion events.  This
     * allows you to watch events as they are dispatched to your children, and
     * take ownership of the current gesture at any point.
     *
     * <p>Using this function takes some care, as it has a fairly complicated
     * interaction with {@link View#onTouchEvent(MotionEvent)
     * View.onTouchEvent(MotionEvent)}, and using it requires implementing
     * that method as well as this one in the correct way.  Events will be
     * received in the following order:
     *
     * <ol>
     * <li> You will receive the down event here.
     * <li> The down event will be handled either by a child of this view
     * group, or given to your own onTouchEvent() method to handle; this means
     * you should implement onTouchEvent() to return true, so you will
     * continue to see the rest of the gesture (instead of looking for
     * a parent view to handle it).  Also, by returning true from
     * onTouchEvent(), you will not receive any following
     * events in onInterceptTouchEvent() and all touch processing must
     * happen in onTouchEvent() like normal.
     * <li> For as long as you return false from this function, each following
     * event (up to and including the final up) will be delivered first here
     * and then to the target's onTouchEvent().
     * <li> If you return true from here, you will not receive any
     * following events: the target view will receive the same event but
     * with the action {@link MotionEvent#ACTION_CANCEL}, and all further
     * events will be delivered to your onTouchEvent() method and no longer
     * appear here.
     * </ol>
     *
     * @param ev The motion event being dispatched down the hierarchy.
     * @return Return true to steal motion events from the children and have
     * them dispatched to this ViewGroup through onTouchEvent().
     * The current target will receive an ACTION_CANCEL event, and no further
     * messages will be delivered here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            LogUtils.i(TAG, "onInterceptTouchEvent, ev == null, return " + logCardInfo());
            return false;
        }

        if (!isLauncherHost()) {
            super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getAction();
        Launcher launcher = getLauncher();
        // Without a launcher the superclass decides interception.
        if (launcher != null) {
            CheckLongPressHelper longPressHelper = getLongPressHelper();
            boolean isEditOrPreview = (launcher.isInState(TOGGLE_BAR) || launcher.isInState(PAGE_PREVIEW));
            if (action == MotionEvent.ACTION_DOWN) {
                // A down during a drag or page transition first force-finishes the workspace
                // scroller.
                if (launcher.getDragController().isDragging() || launcher.getDragController().isGlobalDragging()
                    || launcher.getWorkspace().isPageInTransition()) {
                    LogUtils.i(TAG, " forceFinishScroller isDragging " + launcher.getDragController().isDragging()
                        + " isGlobalDragging " + launcher.getDragController().isGlobalDragging()
                        + " isPageInTransition " + launcher.getWorkspace().isPageInTransition() + " "
                        + logCardInfo());
                    launcher.getWorkspace().forceFinishScroller();
                }
                // Returning true takes the whole gesture from the content while the recent
                // animation for the same package runs.
                if (!LauncherCardUtil.enableClickWhileRunningSamePkgRecentAnim(this)) {
                    LogUtils.i(TAG, "onInterceptTouchEvent: Can't click card while running recent anim."+logCardInfo());
                    return true;
                }
                boolean isUnderStackItem = StackUtils.Views.isStackEditItem(this);
                boolean isClosedStackItem = !isUnderStackItem;
                // In toggle bar or page preview, a card not in stack edit mode that cannot open a
                // stack intercepts every down, so its content never sees the gesture. A down on
                // the delete icon is intercepted without starting long-press tracking.
                if (isClosedStackItem && isEditOrPreview && !isSupportStackOpen()) {
                    if (isTouchInDeleteIconRect(ev)) {
                        return true;
                    }
                    launcher.getDragLayer().setTouchCompleteListener(this);

                    if (longPressHelper != null) {
                        longPressHelper.onTouchEvent(ev);
                    }
                    return true;
                }
                // The drag layer calls onTouchComplete at the end of the gesture, which cancels a
                // long press that never fired.
                launcher.getDragLayer().setTouchCompleteListener(this);
            }
            // Cards that handle touch themselves get the longer timeout factor and are intercepted
            // only when high-temperature protection blocks the click; otherwise their content
            // keeps the gesture.
            if (isCardWillHandleTouchEvent()) {
                if (action != MotionEvent.ACTION_MOVE) {
                    LogUtils.d(TAG, "onInterceptTouchEvent, action = " + action + " this = " + this);
                }

                if (this instanceof TitleCardView) {
                    setScaledValueWhenDrag(1.0f);
                }
                if (longPressHelper != null) {
                    longPressHelper.setLongPressTimeoutFactor(MAX_LONG_PRESS_TIMEOUT_FACTOR);
                    longPressHelper.onTouchEvent(ev);
                }
                boolean isInterceptItemClickFromHighTempreatureProtection = HighTemperatureProtectionManager.getInstance(
                        launcher).isInterceptItemClickFromHighTempreatureProtection(getContext(), getTag());
                return isInterceptItemClickFromHighTempreatureProtection;
            }

            if (longPressHelper != null) {
                longPressHelper.onTouchEvent(ev);
            }

            // Other cards steal the gesture once the long press has fired or high-temperature
            // protection blocks the click.
            return (longPressHelper != null && longPressHelper.hasPerformedLongPress()) ||
                HighTemperatureProtectionManager.getInstance(launcher).isInterceptItemClickFromHighTempreatureProtection(getContext(), getTag())
                ;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public static void updateLauncherDragContent(Launcher launcher, View dragView) {
        if (launcher != null) {
            // An active drag view with image content only needs a redraw to show the card's new
            // state.
            DragView appsDragView = (DragView) launcher.getDragController().getDragView();
            if (appsDragView != null && appsDragView.getContentView() instanceof ImageView) {
                if (dragView instanceof LauncherCardView) {
                    LauncherCardView launcherCardView = (LauncherCardView) dragView;
                    LogUtils.d("Card", TAG, "updateLauncherDragContent dragView content view " + launcherCardView.logCardInfo());
                } else {
                    LogUtils.d("Card", TAG, "updateLauncherDragContent dragView content view");
                }
                appsDragView.getContentView().invalidate();
            } else if (appsDragView == null) {
                // With no active drag view, the desktop drag view found by id gets a fresh content
                // drawable from the dragged view.
                DragView resetDragView = (DragView) launcher.findViewById(R.id.desktop_drag_view);
                if (resetDragView != null && resetDragView.getContentView() instanceof ImageView) {
                    if (dragView instanceof LauncherCardView) {
                        LauncherCardView launcherCardView = (LauncherCardView) dragView;
                        LogUtils.d("Card", TAG, "updateLauncherDragContent: " +
                                "reset dragView content drawable " + launcherCardView.logCardInfo());
                    } else {
                        LogUtils.d("Card", TAG, "updateLauncherDragContent: " +
                                "reset dragView content drawable");
                    }

                    if (dragView instanceof IBaseChildView) {
                        Drawable drawable = ((IBaseChildView) dragView).getDragViewContentDrawable(dragView);
                        if (drawable != null) {
                            ((ImageView) resetDragView.getContentView()).setImageDrawable(drawable);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTouchComplete() {
        CheckLongPressHelper longPressHelper = getLongPressHelper();
        // A long press that already fired is left alone; only a pending one is cancelled.
        if (longPressHelper != null && !longPressHelper.hasPerformedLongPress()) {
            longPressHelper.cancelLongPress();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            LogUtils.i(TAG, "onTouchEvent, event == null, return " + logCardInfo());
            return false;
        }

        // Example: a background-less suggestion card in SPREAD state skips this block, while one
        // in any other state with a state manager runs it; a card that does not handle touch
        // always skips it.
        if (isCardWillHandleTouchEvent() && !(isSuggestCardNoBg() && (mAppSuggestCardStateManager == null
                || mAppSuggestCardStateManager.getState() == CardDisplayState.SPREAD))) {

            int action = event.getAction();
            if (action != MotionEvent.ACTION_MOVE) {
                LogUtils.d(TAG, "onTouchEvent, action = " + action + " this = " + this);
            }

            // Restores the drag scale and default timeout factor that onInterceptTouchEvent may
            // have changed.
            setScaledValueWhenDrag(1.02f);
            CheckLongPressHelper longPressHelper = getLongPressHelper();
            longPressHelper.setLongPressTimeoutFactor(DEFAULT_LONG_PRESS_TIMEOUT_FACTOR);
            longPressHelper.onTouchEvent(event);
            LongClickEffectHandler longClickEffectHandler = getLongClickEffectHandler();
            longClickEffectHandler.onTouchEvent(event);
        }
        CheckLongPressHelper longPressHelper = getLongPressHelper();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                /* 如果手指触摸区域在删除图标上,设置按压状态 */
                mPressDeleteIcon = false;
                // The press is recorded at down and acted on at up.
                if (isTouchInDeleteIconRect(event)) {
                    mPressDeleteIcon = true;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            {
                if (longPressHelper != null) {
                    longPressHelper.cancelLongPress();
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                // A fast repeat click does not delete. onClickContainer runs on every up, whether
                // or not the card was deleted.
                if (mPressDeleteIcon && !ClickUtils.isFastClick()) {
                    mPressDeleteIcon = false;
                    deleteSizeVariableView(getItemInfo());
                }
                onClickContainer(this);
            }
            break;
            default:
                if (longPressHelper != null) {
                    longPressHelper.onTouchEvent(event);
                }
                break;
        }

        // Always consumes the event, so later events of the gesture keep coming to this view.
        return true;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Touch exploration toggling adds or removes the accessibility delete view.
        updateDeleteView();
    }

    public void prepareForRecentAnimReverse(RecentTouchCallback<MotionEvent> touchOpts,
        RecentClickCallback clickOpts) {
        LogUtils.d(TAG, "prepareForRecentAnimReverse " + " logCard: " + logCardInfo());
        // Registers this card for the reverse animation; dispatchTouchEvent and
        // clickForRecentAnimReverse use the callbacks until resetRecentReverseOpts clears them.
        SmartEngineHelper.INSTANCE.setReverseAnimCardView(this);
        mDownTouchOptsForRecentReverse = touchOpts;
        mClickOptsForRecentReverse = clickOpts;
    }

    public void recyclePreloadBitmap() {
        if (mPreloadBitmap != null) {
            // A recycled bitmap cannot be drawn again; clearing the field also stops dispatchDraw
            // from drawing it.
            mPreloadBitmap.recycle();
            mPreloadBitmap = null;
        }
    }

    public void resetRecentReverseOpts() {
        LogUtils.d(TAG, "resetRecentReverseOpts " + "logCard: " + logCardInfo());
        SmartEngineHelper.INSTANCE.setReverseAnimCardView(null);
        mDownTouchOptsForRecentReverse = null;
        mClickOptsForRecentReverse = null;
    }

    public void setCardBounds(Rect rect) {
        // Only fills an empty rect, and only from a non-empty one. Later calls are ignored, though
        // onLayout still overwrites the rect.
        if (mCardBounds.isEmpty() && !rect.isEmpty()) {
            mCardBounds.set(rect);
        }
    }

    @Override
    public void setCardViewType(CardViewType viewType) {
        LogUtils.i(TAG, "setCardViewType viewType=" + viewType);
        mCardViewType = viewType;
    }

    public void setDrawDeleteIconWhenTransition(boolean drawDeleteIconWhenTransition) {
         mDrawDeleteIconWhenTransition = drawDeleteIconWhenTransition;
    }

    @Override
    public void setDrawFocusFlag(boolean isDrawBg) {
        // The frame view is added only when hover has not already added it, and removed only when
        // hover is also off. The texture stroke is hidden while focused.
        mDrawFocusFlag = isDrawBg;
        if (isDrawBg) {
            if (!mDrawHoverFlag) {
                addFocusFrameView();
                setClipToOutline(false);
            }
            showTextureStroke(false);
        } else {
            if (!hasHoverFlag()) {
                removeView(focusFrameView);
            }
        }
    }

    @Override
    public void setDrawHoverFlag(boolean isDrawBg) {
        // Example: hover set while focus is already on goes to the else branch, where hasFocusFlag
        // is true, so the frame view stays.
        mDrawHoverFlag = isDrawBg;
        if (isDrawBg && !mDrawFocusFlag) {
            addFocusFrameView();
            setClipToOutline(false);
        } else {
            if (!hasFocusFlag()) {
                removeView(focusFrameView);
            }
        }
    }

    @Override
    public void setDrawTitleFlgWhenDrag(boolean drawTitleFlgWhenDrag) {
        mDrawTitleFlgWhenDrag = drawTitleFlgWhenDrag;
    }

    public void setGridChangeAnimRunning(boolean running) {
        mGridChangeAnimRunning = running;
    }

    @Override
    public void setIsCancelLongClick(boolean cancelLongClick) {
        mIsCancelLongClick = cancelLongClick;
    }

    @Override
    public void setIsDraggingOrAnim(boolean isDraggingOrAnim) {
        // Dragging or animating switches the card to right-angle corners; ending it restores
        // rounded clipping.
        mIsDraggingOrAnim = isDraggingOrAnim;
        setUseRightAngleCard(isDraggingOrAnim);
    }

    public void setIsShowDefaultView(boolean isShowDefaultView) {
        this.isShowDefaultView = isShowDefaultView;
    }

    public void setLastTouchDownTime(long time) {
        mLastTouchDownTime = time;
        LogUtils.d(TAG, "onTouchEvent, mLastTouchDownTime = " + mLastTouchDownTime + " mView = " + this);
    }

    public void setOriginalFloatingIconView(View view) {
        mOriginalFloatingIconView = view;
    }

    public void setRefreshable(final boolean refreshable) {
        // A refreshable request, or a card with content, applies the setting. Only an empty card
        // told not to refresh reaches the interruption branch below.
        if (refreshable || !isContentEmpty()) {
            // Lifts an interruption raised by an earlier non-refreshable call before the card can
            // refresh again.
            if (refreshable && mHasNotifyInterruptLoadingCard) {
                notifyInterruptLoadingCard(true);
            }
            final Card card = getCard();
            if (card == null) {
                LogUtils.i(TAG, "setRefreshable:return for card is null " + logCardInfo());
                return;
            }
            // The card is updated on the main thread; calls from other threads post the update to
            // this view.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setRefreshable(card, refreshable);
            } else {
                post(() -> setRefreshable(card, refreshable));
            }
            return;
        }
        // Reads as (seed engine card) or (group card); only these notify the manager about the
        // interruption.
        if (this instanceof EngineCardView && ((EngineCardView) this).getEngine() != null && ((EngineCardView) this).getEngine().isSeedCardEngine() || this instanceof GroupCardView) {
            notifyInterruptLoadingCard(false);
        } else {
            LogUtils.i(TAG, "setRefreshable:disableInterrupt for " + logCardInfo() + " is DefaultCardView");
        }
    }

    private void setRefreshable(Card card, final boolean refreshable) {
        TraceHelper.INSTANCE.traceBegin(Trace.TRACE_TAG_VIEW, logCardInfo() + "#setRefreshable: " + refreshable);
        // Group cards take the setting through the group card interface, and other cards through
        // setAllowCardRefreshable.
        if (card instanceof IGroupCard) {
            ((IGroupCard)card).setRefreshable(refreshable);
        } else {
            card.setAllowCardRefreshable(refreshable);
        }
        TraceHelper.INSTANCE.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void setResizeFrameShow(boolean resizeFrameShow) {
        mIsResizeFrameShow = resizeFrameShow;
    }

    @Override
    public void setScaleToFit(float scaleToFit) {
        mScaleToFit = scaleToFit;
        // Scale also changes the drag-bounds math, which multiplies measured sizes by mScaleToFit.
        setScaleX(mScaleToFit);
        setScaleY(mScaleToFit);
    }

    public void setScaledValueWhenDrag(float value) {
        scaledValueWhenDrag = value;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    @Override
    public void setTextAlpha(float alpha) {
        if (getLauncherCardName() != null) {
            // A positive alpha is ignored while the title should be hidden, so a fade cannot bring
            // back a hidden name; alpha 0 is always applied.
            if (alpha > 0 && !getLauncherCardName().shouldTextBeVisible()) {
                return;
            }
            getLauncherCardName().setTextAlpha(alpha);
        }
    }

    @Override
    public void setTranslationForCentering(float transX, float transY) {
        mTranslationForCentering.set(transX, transY);
        setTranslationX(mTranslationForCentering.x);
        setTranslationY(mTranslationForCentering.y);
    }

    public void setUseRightAngleCard(boolean useRightAngleCard) {
        // Acts only on a change. Right-angle mode turns off the smart view's outline clipping and
        // rounded mode turns it back on.
        if (getItemInfo() != null && getItemInfo().mIsUseRightAngleCard != useRightAngleCard) {
            getItemInfo().mIsUseRightAngleCard = useRightAngleCard;
            if (getSmartView() != null) {
                getSmartView().setClipToOutline(!useRightAngleCard);
            }
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Example: INVISIBLE to VISIBLE invalidates, VISIBLE to VISIBLE does not.
        if (visibility == View.VISIBLE && visibility != mVisibility) {
            invalidate();
        }
        mVisibility = visibility;
    }

    public void setVisibilityBySuper(int visibility) {
        // Skips the mVisibility bookkeeping, so the next setVisibility compares against the value
        // stored before this call.
        super.setVisibility(visibility);
    }

    @Override
    public void setWidgetSwitchStateAnimator(ValueAnimator widgetSwitchStateAnimator) {
        mWidgetSwitchStateAnimator = widgetSwitchStateAnimator;
    }

    public boolean shouldShowCard() {
        return true;
    }

    public boolean shouldThrowTimeoutLongPressCB() {
        long currentTime = SystemClock.uptimeMillis();
        long lastTouchDownTime = mLastTouchDownTime;
        // Example: down at 1000 ms and now 1600 ms gives 600 > 500, so true; exactly 500 ms gives
        // false.
        if ((currentTime - lastTouchDownTime) > MAX_LONG_PRESS_TIMEOUT_VERIFIER) {
            LogUtils.e(TAG, BooleanAndLongLines.lineWithLong(currentTime, "shouldThrowTimeoutLongPressCB, currTime=", ", lastTouchDownTime=")
                    .append(lastTouchDownTime)
                    .append(", the callback which exceed 500 ms is too late to deal with, this = ")
                    .append(this)
                    .toString());
            return true;
        }
        return false;
    }

    public boolean showMultiLandHoldView() {
        // Landscape creates a new hold view, rounded to mRadius, and adds it on top of the
        // children; portrait removes the last one created if it is still a child.
        if (isLandscape()) {
            mMultiLandHoldView = new View(LauncherApplication.getAppContext());
            com.android.launcher3.Launcher launcher = getLauncher();
            if (launcher != null) {
                GradientDrawable drawable = (GradientDrawable) launcher.getDrawable(R.drawable.card_multi_land_hold_bg);
                drawable.setCornerRadius(mRadius);
                mMultiLandHoldView.setBackground(drawable);
            }
            addView(mMultiLandHoldView);
            return true;
        } else {
            if (mMultiLandHoldView != null) {
                if (indexOfChild(mMultiLandHoldView) >= 0) {
                    removeView(mMultiLandHoldView);
                    mMultiLandHoldView = null;
                }
            }
            return false;
        }
    }

    public void showTextureStroke(boolean show) {
        // A background view tagged on this card takes the stroke change directly; only without one
        // are the suggestion card types searched for a tagged descendant.
        Object tag = getTag(R.id.key_card_view_background_view);
        if (tag instanceof View) {
            Drawable background = ((View) tag).getBackground();
            if (background instanceof LayerBlurDrawable) {
                ((LayerBlurDrawable) background).setTempShowOrHideTextureStroke(show);
            }
        } else {
            LauncherCardInfo item = getItemInfo();
            if (item != null) {
                int cardType = item.mCardType;
                if (cardType == APP_SUGGEST_2X2_TYPE || cardType == APP_SUGGEST_4X2_TYPE) {
                    View blurView = hasBlurView(this, 0);
                    if (blurView != null) {
                        Drawable background = blurView.getBackground();
                        if (background instanceof LayerBlurDrawable) {
                            ((LayerBlurDrawable) background).setTempShowOrHideTextureStroke(show);
                        }
                    }
                }
            }
        }
    }

    public void startDrag() {
        StatefulActivity launcher = getLauncher();
        if (launcher != null) {
            // Entering a drag in edit or preview hides the delete icon at once, without animation;
            // endDrag brings it back.
            boolean isEditOrPreview = (launcher.isInState(TOGGLE_BAR) || launcher.isInState(PAGE_PREVIEW));
            if (isEditOrPreview) {
                applySwitchState(false, 0, false);
            }
        }
    }

    @Override
    public String toString() {
        String cardInfo = logCardInfo();
        StringBuffer buf = new StringBuffer();
        // Debug string with bounds and layout state, used by the logging calls in this class.
        buf.append(super.toString())
            .append(cardInfo)
            .append(", alpha=")
            .append(getAlpha())
            .append(", isLayoutRequested=")
            .append(isLayoutRequested())
            .append(", mCardBounds=")
            .append(mCardBounds)
            .append(", LastCardBound=")
            .append(getLastCardBound());
        return buf.toString();
    }

    public void updateDeleteView() {
        // The accessibility delete view is created once, in the toggle bar with touch exploration
        // on, after a delete icon has been drawn.
        if (mFinalState == TOGGLE_BAR && mAccessManager.isTouchExplorationEnabled() && mDeleteView == null
            && mDeleteRect != null) {
            mDeleteView = new View(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mDeleteRect.width(), mDeleteRect.height());
            // FrameLayout places a child at padding plus margin, so subtracting padding puts the
            // view exactly over the icon: padding top 12 and icon top 8 give margin -4 and a child
            // top of 8.
            lp.topMargin = -getPaddingTop() + mDeleteRect.top;
            lp.leftMargin = -getPaddingLeft() + mDeleteRect.left;
            mDeleteView.setLayoutParams(lp);
            mDeleteView.setContentDescription(getResources().getString(R.string.remove_action));
            mDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtils.isFastClick()) {
                        deleteSizeVariableView(getItemInfo());
                    }
                }
            });
            addView(mDeleteView);
        } else if (mFinalState == NORMAL || !mAccessManager.isTouchExplorationEnabled()) {
            if (mDeleteView != null && mDeleteView != null) {
                removeView(mDeleteView);
                mDeleteView = null;
            }
        }
    }

    public void updateDragContent() {
        updateDragContent(false);
    }

    public void updateDragContent(boolean enableCorner) {
        // Non-host cards forward the update to a parent card; other parents receive nothing.
        if (!isLauncherHost()) {
            if (getParent() instanceof LauncherCardView) {
                ((LauncherCardView) getParent()).updateDragContent();
            }
            return;
        }

        DragSurfaceAnimHelper surfaceAnimHelper = DragSurfaceAnimHelper.INSTANCE;
        // During the surface drag animation the content is rebuilt from this view with full and
        // content bounds; otherwise the launcher drag view is refreshed only when a corner is
        // requested or this view is invisible.
        if (surfaceAnimHelper.isSurfaceAnimRunning()) {
            Rect bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
            Drawable result = new SmartCardDrawable(this, bounds, getCardContentBounds());
            surfaceAnimHelper.updateDragViewContent(result);
        } else if (enableCorner || getVisibility() == View.INVISIBLE) {
            Launcher launcher = getLauncher();
            updateLauncherDragContent(launcher, this);
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Card", TAG, "updateDragContent dragView content failed, visibility:" + getVisibility());
        }
    }

    public void updatePermissionSettingsView(boolean shouldShow) {
    }

    /**
     * Animates the delete icon by writing the switch-state fraction and invalidating.
     */
    public static class SwitchStateAlphaProperty extends FloatProperty<LauncherCardView> {
        private final Float mEndFraction;

        public SwitchStateAlphaProperty(Float endFraction) {
            super("SwitchStateAlphaProperty");
            mEndFraction = endFraction;
        }

        @Override
        public Float get(LauncherCardView launcherCardView) {
            if (launcherCardView.mSwitchStateDrawParam != null) {
                return launcherCardView.mSwitchStateDrawParam.mAnimationFraction;
            } else {
                LogUtils.e(TAG, "get launcherCardView alpha = " + mEndFraction);
                // Without draw params, get reports the target value, so the animator starts at its
                // end.
                return mEndFraction;
            }
        }

        @Override
        public void setValue(LauncherCardView view, float value) {
            if (view.mSwitchStateDrawParam != null) {
                view.mSwitchStateDrawParam.mAnimationFraction = value;
                view.invalidate();
            }
        }
    }

    /**
     * Created in init and registered only while attached. Each completed transition stores the
     * final state and updates the accessibility delete view.
     */
    public class CardViewStateListener implements StateManager.StateListener<LauncherState> {
        private CardViewStateListener() {
        }

        @Override
        public void onStateTransitionComplete(LauncherState finalState) {
            mFinalState = finalState;
            updateDeleteView();
        }
    }
}
