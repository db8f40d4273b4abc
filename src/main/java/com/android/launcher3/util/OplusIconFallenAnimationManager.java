/*
 * Drives the gesture in which the items on the current workspace page, or on an open folder's
 * page, slide and shrink toward resting spots while the hotseat, page indicator, folder header and
 * recommend footer translate and fade. A single lazily created instance holds all of the gesture
 * state. A gesture runs initIconFallenPara, then iconFallenWithDistance on each drag step, then
 * iconFallenAuto to finish, which ends in iconFallenComplete and the ICON_FALLEN_DOWN state. While
 * fallen, iconFallenScale hit-tests touches and animates focus, and performFallenIconClick
 * launches the last touched item. resetFallenIconsPosition restores every view collected in
 * mFallenList, either animated or at once.
 */
package com.android.launcher3.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Property;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.TwoValueLines;

import com.android.common.config.AnimationConstant;
import com.android.common.config.ConfigLogUtils;
import com.android.common.util.AppFeatureChecker;
import com.android.common.util.FloatLogHelper;
import com.android.common.util.LogFormatter;
import com.android.common.util.NullClientLogHelper;
import com.android.common.util.AnimationLogHelper;
import com.android.common.util.VibrationUtils;
import com.android.common.util.FloatLabelBuilder;
import com.android.common.util.DisplayDensityLogger;
import com.android.launcher.UiConfig;
import com.android.launcher.controller.AnimLogHelper;
import com.android.launcher.folder.recommend.FooterController;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.iconfallen.IconFallenUtils;
import com.android.launcher.ViewLogHelper;
import com.android.launcher.layout.WrapMultiSizeViewContainer;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.folder.PreviewBackground;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.big.BigFolderItemIcon;
import com.android.launcher3.folder.big.ConvertParams;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.icons.ConvertIconParams;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.quickstep.util.animation.AnimInfo;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.quickstep.utils.TracePrintUtil;

import logging.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance is shared per process. getInstance builds it lazily under a class lock and
 * resetInstance drops it, so the launcher passed to a later getInstance call only matters after a
 * reset.
 */
public class OplusIconFallenAnimationManager {
    private static final int CLEAR_ICON_FOCUS_ANIMATION_TIME = 66;
    /**
     * icon fallen gpu boost timeout time = 400ms
     */
    private static final int GPU_BOOST_TIMEOUT = 400;
    private static final int ICON_FALLEN_ANIMATION_DURATION = 300;
    private static final int ICON_FALLEN_ANIMATION_MIN_DURATION = 80;
    private static final int ICON_FALLEN_COL_TWO_RADIO = 2;
    /**
     * Starting value of the completed and focused scales until initBasePara recomputes them from
     * the icon size.
     */
    private static final float ICON_FALLEN_SCALE_DEFAULT = 1.0f;
    private static final float KEY_BF_ITEM_SCALE_DELTA = 0.05f;
    /**
     * Mapping targets for the completed scale. Icons of exactly 50 dp use 0.92, larger icons move
     * toward 0.89 and smaller ones toward 0.9999; see initBasePara for the arithmetic.
     */
    private static final float KEY_ITEM_FALLEN_FINISH_SCALE_65_DEFAULT = 0.92f;
    private static final float KEY_ITEM_FALLEN_FINISH_SCALE_65_MAX = 0.9999f;
    private static final float KEY_ITEM_FALLEN_FINISH_SCALE_65_MIN = 0.89f;
    /**
     * Extra scale of a focused plain icon over the completed scale. initBasePara adds it to form
     * mFallenIconFocusedScale, and the focus animators use the same 0.1 step, so focusing an icon
     * resting at 0.92 ends at 1.02.
     */
    private static final float KEY_ITEM_SCALE_DELTA = 0.1f;
    /**
     * Fraction a widget shrinks by at full drag progress. iconFallenWithDistance sets the widget's
     * scale to 1 - 0.25 × interpolation, so 0.5 gives 0.875 and full progress gives 0.75, the
     * value iconFallenAuto animates widgets to.
     */
    private static final float KEY_ITEM_WIDGET_SCALE = 0.25f;
    private static final String TAG = "OplusIconFallenAnimationManager";
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile OplusIconFallenAnimationManager sInstance;
    /**
     * Fade level shared by all chrome and item labels. iconFallenWithDistance sets it to 1 - 2 ×
     * interpolation, floored at 0. The auto and reset alpha animators use it as their start value,
     * and decayAlpha decays it toward 0.
     */
    private float mAlpha;
    /**
     * Scale-up animator of the focused view; focusKeyView cancels a running one before starting
     * the next.
     */
    private ValueAnimator mAnimaIn;
    /**
     * 66 ms scale-down animator for the view losing focus. clearKeyViewFocus cancels a running
     * one, which still fires its end listener and snaps that view to its resting size.
     */
    private ValueAnimator mAnimaOut;
    /** 触摸引起放大缩小的view */
    private View mFocusKeyView;
    /**
     * 50 ms press or release animator for an item inside a big folder preview.
     * focusBigFolderItemIconView starts it, and resetFocusItem cancels it when a pressed item is
     * still enlarged.
     */
    private ValueAnimator mFolderAnimator;
    /**
     * Current translation Y of the hotseat and page indicator. It is offset × interpolation during
     * the drag, is tracked frame by frame in iconFallenAuto, and is the start value of the reset
     * translation animators.
     */
    private float mHotseatTransY;
    /**
     * Set by cancelAutoFallen before it cancels the set. The set's end listener also runs on
     * cancel, and this flag makes it skip completing the fallen state. iconFallenAuto clears it at
     * its start.
     */
    private boolean mIsCancelAutoFallen;
    /**
     * View launched by performFallenIconClick. It may be a workspace item, the shortcut icon
     * inside a container, a freshly built BigFolderItemIcon for an item in a big folder, or the
     * big folder itself when its stacked slot is hit.
     */
    private View mLastTouchedView;
    /**
     * Header and recommend footer of the open folder, filled by initFolderExtraItems and null for
     * a workspace gesture. The footer is only kept while its recommendation is showing.
     */
    private ConstraintLayout mOpenFolderHeader;
    private ConstraintLayout mOpenFolderRecommendFooter;
    /**
     * Page indicator that fades with the gesture. It is the open folder's indicator when that
     * folder has more than one page, otherwise the workspace's, and it is null for a single-page
     * folder.
     */
    private OplusPageIndicator mPageIndicator;
    /** 消失后要回弹的view */
    private View mUnFocusKeyView;
    private PowerManager mPowerManager;
    private DeviceProfile mDp;
    private Launcher mLauncher;
    /**
     * Resting scale of plain icons and small folders once fallen, derived from the icon size in
     * initBasePara. It also feeds the distance and recompute helpers.
     */
    private float mFallenCompletedStateScale = ICON_FALLEN_SCALE_DEFAULT;
    private float mBigFolderFallenCompletedStateScale = ICON_FALLEN_SCALE_DEFAULT;
    /**
     * Scale of a focused plain icon, equal to the completed scale + 0.1; clearKeyViewFocus
     * animates down from it.
     */
    private float mFallenIconFocusedScale = ICON_FALLEN_SCALE_DEFAULT + KEY_ITEM_SCALE_DELTA;
    /**
     * Whether the current page holds a big folder, as reported by initIconLinesInfo.
     * performValueAnimation only wires the big-folder scale listener when this is set.
     */
    private boolean mHasBigFolder = false;
    /**
     * Every view moved by the gesture, each added once because the distance methods check for
     * duplicates. Both reset paths walk this list to restore translation, scale, alpha and
     * visibility, and resetAllWithoutAnimation clears it.
     */
    private ArrayList<View> mFallenList = new ArrayList<>();
    /**
     * Animator set that finishes the drag. iconFallenAuto adds animators into whatever set this
     * field holds, and cancelAutoFallen swaps in an empty one.
     */
    private AnimatorSet mAutoFallenAnimatorSet = new AnimatorSet();
    /**
     * Reset animation currently in use; forceEndLastFallenResetAnimator jumps a running one to its
     * end.
     */
    private AnimatorSet mFallenResetAnimatorSet = new AnimatorSet();
    /**
     * True between the start and end callbacks of the animated reset. It lets
     * resetAllWithoutAnimation restore the chrome whatever the launcher state is at that moment.
     */
    private Boolean mResetAninmatorRunning = Boolean.FALSE;
    /**
     * Divisors for widget scale pivots in initWorkspaceFallenItems, chosen by row count (4, or 5
     * and 6) and by layout direction.
     */
    private float mWidgetScalePivotX46LTR = 5.0f;
    private float mWidgetScalePivotX46RTL = 3.0f;
    private float mWidgetScalePivotX56LTR = 7.0f;
    private float mWidgetScalePivotX56RTL = 3.0f;
    /**
     * Share of a view's height counted as touchable in the fallback hit box of
     * calculateKeyViewBounds, applied after the completed scale.
     */
    private float mTouchScaleRadio = 0.53571427f;
    /**
     * Index of the shortcut last hit inside the focused container. -2 means none, and each change
     * of this index triggers a vibration in handlerTouchView.
     */
    private int mLastTouchShortcutContanierIndex = -2;
    /**
     * Value assigned to the index above when a container newly gains focus, so the next hit index
     * counts as a change unless it is also -2.
     */
    private int mTouchIconIndexOrigin = -2;
    /**
     * Set when the launched item was a folder. The animated reset then keeps the hotseat and
     * chrome from fading back, and resetNormalState sets the indicator, header and footer
     * invisible.
     */
    private boolean mIconFallenTouchUpOnFolderFlag = false;
    /**
     * True while entering the fallen state. The scale update listeners play their progress forward
     * when this is true and reversed when it is false.
     */
    private boolean mHandingIconFallenState = false;
    /**
     * Interpolation last reached by the drag, kept separately for big folders, big icons and
     * containers. The auto-phase listeners remap their fraction to start from it so the scale does
     * not jump back to 1; zero means no drag value, and the fraction is then used as is.
     */
    private float mBigFolderFallenValue = 0.0f;
    private float mBigIconFallenValue = 0.0f;
    private float mShortcutContainerFallenValue = 0.0f;
    /**
     * Hidden folder the gesture started in. It is notified with false when the gesture starts, and
     * with true when a reset, recycle or clearHiddenFolderReference releases it.
     */
    private AppHiddenFolder mHiddenFolder = null;

    /**
     * Caches the power manager for the screen-on check in performFallenIconClick. It also caches
     * the device profile, which initIconFallenPara refreshes for every gesture.
     */
    private OplusIconFallenAnimationManager(Launcher launcher) {
        mLauncher = launcher;
        mPowerManager = (PowerManager) mLauncher.getSystemService(Context.POWER_SERVICE);
        mDp = mLauncher.getDeviceProfile();
    }

    /**
     * Hit-tests a touch against a fallen item by building a box at the item's recorded end
     * position. On a hit it passes the touch to handlerTouchView to move focus. It returns whether
     * the item was hit, so iconFallenScale stops at the first one.
     */
    private boolean calculateKeyViewBounds(View view, int direction, float x, float y, boolean isBigFolder) {
        boolean isBubbleTextView = view instanceof BubbleTextView;
        float height;
        float width;
        // Views other than icons, small folders and containers get a zero-size box. The exception
        // is a big folder, whose box is the preview size plus padding on both sides.
        if (!isBubbleTextView && !FolderManager.isSmallFolderIcon(view) && !(view instanceof ShortcutContainer)) {
            if (isBigFolder && (view instanceof FlexibleFolderIcon)) {
                FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
                if (flexibleFolderIcon.getMConvertParams() == null) {
                    LogUtils.i(TAG, "calculateKeyViewBounds, v.getMConvertParams is null");
                    return false;
                }
                PreviewBackground previewBackground = flexibleFolderIcon.getPreviewBackground();
                width = previewBackground.mPreviewSizeX + (flexibleFolderIcon.getMConvertParams().getPreviewPaddingX() * 2.0f);
                height = previewBackground.mPreviewSizeY + (flexibleFolderIcon.getMConvertParams().getPreviewPaddingY() * 2.0f);
            } else {
                width = 0.0f;
                height = 0.0f;
            }
        } else {
            BubbleTextView bubbleTextView = isBubbleTextView ? (BubbleTextView) view : null;
            // Converted (extended-grid) icons use their icon bounds scaled by the fallen end
            // scale. For example, 300 × 300 bounds at end scales 0.5 × 0.6 give a box 150 wide by
            // 180 tall.
            if (bubbleTextView != null && bubbleTextView.hasExtendedGrids() && bubbleTextView.getConvertIconParams() != null) {
                height = bubbleTextView.getConvertIconParams().getFallenEndScaleY() * bubbleTextView.getItemIconBounds().height();
                width = bubbleTextView.getConvertIconParams().getFallenEndScaleX() * bubbleTextView.getItemIconBounds().width();
            } else if ((view instanceof ShortcutContainer) && ((ShortcutContainer) view).getMConvertIconParams() != null) {
                ShortcutContainer shortcutContainer = (ShortcutContainer) view;
                height = shortcutContainer.getMConvertIconParams().getFallenEndScaleY() * shortcutContainer.getItemIconBounds().height();
                width = shortcutContainer.getMConvertIconParams().getFallenEndScaleX() * shortcutContainer.getItemIconBounds().width();
            } else {
                // Fallback box: height = view height × completed scale × 0.5357 and width = icon
                // size × completed scale. A 200 px tall view with 150 px icons at scale 0.92 gives
                // a box about 98.6 tall by 138 wide.
                height = view.getHeight() * this.mFallenCompletedStateScale * this.mTouchScaleRadio;
                width = this.mDp.icon().getIconSizePx() * this.mFallenCompletedStateScale;
            }
            // With two columns or four rows, the width becomes half the view's width by integer
            // division (301 px gives 150). This replaces every width computed above in this
            // branch.
            if (UiConfig.getCols() == 2 || UiConfig.getRows() == 4) {
                width = view.getWidth() / 2;
            }
        }
        // The box's top-left corner is the end position stored for the item, and x and y must fall
        // inside it inclusively.
        float[] endPos = IconFallenUtils.getEndPos(view);
        float startX = endPos[0];
        boolean withinX = x >= startX && x <= startX + width;
        float startY = endPos[1];
        boolean withinY = y >= startY && y <= startY + height;
        if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
            StringBuilder builder = new StringBuilder("calculateKeyViewBounds,");
            builder.append((Object) ((ItemInfo) view.getTag()).title);
            builder.append(", x/y=");
            builder.append(x);
            builder.append("/");
            builder.append(y);
            builder.append(",viewPosition=");
            builder.append(Arrays.toString(endPos));
            builder.append(",W/H=");
            FloatLogHelper.a(builder, width, "/", height, ",withinX/Y=");
            LogFormatter.b(builder, withinX, "/", withinY, TAG);
        }
        // Misses, and hits on item types that cannot be focused, return false. A miss on a big
        // folder also releases any pressed preview item and clears the folder's click flag, so
        // that item is not launched.
        if (!withinX || !withinY || (!isBubbleTextView && !(view instanceof FolderIcon) && !isBigFolder && !(view instanceof ShortcutContainer))) {
            if ((!withinX || !withinY) && (view instanceof FlexibleFolderIcon) && ((FlexibleFolderIcon) view).hasExtendedGrids()) {
                FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
                if (flexibleFolderIcon.getMFallenLastFolderDownIndex() >= 0 && flexibleFolderIcon.getPreviewItemManager() != null) {
                    focusBigFolderItemIconView(flexibleFolderIcon, flexibleFolderIcon.getPreviewItemManager().getCurrentPageParams(), flexibleFolderIcon.getMFallenLastFolderDownIndex(), -1);
                }
                flexibleFolderIcon.setFallenClick(false);
            }
            return false;
        }
        View lastTouchedView = this.mLastTouchedView;
        View focusKeyView = this.mFocusKeyView;
        // Focus is only recomputed when the touch moves to a different view, or when the focused
        // view is a big folder with the same tag. The second case lets a finger moving within a
        // big folder press another of its items.
        if (lastTouchedView != view || ((focusKeyView instanceof FlexibleFolderIcon) && ((FlexibleFolderIcon) focusKeyView).hasExtendedGrids() && focusKeyView.getTag() == view.getTag())) {
            // Pivots are reset to the fallen scale centre before focusing, because focus scales
            // the view about them.
            view.setPivotX(IconFallenUtils.getScaleCenterXY(view, true));
            view.setPivotY(IconFallenUtils.getScaleCenterXY(view, false));
            handlerTouchView(view, x, y, endPos);
        }
        return true;
    }

    /**
     * Stops a big folder that is mid page-snap by finishing its scroll, aborting it and hiding the
     * folder's indicator. This settles the preview before rows are counted and items fall. It does
     * nothing when no snap is running.
     */
    private void checkBigFolderStates(FlexibleFolderIcon flexibleFolderIcon) {
        if (flexibleFolderIcon.getTouchController() == null || !flexibleFolderIcon.getTouchController().isSnapPageAnimRunning()) {
            return;
        }
        flexibleFolderIcon.onScrollPageEnd();
        flexibleFolderIcon.getTouchController().cancelSnapPageAnim();
        flexibleFolderIcon.getTouchController().abortScroll();
        flexibleFolderIcon.getIndicator().setVisibility(View.INVISIBLE);
    }

    /**
     * Releases the hidden-folder reference only when it is the given folder, first telling that
     * folder its fallen status is true. Other folders and a missing instance are ignored.
     */
    public static void clearHiddenFolderReference(AppHiddenFolder appHiddenFolder) {
        if (sInstance == null || appHiddenFolder == null || sInstance.mHiddenFolder != appHiddenFolder) {
            return;
        }
        sInstance.mHiddenFolder.notifyFallenStatus(true);
        sInstance.mHiddenFolder = null;
    }

    /**
     * Finds the shortcut container tied to a view, either the view itself or the container owning
     * a bubble text view. It ends the container's change animation if it is in REPLACE state and
     * returns the container, or null. The workspace setup then works on the container instead of
     * the bubble.
     */
    private View endChangeAnimIfReplaceState(View view) {
        ShortcutContainer shortcutContainer;
        if (view instanceof ShortcutContainer) {
            shortcutContainer = (ShortcutContainer) view;
        } else if (view instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            shortcutContainer = bubbleTextView.getShortcutContainer() != null ? bubbleTextView.getShortcutContainer() : null;
        } else {
            shortcutContainer = null;
        }
        if (shortcutContainer != null && shortcutContainer.getState() == ShortcutContainer.ContainerState.REPLACE) {
            shortcutContainer.endChangeAnim();
        }
        return shortcutContainer;
    }

    /**
     * Animates a view up to its focused size over 100 ms and vibrates. Focusing the already
     * focused view does nothing. If a scale-up is still running, it is cancelled and the previous
     * view is snapped to its resting size. The new view is also snapped first, so the animation
     * starts from its resting scale.
     */
    private void focusKeyView(final View focusView) {
        ViewLogHelper.b(focusView, "focusKeyView + ", TAG);
        View previousFocusView = this.mFocusKeyView;
        if (previousFocusView == focusView) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "same focus view return");
            }
            return;
        }
        this.mFocusKeyView = focusView;
        ValueAnimator valueAnimator = this.mAnimaIn;
        if (valueAnimator != null && valueAnimator.isRunning() && previousFocusView != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "mAnimaIn is playing return");
            }
            this.mAnimaIn.cancel();
            setAppIconNormalSize(previousFocusView);
        }
        setAppIconNormalSize(this.mFocusKeyView);
        this.mAnimaIn = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.mAnimaIn.setDuration(100L);
        this.mAnimaIn.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        // Each frame picks its formula from the type of mFocusKeyView at that moment. Big folders
        // and bitmap-backed converted icons go from 1 to 1.05. Other converted icons and
        // containers multiply their fallen end scale by 1 to 1.05. Everything else runs from the
        // completed scale to completed + 0.1, for example 0.92 to 1.02.
        this.mAnimaIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                if (OplusIconFallenAnimationManager.this.mFocusKeyView instanceof FlexibleFolderIcon) {
                    float scale = (progress * 0.05f) + 1.0f;
                    focusView.setScaleX(scale);
                    focusView.setScaleY(scale);
                    return;
                }
                View currentFocusView = OplusIconFallenAnimationManager.this.mFocusKeyView;
                if (currentFocusView instanceof BubbleTextView) {
                    BubbleTextView bubbleTextView = (BubbleTextView) currentFocusView;
                    if (bubbleTextView.hasExtendedGrids()) {
                        if (bubbleTextView.getIcon() instanceof FastBitmapDrawable) {
                            float scale = (progress * 0.05f) + 1.0f;
                            bubbleTextView.setScaleX(scale);
                            bubbleTextView.setScaleY(scale);
                            return;
                        } else if (bubbleTextView.getConvertIconParams() != null) {
                            float fallenEndScaleX = bubbleTextView.getConvertIconParams().getFallenEndScaleX();
                            float scale = (progress * 0.05f) + 1.0f;
                            bubbleTextView.setScaleX(fallenEndScaleX * scale);
                            bubbleTextView.setScaleY(bubbleTextView.getConvertIconParams().getFallenEndScaleY() * scale);
                            return;
                        } else {
                            return;
                        }
                    }
                }
                View containerView = OplusIconFallenAnimationManager.this.mFocusKeyView;
                if (containerView instanceof ShortcutContainer) {
                    ShortcutContainer shortcutContainer = (ShortcutContainer) containerView;
                    if (shortcutContainer.getMConvertIconParams() != null) {
                        float fallenEndScaleX = shortcutContainer.getMConvertIconParams().getFallenEndScaleX();
                        float scale = (progress * 0.05f) + 1.0f;
                        shortcutContainer.setScaleX(fallenEndScaleX * scale);
                        shortcutContainer.setScaleY(shortcutContainer.getMConvertIconParams().getFallenEndScaleY() * scale);
                        return;
                    }
                }
                float scale = (progress * 0.1f) + OplusIconFallenAnimationManager.this.mFallenCompletedStateScale;
                focusView.setScaleX(scale);
                focusView.setScaleY((progress * 0.1f) + OplusIconFallenAnimationManager.this.mFallenCompletedStateScale);
            }
        });
        this.mAnimaIn.start();
        VibrationUtils.vibrate(this.mLauncher, 0, 50L);
        LogUtils.d(TAG, "focusKeyView mAnimaIn start");
    }

    /**
     * Returns the shared instance, creating it with the given launcher only if none exists. Later
     * calls ignore the argument until resetInstance is called.
     */
    public static OplusIconFallenAnimationManager getInstance(Launcher launcher) {
        if (sInstance == null) {
            synchronized (OplusIconFallenAnimationManager.class) {
                if (sInstance == null) {
                    sInstance = new OplusIconFallenAnimationManager(launcher);
                }
            }
        }
        return sInstance;
    }

    /**
     * Moves focus to the touched view. First the old focus is released. A big folder's pressed
     * item is released when the touch leaves for a non-folder or for another big folder, and a
     * focused icon or container loses focus when another view is touched. Then the new target is
     * focused according to its type, and mLastTouchedView is set to whatever a release would
     * launch.
     */
    private void handlerTouchView(View touchedView, float x, float y, float[] endPos) {
        View focusKeyView = this.mFocusKeyView;
        if (focusKeyView instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) focusKeyView;
            if (flexibleFolderIcon.getMFallenLastFolderDownIndex() >= 0 && !(touchedView instanceof FlexibleFolderIcon)) {
                focusBigFolderItemIconView(flexibleFolderIcon, flexibleFolderIcon.getPreviewItemManager().getCurrentPageParams(), flexibleFolderIcon.getMFallenLastFolderDownIndex(), -1);
                clearKeyViewFocus(this.mFocusKeyView);
            }
        }
        View focusKeyView2 = this.mFocusKeyView;
        if (focusKeyView2 instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) focusKeyView2;
            if ((touchedView instanceof FlexibleFolderIcon) && flexibleFolderIcon != ((FlexibleFolderIcon) touchedView)) {
                clearKeyViewFocus(focusKeyView2);
                focusBigFolderItemIconView(flexibleFolderIcon, flexibleFolderIcon.getPreviewItemManager().getCurrentPageParams(), flexibleFolderIcon.getMFallenLastFolderDownIndex(), -1);
            }
        }
        View focusKeyView3 = this.mFocusKeyView;
        if (((focusKeyView3 instanceof BubbleTextView) || (focusKeyView3 instanceof ShortcutContainer)) && focusKeyView3 != touchedView) {
            clearKeyViewFocus(focusKeyView3);
        }
        if (touchedView instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) touchedView;
            // Asks the container which inner shortcut sits under the touch, using coordinates
            // relative to the container's end position. A negative or too-large index means no
            // clickable shortcut.
            int inRecyclerIconRectArea = shortcutContainer.inRecyclerIconRectArea(x - endPos[0], y - endPos[1]);
            // The container is focused again when nothing is focused, when a different item is
            // focused, or when no touch has been recorded yet.
            if (this.mFocusKeyView == null || !this.mFocusKeyView.getTag().equals(shortcutContainer.getTag()) || this.mLastTouchedView == null) {
                clearKeyViewFocus(this.mFocusKeyView);
                focusKeyView(touchedView);
                this.mLastTouchShortcutContanierIndex = this.mTouchIconIndexOrigin;
            }
            // Vibrates once for each change of the inner shortcut under the finger, for example
            // when sliding from index 0 to 1.
            if (this.mLastTouchShortcutContanierIndex != inRecyclerIconRectArea) {
                this.mLastTouchShortcutContanierIndex = inRecyclerIconRectArea;
                VibrationUtils.vibrate(this.mLauncher, 0, 50L);
            }
            if (inRecyclerIconRectArea >= 0 && inRecyclerIconRectArea < shortcutContainer.getContentView().getChildCount()) {
                Object tag = shortcutContainer.getContentView().getChildAt(inRecyclerIconRectArea).findViewById(R.id.shortcutIcon).getTag();
                int childIndex = inRecyclerIconRectArea;
                // A slot whose shortcut icon has no tag, or whose item is no longer in the
                // container's info, falls back to the first shortcut, so releasing there launches
                // child 0.
                if (inRecyclerIconRectArea >= 0 && (tag == null || isShortcutRemoved(shortcutContainer, tag))) {
                    childIndex = 0;
                }
                View childAt = shortcutContainer.getContentView().getChildAt(childIndex);
                if (childAt instanceof ViewGroup) {
                    View shortcutIcon = childAt.findViewById(R.id.shortcutIcon);
                    if (shortcutIcon instanceof OplusBubbleTextView) {
                        this.mLastTouchedView = (OplusBubbleTextView) shortcutIcon;
                    }
                }
            } else {
                // For an out-of-range index the method returns without changing mLastTouchedView,
                // which keeps the previously touched view.
                DisplayDensityLogger.a(inRecyclerIconRectArea, "handlerTouchView: ShortcutContanier is not clickable! downIndex =", TAG);
                return;
            }
        } else if ((touchedView instanceof FlexibleFolderIcon) && ((FlexibleFolderIcon) touchedView).hasExtendedGrids()) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) touchedView;
            focusKeyView(flexibleFolderIcon);
            // A hit on a preview item yields the view to launch: the synthetic item, or the folder
            // itself for the stacked slot. Otherwise any pressed item is released and the folder
            // itself becomes the view to launch.
            View clickBigFolderItemIcon = clickBigFolderItemIcon(flexibleFolderIcon, x, y, endPos, this.mLauncher);
            if (clickBigFolderItemIcon != null) {
                this.mLastTouchedView = clickBigFolderItemIcon;
            } else {
                if (flexibleFolderIcon.getMFallenLastFolderDownIndex() >= 0) {
                    focusBigFolderItemIconView(flexibleFolderIcon, flexibleFolderIcon.getPreviewItemManager().getCurrentPageParams(), flexibleFolderIcon.getMFallenLastFolderDownIndex(), -1);
                }
                this.mLastTouchedView = touchedView;
            }
        } else {
            clearKeyViewFocus(this.mFocusKeyView);
            focusKeyView(touchedView);
            this.mLastTouchedView = touchedView;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "handlerTouchView, mLastTouchedView=" + this.mLastTouchedView);
        }
    }

    /**
     * Per-gesture setup. Records the open folder and layout direction, and boosts the GPU and CPU;
     * the CPU request is released with the same id when auto-fallen completes. Fades the drawer
     * handle, picks the chrome views and derives mFallenCompletedStateScale from the icon size.
     */
    private void initBasePara(Folder folder) {
        IconFallenUtils.initOpenFolderInfo(folder);
        IconFallenUtils.initRtl(Utilities.isRtl(this.mLauncher.getResources()));
        LauncherBooster.getGpu().openAction("OSENSE_ACTION_LAUNCHER_GPU_BOOST", 400);
        LauncherBooster.getCpu().notifyWhenAnimate(true, "IconFallen");
        LauncherBooster.getCpu().requestCpuResources(2010);
        IconFallenUtils.initFallenIconPivotY(this.mLauncher);
        setDrawerHandleVisibility(4, 0.0f);
        this.mPageIndicator = null;
        this.mOpenFolderHeader = null;
        this.mOpenFolderRecommendFooter = null;
        if (folder != null) {
            initFolderExtraItems(folder);
        } else {
            this.mPageIndicator = this.mLauncher.getWorkspace().getPageIndicator();
        }
        if (this.mDp == null) {
            LogUtils.e(TAG, "initBasePara: mDp == null!!!");
            return;
        }
        // Here density is 50 dp in pixels, and both outer branches apply the same mapping. Larger
        // icons move from 0.92 toward 0.89 across 50 to 60 dp, smaller ones toward 0.9999 across
        // 50 to 40 dp, and exactly 50 dp keeps 0.92. With density 3, a 165 px icon gives (165 -
        // 150) / (180 - 150) = 0.5 and a scale of 0.905, while a 135 px icon gives 0.5 and about
        // 0.96. Icons beyond 60 dp or below 40 dp extrapolate past these bounds.
        float density = this.mDp.config().getDensity() * 50.0f;
        float iconSizePx = this.mDp.icon().getIconSizePx();
        if (this.mDp.icon().getIconSizePx() > ((int) (this.mDp.config().getDensity() * density)) && this.mDp.config().getDensity() * 10.0f != 0.0f) {
            if (iconSizePx > density) {
                this.mFallenCompletedStateScale = Utilities.mapRange((1.0f * (iconSizePx - density)) / ((this.mDp.config().getDensity() * 60.0f) - density), KEY_ITEM_FALLEN_FINISH_SCALE_65_DEFAULT, KEY_ITEM_FALLEN_FINISH_SCALE_65_MIN);
            } else if (iconSizePx < density) {
                this.mFallenCompletedStateScale = Utilities.mapRange((1.0f * (density - iconSizePx)) / (density - (this.mDp.config().getDensity() * 40.0f)), KEY_ITEM_FALLEN_FINISH_SCALE_65_DEFAULT, KEY_ITEM_FALLEN_FINISH_SCALE_65_MAX);
            } else {
                this.mFallenCompletedStateScale = KEY_ITEM_FALLEN_FINISH_SCALE_65_DEFAULT;
            }
        } else if (iconSizePx > density) {
            this.mFallenCompletedStateScale = Utilities.mapRange((1.0f * (iconSizePx - density)) / ((this.mDp.config().getDensity() * 60.0f) - density), KEY_ITEM_FALLEN_FINISH_SCALE_65_DEFAULT, KEY_ITEM_FALLEN_FINISH_SCALE_65_MIN);
        } else if (iconSizePx < density) {
            this.mFallenCompletedStateScale = Utilities.mapRange((1.0f * (density - iconSizePx)) / (density - (this.mDp.config().getDensity() * 40.0f)), KEY_ITEM_FALLEN_FINISH_SCALE_65_DEFAULT, KEY_ITEM_FALLEN_FINISH_SCALE_65_MAX);
        } else {
            this.mFallenCompletedStateScale = KEY_ITEM_FALLEN_FINISH_SCALE_65_DEFAULT;
        }
        // The focused scale always sits 0.1 above the resting one, for example 0.905 + 0.1 =
        // 1.005.
        this.mFallenIconFocusedScale = this.mFallenCompletedStateScale + KEY_ITEM_SCALE_DELTA;
    }

    /**
     * Builds a four-entry offset array. The first two entries are the scaled icon size plus the
     * default item gap (150 × 0.92 + gap = 138 + gap), and the last two stay 0. initIconFallenPara
     * passes it on to the distance setup.
     */
    private float[] initBigFolderOffset() {
        float[] offsets = new float[4];
        float iconSizePx = this.mDp.icon().getIconSizePx() * this.mFallenCompletedStateScale;
        float dimensionPixelOffset = this.mLauncher.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_item_default_gap) + iconSizePx;
        offsets[0] = dimensionPixelOffset;
        offsets[1] = dimensionPixelOffset;
        if (LogUtils.isLoggableDebug()) {
            StringBuilder builder = FloatLabelBuilder.a("icon fallen in workspace: itemIconScaleSize=", iconSizePx, ", offsets=");
            AppFeatureChecker.d(offsets, builder, ", mBigFolderFallenCompletedStateScale=");
            builder.append(this.mBigFolderFallenCompletedStateScale);
            builder.append(", mFallenCompletedStateScale=");
            builder.append(this.mFallenCompletedStateScale);
            builder.append(", iconSizePx=");
            builder.append(this.mDp.icon().getIconSizePx());
            LogUtils.d(TAG, builder.toString());
        }
        return offsets;
    }

    /**
     * Queues translation animators from the view's current offsets to the targets, plus scale
     * animators for plain views only. Converted icons, big folders and containers scale through
     * their convert params instead, in the listener that performValueAnimation attaches to
     * TRANSLATION_Y.
     */
    private void initFallenIconAnimationState(AnimatorSet animatorSet, int duration, Interpolator interpolator, View view, float translationX, float translationY, float scale) {
        performValueAnimation(animatorSet, duration, interpolator, view, View.TRANSLATION_X, view.getTranslationX(), translationX);
        performValueAnimation(animatorSet, duration, interpolator, view, View.TRANSLATION_Y, view.getTranslationY(), translationY);
        if ((!(view instanceof FlexibleFolderIcon) || !((FlexibleFolderIcon) view).getFolderInfo().hasExtendedGrids()) && ((!(view instanceof BubbleTextView) || !((BubbleTextView) view).hasExtendedGrids()) && !(view instanceof ShortcutContainer))) {
            performValueAnimation(animatorSet, duration, interpolator, view, View.SCALE_X, view.getScaleX(), scale);
            performValueAnimation(animatorSet, duration, interpolator, view, View.SCALE_Y, view.getScaleY(), scale);
        }
    }

    /**
     * Uses the folder's own page indicator only when the folder has more than one page. Keeps the
     * header, and keeps the recommend footer only when the folder supports it and it is showing.
     */
    private void initFolderExtraItems(Folder folder) {
        if (folder.getContent().getPageCount() > 1) {
            this.mPageIndicator = folder.getContent().getPageIndicator();
        }
        if (folder instanceof OplusFolder) {
            OplusFolder oplusFolder = (OplusFolder) folder;
            this.mOpenFolderHeader = oplusFolder.getFolderHeader();
            if (oplusFolder.supportFooterRecommend()) {
                FooterController footerController = oplusFolder.getFooterController();
                if (footerController.recommendIsShowing()) {
                    this.mOpenFolderRecommendFooter = footerController.getRecommendFooter();
                }
            }
        }
    }

    /**
     * Counts the distinct grid rows that hold icons, folders or containers on the current page (a
     * folder page or a workspace page), along with their min and max row, and hands these to
     * IconFallenUtils.initLinesInfo. Returns whether a big folder is present. Scanning stops at
     * the first child in the hotseat container.
     */
    private boolean initIconLinesInfo(Folder folder) {
        ArrayList<Integer> cellYList = new ArrayList<>();
        OplusWorkspace workspace = this.mLauncher.getWorkspace();
        View pageAt = workspace.getPageAt(workspace.getCurrentPage());
        CellLayout currentCellLayout = null;
        if (folder != null) {
            currentCellLayout = folder.getContent().getCurrentCellLayout();
        } else {
            // The loop keeps the layout that is the current workspace page; if none matches, no
            // rows are counted.
            for (CellLayout cellLayout : workspace.getWorkspaceAndHotseatCellLayouts()) {
                if (pageAt == cellLayout) {
                    currentCellLayout = cellLayout;
                }
            }
        }
        int minCellY = 0;
        boolean hasBigFolder = false;
        int maxCellY = 0;
        if (currentCellLayout != null) {
            ViewGroup shortcutsAndWidgets = currentCellLayout.getShortcutsAndWidgets();
            int childCount = shortcutsAndWidgets.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = shortcutsAndWidgets.getChildAt(i);
                ItemInfo itemInfo = (ItemInfo) childAt.getTag();
                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    break;
                }
                boolean isBigFolder = (childAt instanceof FlexibleFolderIcon) && itemInfo.hasExtendedGrids();
                if (isBigFolder) {
                    checkBigFolderStates((FlexibleFolderIcon) childAt);
                }
                if ((childAt instanceof BubbleTextView) || (childAt instanceof FlexibleFolderIcon) || (childAt instanceof ShortcutContainer)) {
                    if (i == 0 || minCellY > itemInfo.getCellY()) {
                        minCellY = itemInfo.getCellY();
                    }
                    if (maxCellY < itemInfo.getCellY()) {
                        maxCellY = itemInfo.getCellY();
                    }
                    if (!cellYList.contains(Integer.valueOf(itemInfo.getCellY()))) {
                        cellYList.add(Integer.valueOf(itemInfo.getCellY()));
                    }
                    // Tall items (span Y > 1) whose row is above 1 also occupy the next row. Items
                    // at rows 0 and 2 plus a two-tall item at row 3 give rows {0, 2, 3, 4}, a
                    // count of 4, min 0 and max 4. A two-tall item at row 1 adds no extra row.
                    if ((((childAt instanceof BubbleTextView) && ((BubbleTextView) childAt).mInfo.getSpanY() > 1) || ((childAt instanceof ShortcutContainer) && ((ShortcutContainer) childAt).getShortcutContainerInfo() != null && ((ShortcutContainer) childAt).getShortcutContainerInfo().getSpanY() > 1) || ((childAt instanceof FlexibleFolderIcon) && ((FlexibleFolderIcon) childAt).hasGridY2())) && itemInfo.getCellY() > 1 && !cellYList.contains(Integer.valueOf(itemInfo.getCellY() + 1))) {
                        cellYList.add(Integer.valueOf(itemInfo.getCellY() + 1));
                        if (maxCellY < itemInfo.getCellY() + 1) {
                            maxCellY = itemInfo.getCellY() + 1;
                        }
                    }
                    hasBigFolder = hasBigFolder || isBigFolder;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "initIconLinesInfo info.title=" + ((Object) itemInfo.title) + ", cellAndSpan=(" + itemInfo.getCellX() + "," + itemInfo.getCellY() + "," + itemInfo.getSpanX() + "," + itemInfo.getSpanY() + ")");
                    }
                }
            }
        }
        IconFallenUtils.initLinesInfo(cellYList.size(), minCellY, maxCellY);
        return hasBigFolder;
    }

    /**
     * Prepares every child of the current workspace page. It stops running translation animators,
     * ends container change animations and sets up fall distances. It then sets scale pivots:
     * fallen scale centres for icons, folders and containers, and row- and direction-dependent
     * pivots for widgets. Items whose distance setup fails keep their existing pivots.
     */
    private void initWorkspaceFallenItems(int direction) {
        OplusWorkspace workspace = this.mLauncher.getWorkspace();
        View pageAt = workspace.getPageAt(workspace.getCurrentPage());
        for (CellLayout cellLayout : workspace.getWorkspaceAndHotseatCellLayouts()) {
            if (!(cellLayout instanceof Hotseat) && cellLayout == pageAt) {
                ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
                int childCount = shortcutsAndWidgets.getChildCount();
                if (LogUtils.isLoggableDebug()) {
                    ConfigLogUtils.a(childCount, "initWorkspaceFallenItems : itemCount = ", TAG);
                }
                for (int i = 0; i < childCount; i++) {
                    View childAt = shortcutsAndWidgets.getChildAt(i);
                    if (childAt instanceof OplusBubbleTextView) {
                        OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) childAt;
                        if (oplusBubbleTextView.mOPlusBtvExtV2.getTransAnimator() != null && oplusBubbleTextView.mOPlusBtvExtV2.getTransAnimator().isRunning()) {
                            oplusBubbleTextView.mOPlusBtvExtV2.getTransAnimator().cancelAnimations();
                        }
                    }
                    // A bubble that belongs to a container is replaced by that container for the
                    // rest of the setup.
                    View endChangeAnimIfReplaceState = endChangeAnimIfReplaceState(childAt);
                    if (endChangeAnimIfReplaceState != null) {
                        childAt = endChangeAnimIfReplaceState;
                    }
                    if (!IconFallenUtils.initItemFallenDistance(this.mLauncher.getApplicationContext(), childAt)) {
                        if (LogUtils.isLoggableError()) {
                            LogUtils.e(TAG, "initFallenDistance is false");
                        }
                    } else if ((childAt instanceof OplusBubbleTextView) || (childAt instanceof ShortcutContainer) || (childAt instanceof FlexibleFolderIcon)) {
                        IconFallenUtils.initRecomputeBuildParams(childAt, this.mDp, this.mFallenCompletedStateScale);
                        childAt.setPivotX(IconFallenUtils.getScaleCenterXY(childAt, true));
                        childAt.setPivotY(IconFallenUtils.getScaleCenterXY(childAt, false));
                    } else {
                        // Widget pivots. Direction 0 pivots at the leading edge: x 0, or the full
                        // width in RTL. Other directions with 5 or 6 rows use width × 2 / 7, so
                        // 700 px gives 200, and in RTL width - width / 3, about 466.7. With 4 rows
                        // the pivot is width / 5 = 140, and in RTL also about 466.7. Pivot Y is
                        // half the measured height, and other row counts leave the pivot
                        // unchanged.
                        boolean isDefaultDirection = direction == 0;
                        int rows = UiConfig.getRows();
                        float pivotX = 0.0f;
                        if (rows == 6 || UiConfig.getRows() == 5) {
                            if (!isDefaultDirection) {
                                pivotX = childAt.getWidth() * 2.0f / this.mWidgetScalePivotX56LTR;
                            }
                            childAt.setPivotX(pivotX);
                            childAt.setPivotY(childAt.getMeasuredHeight() / 2.0f);
                            if (Utilities.isRtl(this.mLauncher.getResources())) {
                                float width = childAt.getWidth();
                                if (!isDefaultDirection) {
                                    width -= childAt.getWidth() / this.mWidgetScalePivotX56RTL;
                                }
                                childAt.setPivotX(width);
                                float width2 = childAt.getWidth();
                                if (!isDefaultDirection) {
                                    width2 -= childAt.getWidth() / this.mWidgetScalePivotX56RTL;
                                }
                                childAt.setPivotX(width2);
                            }
                        } else if (UiConfig.getRows() == 4) {
                            if (!isDefaultDirection) {
                                pivotX = childAt.getWidth() / this.mWidgetScalePivotX46LTR;
                            }
                            childAt.setPivotX(pivotX);
                            childAt.setPivotY(childAt.getMeasuredHeight() / 2.0f);
                            if (Utilities.isRtl(this.mLauncher.getResources())) {
                                float width = childAt.getWidth();
                                if (!isDefaultDirection) {
                                    width -= childAt.getWidth() / this.mWidgetScalePivotX46RTL;
                                }
                                childAt.setPivotX(width);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the tag is a workspace item and the container's info exists but no longer
     * lists that item.
     */
    private boolean isShortcutRemoved(ShortcutContainer shortcutContainer, Object tag) {
        ShortcutContainerInfo shortcutContainerInfo;
        if ((tag instanceof WorkspaceItemInfo) && (shortcutContainerInfo = shortcutContainer.getShortcutContainerInfo()) != null && !shortcutContainerInfo.containsItem((WorkspaceItemInfo) tag)) {
            return true;
        }
        return false;
    }

    /**
     * Multiplies mAlpha by (1 - progress) on each frame, so the decay compounds: starting from
     * 0.6, a frame at 0.5 gives 0.3 and a frame at 1 gives 0. It only changes the field read by
     * later animators, not any view.
     */
    private void decayAlpha(ValueAnimator valueAnimator) {
        float progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        float alpha = this.mAlpha;
        this.mAlpha = alpha - (progress * alpha);
    }

    /**
     * If the launcher reaches OVERVIEW while a folder or header alpha animation runs, the view is
     * forced opaque and the animator is cancelled so the view does not stay faded.
     */
    private void restoreAlphaInOverview(View view, ValueAnimator valueAnimator) {
        Launcher launcher = this.mLauncher;
        if (launcher != null && launcher.getStateManager().getState() == LauncherState.OVERVIEW) {
            view.setAlpha(1.0f);
            valueAnimator.cancel();
        }
    }

    /**
     * Drives a big folder's preview scale from its TRANSLATION_Y animator. When entering, the
     * fraction is remapped to start at the drag's last value: with mBigFolderFallenValue 0.4,
     * fraction 0.5 becomes 0.7 and the current scale becomes 1 + 0.7 × (end - 1). When leaving,
     * the fraction is reversed, and the colour progress is the share of the way from 1 to the end
     * scale the current scale has already gone, times that reversed fraction. The current scale
     * itself is not changed.
     */
    private void updateBigFolderFallenScale(FlexibleFolderIcon flexibleFolderIcon, ValueAnimator valueAnimator) {
        ConvertParams convertParams = flexibleFolderIcon.getMConvertParams();
        if (convertParams == null) {
            LogUtils.i(TAG, "performValueAnimation, icon.getMConvertParams is null");
            return;
        }
        float animatedFraction = valueAnimator.getAnimatedFraction();
        if (!this.mHandingIconFallenState) {
            animatedFraction = 1.0f - animatedFraction;
        }
        if (!Float.isInfinite(animatedFraction) && !Float.isNaN(animatedFraction)) {
            if (this.mHandingIconFallenState) {
                if (this.mBigFolderFallenValue != 0.0f) {
                    animatedFraction = Utilities.mapRange(animatedFraction, this.mBigFolderFallenValue, 1.0f);
                }
                convertParams.setCurScaleX(Utilities.mapRange(animatedFraction, 1.0f, convertParams.getFallenEndScaleX()));
                convertParams.setCurScaleY(Utilities.mapRange(animatedFraction, 1.0f, convertParams.getFallenEndScaleY()));
                IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, flexibleFolderIcon, animatedFraction, animatedFraction);
            } else {
                IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, flexibleFolderIcon,
                        (1.0f - convertParams.getCurScaleX()) / (1.0f - convertParams.getFallenEndScaleX()) * animatedFraction,
                        (1.0f - convertParams.getCurScaleY()) / (1.0f - convertParams.getFallenEndScaleY()) * animatedFraction);
            }
        }
    }

    /**
     * Same scheme as updateBigFolderFallenScale, for converted bubble icons and containers, each
     * remapped from its own recorded drag value. Views with no convert params are skipped.
     */
    private void updateConvertIconFallenScale(View view, ValueAnimator valueAnimator) {
        boolean isShortcutContainer = view instanceof ShortcutContainer;
        ConvertIconParams convertIconParams;
        if (isShortcutContainer) {
            convertIconParams = ((ShortcutContainer) view).getMConvertIconParams();
        } else if (view instanceof BubbleTextView && ((BubbleTextView) view).hasExtendedGrids()) {
            convertIconParams = ((BubbleTextView) view).getConvertIconParams();
        } else {
            convertIconParams = null;
        }
        if (convertIconParams == null) {
            LogUtils.i(TAG, "performValueAnimation, icon.getMConvertParams is null");
            return;
        }
        float animatedFraction = valueAnimator.getAnimatedFraction();
        if (!this.mHandingIconFallenState) {
            animatedFraction = 1.0f - animatedFraction;
        }
        if (!Float.isInfinite(animatedFraction) && !Float.isNaN(animatedFraction)) {
            if (this.mHandingIconFallenState) {
                if (view instanceof BubbleTextView && ((BubbleTextView) view).hasExtendedGrids() && this.mBigIconFallenValue != 0.0f) {
                    animatedFraction = Utilities.mapRange(animatedFraction, this.mBigIconFallenValue, 1.0f);
                } else if (isShortcutContainer && this.mShortcutContainerFallenValue != 0.0f) {
                    animatedFraction = Utilities.mapRange(animatedFraction, this.mShortcutContainerFallenValue, 1.0f);
                }
                convertIconParams.setCurScaleX(Utilities.mapRange(animatedFraction, 1.0f, convertIconParams.getFallenEndScaleX()));
                convertIconParams.setCurScaleY(Utilities.mapRange(animatedFraction, 1.0f, convertIconParams.getFallenEndScaleY()));
                IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, view, animatedFraction, animatedFraction);
            } else {
                IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, view,
                        (1.0f - convertIconParams.getCurScaleX()) / (1.0f - convertIconParams.getFallenEndScaleX()) * animatedFraction,
                        (1.0f - convertIconParams.getCurScaleY()) / (1.0f - convertIconParams.getFallenEndScaleY()) * animatedFraction);
            }
        }
    }

    /**
     * Creates one property animator from the start value to the end value, adds it to the set so
     * it runs with the others, and returns it so callers can add listeners. NaN or infinite scale
     * ends become 1. Page indicator and hotseat alpha use their own alpha animator when it is a
     * ValueAnimator, and folder and layout alpha gets the overview guard. Big folders (when
     * mHasBigFolder is set) and converted icons also get a scale listener on TRANSLATION_Y, so
     * their scale follows the translation progress.
     */
    private ValueAnimator performValueAnimation(AnimatorSet animatorSet, int duration, Interpolator interpolator, View view, Property<View, Float> property, float from, float to) {
        if (property == View.SCALE_X || property == View.SCALE_Y) {
            from = sanitizeScaleValue(from);
            to = sanitizeScaleValue(to);
        }
        ValueAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        if (property == View.ALPHA) {
            if (view instanceof OplusPageIndicator) {
                AnimInfo animInfo = new AnimInfo(from, to);
                Animator alphaAnimator = ((OplusPageIndicator) view).getAnimationImpl().createAlphaAnim(animInfo);
                if (alphaAnimator instanceof ValueAnimator) {
                    animator = (ValueAnimator) alphaAnimator;
                }
            } else if (view instanceof OplusHotseat) {
                AnimInfo animInfo = new AnimInfo(from, to);
                Animator alphaAnimator = ((OplusHotseat) view).getAnimationImpl().createAlphaAnim(animInfo);
                if (alphaAnimator instanceof ValueAnimator) {
                    animator = (ValueAnimator) alphaAnimator;
                }
            } else if (view instanceof Folder || view instanceof ConstraintLayout) {
                animator.addUpdateListener(animation -> restoreAlphaInOverview(view, animation));
            }
        }
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animatorSet.play(animator);
        if (property == View.TRANSLATION_Y && this.mHasBigFolder && view instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
            if (flexibleFolderIcon.getFolderInfo().hasExtendedGrids()) {
                animator.addUpdateListener(animation -> updateBigFolderFallenScale(flexibleFolderIcon, animation));
                return animator;
            }
        }
        if (property == View.TRANSLATION_Y && ((view instanceof BubbleTextView && ((BubbleTextView) view).hasExtendedGrids()) || view instanceof ShortcutContainer)) {
            animator.addUpdateListener(animation -> updateConvertIconFallenScale(view, animation));
        }
        return animator;
    }

    /**
     * Puts every collected view back at once: zero translation, scale 1, and labels, badges and
     * visibility restored per type. It then restores the drawer handle alpha and empties
     * mFallenList. Chrome is restored only during a reset animation, in the fallen state, in
     * NORMAL or in OVERVIEW. The hotseat is made visible only in the first two cases, or in NORMAL
     * with no folder open.
     */
    private void resetAllWithoutAnimation() {
        if (this.mLauncher == null) {
            LogUtils.w(TAG, "resetAllWithoutAnimation do nothing ,mlauncher is null");
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            StringBuilder builder = new StringBuilder("resetAllWithoutAnimation: mFallenList.size() = ");
            ArrayList<View> fallenList = this.mFallenList;
            builder.append(fallenList != null ? fallenList.size() : 0);
            builder.append(". caller = ");
            builder.append(Debug.getCallers(10));
            LogUtils.i(TAG, builder.toString());
        }
        if (this.mResetAninmatorRunning.booleanValue() || isInstateIconFallen() || this.mLauncher.isInState(LauncherState.NORMAL) || this.mLauncher.isInState(LauncherState.OVERVIEW)) {
            if (this.mPageIndicator != null) {
                this.mPageIndicator.setTranslationY(0.0f);
                View animIndicatorView = getAnimIndicatorView();
                if (!AbstractFloatingView.getOpenFolderNoAnim(this.mLauncher)) {
                    animIndicatorView.setAlpha(1.0f);
                }
            }
            if (this.mOpenFolderHeader != null) {
                this.mOpenFolderHeader.setTranslationY(0.0f);
                this.mOpenFolderHeader.setTranslationX(0.0f);
                this.mOpenFolderHeader.setAlpha(1.0f);
            }
            if (this.mOpenFolderRecommendFooter != null) {
                this.mOpenFolderRecommendFooter.setTranslationY(0.0f);
                this.mOpenFolderRecommendFooter.setAlpha(1.0f);
            }
        }
        ArrayList<View> fallenList = this.mFallenList;
        if (fallenList != null) {
            for (View view : fallenList) {
                view.setTranslationY(0.0f);
                view.setTranslationX(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                if (view instanceof Hotseat) {
                    if (this.mResetAninmatorRunning.booleanValue() || isInstateIconFallen() || (this.mLauncher.isInState(LauncherState.NORMAL) && !Folder.isFolderOpened(this.mLauncher))) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else if (view instanceof OplusBubbleTextView) {
                    OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) view;
                    oplusBubbleTextView.setTextAlpha(1.0f);
                    oplusBubbleTextView.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(oplusBubbleTextView.getText())) {
                        oplusBubbleTextView.setTextVisibility(true);
                    }
                    if (oplusBubbleTextView.hasExtendedGrids()) {
                        IconFallenUtils.resetItemRecomputeBuildParams(oplusBubbleTextView);
                    }
                } else if (view instanceof FlexibleFolderIcon) {
                    FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
                    if (flexibleFolderIcon.getFolderInfo().hasExtendedGrids()) {
                        IconFallenUtils.resetItemRecomputeBuildParams(flexibleFolderIcon);
                        flexibleFolderIcon.setTextVisible(true);
                    }
                    flexibleFolderIcon.setTextAlpha(1.0f);
                    view.setVisibility(View.VISIBLE);
                } else if (view instanceof ShortcutContainer) {
                    ShortcutContainer shortcutContainer = (ShortcutContainer) view;
                    IconFallenUtils.resetItemRecomputeBuildParams(shortcutContainer);
                    shortcutContainer.setTextVisible(true);
                    shortcutContainer.setVisibility(View.VISIBLE);
                } else {
                    view.setAlpha(1.0f);
                }
            }
            setDrawerHandleVisibility(0, 1.0f);
            this.mFallenList.clear();
        }
    }

    /**
     * Reset target: translation 0 on both axes, and scale 1 for plain views.
     */
    private void resetFallenIconState(AnimatorSet animatorSet, int duration, Interpolator interpolator, View view) {
        initFallenIconAnimationState(animatorSet, duration, interpolator, view, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Runs before an animated reset. It shrinks an enlarged converted icon that was last touched.
     * It also releases a big-folder item that is still pressed, meaning its stored click scale is
     * below the item's current scale. That release cancels a running press animation and clears
     * the press index and click flag.
     */
    private void resetFocusItem() {
        FlexibleFolderIcon flexibleFolderIcon;
        View view = this.mLastTouchedView;
        if (view instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            if (bubbleTextView.hasExtendedGrids()) {
                float scaleX = bubbleTextView.getScaleX();
                float scaleY = bubbleTextView.getScaleY();
                if (scaleX > 1.0f || scaleY > 1.0f) {
                    clearKeyViewFocus(this.mLastTouchedView);
                }
            }
        }
        View lastTouchedView = this.mLastTouchedView;
        if (lastTouchedView instanceof BigFolderItemIcon) {
            flexibleFolderIcon = ((BigFolderItemIcon) lastTouchedView).getParentFolderIcon();
        } else if (lastTouchedView instanceof FlexibleFolderIcon) {
            flexibleFolderIcon = (FlexibleFolderIcon) lastTouchedView;
        } else {
            return;
        }
        if (flexibleFolderIcon != null && flexibleFolderIcon.getPreviewItemManager() != null && flexibleFolderIcon.getMFallenLastFolderDownIndex() >= 0) {
            ArrayList<PreviewItemDrawingParams> currentPageParams = flexibleFolderIcon.getPreviewItemManager().getCurrentPageParams();
            if (flexibleFolderIcon.getMFallenClickIconScale() < currentPageParams.get(flexibleFolderIcon.getMFallenLastFolderDownIndex()).scale) {
                ValueAnimator valueAnimator = this.mFolderAnimator;
                if (valueAnimator != null && valueAnimator.isRunning()) {
                    this.mFolderAnimator.cancel();
                }
                flexibleFolderIcon.setMFallenLastFolderDownIndex(-1);
                flexibleFolderIcon.setFallenClick(false);
            }
        }
    }

    /**
     * Clears the press index and click flag on every big folder that fell.
     */
    private void resetFolderFallenClickState() {
        ArrayList<View> fallenList = this.mFallenList;
        if (fallenList != null) {
            for (View view : fallenList) {
                if (view instanceof FlexibleFolderIcon) {
                    FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
                    flexibleFolderIcon.setFallenClick(false);
                    flexibleFolderIcon.setMFallenLastFolderDownIndex(-1);
                }
            }
        }
    }

    public static void resetInstance() {
        sInstance = null;
    }

    /**
     * Cleanup after a launch. A launched big-folder item with a target component releases its
     * folder's focus and clears every folder's press state. Otherwise, for a focused container, it
     * marks a fallen click when the last index was 0, or was a later slot whose shortcut had no
     * tag.
     */
    private void resetItemFallenClickState() {
        View view = this.mLastTouchedView;
        if (view != null && (view instanceof BigFolderItemIcon)) {
            BigFolderItemIcon bigFolderItemIcon = (BigFolderItemIcon) view;
            WorkspaceItemInfo itemData = bigFolderItemIcon.getItemInfo();
            if (itemData != null && itemData.getTargetComponent() != null) {
                clearKeyViewFocus(bigFolderItemIcon.getParentFolderIcon());
                resetFolderFallenClickState();
                return;
            }
            return;
        }
        View focusKeyView = this.mFocusKeyView;
        if (focusKeyView instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) focusKeyView;
            int lastIndex = this.mLastTouchShortcutContanierIndex;
            boolean fallenClick = lastIndex == 0;
            if (!fallenClick && lastIndex > 0) {
                fallenClick = shortcutContainer.getContentView().getChildAt(this.mLastTouchShortcutContanierIndex).findViewById(R.id.shortcutIcon).getTag() == null;
            }
            if (fallenClick) {
                shortcutContainer.setFallenClick(true);
            }
        }
    }

    /**
     * Final snap back to normal. It releases the hidden folder, resets every collected view, and
     * hides chrome when a folder was launched. It shows a folder-hosted indicator again while a
     * folder is open in state 2, and finally clears all touch and focus references.
     */
    private void resetNormalState() {
        Launcher launcher = this.mLauncher;
        if (launcher != null && launcher.getStateManager() != null) {
            LogUtils.toFile(TAG, "resetFallenIcons : mState = " + this.mLauncher.getStateManager().getState() + ". mCurrentStableState = " + this.mLauncher.getStateManager().getCurrentStableState() + ". mLastStableState = " + this.mLauncher.getStateManager().getLastState());
        }
        AppHiddenFolder appHiddenFolder = this.mHiddenFolder;
        if (appHiddenFolder != null) {
            appHiddenFolder.notifyFallenStatus(true);
            this.mHiddenFolder = null;
        }
        resetAllWithoutAnimation();
        // Runs after resetAllWithoutAnimation, so these visibilities override what that call
        // restored when the touch-up opened a folder.
        if (this.mIconFallenTouchUpOnFolderFlag) {
            LogUtils.d(TAG, "set hotseat invisible because touch up on folder");
            View pageIndicator = this.mPageIndicator;
            if (pageIndicator != null) {
                pageIndicator.setVisibility(View.INVISIBLE);
            }
            ConstraintLayout folderHeader = this.mOpenFolderHeader;
            if (folderHeader != null) {
                folderHeader.setVisibility(View.INVISIBLE);
            }
            ConstraintLayout recommendFooter = this.mOpenFolderRecommendFooter;
            if (recommendFooter != null) {
                recommendFooter.setVisibility(View.INVISIBLE);
            }
        }
        Launcher launcher2 = this.mLauncher;
        if (launcher2 != null) {
            MultipleSizeGroup open = Folder.getOpen(launcher2);
            if (open != null && open.getState() == 2) {
                View pageIndicator = this.mPageIndicator;
                if (pageIndicator instanceof OplusPageIndicator) {
                    if (((OplusPageIndicator) pageIndicator).isFolderHost()) {
                        LogUtils.d(TAG, "again set pageIndicator is visible and alpha");
                        this.mPageIndicator.setVisibility(View.VISIBLE);
                        this.mPageIndicator.setAlpha(1.0f);
                    }
                }
            }
        }
        this.mIconFallenTouchUpOnFolderFlag = false;
        this.mLastTouchedView = null;
        this.mFocusKeyView = null;
        this.mUnFocusKeyView = null;
    }

    /**
     * Called when auto-fallen is cancelled. A hotseat left fully transparent is made opaque again,
     * but only in NORMAL and only when no floating view of the masked types is open.
     */
    private void restoreHotseatAlphaIfNeeded() {
        Launcher launcher = this.mLauncher;
        if (launcher != null) {
            OplusHotseat hotseat = launcher.getHotseat();
            if (hotseat == null || hotseat.getAlpha() != 0.0f || !this.mLauncher.isInState(LauncherState.NORMAL) || AbstractFloatingView.getAnyView(this.mLauncher, 109051903) != null) {
                return;
            }
            hotseat.setAlpha(1.0f);
            LogUtils.toFile(TAG, "restoreHotseatAlphaIfNeeded,reset hotseat alpha to 1");
        }
    }

    /**
     * Guards scale animator ends: NaN or infinity becomes 1 with a warning, and other values pass
     * through unchanged.
     */
    private static float sanitizeScaleValue(float value) {
        if (!Float.isNaN(value) && !Float.isInfinite(value)) {
            return value;
        }
        LogUtils.w(TAG, "sanitizeScaleValue: unexpected, NAN/Infinite value, fallback to default ");
        return 1.0f;
    }

    /**
     * Applies alpha to the apps view. It does nothing when the launcher is gone or when the apps
     * view is the all-apps container type.
     */
    private void setDrawerHandleVisibility(int visibility, float alpha) {
        Launcher launcher = this.mLauncher;
        if (launcher == null) {
            return;
        }
        View appsView = launcher.getAppsView();
        if (appsView instanceof OplusLauncherAllAppsContainerView) {
            return;
        }
        appsView.setAlpha(alpha);
    }

    /**
     * Routes the launch through the normal click handler and records whether a folder was tapped,
     * which the reset paths read.
     */
    private void startActivity(View view) {
        ItemClickHandler.INSTANCE.onClick(view);
        this.mIconFallenTouchUpOnFolderFlag = (view instanceof FolderIcon) || (view instanceof FlexibleFolderIcon);
    }

    /**
     * The flag must be set before cancel, because cancelling runs the set's end listener, and that
     * listener completes the fallen state unless the flag is set. A new empty set replaces the old
     * one because iconFallenAuto adds into whatever set this field holds.
     */
    public void cancelAutoFallen() {
        LogUtils.toFile(TAG, "cancelAutoFallen ");
        this.mIsCancelAutoFallen = true;
        this.mAutoFallenAnimatorSet.cancel();
        this.mAutoFallenAnimatorSet = new AnimatorSet();
    }

    /**
     * Animates a view from its focused size back to its resting size over 66 ms. A running shrink
     * is cancelled, and its end listener still snaps that view. The view shrunk before is snapped
     * to its resting size, and this view becomes mUnFocusKeyView. A null view only snaps the
     * previous one.
     */
    public void clearKeyViewFocus(final View view) {
        if (view != null) {
            ValueAnimator valueAnimator = this.mAnimaOut;
            if (valueAnimator != null && valueAnimator.isRunning()) {
                this.mAnimaOut.cancel();
            }
            if (LogUtils.isLoggableDebug()) {
                ViewLogHelper.b(view, "clearKeyViewFocusDelay view ", TAG);
            }
            final ItemInfo itemInfo = (ItemInfo) view.getTag();
            setAppIconNormalSize(this.mUnFocusKeyView);
            this.mUnFocusKeyView = view;
            this.mAnimaOut = ValueAnimator.ofFloat(0.0f, 1.0f);
            this.mAnimaOut.setDuration(66L);
            this.mAnimaOut.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
            // Big folders jump straight to 1. Converted desktop icons go from 1.05 to 1,
            // multiplied by the fallen end scale when they are not bitmap-backed. Containers go
            // from fallen end × 1.05 to fallen end × 1. Everything else goes down from the focused
            // scale by 0.1, for example 1.02 to 0.92.
            this.mAnimaOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    View targetView = view;
                    if (targetView instanceof FlexibleFolderIcon) {
                        FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) targetView;
                        flexibleFolderIcon.setScaleX(1.0f);
                        flexibleFolderIcon.setScaleY(1.0f);
                        return;
                    }
                    if (targetView instanceof BubbleTextView) {
                        BubbleTextView bubbleTextView = (BubbleTextView) targetView;
                        if (bubbleTextView.hasExtendedGrids() && itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                            if (bubbleTextView.getIcon() instanceof FastBitmapDrawable) {
                                float scale = 1.05f - (progress * 0.05f);
                                bubbleTextView.setScaleX(scale);
                                bubbleTextView.setScaleY(scale);
                                return;
                            } else if (bubbleTextView.getConvertIconParams() != null) {
                                float fallenEndScaleX = bubbleTextView.getConvertIconParams().getFallenEndScaleX();
                                float scale = 1.05f - (progress * 0.05f);
                                bubbleTextView.setScaleX(fallenEndScaleX * scale);
                                bubbleTextView.setScaleY(bubbleTextView.getConvertIconParams().getFallenEndScaleY() * scale);
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    if (targetView instanceof ShortcutContainer) {
                        ShortcutContainer shortcutContainer = (ShortcutContainer) targetView;
                        if (shortcutContainer.getMConvertIconParams() != null) {
                            float fallenEndScaleX = shortcutContainer.getMConvertIconParams().getFallenEndScaleX();
                            float scale = 1.05f - (progress * 0.05f);
                            shortcutContainer.setScaleX(fallenEndScaleX * scale);
                            shortcutContainer.setScaleY(shortcutContainer.getMConvertIconParams().getFallenEndScaleY() * scale);
                            return;
                        }
                    }
                    float delta = progress * 0.1f;
                    view.setScaleX(OplusIconFallenAnimationManager.this.mFallenIconFocusedScale - delta);
                    view.setScaleY(OplusIconFallenAnimationManager.this.mFallenIconFocusedScale - delta);
                }
            });
            this.mAnimaOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "clearKeyViewFocusDelay onAnimationEnd focusView " + view);
                    // Ends on the exact resting size whatever the last frame was, and also runs on
                    // cancel.
                    OplusIconFallenAnimationManager.this.setAppIconNormalSize(view);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            this.mAnimaOut.start();
            return;
        }
        setAppIconNormalSize(this.mUnFocusKeyView);
    }

    /**
     * Hit-tests a touch inside a big folder's preview, using the index from inFallenIconsRectArea
     * relative to the end position. An index equal to the clickable icon count selects the stacked
     * slot; otherwise it selects a regular item from the current page's non-stacked params. A
     * changed index animates the press. Returns the folder for the stacked slot, a new
     * BigFolderItemIcon for other non-negative indexes, and null when nothing was hit or the view
     * is not a big folder with a preview manager.
     */
    public View clickBigFolderItemIcon(View view, float x, float y, float[] endPos, Context context) {
        if (view instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
            if (flexibleFolderIcon.hasExtendedGrids()) {
                if (flexibleFolderIcon.getPreviewItemManager() == null) {
                    return null;
                }
                int inFallenIconsRectArea = flexibleFolderIcon.inFallenIconsRectArea(x - endPos[0], y - endPos[1]);
                ArrayList<WorkspaceItemInfo> items = new ArrayList<>();
                ArrayList<PreviewItemDrawingParams> currentPageParams = flexibleFolderIcon.getPreviewItemManager().getCurrentPageParams();
                // Stacked params are skipped, so items lists only the page's single items, which
                // the regular-index branch indexes into.
                for (PreviewItemDrawingParams previewItemDrawingParams : currentPageParams) {
                    if (!(previewItemDrawingParams instanceof BFPreviewItemDrawingParams)) {
                        WorkspaceItemInfo workspaceItemInfo = previewItemDrawingParams.item;
                        if (workspaceItemInfo != null) {
                            items.add(workspaceItemInfo);
                        }
                    }
                }
                int calculateIconClickableSize = flexibleFolderIcon.getTouchController() != null ? flexibleFolderIcon.getTouchController().calculateIconClickableSize() : 0;
                BigFolderItemIcon bigFolderItemIcon = new BigFolderItemIcon(context, null, 0);
                if (inFallenIconsRectArea == calculateIconClickableSize) {
                    // For the stacked slot, the synthetic icon gets only its index, its parent and
                    // the first stacked param as its tag, and the folder itself is returned as the
                    // view to launch.
                    List<PreviewItemDrawingParams> currentStackedParams = ((BFPreviewItemDrawingParams) currentPageParams.get(inFallenIconsRectArea)).getCurrentStackedParams();
                    bigFolderItemIcon.setIndex(inFallenIconsRectArea);
                    bigFolderItemIcon.setTag(currentStackedParams.get(0));
                    bigFolderItemIcon.setParentFolderIcon(flexibleFolderIcon);
                    if (LogUtils.isLoggableDebug()) {
                        ConfigLogUtils.a(inFallenIconsRectArea, "clickBigFolderItemIcon: is clicking stackedItems, downIndex =", TAG);
                    }
                } else if (inFallenIconsRectArea >= 0 && inFallenIconsRectArea < items.size()) {
                    WorkspaceItemInfo workspaceItemInfo = items.get(inFallenIconsRectArea);
                    bigFolderItemIcon.setDrawable(flexibleFolderIcon.getPreviewItemManager().getNewIcon(workspaceItemInfo, 1));
                    SparseArray<RectF> itemRectArray = flexibleFolderIcon.getPreviewItemManager().mItemRectArray;
                    // The icon bounds copy the preview rect of that slot, truncated to whole
                    // pixels.
                    bigFolderItemIcon.setIconRectBounds(new Rect((int) itemRectArray.get(inFallenIconsRectArea).left, (int) itemRectArray.get(inFallenIconsRectArea).top, (int) itemRectArray.get(inFallenIconsRectArea).right, (int) itemRectArray.get(inFallenIconsRectArea).bottom));
                    bigFolderItemIcon.setParentFolderIcon(flexibleFolderIcon);
                    bigFolderItemIcon.setItemInfo(workspaceItemInfo);
                    bigFolderItemIcon.setTag(workspaceItemInfo);
                    bigFolderItemIcon.setIndex(inFallenIconsRectArea);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "clickBigFolderItemIcon: downIndex=" + inFallenIconsRectArea + ", info=" + workspaceItemInfo + ", iconRectBounds=" + bigFolderItemIcon.getIconRectBounds() + ", parentFolderIcon=" + flexibleFolderIcon + ", itemInfo=" + workspaceItemInfo + ", tag=" + workspaceItemInfo);
                    }
                } else if (LogUtils.isLoggableDebug()) {
                    ConfigLogUtils.a(inFallenIconsRectArea, "clickBigFolderItemIcon: is NotClicking ItemIcon, downIndex =", TAG);
                }
                if (inFallenIconsRectArea >= 0) {
                    // Only a change of index re-animates; pressing the same item again keeps it
                    // pressed without a new vibration.
                    if (flexibleFolderIcon.getMFallenLastFolderDownIndex() != inFallenIconsRectArea) {
                        focusBigFolderItemIconView(flexibleFolderIcon, currentPageParams, flexibleFolderIcon.getMFallenLastFolderDownIndex(), inFallenIconsRectArea);
                        flexibleFolderIcon.setMFallenLastFolderDownIndex(inFallenIconsRectArea);
                    }
                    return inFallenIconsRectArea == calculateIconClickableSize ? view : bigFolderItemIcon;
                }
            }
        }
        return null;
    }

    /**
     * Animates the scale of big-folder preview items over 50 ms in one of three modes. It moves
     * the press from lastDownIndex to nowDownIndex (new +0.05, old -0.05), or releases
     * lastDownIndex (-0.05) when its scale differs from the stored click scale, or presses
     * nowDownIndex (+0.05). Any running press animation is cancelled first. The start listener
     * marks the folder as click-pressed, and the end listener of a release clears that mark.
     */
    public void focusBigFolderItemIconView(final FlexibleFolderIcon flexibleFolderIcon, final ArrayList<PreviewItemDrawingParams> currentPageParams, final int lastDownIndex, final int nowDownIndex) {
        ValueAnimator valueAnimator = this.mFolderAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.mFolderAnimator.cancel();
            LogUtils.d(TAG, "flexibleFolderIcon.setFallenClick:end");
        }
        this.mFolderAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.mFolderAnimator.setDuration(50L);
        this.mFolderAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        if (lastDownIndex >= 0 && nowDownIndex >= 0) {
            final PreviewItemDrawingParams oldParams = currentPageParams.get(lastDownIndex);
            final PreviewItemDrawingParams newParams = currentPageParams.get(nowDownIndex);
            final float newParamsScale = newParams.scale;
            final float oldParamsScale = oldParams.scale;
            // The pressed item's scale before the press is stored so a release can restore it
            // exactly: 0.8 presses to 0.85 and releases back to 0.8.
            flexibleFolderIcon.setMFallenClickIconScale(newParamsScale);
            this.mFolderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    newParams.scale = (0.05f * progress) + newParamsScale;
                    oldParams.scale = oldParamsScale - (progress * 0.05f);
                    currentPageParams.set(nowDownIndex, newParams);
                    currentPageParams.set(lastDownIndex, oldParams);
                    flexibleFolderIcon.invalidate();
                }
            });
        } else if (lastDownIndex >= 0 && nowDownIndex < 0 && currentPageParams.get(lastDownIndex).scale != flexibleFolderIcon.getMFallenClickIconScale()) {
            final PreviewItemDrawingParams oldParams = currentPageParams.get(lastDownIndex);
            final float oldParamsScale = oldParams.scale;
            this.mFolderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    oldParams.scale = oldParamsScale - (((Float) animation.getAnimatedValue()).floatValue() * 0.05f);
                    currentPageParams.set(lastDownIndex, oldParams);
                    flexibleFolderIcon.invalidate();
                }
            });
        } else if (nowDownIndex >= 0) {
            final PreviewItemDrawingParams params = currentPageParams.get(nowDownIndex);
            final float scale = params.scale;
            flexibleFolderIcon.setMFallenClickIconScale(scale);
            this.mFolderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.scale = scale + (((Float) animation.getAnimatedValue()).floatValue() * 0.05f);
                    currentPageParams.set(nowDownIndex, params);
                    flexibleFolderIcon.invalidate();
                }
            });
        }
        this.mFolderAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "focusBigFolderItemIconView : onAnimationCancel");
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "focusBigFolderItemIconView : onAnimationRepeat");
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "focusBigFolderItemIconView : onAnimationStart");
                }
                flexibleFolderIcon.setFallenClick(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end of a release, the click flag and index are cleared and the item is
                // set exactly to the stored click scale, removing any rounding left by the frames.
                if (lastDownIndex >= 0 && nowDownIndex < 0) {
                    flexibleFolderIcon.setFallenClick(false);
                    flexibleFolderIcon.setMFallenLastFolderDownIndex(-1);
                    currentPageParams.get(lastDownIndex).scale = flexibleFolderIcon.getMFallenClickIconScale();
                    flexibleFolderIcon.invalidate();
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "focusBigFolderItemIconView : onAnimationEnd");
                }
            }
        });
        this.mFolderAnimator.start();
        // Vibrates only when an item becomes pressed, not on release.
        if (nowDownIndex >= 0) {
            VibrationUtils.vibrate(this.mLauncher, 0, 50L);
        }
    }

    /**
     * Jumps a running reset animation to its end and returns true; its end listener runs,
     * including resetNormalState. Returns false when no reset is running.
     */
    public boolean forceEndLastFallenResetAnimator() {
        AnimatorSet animatorSet = this.mFallenResetAnimatorSet;
        if (animatorSet == null || !animatorSet.isRunning()) {
            return false;
        }
        this.mFallenResetAnimatorSet.end();
        return true;
    }

    public View getAnimIndicatorView() {
        return this.mPageIndicator;
    }

    public AnimatorSet getFallenResetAnimatorSet() {
        return this.mFallenResetAnimatorSet;
    }

    public View getLastTouchedView() {
        return this.mLastTouchedView;
    }

    /**
     * Returns false as soon as the current workspace page holds an icon, folder or container
     * outside the hotseat. Returns true when the page holds none, or when no layout matches the
     * current page.
     */
    public boolean hasNoIcon() {
        OplusWorkspace workspace = this.mLauncher.getWorkspace();
        View pageAt = workspace.getPageAt(workspace.getCurrentPage());
        for (CellLayout cellLayout : workspace.getWorkspaceAndHotseatCellLayouts()) {
            if (pageAt == cellLayout) {
                ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
                int childCount = shortcutsAndWidgets.getChildCount();
                if (LogUtils.isLoggableDebug()) {
                    ConfigLogUtils.a(childCount, "hasNoIcon itemCount =", TAG);
                }
                for (int i = 0; i < childCount; i++) {
                    View childAt = shortcutsAndWidgets.getChildAt(i);
                    if (((ItemInfo) childAt.getTag()).container != LauncherSettings.Favorites.CONTAINER_HOTSEAT && ((childAt instanceof BubbleTextView) || (childAt instanceof FlexibleFolderIcon) || (childAt instanceof ShortcutContainer))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Finishes the fall by animating from the current drag values to the full targets. Duration is
     * the remaining distance ratio × 300 ms with an 80 ms floor, so 0.4 gives 120 ms and 0.2 gives
     * 60, raised to 80. Labels fade in half that time. On a natural end, unless the launcher is
     * already fallen or this run was cancelled, it sets all values for the threshold through
     * iconFallenWithDistance, vibrates, completes the state and releases the CPU request.
     */
    public void iconFallenAuto(final int dir, float currentDistanceRadio) {
        View header;
        this.mIsCancelAutoFallen = false;
        int duration = (int) (currentDistanceRadio * 300.0f);
        if (duration < 80) {
            duration = 80;
        }
        Interpolator interpolator = AnimationConstant.TOUCH_ICON_AUTO_FALLEN_INTERPOLATOR;
        if (LogUtils.isLoggableInfo()) {
            StringBuilder builder = TwoValueLines.startLine(currentDistanceRadio, dir, "iconFallenAuto : direction = ", ", currentDistanceRadio = ", ", duration = ");
            builder.append(duration);
            builder.append(", mFallenList.size() = ");
            builder.append(this.mFallenList.size());
            builder.append(LogUtilsConfig.DEBUG_ICON_FALLEN ? ", caller = " + Debug.getCallers(10) : "");
            LogUtils.toFile(TAG, builder.toString());
        }
        OplusPageIndicator pageIndicator = this.mPageIndicator;
        if (pageIndicator != null) {
            // The indicator's translation listener keeps mHotseatTransY current, so a reset
            // started mid-animation begins from the real offset. Its alpha listener decays mAlpha
            // in the same way.
            performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, pageIndicator, View.TRANSLATION_Y, this.mHotseatTransY, IconFallenUtils.sOffsetYHotset).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    OplusIconFallenAnimationManager.this.mHotseatTransY = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                }
            });
            performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, getAnimIndicatorView(), View.ALPHA, this.mAlpha, 0.0f).addUpdateListener(this::decayAlpha);
        }
        ConstraintLayout recommendFooter = this.mOpenFolderRecommendFooter;
        if (recommendFooter != null) {
            performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, recommendFooter, View.TRANSLATION_Y, this.mHotseatTransY, IconFallenUtils.sOffsetYHotset);
            performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, this.mOpenFolderRecommendFooter, View.ALPHA, this.mAlpha, 0.0f);
        }
        ConstraintLayout folderHeader = this.mOpenFolderHeader;
        if (folderHeader != null) {
            performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, folderHeader, View.ALPHA, this.mAlpha, 0.0f);
        }
        for (View fallenView : this.mFallenList) {
            ItemInfo itemInfo = (ItemInfo) fallenView.getTag();
            if (fallenView instanceof Hotseat) {
                performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, fallenView, View.TRANSLATION_Y, this.mHotseatTransY, IconFallenUtils.sOffsetYHotset);
                performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, fallenView, View.ALPHA, this.mAlpha, 0.0f);
            } else if (fallenView instanceof OplusBubbleTextView) {
                OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) fallenView;
                float itemFallenDistanceX = IconFallenUtils.getItemFallenDistanceX(this.mLauncher, fallenView, 1.0f, dir, this.mFallenCompletedStateScale);
                float itemFallenDistanceY = IconFallenUtils.getItemFallenDistanceY(this.mLauncher, fallenView, 1.0f, this.mFallenCompletedStateScale);
                // The folder header, when there is one, follows the item in cell (1, 0).
                if (itemInfo.getCellX() == 1 && itemInfo.getCellY() == 0 && (header = this.mOpenFolderHeader) != null) {
                    performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, header, View.TRANSLATION_X, header.getTranslationX(), itemFallenDistanceX);
                    performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, this.mOpenFolderHeader, View.TRANSLATION_Y, this.mOpenFolderHeader.getTranslationY(), itemFallenDistanceY);
                }
                initFallenIconAnimationState(this.mAutoFallenAnimatorSet, duration, interpolator, fallenView, IconFallenUtils.getItemFallenDistanceX(this.mLauncher, fallenView, 1.0f, dir, this.mFallenCompletedStateScale), IconFallenUtils.getItemFallenDistanceY(this.mLauncher, fallenView, 1.0f, this.mFallenCompletedStateScale), this.mFallenCompletedStateScale);
                ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(oplusBubbleTextView, BubbleTextView.TEXT_ALPHA_PROPERTY, this.mAlpha, 0.0f);
                textAlphaAnimator.setDuration(duration / 2);
                textAlphaAnimator.setInterpolator(interpolator);
                this.mAutoFallenAnimatorSet.play(textAlphaAnimator);
            } else if (fallenView instanceof FlexibleFolderIcon) {
                initFallenIconAnimationState(this.mAutoFallenAnimatorSet, duration, interpolator, fallenView, IconFallenUtils.getItemFallenDistanceX(this.mLauncher, fallenView, 1.0f, dir, this.mFallenCompletedStateScale), IconFallenUtils.getItemFallenDistanceY(this.mLauncher, fallenView, 1.0f, this.mFallenCompletedStateScale), this.mFallenCompletedStateScale);
                ObjectAnimator textAlphaAnimator = ((FlexibleFolderIcon) fallenView).getFolderName().createTextAlphaAnimator(false);
                textAlphaAnimator.setDuration(duration / 2);
                textAlphaAnimator.setInterpolator(interpolator);
                this.mAutoFallenAnimatorSet.play(textAlphaAnimator);
            } else if (fallenView instanceof ShortcutContainer) {
                ShortcutContainer shortcutContainer = (ShortcutContainer) fallenView;
                float itemFallenDistanceX = IconFallenUtils.getItemFallenDistanceX(this.mLauncher, fallenView, 1.0f, dir, this.mFallenCompletedStateScale);
                float itemFallenDistanceY = IconFallenUtils.getItemFallenDistanceY(this.mLauncher, fallenView, 1.0f, this.mFallenCompletedStateScale);
                initFallenIconAnimationState(this.mAutoFallenAnimatorSet, duration, interpolator, fallenView, itemFallenDistanceX, itemFallenDistanceY, this.mFallenCompletedStateScale);
                ObjectAnimator textAlphaAnimator = shortcutContainer.getTitle().createTextAlphaAnimator(false);
                textAlphaAnimator.setDuration(duration / 2);
                textAlphaAnimator.setInterpolator(interpolator);
                this.mAutoFallenAnimatorSet.play(textAlphaAnimator);
            } else if ((fallenView instanceof IAreaWidget) || (fallenView instanceof WrapMultiSizeViewContainer)) {
                // Widgets shrink to 0.75 and fade out over half the duration.
                initFallenIconAnimationState(this.mAutoFallenAnimatorSet, duration, interpolator, fallenView, IconFallenUtils.getItemFallenDistanceX(this.mLauncher, fallenView, 1.0f, dir, this.mFallenCompletedStateScale), IconFallenUtils.getItemFallenDistanceY(this.mLauncher, fallenView, 1.0f, this.mFallenCompletedStateScale), 0.75f);
                performValueAnimation(this.mAutoFallenAnimatorSet, duration / 2, interpolator, fallenView, View.ALPHA, fallenView.getAlpha(), 0.0f);
            } else {
                // Remaining views, such as the page layout or an open folder, only drop by the
                // workspace offset.
                performValueAnimation(this.mAutoFallenAnimatorSet, duration, interpolator, fallenView, View.TRANSLATION_Y, fallenView.getTranslationY(), IconFallenUtils.sOffsetYWorkSpace);
            }
        }
        this.mAutoFallenAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "iconFallenAuto : onAnimationCancel");
                }
                OplusIconFallenAnimationManager.this.restoreHotseatAlphaIfNeeded();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "iconFallenAuto : onAnimationEnd");
                }
                if (!OplusIconFallenAnimationManager.this.isInstateIconFallen() && !OplusIconFallenAnimationManager.this.mIsCancelAutoFallen && OplusIconFallenAnimationManager.this.mLauncher != null) {
                    // Passing the threshold as the distance makes the ratio 1, so every value is
                    // set as at the end of a full drag before the end positions are recorded.
                    OplusIconFallenAnimationManager.this.iconFallenWithDistance(IconFallenUtils.getOpenFolder(), dir, IconFallenUtils.getsThresholdValue());
                    VibrationUtils.vibrate(OplusIconFallenAnimationManager.this.mLauncher, 69, 50L);
                    OplusIconFallenAnimationManager.this.onIconFallenComplete(dir);
                    LauncherBooster.getCpu().releaseCpuResources(2010);
                }
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ENTER_ICON_FALLEN);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "iconFallenAuto : onAnimationStart");
                }
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ENTER_ICON_FALLEN);
                Folder openFolder = IconFallenUtils.getOpenFolder();
                if (openFolder != null) {
                    FolderPagedView folderPagedView = openFolder.mContent;
                    if (folderPagedView != null) {
                        ViewGroup currentCellLayout = folderPagedView.getCurrentCellLayout();
                        // Children of the open folder's page stop being clipped, so moved icons
                        // can draw outside the page bounds.
                        if (currentCellLayout != null && currentCellLayout.getClipChildren()) {
                            currentCellLayout.setClipChildren(false);
                        }
                    }
                }
            }
        });
        this.mAutoFallenAnimatorSet.start();
    }

    /**
     * Enters ICON_FALLEN_DOWN without animation if the launcher is not already there, and hides
     * the drawer handle and chrome. For each fallen icon, folder and container it records the end
     * position for the direction. Bubble icons also have their update-dot switch told that they
     * fell.
     */
    public void iconFallenComplete(int direction) {
        LogUtils.toFile(TAG, "iconFallenComplete : fallenList.size() = " + this.mFallenList.size() + ", direction =" + direction + ". caller = " + Debug.getCallers(10));
        if (!isInstateIconFallen() && this.mLauncher != null) {
            this.mLauncher.getStateManager().goToState(LauncherState.ICON_FALLEN_DOWN, false);
        }
        setDrawerHandleVisibility(4, 0.0f);
        View pageIndicator = this.mPageIndicator;
        if (pageIndicator != null) {
            pageIndicator.setAlpha(0.0f);
        }
        ConstraintLayout folderHeader = this.mOpenFolderHeader;
        if (folderHeader != null) {
            folderHeader.setAlpha(0.0f);
        }
        ConstraintLayout recommendFooter = this.mOpenFolderRecommendFooter;
        if (recommendFooter != null) {
            recommendFooter.setAlpha(0.0f);
        }
        for (View fallenView : this.mFallenList) {
            if (!(fallenView instanceof Hotseat)) {
                if (fallenView instanceof BubbleTextView) {
                    ((BubbleTextView) fallenView).mOPlusBtvExtV2.onAppUpdateDotSwitchChangeWhenIconFallen(true);
                }
                if ((fallenView instanceof BubbleTextView) || (fallenView instanceof FlexibleFolderIcon) || (fallenView instanceof ShortcutContainer)) {
                    IconFallenUtils.setFallenIconEndPos(this.mDp, this.mLauncher, direction, fallenView, this.mFallenCompletedStateScale);
                    IconFallenUtils.initItemFallenEndPosition(fallenView, direction);
                }
            }
        }
    }

    /**
     * Maps a touch to an item while fallen, returning early when
     * ClickUtils.clickableIconFallen(67) refuses. It tests items in mFallenList order, skips the
     * hotseat, layouts, wrap containers and widgets that are not icon types, and stops at the
     * first hit. With no hit, focus is cleared and both touch references are dropped, so a release
     * then launches nothing.
     */
    public void iconFallenScale(float x, float y, int direction) {
        if (!ClickUtils.clickableIconFallen(67L)) {
            return;
        }
        boolean found = false;
        for (View view : this.mFallenList) {
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            if (itemInfo != null && !(view instanceof Hotseat) && !(view instanceof ShortcutAndWidgetContainer) && !(view instanceof WrapMultiSizeViewContainer)) {
                if (!(view instanceof IAreaWidget) || (view instanceof FlexibleFolderIcon) || (view instanceof BubbleTextView) || (view instanceof ShortcutContainer)) {
                    boolean isBigFolderInfo = FolderManager.isBigFolderInfo(itemInfo);
                    found = calculateKeyViewBounds(view, direction, x, y, isBigFolderInfo);
                    if (found) {
                        break;
                    }
                }
            }
        }
        if (!found) {
            clearKeyViewFocus(this.mFocusKeyView);
            this.mLastTouchedView = null;
            this.mFocusKeyView = null;
        }
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.b(TAG, androidx.fragment.app.LineAndLogHelper.lineWithTwoValues("iconFallenScale start x/y=", x, "/", y, ", hasFoundScaleIcon="), found);
        }
    }

    /**
     * Applies one drag step. distance divided by the threshold gives a ratio, which the
     * auto-fallen interpolator turns into the interpolation. Alpha is 1 - 2 × interpolation,
     * floored at 0 (NaN also gives 0), so labels and chrome are gone by half progress. The hotseat
     * and indicator drop by offset × interpolation. A folder gesture hands off to
     * iconFolderFallenWithDistance. Otherwise the hotseat and current page layout move, and each
     * page item is positioned, scaled and added to mFallenList.
     */
    public void iconFallenWithDistance(Folder folder, int direction, float distance) {
        DrawerGuideManager.INSTANCE.cancelAllAnim();
        float ratio = distance / IconFallenUtils.sThresholdValue;
        Interpolator interpolator = AnimationConstant.TOUCH_ICON_AUTO_FALLEN_INTERPOLATOR;
        float interpolation = interpolator.getInterpolation(ratio);
        // For example, interpolation 0.3 gives alpha 0.4, and 0.6 gives -0.2, which is clamped to
        // 0.
        float alpha = 1.0f - (2.0f * interpolation);
        if (!(alpha > 0.0f)) {
            alpha = 0.0f;
        }
        this.mAlpha = alpha;
        if (LogUtils.isLoggableInfo()) {
            StringBuilder builder = androidx.fragment.app.LineAndLogHelper.lineWithTwoValues("iconFallenWithDistance : distance = ", distance, ", interpolationValue = ", interpolation, ", mFallenList.size() = ");
            ArrayList<View> fallenList = this.mFallenList;
            builder.append(fallenList != null ? fallenList.size() : 0);
            builder.append(LogUtilsConfig.DEBUG_ICON_FALLEN ? ", caller= " + Debug.getCallers(10) : "");
            LogUtils.toFile(TAG, builder.toString());
        }
        float hotseatTransY = IconFallenUtils.sOffsetYHotset * interpolation;
        this.mHotseatTransY = hotseatTransY;
        View pageIndicator = this.mPageIndicator;
        if (pageIndicator != null) {
            pageIndicator.setTranslationY(hotseatTransY);
            getAnimIndicatorView().setAlpha(this.mAlpha);
        }
        // A hidden folder is told it is falling and is kept, so a reset can release it.
        if (folder instanceof AppHiddenFolder) {
            this.mHiddenFolder = (AppHiddenFolder) folder;
            this.mHiddenFolder.notifyFallenStatus(false);
        }
        UpArrowHelper upArrowHelper = UpArrowHelper.INSTANCE;
        if (upArrowHelper.isEnableUpArrow()) {
            upArrowHelper.hideUpArrow();
        }
        if (folder != null) {
            iconFolderFallenWithDistance(folder, direction, interpolation);
            return;
        }
        OplusWorkspace workspace = this.mLauncher.getWorkspace();
        View pageAt = workspace.getPageAt(workspace.getCurrentPage());
        for (CellLayout cellLayout : workspace.getWorkspaceAndHotseatCellLayouts()) {
            if (cellLayout instanceof Hotseat) {
                ArrayList<View> fallenList = this.mFallenList;
                if (fallenList != null && !fallenList.contains(cellLayout)) {
                    this.mFallenList.add(cellLayout);
                }
                cellLayout.setTranslationY(this.mHotseatTransY);
                cellLayout.setAlpha(this.mAlpha);
            } else if (cellLayout == pageAt) {
                ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
                float workspaceTransY = interpolation * IconFallenUtils.sOffsetYWorkSpace;
                cellLayout.setTranslationY(workspaceTransY);
                ArrayList<View> fallenList = this.mFallenList;
                if (fallenList != null && !fallenList.contains(cellLayout)) {
                    this.mFallenList.add(cellLayout);
                }
                int childCount = shortcutsAndWidgets.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = shortcutsAndWidgets.getChildAt(i);
                    ItemInfo itemInfo = (ItemInfo) childAt.getTag();
                    if (itemInfo.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                        if (childAt instanceof BubbleTextView) {
                            BubbleTextView bubbleTextView = (BubbleTextView) childAt;
                            float itemFallenDistanceX = IconFallenUtils.getItemFallenDistanceX(this.mLauncher, childAt, interpolation, direction, this.mFallenCompletedStateScale);
                            float itemFallenDistanceY = IconFallenUtils.getItemFallenDistanceY(this.mLauncher, childAt, interpolation, this.mFallenCompletedStateScale);
                            float scale = ProgressUpdateListener.a(1.0f, this.mFallenCompletedStateScale, interpolation, 1.0f);
                            ArrayList<View> fallenList4 = this.mFallenList;
                            // Icons and folders are collected only when their cell is valid, but
                            // they are moved either way.
                            if (fallenList4 != null && !fallenList4.contains(childAt) && IconFallenUtils.hasValidCell(bubbleTextView.mInfo)) {
                                this.mFallenList.add(childAt);
                            }
                            childAt.setTranslationY(itemFallenDistanceY);
                            // Any running text-alpha animation is cancelled first so it cannot
                            // override the label alpha set here.
                            bubbleTextView.mOPlusBtvExtV2.cancelTextAlphaAnimator();
                            bubbleTextView.setTextAlpha(this.mAlpha);
                            childAt.setTranslationX(itemFallenDistanceX);
                            // Converted icons shrink through their params: current = 1 - (1 - end)
                            // × interpolation, so end 0.6 at 0.5 gives 0.8. The interpolation is
                            // kept for the auto phase. Plain icons use the view scale instead.
                            if (bubbleTextView.hasExtendedGrids() && bubbleTextView.getConvertIconParams() != null) {
                                bubbleTextView.setBadgeVisibility(false, false);
                                ConvertIconParams convertIconParams = bubbleTextView.getConvertIconParams();
                                convertIconParams.setCurScaleX(1.0f - ((1.0f - convertIconParams.getFallenEndScaleX()) * interpolation));
                                convertIconParams.setCurScaleY(1.0f - ((1.0f - convertIconParams.getFallenEndScaleY()) * interpolation));
                                this.mBigIconFallenValue = interpolation;
                                IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, bubbleTextView, interpolation, interpolation);
                                if (LogUtils.isLoggableDebug()) {
                                    StringBuilder builder = androidx.fragment.app.LineAndLogHelper.lineWithTwoValues(" BubbleTextVie - TranslationX/Y: ", itemFallenDistanceX, "/", itemFallenDistanceY, ", ScaleX/Y: ");
                                    builder.append(convertIconParams.getFallenEndScaleX());
                                    builder.append("/");
                                    builder.append(convertIconParams.getFallenEndScaleY());
                                    LogUtils.d(TAG, builder.toString());
                                }
                            } else {
                                childAt.setScaleX(scale);
                                childAt.setScaleY(scale);
                            }
                            if (LogUtils.isLoggableDebug()) {
                                AnimLogHelper.b(androidx.fragment.app.LineAndLogHelper.lineWithTwoValues(" BubbleTextVie - TranslationX/Y: ", itemFallenDistanceX, "/", itemFallenDistanceY, ", ScaleX/Y: "), scale, "/", scale, TAG);
                            }
                        } else if (childAt instanceof FlexibleFolderIcon) {
                            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) childAt;
                            float itemFallenDistanceX = IconFallenUtils.getItemFallenDistanceX(this.mLauncher, childAt, interpolation, direction, this.mFallenCompletedStateScale);
                            float itemFallenDistanceY = IconFallenUtils.getItemFallenDistanceY(this.mLauncher, childAt, interpolation, this.mFallenCompletedStateScale);
                            ArrayList<View> fallenList5 = this.mFallenList;
                            if (fallenList5 != null && !fallenList5.contains(childAt) && IconFallenUtils.hasValidCell(flexibleFolderIcon.getInfo())) {
                                this.mFallenList.add(childAt);
                            }
                            childAt.setTranslationY(itemFallenDistanceY);
                            flexibleFolderIcon.getFolderName().mOPlusBtvExtV2.cancelTextAlphaAnimator();
                            flexibleFolderIcon.getFolderName().setTextAlpha(this.mAlpha);
                            childAt.setTranslationX(itemFallenDistanceX);
                            if (flexibleFolderIcon.getFolderInfo().hasExtendedGrids() && flexibleFolderIcon.getMConvertParams() != null) {
                                ConvertParams mConvertParams = flexibleFolderIcon.getMConvertParams();
                                mConvertParams.setCurScaleX(1.0f - ((1.0f - mConvertParams.getFallenEndScaleX()) * interpolation));
                                mConvertParams.setCurScaleY(1.0f - ((1.0f - mConvertParams.getFallenEndScaleY()) * interpolation));
                                this.mBigFolderFallenValue = interpolation;
                                IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, flexibleFolderIcon, interpolation, interpolation);
                                if (LogUtils.isLoggableDebug()) {
                                    StringBuilder builder = androidx.fragment.app.LineAndLogHelper.lineWithTwoValues(" FlexibleFolderIcon - TranslationX/Y:", itemFallenDistanceX, "/", itemFallenDistanceY, ", ScaleX/Y:");
                                    builder.append(mConvertParams.getCurScaleX());
                                    builder.append("/");
                                    builder.append(mConvertParams.getCurScaleY());
                                    LogUtils.d(TAG, builder.toString());
                                }
                            } else {
                                // Small folders scale to 1 - (1 - completed) × interpolation, so
                                // completed 0.92 at 0.5 gives 0.96.
                                float folderScale = 1.0f - ((1.0f - this.mFallenCompletedStateScale) * interpolation);
                                childAt.setScaleX(folderScale);
                                childAt.setScaleY(folderScale);
                                if (LogUtils.isLoggableDebug()) {
                                    AnimLogHelper.b(androidx.fragment.app.LineAndLogHelper.lineWithTwoValues(" SmallFolderIcon - TranslationX/Y: ", itemFallenDistanceX, "/", itemFallenDistanceY, ", ScaleX/Y: "), folderScale, "/", folderScale, TAG);
                                }
                            }
                        } else {
                            if (childAt instanceof ShortcutContainer) {
                                ShortcutContainer shortcutContainer = (ShortcutContainer) childAt;
                                if (shortcutContainer.getMConvertIconParams() != null) {
                                    float itemFallenDistanceX = IconFallenUtils.getItemFallenDistanceX(this.mLauncher, childAt, interpolation, direction, this.mFallenCompletedStateScale);
                                    float itemFallenDistanceY = IconFallenUtils.getItemFallenDistanceY(this.mLauncher, childAt, interpolation, this.mFallenCompletedStateScale);
                                    // Containers in REPLACE state still move but stay out of
                                    // mFallenList.
                                    if (shortcutContainer.getState() != ShortcutContainer.ContainerState.REPLACE) {
                                        ArrayList<View> fallenList6 = this.mFallenList;
                                        if (fallenList6 != null && !fallenList6.contains(childAt)) {
                                            this.mFallenList.add(childAt);
                                        }
                                    }
                                    childAt.setTranslationY(itemFallenDistanceY);
                                    shortcutContainer.getTitle().mOPlusBtvExtV2.cancelTextAlphaAnimator();
                                    shortcutContainer.getTitle().setTextAlpha(this.mAlpha);
                                    childAt.setTranslationX(itemFallenDistanceX);
                                    ConvertIconParams mConvertIconParams = shortcutContainer.getMConvertIconParams();
                                    mConvertIconParams.setCurScaleX(1.0f - ((1.0f - mConvertIconParams.getFallenEndScaleX()) * interpolation));
                                    mConvertIconParams.setCurScaleY(1.0f - ((1.0f - mConvertIconParams.getFallenEndScaleY()) * interpolation));
                                    IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, shortcutContainer, interpolation, interpolation);
                                    this.mShortcutContainerFallenValue = interpolation;
                                    IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, shortcutContainer, interpolation, interpolation);
                                    if (LogUtils.isLoggableDebug()) {
                                        StringBuilder builder = androidx.fragment.app.LineAndLogHelper.lineWithTwoValues("ShortcutContainer - TranslationX/Y: ", itemFallenDistanceX, "/", itemFallenDistanceY, ", ScaleX/Y: ");
                                        builder.append(mConvertIconParams.getCurScaleX());
                                        builder.append("/");
                                        builder.append(mConvertIconParams.getCurScaleY());
                                        LogUtils.d(TAG, builder.toString());
                                    }
                                    continue;
                                }
                            }
                            // Widgets and wrapped multi-size views move, fade with mAlpha and
                            // scale to 1 - 0.25 × interpolation.
                            if ((childAt instanceof IAreaWidget) || (childAt instanceof WrapMultiSizeViewContainer)) {
                                ArrayList<View> fallenList7 = this.mFallenList;
                                if (fallenList7 != null && !fallenList7.contains(childAt)) {
                                    this.mFallenList.add(childAt);
                                }
                                childAt.setTranslationY(IconFallenUtils.getItemFallenDistanceY(this.mLauncher, childAt, interpolation, this.mFallenCompletedStateScale));
                                childAt.setAlpha(this.mAlpha);
                                float widgetScale = 1.0f - (KEY_ITEM_WIDGET_SCALE * interpolation);
                                childAt.setScaleX(widgetScale);
                                childAt.setScaleY(widgetScale);
                                childAt.setTranslationX(IconFallenUtils.getItemFallenDistanceX(this.mLauncher, childAt, interpolation, direction, this.mFallenCompletedStateScale));
                                if (LogUtils.isLoggableDebug()) {
                                    StringBuilder builder = new StringBuilder(" IAreaWidget - TranslationX/Y: ");
                                    builder.append(IconFallenUtils.getItemFallenDistanceX(this.mLauncher, childAt, interpolation, direction, this.mFallenCompletedStateScale));
                                    builder.append("/");
                                    FloatLogHelper.a(builder, IconFallenUtils.getItemFallenDistanceY(this.mLauncher, childAt, interpolation, this.mFallenCompletedStateScale), ", ScaleX/Y: ", widgetScale, "/");
                                    DebugLogger.c(builder, widgetScale, TAG);
                                }
                            } else if (LogUtils.isLoggableDebug()) {
                                NullClientLogHelper.a("iconFallenWithDistance info= ", itemInfo, TAG);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drag step inside an open folder. The folder drops by workspace offset × interpolation, and
     * each bubble icon on its current page moves, fades its label and scales like a small folder.
     * The header follows cell (1, 0) and then fades, and the footer follows the hotseat offset.
     * Does nothing when the folder has no pages.
     */
    public void iconFolderFallenWithDistance(Folder folder, int direction, float interpolation) {
        FolderPagedView folderPagedView = folder.getContent();
        int childCount = folderPagedView.getChildCount();
        if (childCount <= 0) {
            AnimationLogHelper.b("FolderPagedView child count = ", childCount, " return", TAG);
            return;
        }
        ViewGroup shortcutsAndWidgets = folderPagedView.getCurrentCellLayout().getShortcutsAndWidgets();
        folder.setTranslationY(IconFallenUtils.sOffsetYWorkSpace * interpolation);
        ArrayList<View> fallenList = this.mFallenList;
        if (fallenList != null && !fallenList.contains(folder)) {
            this.mFallenList.add(folder);
        }
        int itemCount = shortcutsAndWidgets.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View childAt = shortcutsAndWidgets.getChildAt(i);
            if (childAt instanceof BubbleTextView) {
                ArrayList<View> fallenList2 = this.mFallenList;
                if (fallenList2 != null && !fallenList2.contains(childAt)) {
                    this.mFallenList.add(childAt);
                }
                ItemInfo itemInfo = (ItemInfo) childAt.getTag();
                float itemFallenDistanceY = IconFallenUtils.getItemFallenDistanceY(this.mLauncher, childAt, interpolation, this.mFallenCompletedStateScale);
                float itemFallenDistanceX = IconFallenUtils.getItemFallenDistanceX(this.mLauncher, childAt, interpolation, direction, this.mFallenCompletedStateScale);
                if (itemInfo.getCellX() == 1 && itemInfo.getCellY() == 0) {
                    ConstraintLayout folderHeader = this.mOpenFolderHeader;
                    if (folderHeader != null) {
                        folderHeader.setTranslationY(itemFallenDistanceY);
                        this.mOpenFolderHeader.setTranslationX(itemFallenDistanceX);
                    }
                }
                childAt.setTranslationY(itemFallenDistanceY);
                childAt.setTranslationX(itemFallenDistanceX);
                OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) childAt;
                oplusBubbleTextView.mOPlusBtvExtV2.cancelTextAlphaAnimator();
                oplusBubbleTextView.setTextAlpha(this.mAlpha);
                childAt.setScaleX(1.0f - ((1.0f - this.mFallenCompletedStateScale) * interpolation));
                childAt.setScaleY(1.0f - ((1.0f - this.mFallenCompletedStateScale) * interpolation));
            }
        }
        ConstraintLayout folderHeader = this.mOpenFolderHeader;
        if (folderHeader != null) {
            folderHeader.setAlpha(this.mAlpha);
        }
        ConstraintLayout recommendFooter = this.mOpenFolderRecommendFooter;
        if (recommendFooter != null) {
            recommendFooter.setTranslationY(this.mHotseatTransY);
            this.mOpenFolderRecommendFooter.setAlpha(this.mAlpha);
        }
    }

    /**
     * Prepares the open folder's current page. Every child gets fall distances and fallen scale
     * pivots, and icons, folders and containers also get recompute params.
     */
    public void initFolderFallenItems(Folder folder) {
        ViewGroup shortcutsAndWidgets = folder.getContent().getCurrentCellLayout().getShortcutsAndWidgets();
        int childCount = shortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = shortcutsAndWidgets.getChildAt(i);
            IconFallenUtils.initItemFallenDistance(this.mLauncher.getApplicationContext(), childAt);
            if ((childAt instanceof OplusBubbleTextView) || (childAt instanceof ShortcutContainer) || (childAt instanceof FlexibleFolderIcon)) {
                IconFallenUtils.initRecomputeBuildParams(childAt, this.mDp, this.mFallenCompletedStateScale);
                childAt.setPivotX(IconFallenUtils.getScaleCenterXY(childAt, true));
                childAt.setPivotY(IconFallenUtils.getScaleCenterXY(childAt, false));
            } else {
                childAt.setPivotX(IconFallenUtils.getScaleCenterXY(childAt, true));
                childAt.setPivotY(IconFallenUtils.getScaleCenterXY(childAt, false));
            }
        }
    }

    /**
     * Gesture entry point, where order matters. A running reset is ended first, because its end
     * listener would otherwise clear mFallenList later. Then the device profile is refreshed and
     * the base parameters are set, including the completed scale that later steps read. After that
     * rows are counted, items are prepared, and fall distances are computed with the big-folder
     * offsets. Does nothing once the launcher has been recycled.
     */
    public void initIconFallenPara(Folder folder, int direction, float distance) {
        if (this.mLauncher == null) {
            return;
        }
        forceEndLastFallenResetAnimator();
        this.mDp = this.mLauncher.getDeviceProfile();
        initBasePara(folder);
        this.mHasBigFolder = initIconLinesInfo(folder);
        if (folder != null) {
            LogUtils.d(TAG, "icon fallen in folder");
            initFolderFallenItems(folder);
        } else {
            initWorkspaceFallenItems(direction);
        }
        IconFallenUtils.initItemFallenDistance(this.mLauncher, distance, initBigFolderOffset(), this.mFallenCompletedStateScale);
    }

    public boolean isHandingIconFallenState() {
        return this.mHandingIconFallenState;
    }

    public boolean isIconFallenTouchUpOnFolderFlag() {
        return this.mIconFallenTouchUpOnFolderFlag;
    }

    /**
     * True only while the launcher state is ICON_FALLEN_DOWN; always false after recycle.
     */
    public boolean isInstateIconFallen() {
        Launcher launcher = this.mLauncher;
        return launcher != null && launcher.getStateManager().getState() == LauncherState.ICON_FALLEN_DOWN;
    }

    /**
     * Passes the fallen flag to each stack group's indicator helper; a null list is ignored.
     */
    public void notifyStackFallenIconStateChanged(List<StackGroupView> list, boolean fallen) {
        if (list != null) {
            for (StackGroupView stackGroupView : list) {
                stackGroupView.getIndicatorHelper().iconFallenStateChanged(fallen);
            }
        }
    }

    /**
     * Completes the fallen state and records it in the statistics.
     */
    public void onIconFallenComplete(int direction) {
        iconFallenComplete(direction);
        AppIconShortcutStatisticsManager.getInstance().statsIconFallenComplete();
    }

    /**
     * Launches the last touched item only when one exists, the launcher is fallen and the screen
     * is on; launch failures show a short toast. Either way, click state is then tidied, the item
     * is snapped to its resting size and the touch references are dropped.
     * resetItemFallenClickState must run first because it reads those references.
     */
    public void performFallenIconClick() {
        try {
            boolean isScreenOn = this.mPowerManager.isScreenOn();
            LogUtils.d(TAG, " pm.isScreenOn() " + isScreenOn);
            if (this.mLastTouchedView != null && isInstateIconFallen() && isScreenOn) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "performFallenIconClick : mLastTouchedView.getTag = " + this.mLastTouchedView.getTag());
                }
                View view = this.mFocusKeyView;
                if (view instanceof ShortcutContainer) {
                    ShortcutContainer shortcutContainer = (ShortcutContainer) view;
                    // A long-bar container and all of its shortcut icons go back to scale 1 before
                    // the launch.
                    if (shortcutContainer.isLongBarShortcutContainer()) {
                        shortcutContainer.setScaleX(1.0f);
                        shortcutContainer.setScaleY(1.0f);
                        for (int i = 0; i < shortcutContainer.getContentView().getChildCount(); i++) {
                            View childAt = shortcutContainer.getContentView().getChildAt(i);
                            if (childAt instanceof ViewGroup) {
                                View shortcutIcon = childAt.findViewById(R.id.shortcutIcon);
                                if (shortcutIcon instanceof OplusBubbleTextView) {
                                    OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) shortcutIcon;
                                    oplusBubbleTextView.setScaleX(1.0f);
                                    oplusBubbleTextView.setScaleY(1.0f);
                                }
                            }
                        }
                    }
                }
                startActivity(this.mLastTouchedView);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.mLauncher, R.string.activity_not_found, 0).show();
        } catch (SecurityException e) {
            Toast.makeText(this.mLauncher, R.string.activity_not_found, 0).show();
            LogUtils.e(TAG, "Launcher does not have the permission to launch ");
        }
        resetItemFallenClickState();
        setAppIconNormalSize(this.mLastTouchedView);
        this.mLastTouchedView = null;
        this.mFocusKeyView = null;
    }

    /**
     * Releases the hidden folder and drops the launcher and the open folder info; methods that
     * check mLauncher then return early.
     */
    public void recycle() {
        AppHiddenFolder appHiddenFolder = this.mHiddenFolder;
        if (appHiddenFolder != null) {
            appHiddenFolder.notifyFallenStatus(true);
            this.mHiddenFolder = null;
        }
        this.mLauncher = null;
        IconFallenUtils.initOpenFolderInfo(null);
    }

    /**
     * Public reset entry point. Without animation, it snaps back and notifies the stacks
     * immediately. With animation, it first releases an enlarged focus and pressed folder items,
     * then runs the animated reset, which notifies the stacks at its end.
     */
    public void resetFallenIconsPosition(boolean isAnimNeeded) {
        LogUtils.toFile(TAG, "resetFallenIconsPosition. isAnimNeeded = " + isAnimNeeded);
        if (this.mLauncher == null) {
            LogUtils.e(TAG, "resetFallenIconsPosition do nothing , mLauncher is null");
            return;
        }
        DrawerGuideManager.INSTANCE.cancelAllAnim();
        List<StackGroupView> curCellLayoutStacks = StackUtils.Views.getCurCellLayoutStacks(this.mLauncher);
        if (!isAnimNeeded) {
            resetNormalState();
            notifyStackFallenIconStateChanged(curCellLayoutStacks, false);
            return;
        }
        resetFocusItem();
        resetFallenIconsPosition(curCellLayoutStacks);
    }

    /**
     * Hides a widget that appears during the gesture and collects it so the resets restore its
     * alpha. Ignored when the view is null or nothing has fallen yet (empty list).
     */
    public void setAppWidgetFallenState(View view) {
        if (view != null) {
            ArrayList<View> fallenList = this.mFallenList;
            if (fallenList != null && fallenList.size() >= 1) {
                if (!this.mFallenList.contains(view)) {
                    view.setAlpha(0.0f);
                    this.mFallenList.add(view);
                    LogUtils.d(TAG, "setAppWidgetFallenState set alpha 0");
                }
                return;
            }
        }
        LogUtils.i(TAG, "setAppWidgetFallenState  view is null or mFallenList is null or empty");
    }

    /**
     * true marks that the fallen state is being entered. false clears the recorded drag values, so
     * later listeners use their fractions unmapped, and forgets the open folder info.
     */
    public void setIconFallenState(boolean handingIconFallenState) {
        if (LogUtils.isLoggableDebug()) {
            LogFormatter.b(new StringBuilder("setIconFallenState:"), this.mHandingIconFallenState, "-->", handingIconFallenState, TAG);
        }
        this.mHandingIconFallenState = handingIconFallenState;
        if (!handingIconFallenState) {
            this.mBigFolderFallenValue = 0.0f;
            this.mBigIconFallenValue = 0.0f;
            this.mShortcutContainerFallenValue = 0.0f;
            IconFallenUtils.initOpenFolderInfo(null);
        }
    }

    public void setIconFallenTouchUpOnFolderFlag(boolean iconFallenTouchUpOnFolderFlag) {
        this.mIconFallenTouchUpOnFolderFlag = iconFallenTouchUpOnFolderFlag;
    }

    /**
     * Snaps a view to its fallen resting size. Bitmap-backed converted desktop icons go to 1,
     * other converted icons and containers go to their fallen end scales, and plain icons and
     * small folders go to the completed scale. For a big folder, only its preview drawing params
     * are recomputed at full progress. Converted icons outside the desktop container get the
     * completed scale. Null does nothing.
     */
    private void setAppIconNormalSize(View view) {
        if (view != null) {
            if (LogUtils.isLoggableDebug()) {
                ViewLogHelper.b(view, "setAppIconNormalSize focusView ", TAG);
            }
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            if (!(view instanceof FlexibleFolderIcon) || !((FlexibleFolderIcon) view).hasExtendedGrids()) {
                if (view instanceof BubbleTextView) {
                    BubbleTextView bubbleTextView = (BubbleTextView) view;
                    if (bubbleTextView.hasExtendedGrids() && itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                        if (bubbleTextView.getIcon() instanceof FastBitmapDrawable) {
                            view.setScaleX(1.0f);
                            view.setScaleY(1.0f);
                            return;
                        } else if (bubbleTextView.getConvertIconParams() != null) {
                            view.setScaleX(bubbleTextView.getConvertIconParams().getFallenEndScaleX());
                            view.setScaleY(bubbleTextView.getConvertIconParams().getFallenEndScaleY());
                            return;
                        } else {
                            return;
                        }
                    }
                }
                if (view instanceof ShortcutContainer) {
                    ShortcutContainer shortcutContainer = (ShortcutContainer) view;
                    if (shortcutContainer.getMConvertIconParams() != null) {
                        view.setScaleX(shortcutContainer.getMConvertIconParams().getFallenEndScaleX());
                        view.setScaleY(shortcutContainer.getMConvertIconParams().getFallenEndScaleY());
                        return;
                    }
                }
                view.setScaleX(this.mFallenCompletedStateScale);
                view.setScaleY(this.mFallenCompletedStateScale);
                return;
            }
            IconFallenUtils.computePreviewDrawingParamsColor(this.mDp, view, 1.0f, 1.0f);
        }
    }

    /**
     * Builds and starts the 330 ms animated reset; if one is already running, it is ended instead
     * and no new one starts. In the fallen or NORMAL state, chrome slides home and fades back
     * unless a folder was launched; in OVERVIEW only the footer slides. Every collected view
     * animates to zero translation and scale 1, with its label or alpha back to 1. The start
     * listener moves the state to NORMAL, and the end listener snaps everything with
     * resetNormalState and notifies the stacks.
     */
    private void resetFallenIconsPosition(final List<StackGroupView> stackGroupViews) {
        if (this.mFallenList != null) {
            LogUtils.toFile(TAG, "resetFallenIconsPosition : mFallenList.size() = " + this.mFallenList.size());
        }
        if (this.mLauncher == null) {
            LogUtils.d(TAG, "resetFallenIconsPosition do nothing , mLauncher is null");
            return;
        }
        if (forceEndLastFallenResetAnimator()) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        this.mFallenResetAnimatorSet = animatorSet;
        int duration = 330;
        Interpolator interpolator = AnimationConstant.TOUCH_ICON_FALLEN_RESET_INTERPOLATOR;
        if (LogUtils.isLoggableDebug() && this.mLauncher.getStateManager() != null) {
            LogUtils.d(TAG, "resetFallenIconsPosition : mState =" + this.mLauncher.getStateManager().getState());
        }
        if (isInstateIconFallen() || this.mLauncher.isInState(LauncherState.NORMAL)) {
            if (!this.mIconFallenTouchUpOnFolderFlag) {
                Folder folder = (Folder) AbstractFloatingView.getOpenView(this.mLauncher, 1);
                OplusPageIndicator pageIndicator = this.mPageIndicator;
                // The indicator fades in when it belongs to a folder, when no folder is open, or
                // when the open folder is neither opened nor animating.
                if (pageIndicator != null && (pageIndicator.isFolderHost() || folder == null || !folder.sOPlusFolderExtV2.isOpenedOrAnimating())) {
                    View animIndicatorView = getAnimIndicatorView();
                    animIndicatorView.setVisibility(View.VISIBLE);
                    performValueAnimation(animatorSet, duration, interpolator, animIndicatorView, View.ALPHA, this.mAlpha, 1.0f);
                }
                ConstraintLayout folderHeader = this.mOpenFolderHeader;
                if (folderHeader != null) {
                    folderHeader.setVisibility(View.VISIBLE);
                    performValueAnimation(animatorSet, duration, interpolator, this.mOpenFolderHeader, View.ALPHA, this.mAlpha, 1.0f);
                }
                ConstraintLayout recommendFooter = this.mOpenFolderRecommendFooter;
                if (recommendFooter != null) {
                    recommendFooter.setVisibility(View.VISIBLE);
                    performValueAnimation(animatorSet, duration, interpolator, this.mOpenFolderRecommendFooter, View.ALPHA, this.mAlpha, 1.0f);
                }
            }
            OplusPageIndicator pageIndicator = this.mPageIndicator;
            if (pageIndicator != null) {
                performValueAnimation(animatorSet, duration, interpolator, pageIndicator, View.TRANSLATION_Y, this.mHotseatTransY, 0.0f);
            }
            ConstraintLayout folderHeader = this.mOpenFolderHeader;
            if (folderHeader != null) {
                performValueAnimation(animatorSet, duration, interpolator, folderHeader, View.TRANSLATION_X, folderHeader.getTranslationX(), 0.0f);
                ConstraintLayout constraintLayout4 = this.mOpenFolderHeader;
                performValueAnimation(animatorSet, duration, interpolator, constraintLayout4, View.TRANSLATION_Y, constraintLayout4.getTranslationY(), 0.0f);
            }
            ConstraintLayout recommendFooter = this.mOpenFolderRecommendFooter;
            if (recommendFooter != null) {
                performValueAnimation(animatorSet, duration, interpolator, recommendFooter, View.TRANSLATION_Y, this.mHotseatTransY, 0.0f);
            }
        } else if (this.mLauncher.isInState(LauncherState.OVERVIEW) && this.mOpenFolderRecommendFooter != null) {
            performValueAnimation(animatorSet, duration, interpolator, this.mOpenFolderRecommendFooter, View.TRANSLATION_Y, this.mHotseatTransY, 0.0f);
        }
        OplusWorkspace workspace = this.mLauncher.getWorkspace();
        View pageAt = workspace.getPageAt(workspace.getCurrentPage());
        for (CellLayout cellLayout : workspace.getWorkspaceAndHotseatCellLayouts()) {
            if (!(cellLayout instanceof Hotseat) && cellLayout == pageAt) {
                ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
                int childCount = shortcutsAndWidgets.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = shortcutsAndWidgets.getChildAt(i);
                    // Cards and app widgets get centred pivots, so scaling back to 1 happens about
                    // their centre rather than about the widget pivots set for the fall.
                    if ((childAt instanceof LauncherCardView) || (childAt instanceof LauncherAppWidgetHostView)) {
                        childAt.setPivotX(childAt.getWidth() / 2.0f);
                        childAt.setPivotY(childAt.getHeight() / 2.0f);
                    }
                }
            }
        }
        ArrayList<View> fallenList = this.mFallenList;
        if (fallenList != null) {
            for (View view : fallenList) {
                if (view instanceof Hotseat) {
                    if (isInstateIconFallen() || this.mLauncher.isInState(LauncherState.NORMAL)) {
                        if (!this.mIconFallenTouchUpOnFolderFlag) {
                            view.setVisibility(View.VISIBLE);
                            performValueAnimation(animatorSet, duration, interpolator, view, View.ALPHA, this.mAlpha, 1.0f);
                        }
                        performValueAnimation(animatorSet, duration, interpolator, view, View.TRANSLATION_Y, this.mHotseatTransY, 0.0f);
                    }
                } else if (view instanceof BubbleTextView) {
                    resetFallenIconState(animatorSet, duration, interpolator, view);
                    ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat((OplusBubbleTextView) view, BubbleTextView.TEXT_ALPHA_PROPERTY, this.mAlpha, 1.0f);
                    textAlphaAnimator.setDuration(duration);
                    textAlphaAnimator.setInterpolator(interpolator);
                    animatorSet.play(textAlphaAnimator);
                    view.setPivotX(view.getWidth() / 2.0f);
                    view.setPivotY(view.getHeight() / 2.0f);
                    final BubbleTextView bubbleTextView = (BubbleTextView) view;
                    // Each frame of the label fade tells the icon's update-dot switch that it is
                    // no longer fallen.
                    textAlphaAnimator.addUpdateListener(animation -> bubbleTextView.mOPlusBtvExtV2.onAppUpdateDotSwitchChangeWhenIconFallen(false));
                } else if (view instanceof FlexibleFolderIcon) {
                    FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) view;
                    resetFallenIconState(animatorSet, duration, interpolator, view);
                    ObjectAnimator textAlphaAnimator = flexibleFolderIcon.getFolderName().createTextAlphaAnimator(true);
                    textAlphaAnimator.setDuration(duration);
                    textAlphaAnimator.setInterpolator(interpolator);
                    animatorSet.play(textAlphaAnimator);
                    view.setPivotX(view.getWidth() / 2.0f);
                    view.setPivotY(view.getHeight() / 2.0f);
                } else if (view instanceof ShortcutContainer) {
                    ShortcutContainer shortcutContainer = (ShortcutContainer) view;
                    resetFallenIconState(animatorSet, duration, interpolator, view);
                    BubbleTextView title = shortcutContainer.getTitle();
                    shortcutContainer.setTextVisible(true);
                    ObjectAnimator titleAlphaAnimator = ObjectAnimator.ofFloat(title, BubbleTextView.TEXT_ALPHA_PROPERTY, this.mAlpha, 1.0f);
                    titleAlphaAnimator.setDuration(duration);
                    titleAlphaAnimator.setInterpolator(interpolator);
                    animatorSet.play(titleAlphaAnimator);
                    view.setPivotX(view.getWidth() / 2.0f);
                    view.setPivotY(view.getHeight() / 2.0f);
                } else {
                    resetFallenIconState(animatorSet, duration, interpolator, view);
                    performValueAnimation(animatorSet, duration, interpolator, view, View.ALPHA, view.getAlpha(), 1.0f);
                }
            }
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "resetFallenIconsPosition : onAnimationcancel");
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "resetFallenIconsPosition : onAnimationEnd");
                }
                // resetNormalState runs before the running flag is cleared, so
                // resetAllWithoutAnimation still restores chrome and hotseat visibility.
                OplusIconFallenAnimationManager.this.resetNormalState();
                OplusIconFallenAnimationManager.this.notifyStackFallenIconStateChanged(stackGroupViews, false);
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.EXIT_ICON_FALLEN);
                OplusIconFallenAnimationManager.this.mResetAninmatorRunning = Boolean.FALSE;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(OplusIconFallenAnimationManager.TAG, "resetFallenIconsPosition : onAnimationStart");
                }
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.EXIT_ICON_FALLEN);
                // Leaves ICON_FALLEN_DOWN as the animation starts, so isInstateIconFallen is false
                // for the rest of the reset; mResetAninmatorRunning covers that window for
                // resetAllWithoutAnimation.
                if (OplusIconFallenAnimationManager.this.isInstateIconFallen()) {
                    OplusIconFallenAnimationManager.this.mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
                }
                OplusIconFallenAnimationManager.this.mResetAninmatorRunning = Boolean.TRUE;
            }
        });
        animatorSet.start();
    }
}
