/*
 * Builds, loads and shows the floating copy of a launcher item, such as an app icon, folder, card
 * or widget, that animates between that item and an app window, and hides or restores the original
 * view around that animation. getOplusIconResult can run off the main thread: it fills an
 * IconLoadResult under that object's lock and sets isIconLoaded. checkIconResult runs on the main
 * thread and either applies a finished result or registers onIconLoaded, which the loader then
 * posts back to the main executor. ensureLoadFloatIcon and fetchAndFillLocalIcon fill the icon
 * synchronously from the original view and set isAlreadyLoadByLocal, so any later asynchronous
 * result is not applied over it. RemoteAnimatorListener hides the original at animation start, and
 * at the end or on cancel it cancels the pending load and restores the original.
 */
package com.android.launcher3.views;

import android.animation.Animator;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.os.Debug;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.IconUtils;
import com.android.common.util.SatelliteUtils;
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager;
import com.android.launcher.model.SatelliteStateManage;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.dragndrop.FolderAdaptiveIcon;
import com.android.launcher3.dragndrop.LauncherCardDrawable;
import com.android.launcher3.dragndrop.LauncherUSCardDrawable;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.big.BigFolderItemIcon;
import com.android.launcher3.hotseat.expand.ExpandUtils;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.IconBadgeScaleAnimHelper;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.morphicon.IMorphIconView;
import com.android.launcher3.popup.SystemShortcut;
import com.android.launcher3.shortcuts.DeepShortcutView;
import com.android.launcher3.util.Themes;
import com.android.launcher3.viewcontainer.GridRecyclerView;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.quickstep.util.animation.ActualEndAnimListener;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.graphics.drawable.OplusAdaptiveIconDrawable;
import com.oplus.iconctrl.IAppsFancyDrawable;
import com.oplus.iconctrl.IDarkEffectCtrl;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import callback.RecentClickCallback;
import callback.RecentTouchCallback;

/**
 * Adds Oplus-specific loading, visibility and recents handling to FloatingIconView. The inherited
 * fields it uses (mIconLoadResult, mOriginalIcon, mIsOpening, mHideOriginal, mClipIconView,
 * mLoadIconSignal) are shared between the animation listener, the loaders and the touch handling.
 */
public class OplusFloatingIconView extends FloatingIconView {

    /**
     * Passed to FloatingIconViewContainer.begin when update restarts a finished container. It
     * starts as false.
     */
    protected boolean mIsHotseatIcon = false;

    /**
     * Draw filter that clears no paint flags (first argument 0) and adds anti-aliasing and bitmap
     * filtering to every draw made through it.
     */
    public static final DrawFilter ANTI_ALIAS_FILTER = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared paint with anti-aliasing, bitmap filtering and dithering enabled.
     */
    public static final Paint ANTI_ALIAS_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG);

    static {
        ANTI_ALIAS_PAINT.setAntiAlias(true);
    }

    public static final String TAG = "OplusFloatingIconView";
    public static final int INT_0 = 0;
    public static final float NUM_1 = 1f;
    /**
     * Number of caller stack frames that resetRecentReverseOpts writes to its debug log.
     */
    public static final int DEBUG_DEPTH = 5;
    /**
     * getHideOriginal returns this boxed value. Nothing in this class assigns it after it is set
     * to true here.
     */
    private Boolean mHideIcon = true;

    /**
     * Timeout in milliseconds for each badge Future. A badge that is not ready within 100 ms
     * becomes null, so the icon shows without it.
     */
    public static final int GET_BADGE_MILLS = 100;
    /**
     * Null until getAnimatorListener(true) first runs. After that it holds the most recently
     * created listener.
     */
    private RemoteAnimatorListener mWindowAnimListener = null;

    public static final float ANIM_END_PROGRESS = 1.0f;
    public static final List<String> SPECIAL_APP_LIST = Arrays.asList("com.heytap.reader","com.oplus.games");
    public static final List<String> SPECIAL_APP_CLASS_LIST = Arrays.asList("com.oppo.cdo.ui.external.desktop.DeskHotAppActivity","com.oppo.cdo.ui.external.desktop.DeskHotGameActivity");

    public interface IconDrawableLoadedListener {
        void onBlockable(boolean block);

        void onDrawableLoaded(Drawable badge, Float scale, Boolean needTempFix, Boolean isDisabledByLocal);

        void onFinish();
    }

    /**
     * Non-static inner listener, so each callback reads the outer view's current mIsOpening,
     * mOriginalIcon and mHideOriginal rather than a copy taken when the listener was created.
     */
    public class RemoteAnimatorListener extends ActualEndAnimListener {

        @Override
        public void onAnimationStart(Animator animator) {
            LogUtils.d(TAG, "#" + getAnimationId() + " onAnimationStart, opening " + mIsOpening
                    + ", app = " + mAppPackageName + " mHideOriginal:" + mHideOriginal);

            // Passes the currently open folder, if any, to the clip view before any frame is
            // drawn.
            mClipIconView.updateFolderMessage(Folder.getOpen(mLauncher));

            // Makes the floating view visible here only when the icon is already loaded. Otherwise
            // checkIconResult or its registered callback makes it visible after setIcon, so an
            // empty view is never shown.
            if (mIconLoadResult != null && mIconLoadResult.isIconLoaded) {
                LogUtils.d(TAG, "FloatingIconView onAnimationStart Start-- Icon has loaded");
                setVisibility(VISIBLE);
            }
            // The badge scale animation is turned off for opening and turned on for closing.
            if (mIsOpening) {
                IconBadgeScaleAnimHelper.INSTANCE.updateNeedAnimState(false);
            } else {
                IconBadgeScaleAnimHelper.INSTANCE.updateNeedAnimState(true);
            }
            // On a closing animation that should cover the original, each kind of original view is
            // hidden in its own way. The branches are tested in order, so a view that matches more
            // than one type takes the first branch that matches.
            if (!mIsOpening && mHideOriginal) {
                // For bubble text views, the icon is hidden through setIconVisibleForFIView, which
                // can leave it shown when all apps is stable and the container is transparent. Its
                // extension flags are then reset at once.
                if (mOriginalIcon instanceof OplusBubbleTextView) {
                    invokeSetIconVisibleForFIView(OplusFloatingIconView.this, (OplusBubbleTextView) mOriginalIcon);
                    //try to reset all flag
                    ((OplusBubbleTextView) mOriginalIcon).mOPlusBtvExtV2.resetAllFlagImmediately(true);
                } else if (mOriginalIcon instanceof BigFolderItemIcon) {
                    mOriginalIcon.setVisibility(View.INVISIBLE);
                } else if (mOriginalIcon instanceof LauncherCardView){
                    mOriginalIcon.setVisibility(View.INVISIBLE);
                } else if (GroupCardUtil.isGroupChildCard(mOriginalIcon)) {
                    LogUtils.d(TAG, "FloatingIconView onAnimationStart Start-- set GroupChildCardView alpha 0f");
                    showGroupChildCard(mLauncher, mOriginalIcon, false);
                    LauncherCardInfo tag = (LauncherCardInfo) mOriginalIcon.getTag();
                    tag.setIsInClosingAnim(true);
                } else if (mOriginalIcon instanceof CustomLauncherAppWidgetHostView) {
                    ((CustomLauncherAppWidgetHostView) mOriginalIcon).setAppWidgetVisibleState(false);
                }
                // Runs any removal callback that the drag controller deferred, now that the
                // original view has been hidden.
                mLauncher.getDragController().runDeferredRemoveCallback();
            }
        }


        @Override
        public void onAnimActualEnd(Animator animator) {
            LogUtils.d(TAG, "#" + getAnimationId() + " onAnimationEnd, opening " + mIsOpening
                    + ", app = " + mAppPackageName);
            // Undoes the recents reverse hooks first. That method acts only for closing animations
            // that have an original view.
            resetRecentReverseOpts();
            // Reads the field into a local once. Cancelling the signal makes a pending
            // onIconLoadedCallback do nothing, and on closing it runs the cancel listener from
            // checkIconResult, which shows the original view again.
            CancellationSignal signal = mLoadIconSignal;
            if (signal != null) {
                signal.cancel();
            }
            // A supplied end runnable replaces the default end of the clip reveal. Only one of the
            // two runs.
            if (mEndRunnable != null) {
                mEndRunnable.run();
            } else {
                mClipIconView.endReveal();
            }
            // After an opening animation, only bubble text views need their extension flags reset.
            if (mIsOpening) {
                if (mOriginalIcon instanceof OplusBubbleTextView) {
                    //try to reset all flag
                    ((OplusBubbleTextView) mOriginalIcon).mOPlusBtvExtV2.resetAllFlagImmediately(true);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            LogUtils.d(TAG, "#" + getAnimationId() + " onAnimationCancel, opening " + mIsOpening
                    + ", app = " + mAppPackageName);
            // A cancelled animation restores the original view. resetIconToVisible moves that work
            // onto the main thread when needed.
            resetIconToVisible();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Passing true replaces the stored listener with a new one. Passing false returns the previous
     * listener, which is null if none has been created yet.
     */
    public NullableAnimatorListenerAdapter getAnimatorListener(boolean createNew) {
        if (createNew) {
            mWindowAnimListener = new RemoteAnimatorListener();
        }
        return mWindowAnimListener;
    }

    public OplusFloatingIconView(Context context) {
        super(context);
    }

    public OplusFloatingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OplusFloatingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns a drawable into a BitmapDrawable snapshot. Fancy drawables are rasterized with
     * BitmapUtils, and any other drawable is rendered at its bounds width. It is called only when
     * the drawable has no constant state to clone.
     */
    private static Drawable getIconDrawable(Context context, final Drawable drawable, boolean isDisabled) {
        final Rect bounds = drawable.getBounds();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Get icon drawable for fancy drawable, width = " + drawable.getIntrinsicWidth() + ", height = " + drawable.getIntrinsicHeight()
                    + ", drawable bounds = " + drawable.getBounds());
        }

        if (drawable instanceof IAppsFancyDrawable) {
            // Sets the dark effect to full strength (255) on fancy icons, but only when the item
            // is enabled and high-temperature protection is off. This cast expects every
            // IAppsFancyDrawable to also implement IDarkEffectCtrl.
            if (!isDisabled && !HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable()) {
                ((IDarkEffectCtrl) drawable).setDarkEffect(255, null);
            }
            return new BitmapDrawable(context.getResources(), BitmapUtils.drawable2Bitmap(drawable));
        }

        return new BitmapDrawable(context.getResources(), OplusClipIconView.drawableToBitmap(drawable, bounds.width()));
    }

    /**
     * Static entry point to the private instance callback. The lambda registered in
     * checkIconResult runs it on the main executor.
     */
    public static void invokeCheckIconResultCallback(OplusFloatingIconView oplusFloatingIconView,
            CancellationSignal cancellationSignal, View originalView) {
        oplusFloatingIconView.onIconLoadedCallback(cancellationSignal, originalView);
    }

    /**
     * Applies a result that finished after checkIconResult had already registered this callback.
     * It does nothing when the signal is cancelled, for example when the animation ended first, or
     * when the result is missing.
     */
    private void onIconLoadedCallback(CancellationSignal cancellationSignal, View originalView) {
        LogUtils.d(TAG, "onIconLoaded call back begin");
        if (!cancellationSignal.isCanceled()) {
            if (mIconLoadResult != null) {
                // If a local fill already set the icon, the asynchronous result is not applied, so
                // the local icon is not replaced in the middle of the animation.
                if (mIconLoadResult.isAlreadyLoadByLocal == true) {
                    LogUtils.d(TAG,
                            "clipedIconView has been filled by local when check icon result in callback. do nothing here either ");
                } else {
                    LogUtils.d(TAG, "set icon by the result from getOplusIconResult");
                    // The icon is set and the view shown before the original is hidden, so no
                    // frame shows neither of them.
                    setIcon(mIconLoadResult.drawable,
                            mIconLoadResult.badge,
                            mIconLoadResult.btvDrawable,
                            mIconLoadResult.iconOffset);
                    setVisibility(VISIBLE);
                    hideOriginalIcon(originalView);
                }
                return;
            }
        }
        LogUtils.i(TAG, "onIconLoaded return mIconLoadResult: " + mIconLoadResult);
    }

    /**
     * Writes the original icon's bounds, in its own coordinates, into the scratch bounds. It then
     * maps those bounds into the coordinate space of the drag layer or of its hotseat expand
     * parent and stores the result in position.
     */
    public static void mapIconBoundsToDragLayer(Launcher launcher, OplusBubbleTextView originalIcon,
            RectF position, Rect bounds) {
        // Null inputs return early and leave both position and bounds unchanged.
        if (originalIcon == null || position == null) { return; }

        originalIcon.getIconBounds(bounds);

        if (Utilities.containChildView(launcher.getDragLayer(), originalIcon)) {
            float[] pos = new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom};
            Utilities.getDescendantCoordRelativeToAncestorOverride(originalIcon,
                    ExpandUtils.ensureHotseatExpandItemParent(launcher.getDragLayer()), pos, false, false);
            // Takes the min and max of each pair because the mapping can swap corners. For
            // example, mapped x values of 300 and 200 become left 200 and right 300.
            position.set(Math.min(pos[0], pos[2]), Math.min(pos[1], pos[3]),
                    Math.max(pos[0], pos[2]), Math.max(pos[1], pos[3]));
        } else {
            // An icon that is not inside the drag layer gets an empty position.
            position.setEmpty();
        }
    }
    /**
     * Static entry point to the private reset method. resetIconToVisible posts it to the main
     * thread.
     */
    public static void invokeResetIconToVisible(OplusFloatingIconView oplusFloatingIconView) {
        oplusFloatingIconView.resetIconToVisibleCallback();
    }

    private void resetIconToVisibleCallback() {
        resetIconToVisibleImp();
    }

    /**
     * Passes true only when closing, when the parent container's alpha is exactly 0 and when the
     * launcher is stable in all apps. Elsewhere in this class, true is the value passed to show
     * the icon again.
     */
    private void setIconVisibleForFIView(OplusBubbleTextView originalIcon) {
        final boolean isStateAllAppsStopFloatAnima =
                checkStateAllAppsStopFloatAnima(mIsOpening, getParent(),mLauncher);
        originalIcon.setIconVisibleForFIView(isStateAllAppsStopFloatAnima);
    }

    public static void invokeSetIconVisibleForFIView(OplusFloatingIconView oplusFloatingIconView,
            OplusBubbleTextView originalIcon) {
        oplusFloatingIconView.setIconVisibleForFIView(originalIcon);
    }

    /**
     * Runs on the main thread and connects the view to the icon load started elsewhere. It creates
     * a cancellation signal, applies or waits for the result, and stores the signal so that the
     * end of the animation can cancel a wait that has not finished.
     */
    @Override
    public void checkIconResult(View originalView) {
        CancellationSignal cancellationSignal = new CancellationSignal();

        // Only closing animations get a cancel listener. The listener shows the original view
        // again, unless a card with the same item id is being dragged, in which case it stays
        // invisible.
        if (!mIsOpening) {
            cancellationSignal.setOnCancelListener(() -> {
                if (originalView instanceof OplusBubbleTextView) {
                    ((OplusBubbleTextView) originalView).setIconVisibleForFIView(true);
                }
                if (checkDragingView(mLauncher, originalView)) {
                    // when mIsOpening false and originalView and preDragingView are same view, set INVISIBLE
                    LogUtils.i(TAG, "CancellationSignal originalView set INVISIBLE");
                    originalView.setVisibility(View.INVISIBLE);
                } else if (checkShowOriginalView(originalView, mLauncher)
                        && !mLauncher.getDragLayer().isDragging(originalView)) {
                    originalView.setVisibility(View.VISIBLE);
                    if (GroupCardUtil.isGroupChildCard(originalView)) {
                        showGroupChildCard(mLauncher, originalView, true);
                    }
                    if (originalView instanceof CustomLauncherAppWidgetHostView) {
                        ((CustomLauncherAppWidgetHostView) originalView).setAppWidgetVisibleState(true);
                    }
                }
            });
        }

        // With no load result, there is nothing to show, so the original view is made visible
        // again at once. This early return leaves mLoadIconSignal unchanged.
        IconLoadResult iconLoadResult = mIconLoadResult;
        if (iconLoadResult == null) {
            // no icon result: make the original view visible again
            if (originalView != null) {
                if (originalView instanceof OplusBubbleTextView) {
                    ((OplusBubbleTextView) originalView).setIconVisibleForFIView(true);
                }
                if (checkShowOriginalView(originalView, mLauncher)) {
                    originalView.setVisibility(View.VISIBLE);
                    if (GroupCardUtil.isGroupChildCard(originalView)) {
                        showGroupChildCard(mLauncher, originalView, true);
                    }
                    if (originalView instanceof CustomLauncherAppWidgetHostView) {
                        ((CustomLauncherAppWidgetHostView) originalView).setAppWidgetVisibleState(true);
                    }
                }
            }
            return;
        }

        // Holds the same lock that getOplusIconResult takes to publish its result. Checking
        // isIconLoaded and registering onIconLoaded therefore happen together, and a result
        // finishing on another thread cannot be missed in between.
        synchronized (iconLoadResult) {
            // Reads the field again inside the lock and returns if it was cleared in the meantime.
            // That return also skips storing the signal.
            iconLoadResult = mIconLoadResult;
            if (iconLoadResult == null) {
                return;
            }
            // If the loader has already finished, its result is applied now unless a local fill
            // came first. Otherwise onIconLoaded is set to call onIconLoadedCallback, which
            // getOplusIconResult posts to the main executor and then clears.
            final boolean onIconLoadedCompleted = iconLoadResult.isIconLoaded;
            if (onIconLoadedCompleted) {
                if (iconLoadResult.isAlreadyLoadByLocal == true) {
                    LogUtils.d(TAG, "clipedIconView has been filled by local when check icon result. so,do nothing here ");
                } else {
                    LogUtils.d(TAG, "set icon by the result from getOplusIconResult, not in onIconLoaded");
                    setIcon(iconLoadResult.drawable, iconLoadResult.badge, iconLoadResult.btvDrawable, iconLoadResult.iconOffset);
                    hideOriginalIcon(originalView);
                    setVisibility(VISIBLE);
                }

            } else {
                // if onIconLoadCompleted is false,that means onIconLoaded has not been called, need to register this
                // callback to the checkIcon result in different thread.
                iconLoadResult.onIconLoaded = () -> invokeCheckIconResultCallback(this,
                        cancellationSignal, originalView);
            }
        }

        // Stored last, so that onAnimActualEnd can cancel this exact signal.
        mLoadIconSignal = cancellationSignal;
    }

    /**
     * Checks whether we need to ensure the floating icon is load, if not, fetch and set
     * it from local.
     */
    public void ensureLoadFloatIcon(View originalIcon, boolean needUseBtvDrawable) {
        // Fills the icon from the original view at once if the asynchronous load is not ready. It
        // also does this when the load finished but the clip view has no background and adaptive
        // icon animation is unsupported.
        LogUtils.d(TAG, "ensureLoadFloatIcon");
        boolean isSupportAnim = LauncherIconConfig.getInstance().isAdaptiveIconAnimSupportted();
        // With no load result there is no lock to take and nothing to fill, so the method does
        // nothing.
        if (mIconLoadResult != null) {
            synchronized (mIconLoadResult) {
                boolean isNoBackgroundForClipView = mClipIconView.getBackground() == null;
                LogUtils.i(TAG, "mIconLoadResult has load already ? " + mIconLoadResult.isIconLoaded
                        + " ClipIconView's BG is Null ? --" + isNoBackgroundForClipView);
                if (!mIconLoadResult.isIconLoaded
                        || (isNoBackgroundForClipView && !isSupportAnim)) {
                    // The start and end times are used only for the timing log.
                    long startMills = System.currentTimeMillis();
                    RectF bounds = new RectF();
                    // Computes the original view's bounds for the current direction. The Rect
                    // argument is only scratch output and is not kept.
                    getLocationBoundsForView(mLauncher, originalIcon, mIconLoadResult.isOpening,
                            bounds, new Rect());
                    // fetchAndFillLocalIcon sets isAlreadyLoadByLocal, so a result that arrives
                    // later is not applied over this icon.
                    fetchAndFillLocalIcon(mLauncher, originalIcon, mIconLoadResult.itemInfo, bounds);

                    LogUtils.d(TAG, "clipedIconView has already filled by local ");
                    long endMills = System.currentTimeMillis();
                    LogUtils.d(TAG, String.format("ensureLoadFloatIcon, isOpening=%s, time=%d", mIconLoadResult.isOpening,
                                (endMills - startMills)));
                }
            }
        }
    }

    /**
     * Returns the stored RectF itself, not a copy, so a caller that changes it also changes the
     * last position kept here.
     */
    public RectF getPosition() {
        return mPositionOut;
    }

    /**
     * Keeps the latest position and applies it both to the layout params and to an immediate
     * layout, so the view moves in the same frame without waiting for a layout pass.
     */
    @Override
    public void updatePosition(RectF rectF, InsettableFrameLayout.LayoutParams lp) {
        mPositionOut.set(rectF);
        // The rectangle is already in drag layer coordinates, so window insets must not shift it
        // again.
        lp.ignoreInsets = true;
        lp.topMargin = Math.round(rectF.top);
        if (mIsRtl) {
            // In RTL the start margin is measured from the right edge. For example, an available
            // width of 1080 and rectF.right of 900.4 give a start margin of 1080 − 900 = 180.
            int rightMargin = mLauncher.getDeviceProfile().config().getAvailableWidthPx() - Math.round(rectF.right);
            lp.setMarginStart(rightMargin);
        } else {
            lp.setMarginStart(Math.round(rectF.left));
        }
        // The immediate layout always uses rectF.left, in both RTL and LTR, with the width and
        // height from the layout params.
        final int left = Math.round(rectF.left);
        final int top = lp.topMargin;
        final int right = left + lp.width;
        final int bottom = top + lp.height;
        layout(left, top, right, bottom);
    }

    /**
     * Takes the icon drawable from the original view on the calling thread and applies it at once.
     * It expects mIconLoadResult to be non-null, because it marks that object as filled locally
     * near the end.
     */
    public void fetchAndFillLocalIcon(Launcher launcher, View originalView,
            ItemInfo info, RectF position) {
        Drawable badge = null;
        Drawable drawable = null;
        // For a bubble text view, the icon it already shows is used unless the item is a system
        // shortcut.
        boolean isBubbleTextView = originalView instanceof BubbleTextView;
        if (isBubbleTextView) {
            drawable = ((BubbleTextView)originalView).getIcon();
        }
        LogUtils.d(TAG, "fetchAndFillLocalIcon: :  info: " + info);
        // For system shortcuts, an ImageView's drawable, a deep shortcut's icon background or the
        // view's own background is used.
        if (info instanceof SystemShortcut) {
            if (originalView instanceof ImageView) {
                drawable = ((ImageView) originalView).getDrawable();
            } else if (originalView instanceof DeepShortcutView) {
                // Only grab the shortcut badge and discard the text.
                drawable = ((DeepShortcutView) originalView).getIconView().getBackground();
            } else {
                drawable = originalView.getBackground();
            }
        } else if (!isBubbleTextView) {
            // Deep shortcuts get a transparent drawable. Folder, big folder item, card and group
            // child card views supply their own drawables.
            if (originalView instanceof DeepShortcutView) {
                drawable = new ColorDrawable(Color.TRANSPARENT);
            } else if (originalView instanceof FlexibleFolderIcon) {
                FlexibleFolderIcon icon = (FlexibleFolderIcon) originalView;
                drawable = icon.getFolderIconDrawable();
                // If the folder drawable is not ready, loading is started, but the drawable stays
                // null, so this call logs a warning and returns without filling the icon.
                if (drawable == null) {
                    icon.loadFolderIconDrawable();
                }
            } else if (originalView instanceof BigFolderItemIcon) {
                drawable = ((BigFolderItemIcon)originalView).getDrawable();
            } else if (originalView instanceof LauncherCardView) {
                drawable = new LauncherCardDrawable((LauncherCardView)originalView,true);
            }
            else if (GroupCardUtil.isGroupChildCard(originalView)) {
                drawable = new LauncherUSCardDrawable(originalView);
            }

        }

        // Saves the adaptive background's color filter so that it can be put back on the clone.
        ColorFilter bgFilter = null;
        if (drawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable adaptiveIconDrawable = ((AdaptiveIconDrawable) drawable);
            Drawable background = adaptiveIconDrawable.getBackground();
            bgFilter = background == null ? null : background.getColorFilter();
        }

        // Makes a separate drawable so that removing the badge or setting filters below does not
        // change what the original view shows. It clones from the constant state if there is one,
        // uses a bitmap snapshot for fancy icons and otherwise mutates the drawable.
        Drawable clone = drawable == null ? null :
                (drawable.getConstantState() != null) ? drawable.getConstantState().newDrawable() :
                        drawable instanceof IAppsFancyDrawable ?
                                getIconDrawable(launcher, drawable, info.isDisabled()) : drawable.mutate();

        // Copies the saved background color filter onto the clone, so the floating icon keeps the
        // same tint as the original.
        if (clone instanceof AdaptiveIconDrawable && bgFilter != null) {
            ((AdaptiveIconDrawable) clone).getBackground().setColorFilter(bgFilter);
        }
        drawable = clone;

        if (drawable == null) {
            LogUtils.w(TAG, "fetchAndFillLocalIcon: drawable is null, originalView:" + originalView);
            return;
        }

        LogUtils.d(TAG, "fetchAndFillLocalIcon: drawable get success ");
        // Offset used to place the drawable inside the floating view's bounds.
        int offset = getOffsetForIconBounds(launcher, drawable, position);

        // For bubble text views and big folder items, the badge is taken off the copied bitmap and
        // passed to setIcon on its own, so it is not drawn twice.
        if (drawable instanceof FastBitmapDrawable) {
            FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) drawable;
            Drawable tmpBadge = fastBitmapDrawable.getBadge();
            if (tmpBadge != null) {
                if (isBubbleTextView) {
                    badge = tmpBadge;
                    fastBitmapDrawable.setBadge(null);
                } else if (originalView instanceof BigFolderItemIcon){
                    badge = tmpBadge;
                    fastBitmapDrawable.setBadge(null);
                }
            }
        }

        // The same drawable is passed as both the icon and the bubble text view drawable.
        setIcon(drawable, badge, drawable, offset);
        // Marks the result as filled locally. checkIconResult and onIconLoadedCallback then leave
        // this icon as it is.
        mIconLoadResult.isAlreadyLoadByLocal = true;

        //  隐藏掉原始icon view
        if (originalView instanceof OplusBubbleTextView) {
            // Each kind of original view is hidden in its own way: bubble views through their icon
            // flag, folders by hiding their icon, group cards by alpha, widgets through their
            // visible state and any other view by setting it INVISIBLE.
            setIconVisibleForFIView((OplusBubbleTextView) originalView);
        } else if (originalView instanceof FlexibleFolderIcon) {
            ((FlexibleFolderIcon)originalView).setIconVisible(false);
        } else if (GroupCardUtil.isGroupChildCard(originalView)) {
            LogUtils.d(TAG, "fetchAndFillLocalIcon: set GroupChildCardView alpha 0f");
            showGroupChildCard(mLauncher, originalView, false);
        } else if (originalView instanceof CustomLauncherAppWidgetHostView) {
            ((CustomLauncherAppWidgetHostView) mOriginalIcon).setAppWidgetVisibleState(false);
        } else {
            originalView.setVisibility(View.INVISIBLE);
        }
        // Shows the floating view and redraws its content and outline at once.
        setVisibility(View.VISIBLE);

        invalidate();
        invalidateOutline();
    }

    /**
     * Shows the original view again after an animation fails or is cancelled. It only acts on a
     * non-null original icon.
     */
    private void resetIconToVisibleImp() {
        LogUtils.d(TAG, "resetIconToVisibleImp, icon is null?: " + (mOriginalIcon == null));
        if (mOriginalIcon != null) {
            // Skipped when all apps is stable and the view is already visible, or when the view is
            // being dragged, so a view under the user's finger is not shown.
            if (checkShowOriginalView(mOriginalIcon, mLauncher)
                    && !mLauncher.getDragLayer().isDragging(mOriginalIcon)) {
                // Widget host views are not shown here through setVisibility. The custom widget
                // subclass gets its visible state back further down.
                if (!(mOriginalIcon instanceof AppWidgetHostView)) {
                    mOriginalIcon.setVisibility(View.VISIBLE);
                }
            }
            // Bubble views always get their icon flag restored and their extension flags reset,
            // even when the visibility step above was skipped.
            if (mOriginalIcon instanceof OplusBubbleTextView) {
                OplusBubbleTextView iconView = (OplusBubbleTextView) mOriginalIcon;
                iconView.setIconVisibleForFIView(true);
                //try to reset all flag
                iconView.mOPlusBtvExtV2.resetAllFlagImmediately(true);
            }
            if (mOriginalIcon instanceof CustomLauncherAppWidgetHostView) {
                ((CustomLauncherAppWidgetHostView) mOriginalIcon).setAppWidgetVisibleState(true);
            }
        }
    }

    /**
     * Can be called from any thread. With no original view it returns at once.
     */
    public void resetIconToVisible() {
        LogUtils.i(TAG, "reset icon when anim exception");
        if (mOriginalIcon == null) {
            return;
        }

        // View changes must run on the main thread, so a call from another thread posts the reset
        // to the main handler and returns.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.getHandler().post(() -> invokeResetIconToVisible(this));
            return;
        }
        resetIconToVisibleImp();
    }

    public boolean isTouchVisibleRegion(MotionEvent ev) {
        return mClipIconView.isTouchVisibleRegion(ev);
    }

    public void hideOriginalIcon(View originalView) {
        LogUtils.d(TAG, "hideOriginalIcon called, originalView: " + originalView);
        // A duration scale of exactly 0 means animations are off, so the original is left visible.
        if (Float.compare(AppLaunchAnimSpeedHandler.sDurationScale, 0.0f) == 0) {
            LogUtils.i(TAG, "hideOriginalIcon no need to hide as anim duration is 0");
            return;
        }

        // Hiding happens only when mHideOriginal is set and both the stored original and the given
        // view are non-null.
        if (!mHideOriginal) {
            LogUtils.d(TAG, "hideOriginalIcon, mHideOriginal is false, return");
            return;
        }

        if (mOriginalIcon == null) {
            LogUtils.d(TAG, "hideOriginalIcon, mOriginalIcon == null, return");
            return;
        }
        if (originalView == null) {
            LogUtils.d(TAG, "hideOriginalIcon, originalView == null, return");
            return;
        }
        // FolderIcon hides only its foreground. Bubble views hide through their icon flag, group
        // cards through alpha, widgets through their state and any other view by becoming
        // INVISIBLE.
        if (originalView instanceof OplusBubbleTextView) {
            setIconVisibleForFIView((OplusBubbleTextView) originalView);
        } else if (originalView instanceof FolderIcon) {
            ((FolderIcon) originalView).setForegroundVisible(false);
        } else if (GroupCardUtil.isGroupChildCard(originalView)) {
            LogUtils.d(TAG, "checkIconResult: set GroupChildCardView alpha 0f for hide original view");
            showGroupChildCard(mLauncher, originalView, false);
        } else if (originalView instanceof CustomLauncherAppWidgetHostView) {
            ((CustomLauncherAppWidgetHostView) mOriginalIcon).setAppWidgetVisibleState(false);
        } else {
            originalView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds a recovery step before the inherited update. When xy is positive, the gone supplier
     * returns true and this is not a task view, a finished parent container is started again and
     * the icon is loaded from the original view if it is still missing.
     */
    @Override
    public void update(RectF position, float xy, float animationProgress, float lastAImationProgress,
                       float alphaCutoffProgress, boolean isFollowRecentsView,
                       Supplier<Boolean> isAnimationReady, Supplier<Boolean> isAnimationGone,
                       boolean isTaskView) {
        FloatingIconViewContainer container = null;
        if (xy > 0.0f && isAnimationGone != null && isAnimationGone.get() && !isTaskView) {
            // begin receives the hotseat flag, the original view and the direction, so the
            // container can start again for the same item.
            if (getParent() instanceof FloatingIconViewContainer) {
                container = (FloatingIconViewContainer) getParent();
                if (container != null && container.isFinished()) {
                    LogUtils.d(TAG, "Icon has ready, but container is GONE");
                    container.begin(mIsHotseatIcon, mOriginalIcon, mIsOpening);
                }
            }
            // Runs before super.update, so the frame drawn below already has a drawable.
            ensureLoadFloatIcon(mOriginalIcon, false);
        }
        super.update(position, xy, animationProgress, lastAImationProgress, alphaCutoffProgress,
                isFollowRecentsView, isAnimationReady, isAnimationGone, isTaskView);
    }

    /**
     * Only closing animations that have an original view install recents reverse callbacks. Each
     * kind of view registers them through its own owner.
     */
    public void prepareForRecentAnimReverse(RecentTouchCallback<MotionEvent> callback,
            RecentClickCallback<Object> clickCallback) {
        LogUtils.d(TAG, "prepareForRecentAnimReverse, mIsOpening = " + mIsOpening
                + ", mOriginalIcon != null ? " + (mOriginalIcon != null));
        if (!mIsOpening && mOriginalIcon != null) {
            // A big folder item registers through its parent folder's touch controller, along with
            // its index. A group child card registers through its LauncherCardInfo tag.
            if (mOriginalIcon instanceof OplusBubbleTextView) {
                ((OplusBubbleTextView)mOriginalIcon).prepareForRecentAnimReverse(callback, clickCallback);
            } else if (mOriginalIcon instanceof BigFolderItemIcon) {
                ((BigFolderItemIcon) mOriginalIcon).getParentFolderIcon().getTouchController()
                        .prepareForRecentAnimReverse(callback, clickCallback, ((BigFolderItemIcon) mOriginalIcon).getIndex());
            } else if (mOriginalIcon instanceof LauncherCardView) {
                ((LauncherCardView)mOriginalIcon).prepareForRecentAnimReverse(callback,clickCallback);
            } else if (GroupCardUtil.isGroupChildCard(mOriginalIcon)) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) mOriginalIcon.getTag();
                cardInfo.prepareForRecentAnimReverse(callback, clickCallback, mOriginalIcon);
            } else if (mOriginalIcon instanceof CustomLauncherAppWidgetHostView) {
                ((CustomLauncherAppWidgetHostView) mOriginalIcon).
                        prepareForRecentAnimReverse(callback,clickCallback);
            } else if (mOriginalIcon instanceof IMorphIconView) {
                // Of the morph icon views, only GridRecyclerView is handled.
                if (mOriginalIcon instanceof GridRecyclerView) {
                    ((GridRecyclerView) mOriginalIcon).
                            prepareForRecentAnimReverse(callback,clickCallback);
                }
            }
        }
    }

    /**
     * Removes the callbacks that prepareForRecentAnimReverse installed, with the same conditions
     * and the same dispatch by view type. It runs at the end of the animation and on recycle.
     */
    public void resetRecentReverseOpts() {
        // The caller stack is built only when debug logging is on.
        if(LogUtils.isLoggableDebug()) {
            StringBuilder resetRecentInfo = new StringBuilder("resetRecentReverseOpts, ");
            resetRecentInfo.append("mIsOpening").append(" = ").append(mIsOpening);
            resetRecentInfo.append(", mOriginalIcon != null").append(" ? ").append(mOriginalIcon != null);
            resetRecentInfo.append(", callers").append("=").append(Debug.getCallers(DEBUG_DEPTH));

            LogUtils.d(TAG, resetRecentInfo.toString());
        }

        if (!mIsOpening && mOriginalIcon != null) {
            if (mOriginalIcon instanceof OplusBubbleTextView) {
                ((OplusBubbleTextView)mOriginalIcon).resetRecentReverseOpts();
            } else if (mOriginalIcon instanceof BigFolderItemIcon) {
                ((BigFolderItemIcon)mOriginalIcon).getParentFolderIcon().getTouchController().resetRecentReverseOpts();
            } else if (mOriginalIcon instanceof LauncherCardView) {
                ((LauncherCardView)mOriginalIcon).resetRecentReverseOpts();
            } else if (GroupCardUtil.isGroupChildCard(mOriginalIcon)) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) mOriginalIcon.getTag();
                cardInfo.resetRecentReverseOpts(mOriginalIcon);
            } else if (mOriginalIcon instanceof CustomLauncherAppWidgetHostView) {
                ((CustomLauncherAppWidgetHostView)mOriginalIcon).resetRecentReverseOpts();
            } else if (mOriginalIcon instanceof IMorphIconView) {
                if (mOriginalIcon instanceof GridRecyclerView) {
                    ((GridRecyclerView)mOriginalIcon).resetRecentReverseOpts();
                }
            }
        }
    }

    @Override
    public void recycle() {
        // Runs before super.recycle, while mOriginalIcon and mIsOpening still describe this
        // animation.
        resetRecentReverseOpts();
        if(LogUtils.isLoggableDebug()) {
            StringBuilder log = new StringBuilder("floating icon view recycle");
            log.append(", pkg: ").append(mAppPackageName);
            log.append(", Callers: ").append(Debug.getCallers(10));
            LogUtils.d(TAG, log.toString());
        }
        super.recycle();
    }

    /**
     * Returns the boxed mHideIcon, which is unboxed to a primitive here.
     */
    @Override
    public boolean getHideOriginal() {
        return mHideIcon;
    }

    /**
     * Sets the direction on this view again and, for the Oplus launcher only, passes it to the
     * floating icon container.
     */
    public void updateForBlockReuse(boolean isOpening) {
        LogUtils.d(TAG, "updateForBlockReuse, isOpening: " + isOpening);
        this.mIsOpening = isOpening;
        // The cast to the Oplus Launcher subclass is guarded by isOplusLauncher.
        if (mLauncher.isOplusLauncher()) ((com.android.launcher.Launcher) mLauncher).getFloatingIconContainer().updateForBlockReuse(isOpening);
    }

    @Override
    public boolean onTouchEvent(MotionEvent etv) {
        // A null event is not handled.
        if (etv == null) {
            LogUtils.d(TAG, "onTouchEvent, event == null, return false");
            return false;
        }

        // A down press outside the icon's visible region returns false. The view then gets no more
        // events from that gesture, and the touch goes to whatever is underneath.
        if (etv.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isTouchVisibleRegion(etv)) {
                return false;
            }
        }
        return super.onTouchEvent(etv);
    }

    /**
     * GONE removes the view from layout as well as from sight. Ten caller frames are logged at
     * info level.
     */
    public void setFivHide(boolean isHide) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "setFivIsHide isHide = " + isHide + ", caller = " + Debug.getCallers(10));
        }
        setVisibility(isHide ? View.GONE : View.VISIBLE);
    }


    /**
     * Same conversion as the Context overload, without the dark-effect step. getOplusIconResult
     * uses this version.
     */
    private static Drawable getIconDrawable(Resources resources, final Drawable drawable) {
        final Rect bounds = drawable.getBounds();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Get icon drawable for fancy drawable, width = " + drawable.getIntrinsicWidth() + ", height = " + drawable.getIntrinsicHeight()
                    + ", drawable bounds = " + drawable.getBounds());
        }

        if (drawable instanceof IAppsFancyDrawable) {
            return new BitmapDrawable(resources, BitmapUtils.drawable2Bitmap(drawable));
        }

        return new BitmapDrawable(resources, OplusClipIconView.drawableToBitmap(drawable, bounds.width()));
    }

    /**
     * Returns false only when the launcher is stable in all apps, the view is not a big folder
     * item and the view is already visible. Callers then skip making it visible again. Every other
     * case returns true.
     */
    public static boolean checkShowOriginalView(View view, Launcher launcher) {
        if (checkStateAllApps(launcher) && !(view instanceof BigFolderItemIcon)) {
            if (view.getVisibility() == View.VISIBLE) {
                LogUtils.d(TAG, "all_apps_state_ordinal type and originalView now is visible , not set originalView visible");
                return false;
            }
        }
        return true;
    }

    /**
     * True only while the state manager reports a stable ALL_APPS state, not during a transition
     * into it.
     */
    public static boolean checkStateAllApps(Launcher launcher){
        if(launcher.getStateManager().isInStableState(LauncherState.ALL_APPS)){
            LogUtils.d(TAG, "current is all_apps type");
            return true;
        }
        return false;
    }

    /**
     * Compares the container's alpha exactly with 0, so a nearly transparent container, such as
     * one at 0.01, does not count.
     */
    public static boolean checkStateAllAppsStopFloatAnima(boolean isOpening, ViewParent parent, Launcher launcher) {
        return !isOpening && parent instanceof FloatingIconViewContainer &&
                (((FloatingIconViewContainer) parent).getAlpha() == 0) && checkStateAllApps(launcher);
    }

    /**
     * Returns true only when a drag is in progress, the original is a card view and the drag
     * view's item id matches the card's tag id. For example, with a drag item id of 42 and a card
     * tag id of 42, the result is true.
     */
    public static boolean checkDragingView(Launcher launcher, View originalView) {
        // Non-card views and idle drags return false at once, without looking at the drag view.
        if (!launcher.getDragController().isDragging()
                || !(originalView instanceof LauncherCardView)) {
            return false;
        }

        // A drag view that is not an OplusDragView, or a tag that is not an ItemInfo, makes the
        // comparison false.
        View dragView = launcher.getDragController().getDragView();
        ItemInfo dragInfo = dragView instanceof OplusDragView ?
                ((OplusDragView) dragView).getItemInfo() : null;
        ItemInfo originInfo = originalView.getTag() instanceof ItemInfo ?
                (ItemInfo) originalView.getTag() : null;

        return dragInfo != null && originInfo != null && dragInfo.id == originInfo.id;
    }

    // helper method: draw badge to show in floating window, can't be longer than 100ms
    private static Drawable drawIconBadge(Launcher launcher, View originalView, ItemInfo info) {
        // Loads the badge on the model executor. The lambda reads sTmpObjArray[0] when the task
        // runs, not when it is submitted.
        Future<Drawable> submit = OplusExecutors.getMODEL_EXECUTOR().submit(
                () -> Utilities.getBadge(launcher, info, sTmpObjArray[0]));

        try {
            boolean isSupportSatellite = FeatureOption.isSupportTTSatelliteDevice();
            if (!isSupportSatellite) {
                // Devices without satellite support wait at most 100 ms for the badge.
                return submit.get(GET_BADGE_MILLS, TimeUnit.MILLISECONDS);
            }
            boolean isShowSatellite =
                    SatelliteStateManage.getInstance().isDisplaySatelliteBadge();
            LogUtils.d(TAG, "drawIconBadge isDisplaySatelliteBadge = " + isShowSatellite);
            // On satellite devices, if the satellite badge is not to be shown, the result is null
            // and the submitted badge is never read.
            if (!isShowSatellite) { return null; }

            Context context = originalView.getContext();
            Drawable satelliteBadgeDrawable = SatelliteUtils.satelliteBadgeDrawable(context, info);
            // If there is no satellite badge drawable, the normal badge from the executor is used,
            // again waiting at most 100 ms.
            if (satelliteBadgeDrawable == null) {
                satelliteBadgeDrawable = submit.get(GET_BADGE_MILLS, TimeUnit.MILLISECONDS);
            }
            return satelliteBadgeDrawable;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LogUtils.e(TAG, "getIconResult e = ", e);
            return null;
        }
    }

    /**
     * Works out the floating icon's drawable, badge, placement offset and foreground scale, then
     * publishes them into iconLoadResult. It hands control back to the main thread through the
     * callback that checkIconResult registered, if there is one.
     */
    public static void getOplusIconResult(Launcher launcher, View originalView, final ItemInfo info,
            RectF position, IconLoadResult iconLoadResult, boolean needTempFix) {
        Drawable badge = null;
        Drawable drawable = null;
        float uxForegroundScale = 1f;
        boolean isBubbleTextView = originalView instanceof BubbleTextView;
        if (isBubbleTextView) {
            drawable = ((BubbleTextView)originalView).getIcon();
        }

        // System shortcuts and big folder items use the drawable their view already shows.
        // Everything else goes through the adaptive or fallback path below.
        if (info instanceof SystemShortcut) {
            if (originalView instanceof ImageView) {
                drawable = ((ImageView) originalView).getDrawable();
            } else if (originalView instanceof DeepShortcutView) {
                // Only grab the shortcut badge and discard the text.
                drawable = ((DeepShortcutView) originalView).getIconView().getBackground();
            } else {
                drawable = originalView.getBackground();
            }
        } else if (originalView instanceof BigFolderItemIcon){
            drawable = ((BigFolderItemIcon)originalView).getDrawable();
        } else {
            int iconWidth = 0;
            int iconHeight = 0;
            // With a null position, the size requested for the full drawable is 0 by 0.
            if (position != null) {
                iconWidth = (int) position.width();
                iconHeight = (int) position.height();
            }

            boolean supportsAdaptiveIcons = false;
            boolean isFancyIcon = false;
            boolean isFolderIcon = false;
            isFolderIcon = originalView instanceof FolderIcon;
            supportsAdaptiveIcons = LauncherIconConfig.getInstance().isAdaptiveIconAnimSupportted();
            // Adaptive animation is turned off for two specific target packages, as well as for
            // folders and fancy icons.
            String packageName = info.getTargetPackage();
            if (Objects.equals(packageName, "com.qiyi.video") ||
                    Objects.equals(packageName, "com.qiyi.video.lite")) {
                supportsAdaptiveIcons = false;
            }

            if (supportsAdaptiveIcons) {
                isFancyIcon = drawable instanceof IAppsFancyDrawable;
                if (isFolderIcon || isFancyIcon) {
                    supportsAdaptiveIcons = false;
                }
            }
            LogUtils.d(TAG, "getIconResult: supportsAdaptiveIcons: " + supportsAdaptiveIcons + ", info: " + info
                    + ", isFancyIcon: " + isFancyIcon + ", isFolderIcon: " + isFolderIcon);
            // The adaptive path also requires an item outside any multi-app user and outside the
            // work profile.
            if (supportsAdaptiveIcons && !MultiAppManager.getInstance().isMultiAppUserId(info.user.getIdentifier())
                    && !IconUtils.isAppWorkProfile(originalView)) {
                Drawable fullDrawable = drawable;
                // Item types 1 and 6 keep the drawable taken from the view.
                switch (info.itemType) {
                    case 1:
                    case 6:
                        break;
                    default:
                        boolean mutated = false;
                        if (drawable instanceof FastBitmapDrawable) {
                            mutated = ((FastBitmapDrawable) drawable).isThemed();
                        }
                        // Themed drawables keep the view's drawable while themed icons are
                        // enabled. Otherwise the full drawable is loaded at the icon's size.
                        if (!mutated || !Themes.isThemedIconEnabled(launcher)) {
                            fullDrawable = Utilities.getFullDrawable(launcher, info, iconWidth, iconHeight, mutated, sTmpObjArray);
                            // The badge is loaded only for a full drawable that is adaptive,
                            // waiting at most 100 ms. A drawable that is not adaptive falls back
                            // to the view's drawable.
                            if (fullDrawable instanceof AdaptiveIconDrawable) {
                                Future<Drawable> submit = OplusExecutors.getMODEL_EXECUTOR().submit(
                                        () -> Utilities.getBadge(launcher, info, sTmpObjArray[0]));
                                try {
                                    badge = submit.get(GET_BADGE_MILLS, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                    LogUtils.e(TAG, "getIconResult e = ", e);
                                    badge = null;
                                }
                            } else {
                                fullDrawable = drawable;
                            }
                        }
                        break;
                }

                if (fullDrawable instanceof AdaptiveIconDrawable) {
                    AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) fullDrawable;
                    Drawable background = adaptiveIconDrawable.getBackground();
                    Drawable foreground = adaptiveIconDrawable.getForeground();
                    // An adaptive drawable missing either its background or its foreground layer
                    // falls back to the view's drawable, because the foreground animation needs
                    // both layers.
                    if (background == null || foreground == null) {
                        LogUtils.w(TAG, "Don't do foreground anim. background: " + background + ", foreground: " + foreground);
                        fullDrawable = drawable;
                    }
                }

                // just add an effect for the foreground of the adaptive icon
                if (fullDrawable instanceof AdaptiveIconDrawable) {
                    float platformForegroundScale = OplusAdaptiveIconDrawable.getForegroundScalePercent((AdaptiveIconDrawable) fullDrawable);
                    // Compares the platform foreground scale with the configured one. For example,
                    // 0.72 ÷ 0.8 gives 0.9. When no adaptive drawable is found, the value stays at
                    // 1.
                    uxForegroundScale = platformForegroundScale / LauncherIconConfig.getInstance().getForegroundScale();
                    LogUtils.d(TAG,
                            "getForegroundScalePercent: " + platformForegroundScale + ", foregroudScalePercent: " +
                                    uxForegroundScale + ", getForegroundScale(): " +
                                    LauncherIconConfig.getInstance().getForegroundScale());
                    boolean themed = false;
                    if (drawable instanceof FastBitmapDrawable) {
                        themed = ((FastBitmapDrawable) drawable).isThemed();
                    }
                    // A themed icon with a scale of 0 or less is reset to 1.
                    if (uxForegroundScale <= 0.0f && themed) {
                        uxForegroundScale = 1.0f;
                    }
                    LogUtils.d(TAG, "foregroudScalePercent: " + uxForegroundScale);
                }
                drawable = fullDrawable;
            } else {
                // Without adaptive animation, a bubble view keeps its current icon and a deep
                // shortcut gets a transparent drawable. Other views load a full drawable at the
                // icon's size.
                if (isBubbleTextView) {
                    LogUtils.d(TAG, "if doesn't supportsAdaptiveIcons, simply fetch from local");
                } else if (originalView instanceof DeepShortcutView) {
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                } else if (originalView instanceof FlexibleFolderIcon) {
                    // For folders, the full drawable is requested with false as the fourth
                    // argument. Loading the folder drawable is also started if it is not ready.
                    drawable = Utilities.getFullDrawable(launcher, info, iconWidth, iconHeight,
                            false, sTmpObjArray);
                    FlexibleFolderIcon icon = (FlexibleFolderIcon) originalView;
                    if (icon.getFolderIconDrawable() == null) {
                        icon.loadFolderIconDrawable();
                    }
                } else {
                    drawable = Utilities.getFullDrawable(launcher, info, iconWidth, iconHeight, true, sTmpObjArray);
                }
            }
        }

        // Saves the adaptive layers' color filters so they can be put back on the clone below.
        ColorFilter bgFilter = null;
        ColorFilter fgFilter = null;
        if (drawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable adaptiveIconDrawable = ((AdaptiveIconDrawable) drawable);
            Drawable background = adaptiveIconDrawable.getBackground();
            bgFilter = background == null ? null : background.getColorFilter();
            Drawable foreground = adaptiveIconDrawable.getForeground();
            if (foreground != null) {
                fgFilter = foreground.getColorFilter();
            }
        }
        // Makes a separate drawable, as in fetchAndFillLocalIcon: a constant-state clone, a bitmap
        // snapshot for fancy icons, or a mutated drawable.
        Drawable clone = drawable == null ? null :
                (drawable.getConstantState() != null) ? drawable.getConstantState().newDrawable() :
                        drawable instanceof IAppsFancyDrawable ?
                                getIconDrawable(launcher.getResources(), drawable) : drawable.mutate();
        drawable = clone;

        // For bubble views and big folder items, the badge is taken off the copied bitmap and
        // stored as a separate badge. It replaces any badge fetched earlier.
        if (drawable instanceof FastBitmapDrawable) {
            FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) drawable;
            Drawable tmpBadge = fastBitmapDrawable.getBadge();
            if (tmpBadge != null) {
                if (isBubbleTextView) {
                    badge = tmpBadge;
                    fastBitmapDrawable.setBadge(null);
                } else if (originalView instanceof BigFolderItemIcon){
                    badge = tmpBadge;
                    fastBitmapDrawable.setBadge(null);
                } else {
                    LogUtils.i(TAG, "no option here!");
                }
            }
        }

        // Puts each saved filter back on the matching layer of the clone, if that layer exists.
        if (drawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable adaptiveIconDrawable = ((AdaptiveIconDrawable) drawable);
            if (adaptiveIconDrawable.getBackground() != null && bgFilter != null) {
                adaptiveIconDrawable.getBackground().setColorFilter(bgFilter);
            }
            if (adaptiveIconDrawable.getForeground() != null && fgFilter != null) {
                adaptiveIconDrawable.getForeground().setColorFilter(fgFilter);
            }
        }

        // The offset is computed before any card replacement below, so for cards it comes from the
        // earlier drawable.
        int offset = getOffsetForIconBounds(launcher, drawable, position);
        // self-handled FolderAdaptiveIcon instances should not move to center
        if (drawable instanceof FolderAdaptiveIcon) {
            offset = 0;
        }

        // Card and group child card views always use a drawable built from the view itself,
        // replacing whatever was chosen above.
        if (originalView instanceof LauncherCardView) {
            drawable = new LauncherCardDrawable((LauncherCardView)originalView,true);
        }
        if (GroupCardUtil.isGroupChildCard(originalView)) {
            drawable = new LauncherUSCardDrawable(originalView);
        }

        // Publishes under the lock that checkIconResult uses. Within this block the callback is
        // either already registered and posted here, or isIconLoaded becomes true, and
        // checkIconResult sees that flag and applies the result itself.
        synchronized (iconLoadResult) {
            LogUtils.d(TAG, "icon load successfully");
            iconLoadResult.drawable = drawable;
            iconLoadResult.badge = badge;
            iconLoadResult.iconOffset = offset;

            // The registered callback is posted to the main executor once and then cleared, so it
            // cannot run twice.
            if (iconLoadResult.onIconLoaded != null) {
                LogUtils.d(TAG, "checkIconResult function in MainThread has completed and register onIconLoaded callback; ");
                launcher.getMainExecutor().execute(iconLoadResult.onIconLoaded);
                iconLoadResult.onIconLoaded = null;
            }

            // Set after the drawable, badge and offset fields, inside the lock, so a reader that
            // sees true also sees those values.
            iconLoadResult.isIconLoaded = true;

            // The foreground scale is stored inside the same lock as the other fields.
            iconLoadResult.uxForegroudScale = uxForegroundScale;
        }
    }
}
