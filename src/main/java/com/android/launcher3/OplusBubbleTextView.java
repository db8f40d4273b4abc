/*
 * Launcher icon view that extends BubbleTextView with device-specific icon, label, badge, hover
 * and animation behaviour, and hands much of its work to the mOPlusBtvExtV2 helper. Binding flows
 * from applyFromApplicationInfo or applyFromWorkspaceItem into applyIconAndLabel. That method
 * builds a FastBitmapDrawable from the item's bitmap, adds clone, archive, recommend, branch or
 * satellite badges, may swap in a fancy, limited or cluster icon, then applies the label and
 * content description. Every alpha request goes through an OplusMultiValueAlpha whose setter is
 * setAlphaInner, and icon swaps can run as two spring phases through animateDrawables. Hover
 * events drive the inherited iconSpiritAnimator through a small pointer-status state machine,
 * while text visibility depends on display mode, page position, font scale and the
 * wordless-desktop setting.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.android.common.config.ConfigLogUtils;
import com.android.common.config.FeatureOption;
import com.android.common.config.DebugLog2;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CacheUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.FontManager;
import com.android.common.util.IconUtils;
import com.android.common.util.SatelliteUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StackTraceLogger;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.NewUpdatedAppsManager;
import com.android.launcher.batchdrag.ISelectableBubbleTextView;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.SatelliteStateManage;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.monitor.event.click.state.PackageOTestFilterStrategy;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.powersave.view.SuperPowerSaveBubbleTextView;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher.togglebar.WordlessDesktopNotifiable;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget;
import com.android.launcher3.anim.IAppTransitionAnimaDelegateView;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.dot.INotifyDotAlphaUpdater;
import com.android.launcher3.dot.INotifyDotInfoProvider;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.FastBitmapUtils;
import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.icons.IconBadgeScaleAnimHelper;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.LayerDrawableInfo;
import com.android.launcher3.icons.cache.HandlerRunnable;
import com.android.launcher3.icons.touch.TouchEventResult;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.shortcuts.OplusShortcutKeyInjector;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.util.FeatureGroundUtil;
import com.android.launcher3.util.OplusMultiValueAlpha;
import com.android.launcher3.views.ActivityContext;
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater;
import com.android.statistics.HoverEventStatisticsManager;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.basecommon.util.ViewPool;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.icons.OplusFastBitmapDrawable;
import com.oplus.uxicon.ui.morphicon.ShortcutDrawable;

import callback.RecentClickCallback;
import callback.RecentTouchCallback;
import logging.DebugLogger;
import strings.MessageFormatter;

/**
 * Many branches test raw display values, read either from the mDisplay field or from
 * getIconDisplay(), which comes from the helper and can differ from it. A new display value has to
 * be checked against each list: the constructor, isLimitedIconEnabled, isInDrawer,
 * canHoverAnimEnable, setTextVisibility and shouldTextBeVisible.
 */
public class OplusBubbleTextView
extends BubbleTextView
implements ISelectableBubbleTextView,
com.android.launcher.IHorizontalIcon,
ViewPool.Reusable,
CloseAppFadeInAnimUpdater.CloseAppFadeInTarget,
OplusMultiValueAlpha.ISupportMultiAlpha,
INotifyDotAlphaUpdater,
INotifyDotInfoProvider,
WordlessDesktopNotifiable,
IAppTransitionAnimaDelegateTarget {
    /**
     * Channel indexes into the OplusMultiValueAlpha from getMultiAlpha. setAlpha writes only
     * channel 0; indexes 1 and 2 belong to callers that set their own channel through
     * getMultiAlpha().
     */
    public static final int BTV_ALPHA_INDEX_DEFAULT = 0;
    public static final int BTV_ALPHA_INDEX_HOTSEAT = 1;
    public static final int BTV_ALPHA_INDEX_TASKBAR_ALIGNMENT_CLOSING_APP = 2;
    private static final int BTV_ALPHA_SIZE = 3;
    /**
     * Readable names for the alpha indexes, in the same order as the index constants; the static
     * block fills it.
     */
    public static final String[] BTV_ALPHA_INDEX_LABELS;
    private static final boolean DEBUG = false;
    private static final float FLOAT_0 = 0.0f;
    private static final float FLOAT_1 = 1.0f;
    private static final int LAYER_ANIM_DURATION = 333;
    public static final int MAX_ALPHA = 255;
    public static final int MAX_VIEW_ALPHA = 1;
    public static final int MIN_ALPHA = 0;
    private static final float SPRING_BOUNCE = 0.0f;
    private static final float SPRING_RESPONSE = 0.3f;
    private static final int SUBLAYER_ANIM_DURATION = 250;
    private static final String TAG = "OplusBubbleTextView";
    /**
     * isTextVisible counts mTextAlpha above this value as visible.
     */
    private static final float TEXT_VISIBLE_THRESHOLD = 0.5f;
    /**
     * Read once in the constructor. It decides dot alignment, horizontal gravity and which side
     * the icon sits on in setIconVisibleForFIViewImp.
     */
    protected boolean mIsRTL = false;
    private IAppTransitionAnimaDelegateView mAppTransitionAnimaDelegateView;
    /**
     * Created lazily by getMultiAlpha; every setAlpha call on this view goes through it.
     */
    private OplusMultiValueAlpha mBtvAlpha;
    /**
     * Set by prepareForRecentAnimReverse. The click callback is used once by
     * clickForRecentAnimReverse. The touch callback runs on every ACTION_DOWN until
     * resetRecentReverseOpts clears both.
     */
    private RecentClickCallback<Object> mClickOptsForRecentReverse;
    private RecentTouchCallback<MotionEvent> mDownTouchOptsForRecentReverse;
    private DragSource mDragSource;
    private Folder mFolder;
    /**
     * Guards the single initSpiritTransAnimParams call made on the first hover event that
     * qualifies for the spirit animation.
     */
    private boolean mHasInitSpring = false;
    private Rect mSelectedIconRect;
    /**
     * Paint shadow values saved by clearShadowLayer and restored by resetShadowLayer; they stay
     * zero until the first clear.
     */
    private int mShadowColorIconFall;
    private float mShadowR;
    private float mShadowX;
    private float mShadowY;
    /**
     * Text of the last setLayerType call and its callers; toString appends it only while the layer
     * type is software.
     */
    private String mTarceLayer;
    /**
     * Current text fade animator. It is nulled when it ends, so setTextVisibility only ever
     * cancels a live one.
     */
    private ObjectAnimator mTextAlphaPropertyAnimator;
    private boolean mDrawHoverFlag = false;
    /**
     * While true, hover moves are not consumed. updateRecoveryStatus sets it, and the next hover
     * enter or exit clears it.
     */
    private boolean mIsRecoveryStatus = false;
    /**
     * Latches that stop the enter and exit hover animations from replaying. Firing one clears the
     * other, and a hover exit or recovery clears both.
     */
    private boolean mOnlyOneTimeEnter = false;
    private boolean mOnlyOneTimeExit = false;
    /**
     * X and Y of the last processed hover move; isSpeedSlow measures the next event against them.
     */
    private final float[] mPreEvent = new float[]{0.0f, 0.0f};
    /**
     * A hover exit counts as slow when the pointer moved less than this many pixels since the
     * previous move.
     */
    private float mSlowSpeedThreshold = 5.0f;
    /**
     * Spring sets for the shrink and grow phases of animateDrawables. Each is nulled when its
     * animation ends, so a non-null value means that phase is pending or running.
     */
    private ResizeSpringAnimationSet mOldSpringSet = null;
    private ResizeSpringAnimationSet mNewSpringSet = null;
    /**
     * When set, applyIconAndLabel draws the icon with FeatureGroundUtil from this color pair
     * instead of from the item bitmap.
     */
    private Pair<Integer, Integer> mContainerColorPair = null;
    /**
     * Turns on the branch badge in applyIconAndLabel; reset clears it.
     */
    private boolean mRBranchBadge = false;
    private boolean mRemoveButtonVisible = false;
    private float mIconScale = 1.0f;
    private boolean mIsInShortcutContainerItem = false;
    /**
     * Title set by setTitleForCluster. setTextVisibility writes it back after every visibility
     * change, so it overrides the item label.
     */
    private String mClusterTitle = null;
    private boolean mLongPressFromKeyBoard = false;
    private AccessibilityManager mAccessibilityManager;

    static {
        BTV_ALPHA_INDEX_LABELS = new String[]{"BTV_ALPHA_INDEX_DEFAULT", "BTV_ALPHA_INDEX_HOTSEAT", "BTV_ALPHA_INDEX_TASKBAR_ALIGNMENT_CLOSING_APP"};
    }

    public OplusBubbleTextView(Context context) {
        this(context, null);
    }

    public OplusBubbleTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Everything below reads the display mode, layout direction and activity as they stand after
     * super returns. The RTL flag is read first because both dot alignment and gravity depend on
     * it.
     */
    public OplusBubbleTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        DeviceProfile deviceProfile = null;
        this.mIsRTL = Utilities.isRtl(this.getResources());
        // On an expanded foldable in super power mode the icon is forced into the vertical layout.
        // The orientation sync further down can still switch it back for the display values it
        // lists.
        if (ScreenUtils.isFoldScreenExpanded() && SuperPowerModeManager.getInstance(context).isInSuperPowerMode()) {
            LogUtils.d("OplusBubbleTextView", "fold screen expand state set mLayoutHorizontal false");
            this.mLayoutHorizontal = false;
        }
        DotRenderer.DrawParams drawParams = this.getDotParams();
        if (drawParams != null) {
            drawParams.leftAlign = this.mIsRTL;
        }
        ActivityContext activityContext = this.mActivity;
        if (activityContext != null) {
            deviceProfile = activityContext.getDeviceProfile();
        }
        int display = this.mDisplay;
        // Line spacing by display. Values 0 and 9 use the workspace spacing, with a 0.75
        // multiplier when names use two lines. Value 1 adds no extra spacing, value 2 uses the
        // folder spacing, and any other value keeps the inherited spacing.
        if (display != 0 && display != 9) {
            if (display == 1) {
                this.setLineSpacing(0.0f, 1.0f);
            } else if (display == 2) {
                this.setLineSpacing(this.getResources().getDimension(R.dimen.folder_item_title_line_space), 1.0f);
            }
        } else {
            this.setLineSpacing(this.getResources().getDimension(R.dimen.workspace_item_title_line_space), AppFeatureUtils.INSTANCE.isAppNameShowInTwoLines() ? 0.75f : 1.0f);
        }
        if (this.mActivity instanceof com.android.launcher.Launcher) {
            this.mOPlusBtvExtV2.setLauncher(Launcher.cast(this.mActivity));
        }
        int iconDisplay = this.mDisplay;
        // For these display values the layout direction is made to match the device orientation,
        // so a landscape profile puts the label beside the icon.
        if ((iconDisplay == 0 || iconDisplay == 8 || iconDisplay == 1 || iconDisplay == 2 || iconDisplay == 11) && deviceProfile != null && this.mLayoutHorizontal != deviceProfile.config().isLandscape()) {
            LogUtils.d("OplusBubbleTextView", "BubbleTextView mLayoutHorizontal = " + this.mLayoutHorizontal + " , isLandscape " + deviceProfile.config().isLandscape());
            this.mLayoutHorizontal = deviceProfile.config().isLandscape();
        }
        if (this.mLayoutHorizontal) {
            // Horizontal layouts take one gravity value under RTL and the other under LTR, so the
            // text lines up on the side away from the icon.
            this.setGravity(this.mIsRTL ? 21 : 19);
        }
        this.setOnTouchListener(ItemClickHandler.TOUCH_LISTENER);
        this.setIncludeFontPadding(true);
        if (AppFeatureUtils.INSTANCE.isAppNameShowInTwoLines()) {
            this.setMaxLines(2);
        } else {
            this.setMaxLines(1);
        }
        this.mAccessibilityManager = (AccessibilityManager)this.getContext().getSystemService("accessibility");
        // Background handler on the model executor's looper; verifyLayerDrawable uses it to build
        // layer drawables off the main thread.
        this.mWorkHandle = new Handler(OplusExecutors.getMODEL_EXECUTOR().getLooper());
        this.setDefaultFocusHighlightEnabled(false);
    }

    /**
     * Sizes the drawable to an mIconSize square and sets the icon-to-label padding. Display 9 on
     * an expanded fold uses the original, unscaled padding from the device profile. Display 3
     * leaves the padding unchanged.
     */
    private void adjustCompoundDrawable(Drawable drawable) {
        int iconSize = this.mIconSize;
        int regularPadding = this.getRegularCompoundDrawablePadding();
        int drawablePadding = regularPadding;
        if (this.getIconDisplay() == 9) {
            drawablePadding = regularPadding;
            if (ScreenUtils.isFoldScreenExpanded()) {
                drawablePadding = this.mActivity.getDeviceProfile().icon().getIconDrawablePaddingOriginalPx();
                ConfigLogUtils.logInt(drawablePadding, "Fold screen expanded in supper power workspace drawable padding:", "OplusBubbleTextView");
            }
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
        }
        if (this.mOPlusBtvExtV2.getIconDisplay() != 3) {
            this.setCompoundDrawablePadding(drawablePadding);
        }
    }

    /**
     * Jumps any running phase of an earlier animateDrawables to its end, so a new swap starts from
     * settled view properties.
     */
    private void cancelAnimations() {
        if (this.mOldSpringSet != null) {
            LogUtils.d("OplusBubbleTextView", "animateDrawables skipToEnd mOldSpringSet");
            this.mOldSpringSet.skipToEnd();
        }
        if (this.mNewSpringSet != null) {
            LogUtils.d("OplusBubbleTextView", "animateDrawables skipToEnd mNewSpringSet");
            this.mNewSpringSet.skipToEnd();
        }
    }

    /**
     * Builds three springs, tagged alpha, scaleX and scaleY, that carry the view to the given
     * alpha and to the given scale on both axes.
     */
    private ResizeSpringAnimationSet createAnimationSet(View view, float scale, float alpha) {
        ResizeSpringAnimationSet resizeSpringAnimationSet = new ResizeSpringAnimationSet();
        COUISpringAnimation alphaAnim = this.createSpringAnimation(view, COUIDynamicAnimation.ALPHA, alpha);
        COUISpringAnimation scaleXAnim = this.createSpringAnimation(view, COUIDynamicAnimation.SCALE_X, scale);
        COUISpringAnimation scaleYAnim = this.createSpringAnimation(view, COUIDynamicAnimation.SCALE_Y, scale);
        resizeSpringAnimationSet.addAnimationWithTag(alphaAnim, "alpha");
        resizeSpringAnimationSet.addAnimationWithTag(scaleXAnim, "scaleX");
        resizeSpringAnimationSet.addAnimationWithTag(scaleYAnim, "scaleY");
        return resizeSpringAnimationSet;
    }

    /**
     * Every spring here has bounce 0 and response 0.3, the same values as SPRING_BOUNCE and
     * SPRING_RESPONSE.
     */
    private COUISpringAnimation createSpringAnimation(View view, COUIDynamicAnimation.ViewProperty viewProperty, float finalPosition) {
        COUISpringAnimation animation = new COUISpringAnimation(view, viewProperty, finalPosition);
        COUISpringForce spring = animation.getSpring();
        spring.setBounce(0.0f);
        spring.setResponse(0.3f);
        return animation;
    }

    /**
     * Advances the hover state from the position whereIsThePointer reported. Position 2 while
     * status is 1 moves to status 2 and plays the enter hover, frame and resize animations once.
     * Position 1 while status is 2 moves back to 1 and plays the exit animations once, passing
     * whether the pointer was slow. Other combinations leave the status unchanged.
     */
    private void doShadowAnimByPosition(int pointerPosition, MotionEvent motionEvent) {
        if (pointerPosition != 1) {
            if (pointerPosition == 2) {
                if (iconSpiritAnimator.getPointStatus() == 1) {
                    iconSpiritAnimator.setPointStatus(2);
                    if (!this.mOnlyOneTimeEnter) {
                        iconSpiritAnimator.playHoverAnimation(true, false);
                        iconSpiritAnimator.startHoverFrameAnim(true);
                        iconSpiritAnimator.doResizeAnimation(true);
                        this.mOnlyOneTimeEnter = true;
                        this.mOnlyOneTimeExit = false;
                    }
                }
                // In position 2 the icon follows the pointer, but not while the resize frame
                // animation is running.
                if (!this.isResizeFrameActive()) {
                    iconSpiritAnimator.upgradeTranslation(motionEvent);
                }
            }
        } else if (iconSpiritAnimator.getPointStatus() == 2) {
            iconSpiritAnimator.setPointStatus(1);
            if (!this.mOnlyOneTimeExit) {
                // The exit point is recorded before the exit animation starts, and the translation
                // is then sent back to zero.
                iconSpiritAnimator.setLeftLocation(motionEvent);
                iconSpiritAnimator.playHoverAnimation(false, this.isSpeedSlow(motionEvent));
                iconSpiritAnimator.startHoverFrameAnim(false);
                iconSpiritAnimator.doResizeAnimation(false);
                this.mOnlyOneTimeExit = true;
                this.mOnlyOneTimeEnter = false;
                iconSpiritAnimator.setTranslationTo(0.0f);
            }
        }
        // Stacked folder icons run their own animation after every hover move, whatever the
        // position.
        Drawable drawable = this.getIcon();
        if (drawable instanceof StackedDrawable) {
            iconSpiritAnimator.doStackIconAnim((StackedDrawable)drawable);
        }
    }

    /**
     * Sets or clears the badge on the given drawable from the global satellite state. Clearing
     * replaces any other badge the drawable held.
     */
    private void drawSatelliteBadge(ItemInfoWithIcon itemInfoWithIcon, FastBitmapDrawable fastBitmapDrawable) {
        boolean isDisplaySatelliteBadge = SatelliteStateManage.getInstance().isDisplaySatelliteBadge();
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logBoolean(" drawSatelliteMarkers isDisplaySatelliteBadge = ", "OplusBubbleTextView", isDisplaySatelliteBadge);
        }
        if (isDisplaySatelliteBadge) {
            Drawable drawable = SatelliteUtils.satelliteBadgeDrawable(this.mContext, itemInfoWithIcon);
            fastBitmapDrawable.setBadge(drawable);
        } else {
            fastBitmapDrawable.setBadge(null);
        }
    }

    /**
     * Padding between icon and label, by the helper's display value. All-apps uses its own value,
     * folders use the folder value (taskbar folders use their own dimension), 11 and 12 get none,
     * and everything else uses the workspace value.
     */
    private int getRegularCompoundDrawablePadding() {
        DeviceProfile deviceProfile = this.mActivity.getDeviceProfile();
        if (this.mOPlusBtvExtV2.getIconDisplay() == 1) {
            return deviceProfile.allapps().getAllAppsIconDrawablePaddingPx();
        }
        if (this.mOPlusBtvExtV2.getIconDisplay() == 2) {
            return this.getInitCompoundDrawablePaddingOfFolder(deviceProfile);
        }
        if (this.mOPlusBtvExtV2.getIconDisplay() != 11 && this.mOPlusBtvExtV2.getIconDisplay() != 12) {
            return deviceProfile.icon().getIconDrawablePaddingPx();
        }
        return 0;
    }

    /**
     * Shadow paint summary used by toString.
     */
    private String getShadowLayer() {
        return new StringBuffer("ShadowRadius=").append(this.getShadowRadius()).append(", ShadowDx=").append(this.getShadowDx()).append(", ShadowDy=").append(this.getShadowDy()).append(", ShadowColor=").append(this.getShadowColor()).append("}").toString();
    }

    /**
     * True only for display values 11, 1 and 13 while the launcher is in ALL_APPS; setTag skips
     * the item check in that case.
     */
    private boolean isInDrawer() {
        int display = this.mDisplay;
        if (display != 11 && display != 1 && display != 13) {
            return false;
        }
        ActivityContext activityContext = this.mActivity;
        return activityContext instanceof com.android.launcher.Launcher && ((com.android.launcher.Launcher)activityContext).isInState(LauncherState.ALL_APPS);
    }

    /**
     * Display values that may show the limited-start icon in applyIconAndLabel.
     */
    private boolean isLimitedIconEnabled() {
        return this.mOPlusBtvExtV2.getIconDisplay() == 0 || this.mOPlusBtvExtV2.getIconDisplay() == 1 || this.mOPlusBtvExtV2.getIconDisplay() == 2 || this.mOPlusBtvExtV2.getIconDisplay() == 8 || this.mOPlusBtvExtV2.getIconDisplay() == 9 || this.mOPlusBtvExtV2.getIconDisplay() == 5 || this.mOPlusBtvExtV2.getIconDisplay() == 13 || this.mOPlusBtvExtV2.getIconDisplay() == 11;
    }

    /**
     * Straight-line distance from the previous hover move. Example: previous (10,10) and current
     * (13,14) give hypot(3,4) = 5, which is not below the threshold of 5, so the move counts as
     * not slow.
     */
    private boolean isSpeedSlow(MotionEvent motionEvent) {
        boolean isSlow = false;
        double distance = Math.hypot(Math.abs(motionEvent.getX() - this.mPreEvent[0]), Math.abs(motionEvent.getY() - this.mPreEvent[1]));
        if (distance < (double)this.mSlowSpeedThreshold) {
            isSlow = true;
        }
        LogUtils.d("OplusBubbleTextView", "speed is : " + distance + "speed is Slow \uff1f " + isSlow);
        return isSlow;
    }

    /**
     * Puts the old drawable back at full alpha and scale before the shrink phase. A
     * FastBitmapDrawable is first rescaled to the theme's maximum icon size.
     */
    private void resetViewProperties(Drawable drawable) {
        if (drawable instanceof FastBitmapDrawable) {
            drawable = BitmapUtils.getScaleDrawableIcon((FastBitmapDrawable)drawable, LauncherIconConfig.getInstance().getMaxIconSize());
            this.setIcon(drawable);
        } else {
            this.setIcon(drawable);
        }
        this.setAlpha(1.0f);
        this.setScaleX(1.0f);
        this.setScaleY(1.0f);
    }

    /**
     * Returns the hover to status 0. A running pointer animation is cancelled; otherwise the flags
     * are reset at once. The early return prevents a second reset after onScreenStateChanged has
     * already done one.
     */
    private void resetWhenHoverExit() {
        if (iconSpiritAnimator.getPointStatus() == 0) {
            LogUtils.d("OplusBubbleTextView", "already reset by screen off");
            return;
        }
        iconSpiritAnimator.setPointStatus(0);
        if (iconSpiritAnimator.isPointerAnimRunning()) {
            iconSpiritAnimator.cancelPointerAnim();
        } else {
            iconSpiritAnimator.resetAllFlagImmediately(false);
        }
        this.mOnlyOneTimeExit = false;
        this.mOnlyOneTimeEnter = false;
        if (this.mIsRecoveryStatus) {
            this.mIsRecoveryStatus = false;
        }
    }

    /**
     * Final step of the multi-value alpha. It sets the view alpha and, for a fancy icon in the
     * taskbar, also pushes the alpha into the drawable's render root through fadeIn.
     */
    private void setAlphaInner(float alpha) {
        super.setAlpha(alpha);
        if (this.mIcon instanceof IconFancyDrawable && this.getContext() instanceof TaskbarActivityContext) {
            this.fadeIn(alpha);
        }
    }

    /**
     * Must run on the main thread. It places the drawable at the start or end for horizontal
     * layouts (the end under RTL) and on top for vertical ones. While an icon-change animation
     * runs, nothing is swapped and mDisableRelayout and mIsIconVisible keep their old values. A
     * focused view restarts its focus frame, passing whether the icon is now hidden.
     */
    private void setIconVisibleForFIViewImp(Drawable drawable, boolean visible) {
        this.updateIconBounds(drawable);
        if (this.mIconChangeAnimManager.isIconChangeAnimRunning()) {
            LogUtils.i("OplusBubbleTextView", "isIconChangeAnimRunning filter out");
            return;
        }
        if (this.mLayoutHorizontal) {
            if (this.mIsRTL) {
                this.setCompoundDrawables(null, null, drawable, null);
            } else {
                this.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            LogUtils.i("OplusBubbleTextView", "setIconVisibleForFIViewImp successfully!");
            this.setCompoundDrawables(null, drawable, null, null);
        }
        this.mDisableRelayout = false;
        this.mIsIconVisible = visible;
        if (this.hasFocus()) {
            FocusHoverAnimManager focusHoverAnimManager = this.iconSpiritAnimator;
            if (focusHoverAnimManager != null) {
                focusHoverAnimManager.startFocusFrameAnim(!visible);
            }
        }
    }

    /**
     * Chains the two phases. When the shrink set ends, the new drawable (or swapAction) is put in
     * place and the grow set starts; when the grow set ends, endAction runs and the field is
     * cleared. Both sets must exist before this is called.
     */
    private void setupAnimationListeners(Drawable drawable, Runnable swapAction, Runnable endAction) {
        this.mOldSpringSet.addAnimListener(new ResizeSpringAnimationSet.AnimListener(){

            @Override
            public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                OplusBubbleTextView.this.mOldSpringSet = null;
                LogUtils.d("OplusBubbleTextView", "animateDrawables oldSpringSet onAnimEnd");
                // When the caller supplies a swapAction it replaces the default swap entirely; the
                // remove button is then not hidden here.
                if (swapAction != null) {
                    swapAction.run();
                } else {
                    OplusBubbleTextView.this.setRemoveButtonVisible(false);
                    OplusBubbleTextView.this.setIcon(drawable);
                }
                OplusBubbleTextView.this.mNewSpringSet.startAnimations();
            }
        });
        this.mNewSpringSet.addAnimListener(new ResizeSpringAnimationSet.AnimListener(){

            @Override
            public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                if (endAction != null) {
                    endAction.run();
                }
                OplusBubbleTextView.this.mNewSpringSet = null;
                LogUtils.d("OplusBubbleTextView", "animateDrawables mNewSpringSet onAnimEnd");
            }
        });
    }

    /**
     * Used when no old icon is visible. The new icon is swapped in at once and then grows from
     * alpha 0 and scale 0.8 to full. Any pending grow set is cancelled first, so two sets never
     * drive the view at the same time.
     */
    private void setupNewDrawable(Drawable drawable, Runnable swapAction, Runnable endAction) {
        if (swapAction != null) {
            swapAction.run();
        } else {
            this.setRemoveButtonVisible(false);
            this.setIcon(drawable);
        }
        this.setAlpha(0.0f);
        this.setScaleX(0.8f);
        this.setScaleY(0.8f);
        if (this.mNewSpringSet != null) {
            this.mNewSpringSet.cancelAnimations();
        }
        this.mNewSpringSet = this.createAnimationSet(this, 1.0f, 1.0f);
        this.mNewSpringSet.addAnimListener(new ResizeSpringAnimationSet.AnimListener(){

            @Override
            public void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                if (endAction != null) {
                    endAction.run();
                }
                OplusBubbleTextView.this.mNewSpringSet = null;
                LogUtils.d("OplusBubbleTextView", "animateDrawables mNewSpringSet onAnimEnd");
            }
        });
        this.mNewSpringSet.startAnimations();
    }

    /**
     * Making the view visible restores full alpha on the default channel; hiding it leaves alpha
     * as it was.
     */
    private void updateAlphaValue(int visibility) {
        if (visibility == View.VISIBLE) {
            this.setAlpha(1.0f);
        }
    }

    /**
     * Rewrites the title before the label is applied; a null item is only logged. Applications are
     * passed to AppCustomizerManager.flatMapInfo.
     */
    private void updateCustomizeAppTitle(ItemInfoWithIcon itemInfoWithIcon) {
        if (itemInfoWithIcon == null) {
            LogUtils.w("OplusBubbleTextView", " updateCustomizeAppTitle info is empty.");
            return;
        }
        if (itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
            ComponentName componentName = itemInfoWithIcon.getTargetComponent();
            // Shortcuts whose package name carries a "|" get their title rebuilt by the key injector
            if (componentName != null && componentName.getPackageName().contains("|")) {
                itemInfoWithIcon.setTitle(OplusShortcutKeyInjector.injectMakeTitle(itemInfoWithIcon instanceof WorkspaceItemInfo ? ((WorkspaceItemInfo)itemInfoWithIcon).getShortcutInfo() : null, this.mContext.getApplicationContext(), 1), null);
            }
        }
        if (itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            AppCustomizerManager.getInstance().flatMapInfo(itemInfoWithIcon, this.getContext(), -1);
        }
    }

    /**
     * A null old drawable, or a fully transparent ColorDrawable (color 0), takes the single grow
     * path. Anything else shrinks to scale 0.8 and alpha 0, swaps, then grows back to 1. Example:
     * replacing a visible app icon runs both phases, while replacing the ColorDrawable(0) left by
     * setIconVisibleForFIView(false) only grows.
     */
    public void animateDrawables(Drawable oldDrawable, Drawable newDrawable, Runnable swapAction, Runnable endAction) {
        LogUtils.d("OplusBubbleTextView", "animateDrawables oldDrawable " + oldDrawable + " this: " + this);
        if (oldDrawable != null && (!(oldDrawable instanceof ColorDrawable) || ((ColorDrawable)oldDrawable).getColor() != 0)) {
            this.resetViewProperties(oldDrawable);
            this.cancelAnimations();
            this.mOldSpringSet = this.createAnimationSet(this, 0.8f, 0.0f);
            this.mNewSpringSet = this.createAnimationSet(this, 1.0f, 1.0f);
            this.setupAnimationListeners(newDrawable, swapAction, endAction);
            this.mOldSpringSet.startAnimations();
            LogUtils.d("OplusBubbleTextView", "animateDrawables startAnimations");
            return;
        }
        LogUtils.d("OplusBubbleTextView", "animateDrawables setupNewDrawable");
        this.setupNewDrawable(newDrawable, swapAction, endAction);
    }

    /**
     * Every applied compound drawable may start the icon-change animation; while it runs,
     * setIconVisibleForFIViewImp skips its swap.
     */
    @Override
    public void applyCompoundDrawables(Drawable drawable) {
        super.applyCompoundDrawables(drawable);
        this.mIconChangeAnimManager.startIconChangeAnimIfNeeded(drawable);
    }

    /**
     * Handled entirely by the helper; the superclass dot logic is not called.
     */
    @Override
    public void applyDotState(ItemInfo itemInfo, boolean animate) {
        this.mOPlusBtvExtV2.overrideApplyDotStateWithoutSuper(itemInfo, animate);
    }

    /**
     * Tries to show a fancy icon and returns true when one was set on the view. Taskbar contexts
     * load one from the icon cache by package name. Elsewhere, updateFancyDrawable decides
     * mIsFancyIcon, and the drawable then comes from the item's morph cache for its current span.
     */
    @Override
    public boolean applyFancyIcon(ComponentName componentName, FastBitmapDrawable fastBitmapDrawable, ItemInfoWithIcon itemInfoWithIcon) {
        IconCache iconCache = LauncherAppState.getInstance(this.mContext).getIconCache();
        if (this.mActivity instanceof TaskbarActivityContext) {
            LogUtils.e("OplusBubbleTextView", "initFancyIcon when TaskbarActivityContext --cache miss!!!");
            int display = this.mDisplay;
            Drawable drawable;
            // The taskbar folder display uses the folder loader; display 5 and every other value
            // use the plain taskbar loader.
            if (display == 2) {
                drawable = iconCache.sOPlusIconCacheExtV2.loadFancyIconForTaskBarFolderIcon(componentName.getPackageName(), this.mIconSize, this.mIconSize);
            } else if (display == 5) {
                drawable = iconCache.sOPlusIconCacheExtV2.loadFancyIconForTaskBar(componentName.getPackageName(), this.mIconSize, this.mIconSize);
            } else {
                drawable = iconCache.sOPlusIconCacheExtV2.loadFancyIconForTaskBar(componentName.getPackageName(), this.mIconSize, this.mIconSize);
            }
            if (drawable instanceof IconFancyDrawable) {
                IconFancyDrawable iconFancyDrawable = (IconFancyDrawable)drawable;
                IconUtils.updateFancyIconState(1, iconFancyDrawable);
                if (fastBitmapDrawable != null) {
                    IconUtils.applyDisableFlag(itemInfoWithIcon, iconFancyDrawable);
                }
                this.setIcon(drawable);
                itemInfoWithIcon.mIsFancyIcon = true;
                return true;
            }
            return false;
        }
        if (this.mActivity == null) {
            return false;
        }
        IconUtils.updateFancyDrawable(itemInfoWithIcon, this.mContext, this.mActivity.getDeviceProfile(), iconCache);
        // updateFancyDrawable sets mIsFancyIcon. When that flag is off, or when extended spans
        // failed to load their morph icon, the ordinary icon stays.
        if (!itemInfoWithIcon.mIsFancyIcon) return false;
        if (itemInfoWithIcon.hasExtendedGrids() && itemInfoWithIcon.mMorphIconLoadError) {
            return false;
        }
        // Expanded hotseat items take the drawable out of the morph cache by its span key and then
        // empty the cache, so the next bind has to reload it. A missing entry clears mIsFancyIcon.
        if (itemInfoWithIcon.mIsFancyIcon && itemInfoWithIcon.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT && HotseatItemUtils.isExpandItem(itemInfoWithIcon)) {
            Drawable drawable = itemInfoWithIcon.mFancyMorphIconCache.remove(Integer.valueOf(IconUtils.switchInfo2IconSpe(itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY())));
            itemInfoWithIcon.mFancyMorphIconCache.clear();
            if (drawable == null) {
                itemInfoWithIcon.mIsFancyIcon = false;
                return false;
            }
            LogUtils.d("OplusBubbleTextView", "load fancyIcon for docker expand successfully !!");
            if (drawable instanceof IconFancyDrawable) {
                IconFancyDrawable iconFancyDrawable = (IconFancyDrawable)drawable;
                iconFancyDrawable.setDescribe(IconUtils.switchInfo2Location(itemInfoWithIcon, this.mActivity, this.mDisplay));
                if (fastBitmapDrawable != null) {
                    IconUtils.applyDisableFlag(itemInfoWithIcon, iconFancyDrawable);
                    // When bit 1 of the bitmap flags is set, the fancy icon gets the work badge
                    // and the themed disabled alpha.
                    if ((itemInfoWithIcon.bitmap.flags & 1) != 0) {
                        iconFancyDrawable.setWorkFlag(true, R.drawable.ic_work_app_badge);
                        float disabledAlpha = GraphicsUtils.getFloat(this.mContext, R.attr.disabledIconAlpha, 1.0f);
                        iconFancyDrawable.setIsDisabled(itemInfoWithIcon.isDisabled(), disabledAlpha);
                        LogUtils.i("OplusBubbleTextView", "applyFancyIcon targetExpand set work flag, disableAlpha = " + disabledAlpha);
                    }
                }
                this.setIcon(iconFancyDrawable);
                iconFancyDrawable.onResume();
                if (itemInfoWithIcon.title != null) {
                    LogUtils.d("OplusBubbleTextView", itemInfoWithIcon.title + "loadFromFancyMorphIconCache successfully set mIsFancyIcon to true");
                }
                itemInfoWithIcon.mIsFancyIcon = true;
                return true;
            }
        } else {
            // Other items reuse the drawable cached for the current span unless it has been
            // recycled. Any miss clears mIsFancyIcon, so applyIconAndLabel falls back to the
            // bitmap icon.
            Drawable drawable = itemInfoWithIcon.loadFromFancyMorphIconCache(itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY());
            if (drawable instanceof IconFancyDrawable) {
                IconFancyDrawable iconFancyDrawable = (IconFancyDrawable)drawable;
                if (!IconUtils.isFancyIconRecycled(iconFancyDrawable)) {
                    LogUtils.d("OplusBubbleTextView", "loadFromFancyMorphIconCache successfully !!");
                    if (fastBitmapDrawable != null) {
                        IconUtils.applyDisableFlag(itemInfoWithIcon, iconFancyDrawable);
                        if ((itemInfoWithIcon.bitmap.flags & 1) != 0) {
                            iconFancyDrawable.setWorkFlag(true, R.drawable.ic_work_app_badge);
                            float disabledAlpha = GraphicsUtils.getFloat(this.mContext, R.attr.disabledIconAlpha, 1.0f);
                            iconFancyDrawable.setIsDisabled(itemInfoWithIcon.isDisabled(), disabledAlpha);
                            LogUtils.i("OplusBubbleTextView", "applyFancyIcon target set work flag, disableAlpha = " + disabledAlpha);
                        }
                    }
                    this.setIcon(iconFancyDrawable);
                    itemInfoWithIcon.updateFancyMorphIconStateInCache(itemInfoWithIcon.getSpanX(), itemInfoWithIcon.getSpanY());
                    if (itemInfoWithIcon.title != null) {
                        LogUtils.d("OplusBubbleTextView", itemInfoWithIcon.title + "loadFromFancyMorphIconCache successfully set mIsFancyIcon to true");
                    }
                    itemInfoWithIcon.mIsFancyIcon = true;
                    return true;
                }
            }
            itemInfoWithIcon.mIsFancyIcon = false;
        }
        return false;
    }

    /**
     * Binding order: tag first (setTag runs the item check), then icon and label, the high-res
     * check, progress, dot, shadow, and the helper's exit hook. App-store promise apps show the
     * helper's progress. Others use the inherited progress when any bit of the 3072 mask is set in
     * runtimeStatusFlags, and also get a download description.
     */
    @Override
    public void applyFromApplicationInfo(AppInfo appInfo) {
        this.setTag(appInfo);
        this.applyIconAndLabel(appInfo);
        this.verifyHighRes();
        if (appInfo instanceof PromiseAppInfo) {
            PromiseAppInfo promiseAppInfo = (PromiseAppInfo)appInfo;
            if (promiseAppInfo.mInstallState.isFromOplusAppStore()) {
                this.mOPlusBtvExtV2.applyOplusProgressLevel(promiseAppInfo.level, false, false);
            } else {
                if ((appInfo.runtimeStatusFlags & 3072) != 0) {
                    this.applyProgressLevel();
                }
                this.setDownloadStateContentDescription(appInfo, appInfo.getProgressLevel());
            }
        } else if (!appInfo.mInstallState.isFromOplusAppStore()) {
            if (appInfo.mInstallState.isRecoveringOrWaitingApp()) {
                this.mOPlusBtvExtV2.applyOplusProgressLevel(appInfo.getProgressLevel(), false, false);
            } else if (!appInfo.getIsArchived()) {
                if ((appInfo.runtimeStatusFlags & 3072) != 0) {
                    this.applyProgressLevel();
                }
                this.setDownloadStateContentDescription(appInfo, appInfo.getProgressLevel());
            }
        }
        this.applyDotState((ItemInfo)appInfo, false);
        this.applyShadowUnderIconState((ItemInfo)appInfo);
        this.setSoundEffectsEnabled(false);
        this.mOPlusBtvExtV2.applyFromApplicationInfoExitPoint(appInfo);
    }

    /**
     * The previous tag is read before setTag so that DownloadAppsManager can compare old and new
     * items and decide whether the download animation plays. A null item skips binding but still
     * reaches the shadow and exit hooks with null.
     */
    @Override
    public void applyFromWorkspaceItem(WorkspaceItemInfo workspaceItemInfo, boolean promiseStateChanged, boolean updateDot) {
        boolean needDownloadAnim = true;
        Object tag = this.getTag();
        if (workspaceItemInfo != null) {
            this.setTag(workspaceItemInfo);
            boolean hasExtendedGrids = workspaceItemInfo.hasExtendedGrids();
            // Extended-span items whose morph icon failed fall back to 1x1. The span, bitmap and
            // morph cache are reset, and the new span is written to the desktop container in the
            // database. The error flag is cleared only when a launcher is present; without one,
            // the fallback repeats on the next bind.
            if (hasExtendedGrids && workspaceItemInfo.mMorphIconLoadError) {
                LogUtils.i("OplusBubbleTextView", "Morph icon load error and fallback to 1X1");
                workspaceItemInfo.setSpanXY(1, 1);
                workspaceItemInfo.bitmap = workspaceItemInfo.loadFromMorphIconCache(1, 1);
                workspaceItemInfo.clearMorphIconCacheExceptSelf(IconUtils.switchInfo2IconSpe(1, 1));
                Launcher launcher = this.mOPlusBtvExtV2.getLauncher();
                if (launcher != null) {
                    launcher.getModelWriter().modifyItemInDatabase((ItemInfo)workspaceItemInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, workspaceItemInfo.screenId, workspaceItemInfo.getCellX(), workspaceItemInfo.getCellY(), workspaceItemInfo.getSpanX(), workspaceItemInfo.getSpanY());
                    workspaceItemInfo.mMorphIconLoadError = false;
                }
            }
            // Extended-span items show the bitmap cached for their current span whenever one
            // exists.
            if (workspaceItemInfo.hasExtendedGrids() && workspaceItemInfo.loadFromMorphIconCache(workspaceItemInfo.getSpanX(), workspaceItemInfo.getSpanY()) != null) {
                workspaceItemInfo.bitmap = workspaceItemInfo.loadFromMorphIconCache(workspaceItemInfo.getSpanX(), workspaceItemInfo.getSpanY());
            }
            this.applyIconAndLabel((ItemInfoWithIcon)workspaceItemInfo);
            if (promiseStateChanged || workspaceItemInfo.hasPromiseIconUi() || AppArchiveManager.isAppArchived(workspaceItemInfo.getTargetPackage())) {
                if (tag instanceof ItemInfo) {
                    needDownloadAnim = DownloadAppsManager.checkNeedDownloadAnimation((ItemInfo)tag, (ItemInfo)workspaceItemInfo);
                }
                this.mOPlusBtvExtV2.applyPromiseState(promiseStateChanged, needDownloadAnim, false);
            }
            // App-store and archived items skip the inherited loading state and download
            // description.
            if (!workspaceItemInfo.mInstallState.isFromOplusAppStore() && !AppArchiveManager.isAppArchived(workspaceItemInfo.getTargetPackage())) {
                this.applyLoadingState(promiseStateChanged);
                this.setDownloadStateContentDescription((ItemInfo)workspaceItemInfo, workspaceItemInfo.getProgressLevel());
            }
            if (updateDot) {
                this.applyDotState((ItemInfo)workspaceItemInfo, false);
            }
        } else {
            LogUtils.d("OplusBubbleTextView", "applyFromWorkspaceItem, info == null");
        }
        this.applyShadowUnderIconState((ItemInfo)workspaceItemInfo);
        this.mOPlusBtvExtV2.applyFromWorkspaceItemExitPoint(workspaceItemInfo, promiseStateChanged);
    }

    /**
     * Order matters. The title is fixed first, then a FastBitmapDrawable is built and badged,
     * applyFancyIcon may set a fancy icon, and only after that do three icon branches choose what
     * is shown. A null item is ignored.
     */
    @Override
    public void applyIconAndLabel(ItemInfoWithIcon itemInfoWithIcon) {
        if (itemInfoWithIcon == null) {
            LogUtils.d("OplusBubbleTextView", "applyIconAndLabel, info == null, return");
            return;
        }
        this.updateCustomizeAppTitle(itemInfoWithIcon);
        int n = this.mDisplay;
        boolean hasFancyIcon = false;
        if (n != 3) {
            this.setForceDarkAllowed(false);
        }
        // Flags passed to newIcon; mHideBadge adds bit 2. Example: bitmap flags 1 with mHideBadge
        // set give 3.
        int bitmapFlags = itemInfoWithIcon.bitmap == null ? 0 : itemInfoWithIcon.bitmap.flags;
        n = bitmapFlags;
        if (this.mHideBadge) {
            n = bitmapFlags | 2;
        }
        // Circle-clipped shortcuts and shortcuts with transparent margins go back to their
        // original bitmap before drawing, except in display 12.
        if (itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && this.mDisplay != 12 && (itemInfoWithIcon.drawableType == ShortcutDrawable.TYPE.FG_CLIP_CIRCLE || itemInfoWithIcon.drawableType == ShortcutDrawable.TYPE.FG_HAS_TRANSPARENT_MARGIN) && itemInfoWithIcon.mOriginShortcutBitmap != null) {
            itemInfoWithIcon.bitmap = itemInfoWithIcon.mOriginShortcutBitmap;
        }
        FastBitmapDrawable fastBitmapDrawable = itemInfoWithIcon.newIcon(this.mContext, n);
        if (FolderRecommendUtils.isRecommendItemInfo(itemInfoWithIcon, false) && !itemInfoWithIcon.mInstallState.isFromOplusAppStore()) {
            fastBitmapDrawable.setBadge(FolderRecommendUtils.getRecommendBadgeDrawable());
        }
        if (fastBitmapDrawable instanceof OplusFastBitmapDrawable) {
            OplusFastBitmapDrawable oplusFastBitmapDrawable = (OplusFastBitmapDrawable)fastBitmapDrawable;
            Drawable drawable = oplusFastBitmapDrawable.getBadge();
            // Clone-app users and archived apps get a badge when the drawable has none and the
            // view is not in a shortcut container. Any such badge is sized from mIconSize and made
            // fully opaque.
            if (itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && itemInfoWithIcon.user != null) {
                boolean isMultiAppUser = MultiAppManager.getInstance().isMultiAppUserEquals(itemInfoWithIcon.user);
                if (isMultiAppUser || itemInfoWithIcon.getIsShowArchivedBadge()) {
                    if (drawable == null && this.getShortcutContainer() == null) {
                        if (isMultiAppUser) {
                            drawable = CacheUtils.getCloneAppDrawable(itemInfoWithIcon.user);
                        } else {
                            drawable = CacheUtils.getAppArchiveBadgeDrawable();
                        }
                        oplusFastBitmapDrawable.setBadge(drawable);
                    }
                    if (drawable != null) {
                        int badgeSize = LauncherIconConfig.getInstance().calculateIconBadgeSize(this.mIconSize);
                        oplusFastBitmapDrawable.setBadgeSizeAndOffset(badgeSize, 0, 0);
                        drawable.setAlpha(255);
                    }
                }
            }
        }
        if (BranchManager.INSTANCE.supportBranch() && this.mRBranchBadge) {
            BranchManager.INSTANCE.updateBubbleBadge(fastBitmapDrawable, this.mIconSize);
        }
        ComponentName componentName;
        // Fancy icons are tried only for applications or expanded hotseat items that are not
        // installing or upgrading and that name a target component.
        if ((itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || HotseatItemUtils.isExpandItem(itemInfoWithIcon)) && !itemInfoWithIcon.isNewInstallingOrUpgradingApp() && (componentName = itemInfoWithIcon.getTargetComponent()) != null) {
            hasFancyIcon = this.applyFancyIcon(componentName, fastBitmapDrawable, itemInfoWithIcon);
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("OplusBubbleTextView", "applyIconAndLabel: " + itemInfoWithIcon + ", hasFancyIcon: " + hasFancyIcon + ", iconDrawable = " + fastBitmapDrawable);
        }
        ComponentName targetComponent = itemInfoWithIcon.getTargetComponent();
        String packageName = targetComponent != null ? targetComponent.getPackageName() : null;
        // An item is limited when the start-up manager says so or when it carries mLimitedStart;
        // either way it needs a package name.
        boolean isLimited = packageName != null && (AppLimitedStartUpManager.getInstance(this.mContext).isAppLimited(packageName) || itemInfoWithIcon.mLimitedStart);
        ActivityContext activityContext = this.mActivity;
        DeviceProfile deviceProfile = activityContext != null ? activityContext.getDeviceProfile() : null;
        ShortcutContainerInfo shortcutContainerInfo;
        // Icon choice: a container color pair wins first. Next comes a cluster icon for
        // applications in display 12 shortcut containers, drawn from the container's cached
        // foreground at 1x1 bounds. Otherwise the limited icon or the plain drawable is used. The
        // color-pair branch casts to WorkspaceItemInfo, so it needs a workspace item.
        if (this.mContainerColorPair != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("OplusBubbleTextView", "applyIconAndLabel: update icon for shortcut!");
            }
            OplusFastBitmapDrawable itemDrawable = FeatureGroundUtil.createItemDrawable(this.mContext, (WorkspaceItemInfo)itemInfoWithIcon, this.mContainerColorPair, this.mIconSize);
            if (itemDrawable != null) {
                this.setIcon(BitmapUtils.getScaleDrawableIcon(itemDrawable, LauncherIconConfig.getInstance().getMaxIconSize()));
            } else {
                this.setIcon(fastBitmapDrawable);
            }
        } else if (!hasFancyIcon && this.mDisplay == 12 && itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && this.getShortcutContainer() != null && (shortcutContainerInfo = this.getShortcutContainer().getShortcutContainerInfo()) != null && shortcutContainerInfo.loadClusterIconFromCache(shortcutContainerInfo.getSpanX(), shortcutContainerInfo.getSpanY()) != null && shortcutContainerInfo.loadClusterIconFromCache(shortcutContainerInfo.getSpanX(), shortcutContainerInfo.getSpanY()).getForeground() != null && deviceProfile != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("OplusBubbleTextView", "applyIconAndLabel: update ClusterIcon for application!");
            }
            Rect rect = IconUtils.getIconBoundsWhenMorphed(deviceProfile, 1, 1);
            // The item's bitmap is replaced by the rendered cluster foreground, so both the new
            // drawable and later binds use it.
            itemInfoWithIcon.bitmap = BitmapInfo.fromBitmap(BitmapUtils.drawable2Bitmap(shortcutContainerInfo.loadClusterIconFromCache(shortcutContainerInfo.getSpanX(), shortcutContainerInfo.getSpanY()).getForeground(), rect.width(), rect.height(), true));
            fastBitmapDrawable = itemInfoWithIcon.newIcon(this.mContext, n);
            this.setIcon(fastBitmapDrawable);
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("OplusBubbleTextView", "applyIconAndLabel: update icon for application!");
            }
            // A limited icon replaces even a fancy icon that applyFancyIcon has already set.
            if (isLimited && this.isLimitedIconEnabled()) {
                this.setIcon(AppLimitedStartUpManager.getInstance(this.mContext).getLimitedDrawable(itemInfoWithIcon, fastBitmapDrawable));
            } else if (!hasFancyIcon) {
                this.setIcon(fastBitmapDrawable);
            }
        }
        // The new-updated flag is refreshed on every bind, and packageName may be null here.
        itemInfoWithIcon.mIsNewUpdated = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(packageName);
        // Items in an expansion download keep their current label unless shown in display 2.
        if (!itemInfoWithIcon.isOplusExpansionDownloadingApp() || this.mDisplay == 2) {
            this.mOPlusBtvExtV2.applyLabel(itemInfoWithIcon);
        }
        // The content description prefers contentDescription over title, and disabled items get it
        // wrapped in the disabled label.
        if (itemInfoWithIcon.contentDescription != null) {
            CharSequence charSequence = itemInfoWithIcon.isDisabled() ? this.getContext().getString(R.string.disabled_app_label, itemInfoWithIcon.contentDescription) : itemInfoWithIcon.contentDescription;
            this.setContentDescription(charSequence);
        } else if (itemInfoWithIcon.title != null) {
            CharSequence charSequence = itemInfoWithIcon.isDisabled() ? this.getContext().getString(R.string.disabled_app_label, itemInfoWithIcon.title) : itemInfoWithIcon.title;
            this.setContentDescription(charSequence);
        }
        // The satellite badge applies only to applications on supported non-export devices, and is
        // skipped when bit 4 of the bitmap flags is set.
        if (FeatureOption.isSupportTTSatelliteDevice() && !FeatureOption.isExp && itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && (itemInfoWithIcon.bitmap.flags & 4) == 0) {
            this.drawSatelliteBadge(itemInfoWithIcon, fastBitmapDrawable);
        }
        // Workspace items turn the title shadow back on and reset the loaded-from-service flag
        // after each bind.
        if (itemInfoWithIcon instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo)itemInfoWithIcon;
            this.mOPlusBtvExtV2.setTitleShadowEnable(true);
            workspaceItemInfo.mIsShortcutsLoadedFrommService = false;
        }
    }

    /**
     * Limited items wrap the icon already on screen; lifting the limit rebinds the whole icon and
     * label.
     */
    public void applyLimitedState(ItemInfoWithIcon itemInfoWithIcon) {
        DebugLogger.logWithBoolean("OplusBubbleTextView", new StringBuilder().append("applyLimitedState: ").append(itemInfoWithIcon).append(", mLimitedStart: "), itemInfoWithIcon.mLimitedStart);
        if (itemInfoWithIcon.mLimitedStart) {
            Drawable drawable = AppLimitedStartUpManager.getInstance(this.mContext).getLimitedDrawable(itemInfoWithIcon, this.getIcon());
            this.setIcon(drawable);
        } else {
            this.applyIconAndLabel(itemInfoWithIcon);
        }
    }

    /**
     * Hover animation is refused for super-power views, when the feature disables it, and while a
     * popup is showing. Beyond that, it is allowed only on tablets in the listed displays, for
     * applications, item type 202, and market shortcuts.
     */
    public boolean canHoverAnimEnable() {
        boolean isMarketShortcut = false;
        if (this instanceof SuperPowerSaveBubbleTextView) {
            return false;
        }
        if (AppFeatureUtils.INSTANCE.isDisableIconHoverAnim()) {
            return false;
        }
        if (OplusPopupContainerWithArrow.isPopupDismissed()) {
            // Hover animation is limited to these display modes; displaySupported is 1 when the current mode
            // qualifies.
            int displaySupported = this.getIconDisplay() != 0 && this.getIconDisplay() != 2 && this.getIconDisplay() != 8 && this.getIconDisplay() != 1 && this.getIconDisplay() != 13 && this.getIconDisplay() != 11 ? 0 : 1;
            Object tag = this.getTag();
            if (tag instanceof ItemInfoWithIcon) {
                int itemType = ((ItemInfoWithIcon)tag).itemType;
                if ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || itemType == 202) && AppFeatureUtils.isTablet() && displaySupported != 0) {
                    return true;
                }
            }
            tag = this.getTag();
            if (tag instanceof WorkspaceItemInfo && ((ItemInfo)(tag = (WorkspaceItemInfo)tag)).itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && NoBadgeShortcutHelper.INSTANCE.isHeytapMarketShortcutType(((WorkspaceItemInfo)tag).getShortcutInfo()) && AppFeatureUtils.isTablet() && displaySupported != 0) {
                isMarketShortcut = true;
            }
            return isMarketShortcut;
        }
        LogUtils.d("OplusBubbleTextView", "Popu memu has shown, do nothing");
        return false;
    }

    /**
     * Saves the current paint shadow into the fields and removes it; resetShadowLayer puts it
     * back. Calling this twice saves the already cleared shadow, so the original values are lost.
     */
    public void clearShadowLayer() {
        this.mShadowColorIconFall = this.getPaint().getShadowLayerColor();
        this.mShadowR = this.getPaint().getShadowLayerRadius();
        this.mShadowX = this.getPaint().getShadowLayerDx();
        this.mShadowY = this.getPaint().getShadowLayerDy();
        this.getPaint().clearShadowLayer();
    }

    /**
     * Runs the stored click callback once and then drops it; returns false when none is set.
     */
    public boolean clickForRecentAnimReverse() {
        if (this.mClickOptsForRecentReverse != null) {
            boolean handled = this.mClickOptsForRecentReverse.onClick(null);
            this.mClickOptsForRecentReverse = null;
            return handled;
        }
        return false;
    }

    /**
     * The animator is kept so setTextVisibility can cancel it. The end listener also fires after a
     * cancel, so the field is always nulled.
     */
    @Override
    public ObjectAnimator createTextAlphaAnimator(boolean fadeIn) {
        this.mTextAlphaPropertyAnimator = super.createTextAlphaAnimator(fadeIn);
        this.mTextAlphaPropertyAnimator.addListener((Animator.AnimatorListener)new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animator) {
                OplusBubbleTextView.this.mTextAlphaPropertyAnimator = null;
            }
        });
        return this.mTextAlphaPropertyAnimator;
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        this.mOPlusBtvExtV2.onDispatchSetSelected(selected);
    }

    /**
     * Null events are refused, and ACTION_DOWN events are logged at debug level before normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            LogUtils.d("OplusBubbleTextView", "dispatchTouchEvent, ev == null, return");
            return false;
        }
        if (LogUtils.isLoggableDebug() && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d("OplusBubbleTextView", "ev = " + motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void drawDotIfNecessary(Canvas canvas) {
        if (this.noNeedDot()) {
            return;
        }
        this.mOPlusBtvExtV2.overrideDrawDotIfNecessaryWithoutSuper(canvas);
    }

    /**
     * Maps alpha from 0..1 to 0..255 by truncation; for example 0.5 gives 127. A fancy icon with a
     * paused render thread is resumed first so the new root alpha is drawn. Other drawables take
     * the alpha directly.
     */
    @Override
    public void fadeIn(float alpha) {
        if (this.mIcon != null) {
            int drawableAlpha = (int)(alpha * 255.0f);
            if (this.mIcon instanceof IconFancyDrawable) {
                ScreenElementRoot screenElementRoot = ((IconFancyDrawable)this.mIcon).getController().getRoot();
                if (screenElementRoot != null) {
                    if (screenElementRoot.isThreadPaused()) {
                        ((IconFancyDrawable)this.mIcon).onResume();
                        ((IconFancyDrawable)this.mIcon).onResumeThread();
                    }
                    screenElementRoot.setRootAlpha(drawableAlpha);
                    screenElementRoot.requestRender();
                }
            } else {
                this.mIcon.setAlpha(drawableAlpha);
            }
        } else {
            LogUtils.w("OplusBubbleTextView", "fadeIn called, empty for mIcon!");
        }
    }

    /**
     * Renders the item's icon into an mIconSize square bitmap. A HARDWARE-config bitmap is
     * converted to a software one first so it can be drawn. Returns null for a null item or icon.
     * It runs on the background handler given to updateLayerDrawableInBackground.
     */
    public Drawable fetchLayerDrawable(ItemInfoWithIcon itemInfoWithIcon) {
        FastBitmapDrawable fastBitmapDrawable;
        if (itemInfoWithIcon != null && (fastBitmapDrawable = itemInfoWithIcon.newIcon(this.getContext())) != null) {
            if (fastBitmapDrawable.mBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                FastBitmapUtils.transformHardware2Soft(fastBitmapDrawable);
            }
            return new BitmapDrawable(this.getResources(), BitmapUtils.drawable2Bitmap(fastBitmapDrawable, this.mIconSize, this.mIconSize, true));
        }
        return null;
    }

    /**
     * The stored delegate is asked for a view on every call; returns null when none has been set.
     */
    @Override
    public View getAppTransitionDelegateView() {
        if (this.mAppTransitionAnimaDelegateView == null) {
            return null;
        }
        return this.mAppTransitionAnimaDelegateView.onCreateAppTransitionDelegateView(this);
    }

    @Override
    public DragSource getDragSource() {
        return this.mDragSource;
    }

    @Override
    public Folder getFolder() {
        return this.mFolder;
    }

    /**
     * Reads the helper's display value, which updateIconDisplay changes; it can differ from
     * mDisplay.
     */
    public int getIconDisplay() {
        return this.mOPlusBtvExtV2.getIconDisplay();
    }

    @Override
    public void getIconRect(Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        this.getIconBounds(rect);
    }

    public float getIconScale() {
        return this.mIconScale;
    }

    @Override
    public int getInitCompoundDrawablePaddingOfFolder(DeviceProfile deviceProfile) {
        if (this.mActivity instanceof TaskbarActivityContext && this.mDisplay == 2) {
            return this.getContext().getResources().getDimensionPixelSize(R.dimen.task_bar_folder_compound_drawable_padding);
        }
        return deviceProfile.folder().getFolderChildDrawablePaddingPx();
    }

    /**
     * Taskbar app icons (display 5) use the taskbar's actual icon size; every other case keeps the
     * size passed in.
     */
    @Override
    public int getInitIconSize(TypedArray iconDrawableSize, int size) {
        if (this.mActivity instanceof TaskbarActivityContext && this.mDisplay == 5) {
            size = TaskbarUtils.getTaskbarAppIconActualSize(this.getContext());
            ConfigLogUtils.logInt(size, "getInitIconSize : ", "OplusBubbleTextView");
            return size;
        }
        return size;
    }

    /**
     * Built lazily on first use. The property name embeds this view's hash code in hex, and its
     * setter is setAlphaInner, so writes from any channel end up there.
     */
    @Override
    public OplusMultiValueAlpha getMultiAlpha() {
        if (this.mBtvAlpha == null) {
            this.mBtvAlpha = new OplusMultiValueAlpha((View)this, (FloatProperty<View>)new FloatProperty<View>(String.format("BtvAlpha@%h", new Object[]{super.hashCode()})){

                @Override
                public Float get(View view) {
                    return Float.valueOf(view.getAlpha());
                }

                @Override
                public void setValue(View view, float value) {
                    OplusBubbleTextView.this.setAlphaInner(value);
                }
            }, 3, 4);
            this.mBtvAlpha.setLogDisabled(true);
        }
        return this.mBtvAlpha;
    }

    public Rect getSelectedIconRect() {
        return this.mSelectedIconRect;
    }

    @Override
    public boolean hasAvailableNumberDot() {
        return this.mOPlusBtvExtV2.hasAvailableNumberDot();
    }

    /**
     * Display 12 never reports the hover flag.
     */
    @Override
    public boolean hasHoverFlag() {
        if (this.getIconDisplay() == 12) {
            return false;
        }
        return this.mDrawHoverFlag;
    }

    public boolean isInShortcutContainerItem() {
        return this.mIsInShortcutContainerItem;
    }

    @Override
    public boolean isLayoutHorizontal() {
        return this.mLayoutHorizontal;
    }

    public boolean isShowRemoveButtonInBgContainer() {
        return this.mRemoveButtonVisible;
    }

    public boolean isTextVisible() {
        return this.mTextAlpha > 0.5f;
    }

    public boolean ismLongPressFromKeyBoard() {
        return this.mLongPressFromKeyBoard;
    }

    /**
     * Showing text first updates the text size to the wordless-desktop font scale when the device
     * profile has icon parameters. With isNeedRequestLayout set, the icon is re-applied with its
     * current visibility and a layout is requested.
     */
    @Override
    public void notifyTextVisible(boolean isVisible, OplusCellLayout oplusCellLayout, boolean isNeedRequestLayout) {
        Launcher launcher = this.mOPlusBtvExtV2.getLauncher();
        if (isVisible && launcher != null && launcher.getDeviceProfile() != null && launcher.getDeviceProfile().mIconParam != null) {
            this.mOPlusBtvExtV2.updateTextSize(WordlessDesktopHelper.getCurFontScale(), false);
        }
        this.setTextVisibility(isVisible);
        if (isNeedRequestLayout) {
            this.setIconVisibleForFIView(this.getWrapper().getIsIconVisible(), false);
            this.requestLayout();
            return;
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("OplusBubbleTextView", "notifyTextVisible : BubbleTextView no need requestlayout");
        }
    }

    /**
     * Re-applies the label so the app-update dot setting takes effect; the tag must be an
     * ItemInfoWithIcon or null for the cast.
     */
    public void onAppUpdateDotSwitchChange() {
        this.mOPlusBtvExtV2.applyLabel((ItemInfoWithIcon)this.getTag());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mIconChangeAnimManager.onDestroy();
    }

    /**
     * The trace section is opened and closed under the same verbose check. While the launcher is
     * in the toggle bar or page preview, a hovered icon is recovered before drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (LogUtils.isLoggableVerbose()) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusBubbleTextView#onDraw(" + this.getText() + ")");
        }
        StatefulActivity statefulActivity = this.mOPlusBtvExtV2.getLauncher();
        if (statefulActivity != null && this.hasHoverFlag() && this.canHoverAnimEnable() && (statefulActivity.isInState(LauncherState.TOGGLE_BAR) || statefulActivity.isInState(LauncherState.PAGE_PREVIEW))) {
            this.mOPlusBtvExtV2.recoveryIconWhenEnterToggleBar();
        }
        super.onDraw(canvas);
        if (LogUtils.isLoggableVerbose()) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * In a zoomed top window without window focus the change is dropped entirely and super is not
     * called.
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (ActivityManagerWrapper.getInstance().isTopWindowZoom() && !this.hasWindowFocus()) {
            LogUtils.d("OplusBubbleTextView", "onFocusChanged but window don't have focus ");
            return;
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("OplusBubbleTextView", "Current mode is TouchMode? " + this.isInTouchMode());
        }
    }

    /**
     * A hover enter records statistics, and a failure there is only logged. Outside super power
     * mode, with the spirit animation on and touch exploration off, the event is consumed: enter
     * sets bounds and status 1, move drives doShadowAnimByPosition, and exit resets. Otherwise the
     * event goes to super, and a null event or animator returns false.
     */
    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        if (motionEvent != null && iconSpiritAnimator != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                try {
                    HoverEventStatisticsManager.getInstance().recordHoverEvent(motionEvent);
                }
                catch (Exception exception) {
                    LogUtils.w("OplusBubbleTextView", "recordHoverEvent failed: " + exception.getMessage());
                }
            }
            if (!SuperPowerModeManager.getInstance(this.mContext).isInSuperPowerMode() && iconSpiritAnimator.isSpiritAnimEnable() && (this.mAccessibilityManager == null || !this.mAccessibilityManager.isTouchExplorationEnabled())) {
                int n = motionEvent.getAction();
                if (!this.mHasInitSpring) {
                    iconSpiritAnimator.initSpiritTransAnimParams();
                    this.mHasInitSpring = true;
                }
                if (n != MotionEvent.ACTION_HOVER_MOVE) {
                    if (n != MotionEvent.ACTION_HOVER_ENTER) {
                        if (n == MotionEvent.ACTION_HOVER_EXIT) {
                            this.resetWhenHoverExit();
                        }
                    } else {
                        iconSpiritAnimator.updateHoverBounds();
                        iconSpiritAnimator.setPointStatus(1);
                        if (this.mIsRecoveryStatus) {
                            this.mIsRecoveryStatus = false;
                        }
                    }
                } else {
                    // Moves before any enter, or during recovery, are not consumed.
                    if (iconSpiritAnimator.getPointStatus() == 0 || this.mIsRecoveryStatus) {
                        return false;
                    }
                    n = iconSpiritAnimator.whereIsThePointer((View)this, motionEvent);
                    this.doShadowAnimByPosition(n, motionEvent);
                    // Stored after the animation step so isSpeedSlow compares the next event with
                    // this one.
                    this.mPreEvent[0] = motionEvent.getX();
                    this.mPreEvent[1] = motionEvent.getY();
                }
                return true;
            }
            return super.onHoverEvent(motionEvent);
        }
        LogUtils.i("OplusBubbleTextView", "onHoverEvent, ev = " + motionEvent + ", iconSpiritAnimator = " + iconSpiritAnimator + ", return false");
        return false;
    }

    @Override
    public void onRecycle() {
    }

    /**
     * On tablets, turning the screen off while hovering resets the hover state the same way a
     * hover exit does.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        if (AppFeatureUtils.isTablet() && screenState == View.SCREEN_STATE_OFF && (iconSpiritAnimator.getPointStatus() == 1 || iconSpiritAnimator.getPointStatus() == 2)) {
            LogUtils.d("OplusBubbleTextView", "reset hover cover status.");
            this.resetWhenHoverExit();
        }
    }

    /**
     * The recent-reverse touch callback sees every ACTION_DOWN. The helper then gets the event
     * unless this is the Subscribe subclass. If the helper handled it, or asked to bypass the
     * superclass, its handled value is returned. For example, a bypass without handling returns
     * false and super never sees the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            LogUtils.d("OplusBubbleTextView", "onTouchEvent, event == null, return false");
            return false;
        }
        int action = motionEvent.getAction();
        RecentTouchCallback<MotionEvent> recentTouchCallback = this.mDownTouchOptsForRecentReverse;
        if (recentTouchCallback != null && action == MotionEvent.ACTION_DOWN) {
            recentTouchCallback.accept(motionEvent);
        }
        if (!(this instanceof OplusBubbleTextViewSubscribe)) {
            TouchEventResult touchEventResult = this.mOPlusBtvExtV2.handleOnTouchEvent(motionEvent);
            if (touchEventResult.isHandled() || touchEventResult.isInterceptBubbleTextViewSuperMethod()) {
                return touchEventResult.isHandled();
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Both callbacks replace any earlier ones; callers are logged at info level.
     */
    public void prepareForRecentAnimReverse(RecentTouchCallback<MotionEvent> recentTouchCallback, RecentClickCallback<Object> recentClickCallback) {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.logWithCallers(new StringBuilder().append(this).append("prepareForRecentAnimReverse callers:"), 20, "OplusBubbleTextView");
        }
        this.mDownTouchOptsForRecentReverse = recentTouchCallback;
        this.mClickOptsForRecentReverse = recentClickCallback;
    }

    /**
     * Besides the inherited reset, it hides the dot, clears the branch badge and deselects the
     * view.
     */
    @Override
    public void reset() {
        super.reset();
        this.mRBranchBadge = false;
        DotRenderer.DrawParams drawParams = this.getDotParams();
        if (drawParams != null) {
            drawParams.alpha = 0.0f;
        }
        this.setSelected(false);
    }

    /**
     * Sets the badge alpha to 255 or 0. Showing also skips the badge scale animation, and hiding
     * invalidates the drawable. Nothing happens unless the icon is a FastBitmapDrawable with a
     * badge.
     */
    public void resetBadgeState(boolean visible) {
        DebugLog2.logBoolean("resetBadgeState visible : ", "OplusBubbleTextView", visible);
        float badgeAlpha = visible ? 255.0f : 0.0f;
        int badgeSize = visible ? this.mIconSize : 1;
        if (this.mIcon instanceof FastBitmapDrawable && ((FastBitmapDrawable)this.mIcon).getBadge() != null) {
            Drawable drawable = ((FastBitmapDrawable)this.mIcon).getBadge();
            FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable)this.mIcon;
            IconBadgeScaleAnimHelper iconBadgeScaleAnimHelper = IconBadgeScaleAnimHelper.INSTANCE;
            iconBadgeScaleAnimHelper.updateBadgeAlpha(fastBitmapDrawable, badgeAlpha);
            if (drawable != null && !visible) {
                LogUtils.d("OplusBubbleTextView", "resetBadgeState visible : " + badgeSize);
                fastBitmapDrawable.invalidateSelf();
            }
            if (visible) {
                iconBadgeScaleAnimHelper.skipBadgeScaleAnim(false);
            }
        }
    }

    /**
     * Prepares a reused view for a folder item. It clears the dot info and colours, stops and
     * zeros the dot scale, resets the click flag and shadow, runs the helper reset, cancels any
     * pending icon load, and deselects the view.
     */
    public void resetForFolderItem() {
        this.mDotInfo = null;
        DotRenderer.DrawParams drawParams = this.getDotParams();
        if (drawParams != null) {
            drawParams.dotColor = 0;
            drawParams.appColor = 0;
        }
        this.cancelDotScaleAnim();
        if (drawParams != null) {
            drawParams.scale = 0.0f;
        }
        this.mForceHideDot = false;
        this.setIsCallOnClick(Boolean.FALSE);
        this.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        this.mOPlusBtvExtV2.resetExitPoint();
        if (this.mIconLoadRequest != null) {
            this.mIconLoadRequest.cancel();
            this.mIconLoadRequest = null;
        }
        if (drawParams != null) {
            drawParams.alpha = 0.0f;
        }
        this.setSelected(false);
    }

    /**
     * Drops both recent-reverse callbacks, so later touches and clicks no longer reach them.
     */
    public void resetRecentReverseOpts() {
        LogUtils.i("OplusBubbleTextView", "resetRecentReverseOpts");
        this.mDownTouchOptsForRecentReverse = null;
        this.mClickOptsForRecentReverse = null;
    }

    public void resetShadowLayer() {
        this.setShadowLayer(this.mShadowR, this.mShadowX, this.mShadowY, this.mShadowColorIconFall);
    }

    /**
     * All alpha set on this view goes into channel 0 of the multi-value alpha rather than straight
     * to View; the multi-value alpha passes values on through setAlphaInner.
     */
    @Override
    public void setAlpha(float alpha) {
        this.getMultiAlpha().get(0).setValue(alpha);
    }

    @Override
    public void setAppTransitionDelegateView(IAppTransitionAnimaDelegateView iAppTransitionAnimaDelegateView) {
        this.mAppTransitionAnimaDelegateView = iAppTransitionAnimaDelegateView;
    }

    /**
     * A non-null pair takes effect at the next applyIconAndLabel.
     */
    public void setContainerColorPairItem(Pair<Integer, Integer> pair) {
        this.mContainerColorPair = pair;
    }

    @Override
    public void setDragSource(DragSource dragSource) {
        this.mDragSource = dragSource;
    }

    @Override
    public void setDrawHoverFlag(boolean drawHoverFlag) {
        this.mDrawHoverFlag = drawHoverFlag;
    }

    @Override
    public void setFolder(Folder folder) {
        this.mFolder = folder;
    }

    @Override
    public void setForceHideDot(boolean forceHideDot) {
        this.mOPlusBtvExtV2.overrideSetForceHideDotWithoutSuper(forceHideDot);
    }

    /**
     * Returns the value it stores.
     */
    public float setIconScale(float iconScale) {
        this.mIconScale = iconScale;
        return iconScale;
    }

    public void setIconSize(int iconSize) {
        this.mIconSize = iconSize;
    }

    public void setIconToVisibleForFIView() {
        this.setIconToVisibleForFIView(0);
    }

    public void setIconVisibleForFIView(boolean visible) {
        this.setIconVisibleForFIView(visible, true);
    }

    /**
     * Hides the icon by showing a transparent ColorDrawable(0) as the compound drawable, while
     * mIcon keeps the real icon, so showing it again needs no reload. mDisableRelayout is raised
     * when an icon exists and lowered by setIconVisibleForFIViewImp. Calls from other threads are
     * posted to the main thread with the drawable chosen at call time.
     */
    public void setIconVisibleForFIView(boolean visible, boolean logCallers) {
        if (LogUtils.isLoggableInfo() && logCallers) {
            CallerTraceLogger.logWithCallers(new StringBuilder().append("setIconVisibleForFIView, visible = ").append(visible).append("view is: ").append(this).append(", Callers = "), 10, "OplusBubbleTextView");
        }
        this.mOPlusBtvExtV2.resetAllFlagImmediately(true);
        Drawable drawable = visible ? this.mIcon : new ColorDrawable(0);
        boolean hasIcon = this.mIcon != null;
        this.mDisableRelayout = hasIcon;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.getHandler().post(() -> this.setIconVisibleForFIViewImp(drawable, visible));
        } else {
            this.setIconVisibleForFIViewImp(drawable, visible);
        }
    }

    /**
     * Shows mIcon and starts the close-app fade-in with the given animation id. When posted from
     * another thread, mIcon is read when the post runs. With no icon it only logs, and
     * mDisableRelayout is set to false.
     */
    public void setIconToVisibleForFIView(int animationId) {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.logWithCallers(new StringBuilder().append("setIconToVisibleForFIView, view is: ").append(this).append(", Callers = "), 10, "OplusBubbleTextView");
        }
        this.mOPlusBtvExtV2.resetAllFlagImmediately(true);
        boolean hasIcon = this.mIcon != null;
        this.mDisableRelayout = hasIcon;
        if (this.mIcon != null) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Executors.MAIN_EXECUTOR.getHandler().post(() -> {
                    this.setIconVisibleForFIViewImp(this.mIcon, true);
                    CloseAppFadeInAnimUpdater.Companion.startCloseAppFadeInAnim(this, animationId);
                });
            } else {
                this.setIconVisibleForFIViewImp(this.mIcon, true);
                CloseAppFadeInAnimUpdater.Companion.startCloseAppFadeInAnim(this, animationId);
            }
        } else {
            LogUtils.w("OplusBubbleTextView", "setIconToVisibleForFIView, empty iconDrawable!");
        }
    }

    public void setIsInShortcutContainerItem(boolean isInShortcutContainerItem) {
        this.mIsInShortcutContainerItem = isInShortcutContainerItem;
    }

    /**
     * Remembers the layer type and the ten most recent callers for toString.
     */
    @Override
    public void setLayerType(int layerType, Paint paint) {
        super.setLayerType(layerType, paint);
        this.mTarceLayer = new StringBuilder().append("layerType: ").append(layerType).append(", callers: ").append(Debug.getCallers(10)).toString();
    }

    public void setRBranchBadge(boolean rBranchBadge) {
        this.mRBranchBadge = rBranchBadge;
    }

    /**
     * Only hiding invalidates; the caller is logged from the stack.
     */
    public void setRemoveButtonVisible(boolean visible) {
        StackTraceLogger.log(MessageFormatter.format("setRemoveButtonVisible = ", ", caller = ", visible), 5, "OplusBubbleTextView");
        this.mRemoveButtonVisible = visible;
        if (!visible) {
            this.invalidate();
        }
    }

    /**
     * A null rect is ignored and the previous rect is kept.
     */
    public void setSelectedIconRect(Rect rect) {
        if (rect == null) {
            return;
        }
        this.mSelectedIconRect = rect;
    }

    /**
     * Item infos are checked by the model before being stored, except in the drawer or when
     * running as a monkey test user.
     */
    @Override
    public void setTag(Object tag) {
        if (!this.isInDrawer() && tag != null && tag instanceof ItemInfo && !PackageOTestFilterStrategy.INSTANCE.isUserMonkey()) {
            ItemInfo itemInfo = (ItemInfo)tag;
            OplusLauncherModel.checkItemInfo(itemInfo);
        }
        super.setTag(tag);
    }

    @Override
    public void setTextAlpha(float alpha) {
        super.setTextAlpha(alpha);
    }

    /**
     * The helper is notified after the appearance has been applied.
     */
    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
        this.mOPlusBtvExtV2.onTextAppearanceChanged(resId);
    }

    @Override
    public void setTextVisibility() {
        this.setTextVisibility(this.shouldTextBeVisible());
    }

    /**
     * Outside displays 1 and 13, a zero font scale overrides the request: text shows only when the
     * wordless layout check is on and the wordless desktop is closed. Example: font scale 0, check
     * on and desktop opened gives hidden text.
     */
    @Override
    public void setTextVisibility(boolean visible) {
        FontManager fontManager = FontManager.INSTANCE.get(this.getContext());
        int display = this.mDisplay;
        if (display != 1 && display != 13 && fontManager.mTextSizeScale == 0.0f) {
            visible = WordlessDesktopHelper.isCheckLayout() ? !WordlessDesktopHelper.isOpened() : false;
        }
        // A running fade is cancelled first so it cannot overwrite the new state.
        Animator animator = this.mTextAlphaPropertyAnimator;
        if (animator != null && animator.isRunning()) {
            this.mTextAlphaPropertyAnimator.cancel();
            this.mTextAlphaPropertyAnimator = null;
        }
        if (visible) {
            // Showing is skipped when text alpha is already 255 or when the helper is already
            // fading the text in.
            if (this.mTextAlpha != 255.0f && !this.mOPlusBtvExtV2.textInVisibleAnimation()) {
                this.mOPlusBtvExtV2.cancelTextAlphaAnimator();
                super.setTextVisibility(visible);
            }
        } else {
            this.mOPlusBtvExtV2.cancelTextAlphaAnimator();
            super.setTextVisibility(visible);
        }
        // The label text is set or blanked to match, and a cluster title always wins because it is
        // applied last.
        Object tag = this.getTag();
        if (tag instanceof ItemInfoWithIcon) {
            ItemInfoWithIcon itemInfoWithIcon = (ItemInfoWithIcon)tag;
            if (visible) {
                this.mOPlusBtvExtV2.applyLabel(itemInfoWithIcon);
            } else {
                this.setText("");
            }
        }
        if (this.mClusterTitle != null) {
            this.setText(this.mClusterTitle);
        }
    }

    /**
     * The title sticks: setTextVisibility restores it every time until another title replaces it.
     */
    public void setTitleForCluster(String title) {
        this.mClusterTitle = title;
        this.setText((CharSequence)title);
    }

    /**
     * Clears any view animation first; making the view visible also resets alpha to 1.
     */
    @Override
    public void setVisibility(int visibility) {
        this.clearAnimation();
        super.setVisibility(visibility);
        this.updateAlphaValue(visibility);
    }

    public void setmLongPressFromKeyBoard(boolean longPressFromKeyBoard) {
        this.mLongPressFromKeyBoard = longPressFromKeyBoard;
    }

    /**
     * The tag comes from the parent for icons inside a FolderIcon or StackGroupView. Hotseat items
     * in big simple mode always show text. Displays 11 and 12, and views being dragged, never do.
     * The page lookup falls back to current page 0 and item page -1 outside a Launcher.
     */
    @Override
    public boolean shouldTextBeVisible() {
        Object tag = this.getParent() instanceof FolderIcon || this.getParent() instanceof StackGroupView ? ((View)this.getParent()).getTag() : this.getTag();
        ItemInfo itemInfo = tag instanceof ItemInfo ? (ItemInfo)tag : null;
        ItemInfo folderInfo = tag instanceof FolderInfo ? (FolderInfo)tag : null;
        if (itemInfo != null && LauncherModeManager.getInstance().isInBigSimpleMode() && itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return true;
        }
        int n = this.mDisplay;
        if (n != 11 && n != 12) {
            int n2;
            if (this.mIsDraging) {
                return false;
            }
            int screenId = 0;
            if (itemInfo != null) {
                screenId = itemInfo.screenId;
            } else if (folderInfo != null) {
                screenId = folderInfo.screenId;
            }
            ActivityContext activityContext = this.mActivity;
            OplusWorkspace oplusWorkspace;
            if (activityContext instanceof com.android.launcher.Launcher && (oplusWorkspace = ((com.android.launcher.Launcher)activityContext).getWorkspace()) != null) {
                n = oplusWorkspace.getCurrentPage();
                n2 = oplusWorkspace.getPageIndexForScreenId(screenId);
            } else {
                n2 = -1;
                n = 0;
            }
            // n2 is the page of this item, n the current page
            boolean fontVisible = WordlessDesktopHelper.isCheckLayout() ? (n2 == n || ScreenUtils.isFoldScreenExpanded() && n2 == n + 1 ? !WordlessDesktopHelper.isOpened() : FontManager.INSTANCE.get(this.getContext()).mTextSizeScale != 0.0f) : FontManager.INSTANCE.get(this.getContext()).mTextSizeScale != 0.0f;
            // The all-apps grid hides names when the show-name setting is off, except in the
            // search results list.
            if (this.mDisplay == 1 && this.getLauncher() != null && this.getLauncher().isInState(LauncherState.ALL_APPS) && !LauncherSettingsUtils.isShowAppNameIndrawerMode(this.getContext()) && this.getAllAppsRvId() != R.id.apps_list_view_search) {
                return false;
            }
            // Hotseat and hotseat-prediction items hide their label unless shown in display 3 or
            // with no item. Displays 1, 13 and 10 ignore the font rule and use only this container
            // check.
            boolean containerVisible = itemInfo != null && this.mDisplay != 3 ? ((n2 = itemInfo.container) != LauncherSettings.Favorites.CONTAINER_HOTSEAT && n2 != LauncherSettings.Favorites.CONTAINER_HOTSEAT_PREDICTION) : true;
            n2 = this.mDisplay;
            return n2 != 1 && n2 != 13 && n2 != 10 ? (fontVisible && containerVisible) : containerVisible;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(super.toString());
        stringBuffer.append(",Tag={");
        stringBuffer.append(this.getTag());
        stringBuffer.append("}, alpha =");
        stringBuffer.append(this.getAlpha());
        stringBuffer.append(", LocationX=");
        stringBuffer.append(this.getLocationOnScreen()[0]);
        stringBuffer.append(",TranslationX=");
        stringBuffer.append(this.getTranslationX());
        stringBuffer.append(", getShadowLayer ={");
        stringBuffer.append(this.getShadowLayer());
        stringBuffer.append("}, shortcutContainer = ");
        stringBuffer.append(this.getShortcutContainer());
        if (this.getLayerType() == View.LAYER_TYPE_SOFTWARE) {
            stringBuffer.append(this.mTarceLayer);
        }
        return stringBuffer.toString();
    }

    /**
     * Sets the helper's display value that getIconDisplay reads; mDisplay is not changed.
     */
    public void updateIconDisplay(int iconDisplay) {
        this.mOPlusBtvExtV2.setIconDisplay(iconDisplay);
    }

    public void updateLayerDrawableEnd() {
    }

    /**
     * Builds the layer drawable on the given handler and delivers it to updateLayerDrawable on the
     * main executor, with updateLayerDrawableEnd as the end step. The runnable is returned so
     * callers can hold on to it.
     */
    public HandlerRunnable updateLayerDrawableInBackground(ItemInfoWithIcon itemInfoWithIcon, Handler handler) {
        HandlerRunnable handlerRunnable = new HandlerRunnable<>(handler, () -> this.fetchLayerDrawable(itemInfoWithIcon), Executors.MAIN_EXECUTOR, this::updateLayerDrawable, this::updateLayerDrawableEnd);
        Utilities.postAsyncCallback(handler, handlerRunnable);
        return handlerRunnable;
    }

    /**
     * The result is stored on whatever the tag is at delivery time, which may differ from the item
     * the request was made for.
     */
    public void updateLayerDrawable(Drawable drawable) {
        if (drawable == null) {
            LogUtils.d("OplusBubbleTextView", "updateLayerDrawable drawable is null!");
            return;
        }
        if (this.getTag() instanceof ItemInfoWithIcon) {
            ((ItemInfoWithIcon)this.getTag()).mLayerDrawableInfo = LayerDrawableInfo.fromDrawable(drawable);
        }
    }

    /** The item the icon shows (its tag), or null. */
    public ItemInfo getHostViewInfo() {
        return this.getTag() instanceof ItemInfo ? (ItemInfo) this.getTag() : null;
    }

    @Override
    public void updateNotifyDotAlpha(float alpha) {
        this.mOPlusBtvExtV2.updateNotifyDotAlpha(alpha);
    }

    /**
     * Enters recovery: hover moves stop being consumed, and both one-time latches are cleared
     * until the next hover enter or exit.
     */
    public void updateRecoveryStatus() {
        this.mIsRecoveryStatus = true;
        this.mOnlyOneTimeExit = false;
        this.mOnlyOneTimeEnter = false;
    }

    /**
     * Fancy icons are skipped. For applications outside display 1, when the icon theme value is 2,
     * the layer drawable is built in the background on mWorkHandle.
     */
    public void verifyLayerDrawable() {
        ItemInfoWithIcon itemInfoWithIcon = (ItemInfoWithIcon)this.getTag();
        if (this.getIcon() instanceof IconFancyDrawable) {
            return;
        }
        if (this.getTag() instanceof ItemInfoWithIcon && LauncherIconConfig.getInstance().getTheme() == 2 && this.mDisplay != 1 && itemInfoWithIcon.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            this.updateLayerDrawableInBackground(itemInfoWithIcon, this.mWorkHandle);
        }
    }

    public static interface ViewAlphaAnimatorCallBacks {
        public void onAnimationEnd();
    }

}
