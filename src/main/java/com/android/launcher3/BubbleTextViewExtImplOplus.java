/*
 * Adds extra drawing, animation and touch handling to a BubbleTextView launcher icon.
 * createExtWith binds the host view and builds a RenderManager from icon and title renderers
 * chosen by device features, then an icon animator, then a touch-controller chain over both.
 * Nearly every other method forwards to mRenderManager or mIconAnimators, so createExtWith must
 * run first. Optional features are reached through export interfaces that findExportImpl looks up,
 * and calls do nothing when that renderer was not registered. Title text flows through
 * applyLabelInner into mRenderedTitle, which applyLabelBeforeSetText hands back and resetExitPoint
 * clears. Download progress flows from applyPromiseState into applyOplusProgressLevel.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.common.config.FeatureOption;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.SwitchStateRenderer;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.shimmer.IShimmerView;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.iconrender.AbstractTitlePrefixRenderer;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.iconrender.TitleRenderParams;
import com.android.launcher3.iconrender.TitleRenderResult;
import com.android.launcher3.iconrender.impl.DownloadAppTitleRenderer;
import com.android.launcher3.iconrender.impl.DownloadProgressIconRenderer;
import com.android.launcher3.iconrender.impl.ExpansionDownloadRenderer;
import com.android.launcher3.iconrender.impl.FolderIconPreviewRender;
import com.android.launcher3.iconrender.impl.IFolderIconUpdateExport;
import com.android.launcher3.iconrender.impl.IIconNotificationDotExport;
import com.android.launcher3.iconrender.impl.IOplusDownloadProgressHandler;
import com.android.launcher3.iconrender.impl.ISelectRender;
import com.android.launcher3.iconrender.impl.IShadowUnderIconRenderer;
import com.android.launcher3.iconrender.impl.IconNotificationDotRenderer;
import com.android.launcher3.iconrender.impl.IconShimmerRenderer;
import com.android.launcher3.iconrender.impl.SelectStateIconLargeDeviceRenderer;
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer;
import com.android.launcher3.iconrender.impl.ShadowUnderIconRenderer;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.icons.anim.IIconAnimators;
import com.android.launcher3.icons.anim.IconAnimationParams;
import com.android.launcher3.icons.anim.OplusIconAnimators;
import com.android.launcher3.icons.anim.ViewAlphaAnimatorCallBacks;
import com.android.launcher3.icons.cache.HandlerRunnable;
import com.android.launcher3.icons.touch.AbstractIconTouchController;
import com.android.launcher3.icons.touch.GenericTouchController;
import com.android.launcher3.icons.touch.IconFastClickController;
import com.android.launcher3.icons.touch.ToggleBarStateCheckController;
import com.android.launcher3.icons.touch.TouchEventResult;
import com.android.launcher3.icons.touch.ValidTouchAreaController;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.ext.core.IExtCreator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.DebugLogger;

/**
 * Serves as both the extension and its factory: createExtWith configures this same instance for
 * one host view and returns it, so an instance must not be shared between views.
 */
public class BubbleTextViewExtImplOplus implements IBubbleTextViewExt, IExtCreator<IBubbleTextViewExt> {
    /**
     * Display codes compared with the host view's mDisplay in handleDefaultIconSize,
     * handleOrientation, handleSecondaryDisplay and updateTextSize; the other codes checked there
     * appear as bare literals.
     */
    public static final int DISPLAY_HOT_SEAT = 8;
    public static final int DISPLAY_SUPPER_POWER_WORKSPACE = 9;
    public static final int DISPLAY_WIDGET_SECTION = 3;
    public static final int DISPLAY_WIDGET_SHEET = 10;

    private static final String TAG = "BubbleTextViewExtImplOplus";
    private static final List<String> DISABLE_LAYER_DRAWABLE_APPS = new ArrayList<>(Arrays.asList("com.xt.retouch", "com.tencent.KiHan"));

    /**
     * Head of the chain built in createExtWith; while it is null, handleOnTouchEvent reports the
     * event as not handled.
     */
    private AbstractIconTouchController mIconTouchChain;
    /**
     * Only stored and returned through setCallBackForDotScale and getCallBackForDotScale; nothing
     * in this class runs it.
     */
    private Runnable mDotScaleAnimCallBack;
    private BubbleTextView mHostView;
    /**
     * Set by both setIconDisplay and updateIconDisplay and read by getIconDisplay; it is separate
     * from the host's mDisplay, which drives the layout methods here.
     */
    private int mIconDisplay;
    private RenderManager mRenderManager;
    /**
     * Returned by getTitleShadowFlag; setTitleShadowEnable changes it and refreshes the host's
     * shadow layer.
     */
    private boolean mTitleShadowEnable = false;
    private IBubbleTextViewWrapper mBubbleTextViewWrapper;
    /**
     * Title from the last title-render pass. Null means no renderer produced one, so
     * applyLabelBeforeSetText falls back to info.title.
     */
    private CharSequence mRenderedTitle;
    private IIconAnimators mIconAnimators;
    /**
     * Assigned only when setLauncher receives a Launcher; isInState returns false while it is
     * null.
     */
    public Launcher mLauncher;

    /**
     * Bit masks tested against the host's mPrivateFlags in handleSecondaryDisplay before it forces
     * the pressed state.
     */
    private static final int FLAGS_PRESSED = 0x00004000;
    private static final int PRE_PRESSED = 0x02000000;

    private static final int MAX_PROGRESS = 100;

    /**
     * Scales a 0–100 progress level into the fraction the percent formatter expects, e.g. level 42
     * becomes 0.42, which is formatted as a percentage for the current locale.
     */
    private static final float ONE_HUNDREDTH = 0.01f;

    /**
     * Renders the title through the registered title renderers and applies it. promiseStateChanged
     * marks the title invisible and needFadeAnim requests the download animation. A renderer can
     * intercept the result and take over applying the label. Afterwards the text is blanked
     * whenever it should be hidden.
     */
    private void applyLabelInner(ItemInfoWithIcon info, boolean promiseStateChanged, boolean needFadeAnim) {
        TitleRenderParams params = TitleRenderParams.obtain(info);
        params.mIsInvisible = promiseStateChanged;
        params.needDownloadAnimation = needFadeAnim;
        params.mShouldTextBeVisible = mHostView.shouldTextBeVisible();

        // get and set app flat brand name before rendering title string (item type 0 is an application)
        if (info.itemType == 0) {
            // Runs before renderTitle so the renderers see the title after flatMapInfo has updated
            // the info.
            AppCustomizerManager.getInstance().flatMapInfo(info, mHostView.getContext(), -1);
        }

        // The result's mResult becomes the cached title that applyLabelBeforeSetText returns when
        // the wrapper sets the text.
        TitleRenderResult result = mRenderManager.renderTitle(info.title,params);
        boolean isTitleRenderIntercept = false;
        if (result != null) {
            mRenderedTitle = result.mResult;
            isTitleRenderIntercept = result.interceptApplyLabel;
        } else {
            // A null result clears the cache, so a title from an earlier render is not reused.
            mRenderedTitle = null;
        }
        // When a renderer sets interceptApplyLabel, the wrapper's normal label application is
        // skipped entirely.
        if (!isTitleRenderIntercept) {
            mBubbleTextViewWrapper.applyLabel(info);
        }
        // Runs even after the wrapper has applied the label, so hidden text or a changed promise
        // state always leaves the view with empty text.
        if (!mHostView.shouldTextBeVisible() || promiseStateChanged) {
            mHostView.setText("");
        }
    }

    /**
     * Builds the touch chain in this order: toggle-bar state check, valid touch area, fast click,
     * then the render manager and finally the animators. Only the head is returned, so events
     * enter at the toggle-bar check. Changing the setNext order changes which controller sees an
     * event first. The animator link needs iconAnimators to exist already, which is why
     * createExtWith creates the animators before calling this.
     */
    private AbstractIconTouchController initTouchControllerChain(RenderManager manager, IIconAnimators iconAnimators) {
        AbstractIconTouchController toggleBarState = new ToggleBarStateCheckController();
        AbstractIconTouchController validAreaIntercept = new ValidTouchAreaController();
        AbstractIconTouchController fastClickIntercept = new IconFastClickController();
        AbstractIconTouchController renderTouch = new GenericTouchController(manager);
        AbstractIconTouchController animatorTouch = new GenericTouchController(iconAnimators);

        toggleBarState.setNext(validAreaIntercept);
        validAreaIntercept.setNext(fastClickIntercept);
        fastClickIntercept.setNext(renderTouch);
        renderTouch.setNext(animatorTouch);
        return toggleBarState;
    }

    @Override
    public void animateDotAlpha(float... alpha) {
        // The notification dot renderer is looked up on every call through its export interface.
        // When none is registered the instanceof check fails and the call does nothing; the other
        // dot methods below use the same pattern.
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).animateDotAlpha(alpha);
        }
    }

    @Override
    public void animateDotAlphaForFingerClearBadge(float start, float end) {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).animateDotAlphaForFingerClearBadge(start,end);
        }
    }

    @Override
    public void animateDotScale(float... scale) {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).animateDotScale(scale);
        }
    }

    @Override
    public void animateDotScaleAndAlphaForFingerClearBadge(float start, float end) {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).animateDotScaleAndAlphaForFingerClearBadge(start,end);
        }
    }

    @Override
    public void animateDotScaleForFingerClearBadge(float start, float end) {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).animateDotScaleForFingerClearBadge(start,end);
        }
    }

    @Override
    public void applyColorDotState(ItemInfo itemInfo, boolean reloadIconFromCache) {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).applyColorDotState(itemInfo,reloadIconFromCache);
        }
    }

    @Override
    public void applyFromApplicationInfoExitPoint(AppInfo info) {
        // Forwards the binding to the render manager so each registered renderer can update from
        // the app info.
        mRenderManager.onBindApplicationInfo(info);
    }

    @Override
    public void applyFromPackageItemInfo(BubbleTextView bubbleTextView,PackageItemInfo info) {
        // A null view is ignored. The tag is set after the icon and label are applied and before
        // verifyHighRes runs.
        if (bubbleTextView != null) {
            bubbleTextView.applyIconAndLabel(info);
            bubbleTextView.setTag(info);
            bubbleTextView.verifyHighRes();
        }
    }

    @Override
    public void applyFromWorkspaceItemExitPoint(WorkspaceItemInfo info, boolean promiseStateChanged) {
        mRenderManager.onBindWorkspaceItem(info,promiseStateChanged);
    }

    /**
     * Turns high-temperature protection on for the item's package only when the feature is enabled
     * and the package is not in the white list, then updates the host icon's drawable state. A
     * null info, or an info with no target component, leaves the icon untouched.
     */
    @Override
    public void applyHighTempProtectedState(ItemInfoWithIcon info) {
        if (info == null) {
            return;
        }
        boolean isEnableHighTempProtected = false;
        Context context = mHostView.getContext();
        if (info.getTargetComponent() != null) {
            if (HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable() && !HighTemperatureProtectionManager.getInstance(context).isAppInWhiteList(info.getTargetComponent().getPackageName())) {
                isEnableHighTempProtected = true;
            } else {
                isEnableHighTempProtected = false;
            }
            LogUtils.d(TAG,"applyHighTempProtectedState: " + info.getTargetComponent().getPackageName() + ", isEnableHighTempProtected: " + isEnableHighTempProtected);
            HighTemperatureProtectionManager.getInstance(context).updateTempProtectedDrawableState(isEnableHighTempProtected, mHostView.getIcon(), info);
        }
    }

    @Override
    public void applyLabel(ItemInfoWithIcon info) {
        applyLabel(info,false);
    }

    /**
     * Supplies the text the host is about to set. A cached rendered title wins; otherwise
     * application items are flat-mapped first so the returned info.title is already updated.
     */
    @Override
    public CharSequence applyLabelBeforeSetText(ItemInfoWithIcon info) {
        if (null != mRenderedTitle) {
            return mRenderedTitle;
        }
        if (info.itemType == 0) {
            AppCustomizerManager.getInstance().flatMapInfo(info, mHostView.getContext(), -1);
        }
        return info.title;
    }

    /**
     * Sets the accessibility description from the level and refreshes the label for downloads.
     * Level 100 or more uses the item's own description, or empty; levels 1–99 use the downloading
     * string, e.g. 37 gives 0.37 formatted as a percent; 0 or below uses the waiting string. Does
     * nothing unless the tag is an ItemInfoWithIcon.
     */
    @Override
    public void applyOplusProgressLevel(int level, boolean fadeTransition, boolean update) {
        final BubbleTextView view = mHostView;
        final Context context = view.getContext();
        CharSequence description;
        if (view.getTag() instanceof ItemInfoWithIcon) {
            ItemInfoWithIcon info = (ItemInfoWithIcon) view.getTag();
            if (level >= 100) {
                description = info.contentDescription != null ? info.contentDescription : "";
                view.setContentDescription(description);
            } else if (level > 0) {
                final String percent = NumberFormat.getPercentInstance().format(level * ONE_HUNDREDTH);
                description = context.getString(R.string.app_downloading_title, info.title, percent);
                view.setContentDescription(description);
            } else {
                description = context.getString(R.string.app_waiting_download_title, info.title);
                view.setContentDescription(description);
            }
            // Store or recovering items re-render the label when the progress handler reports a
            // change, or when an expansion download is in progress. Other archived items are reset
            // and fully re-applied instead.
            if (info.mInstallState.isFromOplusAppStore() || info.isRecoverOrWaitingApp()) {
                // Manually trigger a label update.
                IOplusDownloadProgressHandler handler = (IOplusDownloadProgressHandler) mRenderManager.findExportImpl(IOplusDownloadProgressHandler.class);
                if (null != handler && handler.handleDownloadProgressChanged(info, level, fadeTransition, update)) {
                    // Passing !shouldTextBeVisible() as promiseStateChanged makes applyLabelInner
                    // blank the text whenever the host hides it.
                    applyLabelInner(info, !view.shouldTextBeVisible(), fadeTransition);
                } else if (info.isOplusExpansionDownloadingApp()) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("InstallApp", TAG,
                            String.format("expansion download, progressLevel=%d,item=%s,installState=%s,needAnim=%s",
                            level, info, info.mInstallState, fadeTransition));
                    }
                    applyLabelInner(info, !view.shouldTextBeVisible(), fadeTransition);
                }
            } else if (info.getIsArchived()) {
                view.resetState();
                view.applyIconAndLabel(info);
            }
        }
    }

    /**
     * Works out a progress level for a WorkspaceItemInfo tag and routes it on. isInViewPort
     * becomes the fade flag and isForceUpdate the update flag of applyOplusProgressLevel. Tags of
     * any other type are ignored.
     */
    @Override
    public void applyPromiseState(boolean promiseStateChanged, boolean isInViewPort, boolean isForceUpdate) {
        final BubbleTextView view = mHostView;
        final Object tag = view.getTag();
        if (tag instanceof WorkspaceItemInfo) {
            final WorkspaceItemInfo info = (WorkspaceItemInfo) tag;
            final boolean isArchived = info.getIsArchived();
            int progressLevel;
            // Upgrades report install progress, and archived items report their stored progress
            // level. Promise-icon items report install progress only when status flag 1024 is set,
            // and 0 otherwise.
            if (info.mInstallState.isUpgradingType()) {
                progressLevel = info.getInstallProgress();
            } else if (isArchived) {
                progressLevel = info.getProgressLevel();
            } else {
                if (info.hasPromiseIconUi()) {
                    progressLevel = info.hasStatusFlag(1024) ?
                            info.getInstallProgress() : 0;
                } else {
                    // Items without promise UI count as complete, so applyOplusProgressLevel sets
                    // the plain content description for them.
                    progressLevel = 100;
                }
            }

            if (info.mInstallState.isFromOplusAppStore() || isArchived) {
                applyOplusProgressLevel(progressLevel, isInViewPort, isForceUpdate);
            } else if (info.isAutoInstallApp() && !FeatureOption.isRLMDevice) {
                view.applyProgressLevel();
            }
        }
    }

    @Override
    public void applySelectedState(boolean needAnimation,int selectIconDragState,boolean setSelected) {
        // Select-state methods check only for null before casting, so whatever is registered under
        // ISelectRender must implement it.
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (null != o) {
            ((ISelectRender)o).applySelectedState(needAnimation,selectIconDragState,setSelected);
        }
    }

    @Override
    public boolean applyViewFadeState(boolean fadeIn, int animDura, boolean isFromDrop, ViewAlphaAnimatorCallBacks callBacks) {
        return mIconAnimators.applyViewFadeState(fadeIn,animDura,isFromDrop,callBacks);
    }

    private void onOplusOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    }

    @Override
    public void beforeTextViewOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onOplusOnMeasure(widthMeasureSpec,heightMeasureSpec);
        // Lets every renderer adjust the host before the text view measures itself.
        mRenderManager.beforeTextViewOnMeasure(mHostView,widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    public void cancelPointerAnim() {
        mIconAnimators.cancelPointerAnim();
    }

    @Override
    public void cancelTextAlphaAnimator() {
        mIconAnimators.cancelTextAlphaAnimator();
    }

    @Override
    public boolean enableBackGroundShadow() {
        return mIconAnimators.enableBackGroundShadow();
    }

    @Override
    public void enableHardwareLayer(boolean enableHardware) {
        mIconAnimators.enableHardwareLayer(enableHardware);
    }

    @Override
    public void executeAfterIconDraw(Canvas canvas) {
        // Post-draw pass: the render manager draws with false here and with true in
        // onInterceptIconDraw, and the animators draw after it.
        mRenderManager.renderIcon(canvas,false);
        mIconAnimators.executeAfterIconDraw(canvas);
    }

    @Override
    public void forceHideDot(boolean forceHideDot, boolean animation) {
        // At verbose level, logs the item title and the five most recent callers to trace who
        // forces the dot hidden.
        if (LogUtils.isLoggableVerbose()) {
            final Object tag = mHostView.getTag();
            if (tag instanceof WorkspaceItemInfo) {
                LogUtils.v(TAG, "forceHideDot: title = " + ((WorkspaceItemInfo) tag).title
                        + ", forceHideDot = " + forceHideDot
                        + ", caller = " + Debug.getCallers(5));
            }
        }
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).forceHideDot(forceHideDot,animation);
        }
    }

    @Override
    public Paint getBGPaint() {
        return mIconAnimators.getBGPaint();
    }

    @Override
    public Runnable getCallBackForDotScale() {
        return mDotScaleAnimCallBack;
    }

    @Override
    public RectF getCurrentIconArea() {
        return mIconAnimators.getCurrentIconArea();
    }

    @Override
    public float getCurrentTranslationX() {
        return mIconAnimators.getCurrentTranslationX();
    }

    @Override
    public float getCurrentTranslationY() {
        return mIconAnimators.getCurrentTranslationY();
    }

    @Override
    public float getEventX() {
        return mIconAnimators.getEventX();
    }

    @Override
    public float getEventY() {
        return mIconAnimators.getEventY();
    }

    @Override
    public IIconAnimators getIconAnimators() {
        return mIconAnimators;
    }

    @Override
    public int getIconDisplay() {
        return mIconDisplay;
    }

    @Override
    public float getIconRadius() {
        return mIconAnimators.getIconRadius();
    }

    @Override
    public com.android.launcher.Launcher getLauncher() {
        // Returns null unless the wrapper's activity is a com.android.launcher.Launcher, so
        // callers must handle null.
        ActivityContext activityContext = mBubbleTextViewWrapper.getActivity();
        if (activityContext instanceof com.android.launcher.Launcher) {
            return Launcher.cast(activityContext);
        } else {
            return null;
        }
    }

    @Override
    public float getPressAnimationCurrentValue() {
        return mIconAnimators.getPressAnimationCurrentValue();
    }

    @Override
    public IShimmerView getShimmerView() {
        // The shimmer provider exists only when createExtWith registered IconShimmerRenderer;
        // otherwise the interface's default shimmer view is returned.
        Object o = mRenderManager.findExportImpl(IconShimmerRenderer.IShimmerViewProvider.class);
        if (null != o) {
            return ((IconShimmerRenderer.IShimmerViewProvider)o).getShimmerView();
        }
        return IBubbleTextViewExt.super.getShimmerView();
    }

    @Override
    public Rect getTitlePrefixDrawableBounds(Class<? extends AbstractTitlePrefixRenderer> cls) {
        return mRenderManager.getTitlePrefixDrawableBounds(cls);
    }

    @Override
    public boolean getTitleShadowFlag() {
        return mTitleShadowEnable;
    }

    @Override
    public ResizeSpringAnimationSet getTransAnimator() {
        return mIconAnimators.getTransAnimator();
    }

    /**
     * Applies per-display text sizing and returns the icon size in pixels. Workspace and
     * DISPLAY_SUPPER_POWER_WORKSPACE set text size, line spacing, drawable padding and size.
     * DISPLAY_HOT_SEAT does the same without line spacing. Display 5 only returns the size. Any
     * other display returns 0 and leaves the text as it is.
     */
    @Override
    public int handleDefaultIconSize() {
        DeviceProfile profile = mBubbleTextViewWrapper.getActivity().getDeviceProfile();
        int iconSize = 0;
        // display 0 is the workspace
        if (mHostView.mDisplay == 0 || mHostView.mDisplay == DISPLAY_SUPPER_POWER_WORKSPACE) {
            mHostView.setTextSize(TypedValue.COMPLEX_UNIT_PX,profile.icon().getIconTextSizePx());
            float lineSpace = mHostView.getContext().getResources().getDimension(R.dimen.workspace_item_title_line_space);
            mHostView.setLineSpacing(lineSpace,1.0f);
            mHostView.setCompoundDrawablePadding(profile.icon().getIconDrawablePaddingPx());
            iconSize =  profile.icon().getIconSizePx();
        } else if (mHostView.mDisplay == DISPLAY_HOT_SEAT) {
            mHostView.setTextSize(TypedValue.COMPLEX_UNIT_PX,profile.icon().getIconTextSizePx());
            mHostView.setCompoundDrawablePadding(profile.icon().getIconDrawablePaddingPx());
            iconSize =  profile.icon().getIconSizePx();
        } else if (mHostView.mDisplay == 5) {
            iconSize =  profile.icon().getIconSizePx();
        }
        return  iconSize;
    }

    /**
     * The static reset clears leftover state from the previous event before the chain runs.
     * Without a chain the result is get(false).
     */
    @Override
    public TouchEventResult handleOnTouchEvent(MotionEvent ev) {
        TouchEventResult.reset();
        if (mIconTouchChain != null ) {
            return mIconTouchChain.handleOnTouchEvent(mHostView,ev);
        }
        return TouchEventResult.get(false);
    }

    @Override
    public void handleOrientation() {
        DeviceProfile profile = mBubbleTextViewWrapper.getActivity().getDeviceProfile();
        int dis = mHostView.mDisplay;
        // Only these four display codes follow orientation. The flag is rewritten, and logged,
        // only when it differs from the profile's landscape state.
        if (dis == 0 || dis == DISPLAY_HOT_SEAT || dis == 1 || dis == 2) {
            if (mHostView.mLayoutHorizontal != profile.config().isLandscape()) {
                LogUtils.d(TAG, "BubbleTextView mLayoutHorizontal = " + mHostView.mLayoutHorizontal + " , isLandscape " + profile.config().isLandscape());
                mHostView.mLayoutHorizontal = profile.config().isLandscape();
            }
        }
    }

    /**
     * On ACTION_UP without a long press, marks the view pressed if it was neither pressed nor
     * pre-pressed and the pointer lies inside the view. The view-local coordinates are shifted
     * into the parent's space to match the view's left, top, right and bottom bounds.
     */
    @Override
    public void handleSecondaryDisplay(MotionEvent event) {
        // Same displays as handleOrientation plus DISPLAY_SUPPER_POWER_WORKSPACE; any other
        // display never forces the pressed state.
        boolean allowShowPressed = mHostView.mDisplay == 0
                || mHostView.mDisplay == DISPLAY_HOT_SEAT
                || mHostView.mDisplay == 1
                || mHostView.mDisplay == 2
                || mHostView.mDisplay == DISPLAY_SUPPER_POWER_WORKSPACE;
        if (!mHostView.getLongPressHelper().hasPerformedLongPress() && event != null && event.getAction() == MotionEvent.ACTION_UP && allowShowPressed) {
            boolean prePressed = (mHostView.mPrivateFlags & PRE_PRESSED) != 0;
            boolean flagsPressed = (mHostView.mPrivateFlags & FLAGS_PRESSED) != 0;
            // For example, a touch at local x 10 on a view whose left is 200 becomes 210, which is
            // then checked against the range from 200 to getRight().
            boolean inArea = isUpInViewArea(mHostView, (int) (event.getX() + mHostView.getLeft()),
                    (int) (event.getY() + mHostView.getTop()));
            DebugLogger.logDebug(TAG, LogMessageBuilder.build("onTouchEvent up : prePressed = ", prePressed, " , flagsPressed = ", flagsPressed, " , inArea = "), inArea);
            // Only a view with neither flag set is forced pressed, so a press already tracked by
            // the view is left alone.
            if (!flagsPressed && !prePressed && inArea) {
                mHostView.setPressed(true);
            }
        }
    }


    /**
     * True only when the host has a dot, the badge is a number badge and its count is positive; a
     * count of 0 yields false.
     */
    @Override
    public boolean hasAvailableNumberDot() {
        // badge type 1 is a number badge
        return mHostView.hasDot() && mHostView.mDotInfo.getBadgeType() == 1 && mHostView.mDotInfo.getNumberCount() > 0;
    }

    @Override
    public void initSpiritAnimParams() {
        mIconAnimators.initSpiritAnimParams();
    }

    @Override
    public boolean isEnterAnim() {
        return mIconAnimators.isEnterAnim();
    }

    @Override
    public boolean isInState(LauncherState state) {
        // Each link is null-checked first, so a launcher or state manager that is not ready yields
        // false instead of throwing.
        return mLauncher != null && mLauncher.getStateManager() != null && mLauncher.getStateManager().getState() != null &&mLauncher.isInState(state);
    }

    public boolean isLayoutHorizontal(BubbleTextView bubbleTextView) {
        return bubbleTextView.mLayoutHorizontal;
    }

    @Override
    public boolean isPointerAnimRunning() {
        return mIconAnimators.isPointerAnimRunning();
    }

    /**
     * True only when the registered select renderer is a SelectStateIconRenderer whose draw params
     * have both alpha and scale above zero. Any other renderer type, or null params, yields false.
     */
    @Override
    public boolean isSelectIconVisible() {
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (o instanceof SelectStateIconRenderer) {
            SwitchStateRenderer.SelectIconDrawParams params = ((SelectStateIconRenderer)o).getParams();
            if (params != null && params.alpha > 0 && params.scale > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShadowUnderIconEnable() {
        Object o = mRenderManager.findExportImpl(IShadowUnderIconRenderer.class);
        if (o instanceof IShadowUnderIconRenderer) {
            return ((IShadowUnderIconRenderer)o).isShadowUnderIconEnable();
        }
        return false;
    }

    @Override
    public boolean isSimpleExitAnim() {
        return mIconAnimators.isSimpleExitAnim();
    }

    @Override
    public boolean isSpiritAnimEnable() {
        return mIconAnimators.isSpiritAnimEnable();
    }

    @Override
    public boolean isStateSwitching() {
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (null != o) {
           return  ((ISelectRender)o).isStateSwitching();
        }
        return false;
    }

    @Override
    public boolean isStateSwitchingAnimaRunning() {
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (null != o) {
            return  ((ISelectRender)o).isStateSwitchingAnimaRunning();
        }
        return false;
    }

    /**
     * Bounds are inclusive on every edge and in the parent's coordinates, matching the shifted
     * point from handleSecondaryDisplay.
     */
    @Override
    public boolean isUpInViewArea(BubbleTextView bubbleTextView, int x, int y) {
        return x >= bubbleTextView.getLeft() && x <= bubbleTextView.getRight() && y >= bubbleTextView.getTop() && y <= bubbleTextView.getBottom();
    }

    /**
     * Requires the host's tag to be an ItemInfoWithIcon, since the cast throws for any other type.
     * The label is re-rendered with the fade animation enabled.
     */
    @Override
    public void onAppUpdateDotSwitchChangeWhenIconFallen(boolean promiseStateChanged) {
        applyLabel((ItemInfoWithIcon) mHostView.getTag(), promiseStateChanged);
    }


    @Override
    public void onAttachFromWindowExitPoint() {
        // Installing or upgrading items have their promise state re-applied on attach. The fade
        // runs only when the view is visible, and no update is forced.
        final Object tag = mHostView.getTag();
        if (tag instanceof WorkspaceItemInfo && ((WorkspaceItemInfo) tag).isNewInstallingOrUpgradingApp()) {
            applyPromiseState(true, mHostView.getVisibility() == View.VISIBLE, false);
        }
        mRenderManager.onAttachFromWindowExitPoint();
    }

    @Override
    public void onDetachedFromWindowEntryPoint() {
        // The pending icon load is cancelled and cleared before the renderers get the detach
        // callback.
        HandlerRunnable iconLoadRequest = mBubbleTextViewWrapper.getIconLoadRequest();
        if (iconLoadRequest != null) {
            iconLoadRequest.cancel();
            mBubbleTextViewWrapper.setIconLoadRequest(null);
        }
        mRenderManager.onDetachedFromWindowEntryPoint();
    }

    @Override
    public void onDispatchSetSelected(boolean selected) {
         mRenderManager.onViewSelectStateChanged(selected);
    }

    @Override
    public boolean onInterceptIconDraw(Canvas canvas) {
        // Pre-draw pass for the renderers; the animators' return value decides whether the normal
        // icon draw is intercepted.
        mRenderManager.renderIcon(canvas,true);
        return mIconAnimators.onInterceptIconDraw(canvas);
    }

    /**
     * Tells the download progress handler that progress is finished when the new icon belongs to a
     * completed workspace item, or to an archived app that is not recovering or waiting. Always
     * returns false, so the host still sets the icon itself.
     */
    @Override
    public boolean onInterceptSetIcon(Drawable icon) {
        mRenderManager.onInterceptSetIcon(icon);
        Object tag = mHostView.getTag();
        if (tag instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo)tag;
            if (!info.isNewInstallingOrUpgradingApp() && !info.isRecoverOrWaitingApp()) {
                Object o = mRenderManager.findExportImpl(IOplusDownloadProgressHandler.class);
                if (o instanceof IOplusDownloadProgressHandler) {
                    ((IOplusDownloadProgressHandler)o).handleDownloadProgressFinish(true);
                }
            }
        } else if (tag instanceof AppInfo) {
            AppInfo  info = (AppInfo)tag;
            if (info.getIsArchived() && !info.isRecoverOrWaitingApp()) {
                Object o = mRenderManager.findExportImpl(IOplusDownloadProgressHandler.class);
                if (o instanceof IOplusDownloadProgressHandler) {
                    ((IOplusDownloadProgressHandler)o).handleDownloadProgressFinish(true);
                }
            }
        }
        return false;
    }

    @Override
    public void onTextAppearanceChanged(int appearanceId) {
        mRenderManager.onTextAppearanceChanged(appearanceId);
    }

    @Override
    public void overrideApplyDotStateWithoutSuper(ItemInfo info, boolean reloadIconFromCache) {
        applyColorDotState(info,reloadIconFromCache);
    }

    @Override
    public void overrideSetForceHideDotWithoutSuper(boolean forceHide) {
        // Always animates the change; use forceHideDot directly for the non-animated case.
        forceHideDot(forceHide,true);
    }

    @Override
    public void playIconScaleAnimation(IconAnimationParams animationParams, boolean shouldObeyPointerState) {
        mIconAnimators.playIconScaleAnimation(animationParams,shouldObeyPointerState);
    }

    @Override
    public void playSpiritAnimation(boolean spiritEnter, boolean isFromDrop) {
        mIconAnimators.playSpiritAnimation(spiritEnter,isFromDrop);
    }

    @Override
    public void playTextAlphaAnimation(long offset, Interpolator interpolator, boolean fadeIn) {
        mIconAnimators.playTextAlphaAnimation(offset,interpolator,fadeIn);
    }

    @Override
    public void reapplySelectState() {
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (null != o) {
            ((ISelectRender)o).reapplySelectState();
        }
    }

    @Override
    public void recoveryIconWhenEnterToggleBar() {
        mIconAnimators.recoveryIconWhenEnterToggleBar();
    }

    @Override
    public void resetAllFlagImmediately(boolean isTabletToggleBar) {
        mIconAnimators.resetAllFlagImmediately(isTabletToggleBar);
    }

    @Override
    public void resetExitPoint() {
        // Clears the cached title so a reused view does not show the previous item's title, then
        // lets the renderers reset against the host.
        mRenderedTitle = null;
        mRenderManager.onViewReset(mHostView);
    }

    @Override
    public void resetPressAnimState() {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).resetPressAnimState();
        }
    }

    @Override
    public void resetPressAnimStateForFloating() {
        mIconAnimators.resetPressAnimStateForFloating();
    }

    @Override
    public void resetPressAnimStateForLongClick() {
        mIconAnimators.resetPressAnimStateForLongClick();
    }

    @Override
    public void resetPressAnimatorStateForTouch(boolean touched) {
        mIconAnimators.resetPressAnimatorStateForTouch(touched);
    }

    @Override
    public void resetShadowState() {
        Object o = mRenderManager.findExportImpl(IShadowUnderIconRenderer.class);
        if (o instanceof IShadowUnderIconRenderer) {
            ((IShadowUnderIconRenderer)o).resetShadowState();
        }
    }

    @Override
    public void setBFPreviewDrawable(Drawable d, boolean shouldAnim) {
        // Folder preview exports are registered only when createExtWith added
        // FolderIconPreviewRender; otherwise this does nothing.
        Object o = mRenderManager.findExportImpl(IFolderIconUpdateExport.class);
        if (o instanceof IFolderIconUpdateExport) {
            ((IFolderIconUpdateExport)o).setPreviewDrawable(mHostView,d,shouldAnim);
        }
    }

    @Override
    public void setCallBackForDotScale(Runnable dotScaleAnimCallBack) {
        mDotScaleAnimCallBack = dotScaleAnimCallBack;
    }

    @Override
    public void setIconDisplay(int iconDisplay) {
        mIconDisplay = iconDisplay;
    }

    @Override
    public void setIconVisibleExitPoint(boolean visible) {
        mRenderManager.onIconVisibleChanged(visible);
    }

    /**
     * A null view is ignored; otherwise only the icon's visibility changes.
     */
    public void setIconVisibleForFIView(BubbleTextView bubbleTextView, boolean visible) {
        if (bubbleTextView != null) {
            bubbleTextView.setIconVisible(visible);
        }
    }

    @Override
    public void setLauncher(ActivityContext launcher) {
        // Anything other than a Launcher is ignored and the previous value is kept.
        if (launcher instanceof Launcher) {
            mLauncher = Launcher.cast(launcher);
        }
    }

    @Override
    public void setLeftLocation(MotionEvent event) {
        mIconAnimators.setLeftLocation(event);
    }

    @Override
    public void setRemoveStateAnim(boolean isRemoving, boolean needAnim) {
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (null != o) {
            ((ISelectRender)o).setRemoveStateAnim(isRemoving,needAnim);
        }
    }

    @Override
    public void setSelectedWithAnim(boolean needAnim) {
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (null != o) {
            ((ISelectRender)o).setSelectedWithAnim(needAnim);
        }
    }

    @Override
    public void setShadowUnderIconEnable(boolean enable) {
        Object o = mRenderManager.findExportImpl(IShadowUnderIconRenderer.class);
        if (o instanceof IShadowUnderIconRenderer) {
            ((IShadowUnderIconRenderer)o).setShadowUnderIconEnable(enable);
        }
    }

    @Override
    public void setShadowVisible(boolean visible, boolean animate) {
        Object o = mRenderManager.findExportImpl(IShadowUnderIconRenderer.class);
        if (o instanceof IShadowUnderIconRenderer) {
            ((IShadowUnderIconRenderer)o).setShadowVisible(visible,animate);
        }
    }

    @Override
    public void setTextAlphaEntryPoint(float alpha) {
        // Text alpha changes reach the renderers only; the host's own text alpha is not set here.
        mRenderManager.onTextAlphaChange(alpha);
    }

    @Override
    public void setTitleShadowEnable(boolean enable) {
        // The host's shadow layer is refreshed right after the flag changes.
        mTitleShadowEnable = enable;
        mHostView.refreshShadowLayer();
    }

    @Override
    public void setTranslationTo(float translationX) {
        mIconAnimators.setTranslationTo(translationX);
    }

    @Override
    public boolean textInVisibleAnimation() {
        return mIconAnimators.textInVisibleAnimation();
    }

    @Override
    public void updateBFPreviewItemAlpha(int alpha) {
        Object o = mRenderManager.findExportImpl(IFolderIconUpdateExport.class);
        if (o instanceof IFolderIconUpdateExport) {
            ((IFolderIconUpdateExport)o).updatePreviewAlpha(mHostView,alpha);
        }
    }

    @Override
    public void updateDotaAlphaWhenFolderUnfold(float unfoldRatio) {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).updateDotaAlphaWhenFolderUnfold(unfoldRatio);
        }
    }

    @Override
    public void updateIconBounds() {
        mIconAnimators.updateIconBounds();
    }

    /**
     * Same effect as setIconDisplay, offered without the interface override.
     */
    public void updateIconDisplay(int iconDisplay) {
        mIconDisplay = iconDisplay;
    }

    @Override
    public void updateNotifyDotAlpha(float fraction) {
        if (mHostView != null) {
            DotRenderer.DrawParams params = mHostView.getDotParams();
            if (null != params) {
                 // Maps a 0–1 fraction onto the 0–255 alpha range, e.g. 0.5 gives 127.5; the
                 // invalidate then redraws the dot.
                 params.alpha = fraction * 255;
                 mHostView.invalidate();
            }
        }
    }

    @Override
    public void updateSelectDotAlpha(float fraction) {
        Object o = mRenderManager.findExportImpl(ISelectRender.class);
        if (null != o) {
            ((ISelectRender)o).updateSelectDotAlpha(fraction);
        }
    }

    /**
     * Display 1 keeps the host's text visibility and scales the all-apps base size, with a
     * fraction of 0 treated as 1, e.g. base 40 and fraction 0.8 give 32. Other displays hide the
     * text when the fraction is 0 and return before any resizing.
     */
    @Override
    public void updateTextSize(float fraction, boolean updateTextVisibility) {
        DeviceProfile profile = mBubbleTextViewWrapper.getActivity().getDeviceProfile();
        if (mHostView.mDisplay == 1) {
            mHostView.setTextVisibility(mHostView.shouldTextBeVisible());
            float scale = fraction == 0.0f ? 1.0f : fraction;
            mHostView.setTextSize(TypedValue.COMPLEX_UNIT_PX,profile.allapps().getMAllAppsIconTextSizeBasePx() * scale);
        } else {
            mHostView.setTextVisibility(fraction == 0.0f ? false : true);
            if (updateTextVisibility) {
                // Applies to the whole view, not just the text, and only when the caller asks for
                // a visibility update.
                mHostView.setVisibility(fraction != 0.0f && mHostView.shouldTextBeVisible() ? View.VISIBLE : View.INVISIBLE);
            }
            if (fraction == 0) {
                return;
            }
            if(mHostView.mDisplay == 0
                    || mHostView.mDisplay == DISPLAY_SUPPER_POWER_WORKSPACE
                    || mHostView.mDisplay == DISPLAY_HOT_SEAT
                    || mHostView.mDisplay == 2) {
                // On fold screens the size comes from the column count and the fraction is
                // ignored; elsewhere it is fraction × base, e.g. 0.5 × 36 gives 18.
                float textSize = AppFeatureUtils.isFoldScreen() ? profile.icon().getIconTextSizeCol(profile.config().getNumColumns()) : fraction * profile.icon().getMIconTextSizeBasePx();
                mHostView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    @Override
    public void upgradeTranslation(MotionEvent event) {
        mIconAnimators.upgradeTranslation(event);
    }

    @Override
    public int whereIsThePointer(BubbleTextView bubbleTextView, MotionEvent event) {
        return mIconAnimators.whereIsThePointer(bubbleTextView,event);
    }

    @Override
    public void applyLabel(ItemInfoWithIcon info, boolean promiseStateChanged) {
        applyLabelInner(info, promiseStateChanged, true);
    }

    /**
     * The argument must be a BubbleTextView. Download-progress, notification-dot, download-title
     * and expansion renderers are always added. Shadow, shimmer and folder preview are added based
     * on device or mode. Exactly one select renderer is added: the large-device one unless the
     * super power mode is active.
     */
    @Override
    public IBubbleTextViewExt createExtWith(Object o) {
        mHostView = (BubbleTextView) o;
        mBubbleTextViewWrapper = mHostView.getWrapper();
        RenderManager.Builder builder = RenderManager.newBuilder()
                .withHostView(mHostView)
                .addIconRenderer(DownloadProgressIconRenderer.class)
                .addIconRenderer(IconNotificationDotRenderer.class)
                .addTitleRenderer(DownloadAppTitleRenderer.class)
                .addTitleRenderer(ExpansionDownloadRenderer.class);

        if (AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()) {
            builder.addIconRenderer(ShadowUnderIconRenderer.class);
        }
        if(FeatureOption.isSupportIconShimmer) {
            builder.addIconRenderer(IconShimmerRenderer.class);
        }
        if (FolderManager.supportBigFolder()
                || (AppFeatureUtils.isFoldScreen() && LayoutUpgradeSwitchManager.isUsingOldLayout())
                || LauncherModeManager.getInstance().isInSimpleMode()) {
            builder.addIconRenderer(FolderIconPreviewRender.class);
        }
        if (ScreenUtils.isLargeDisplayDevice() && !SuperPowerModeManager.getInstance(mHostView.getContext()).isInSuperPowerMode()) {
            builder.addIconRenderer(SelectStateIconLargeDeviceRenderer.class);
        } else {
            builder.addIconRenderer(SelectStateIconRenderer.class);
        }
        mRenderManager = builder.build();
        // Animators must exist before the touch chain is built, because the chain's last link
        // wraps them.
        mIconAnimators = new OplusIconAnimators(mHostView);
        // should init animator firstly
        mIconTouchChain = initTouchControllerChain(mRenderManager, mIconAnimators);
        return this;
    }

    @Override
    public void overrideApplyDotStateWithoutSuper(ArrayList<AppInfo> allPackages, boolean reloadIconFromCache) {
        // List variant that forwards all packages to the dot renderer at once, rather than one
        // item at a time.
        applyColorDotState(allPackages,reloadIconFromCache);
    }

    @Override
    public void applyColorDotState(ArrayList<AppInfo> allPackages, boolean reloadIconFromCache) {
        Object o = mRenderManager.findExportImpl(IIconNotificationDotExport.class);
        if (o instanceof IIconNotificationDotExport) {
            ((IIconNotificationDotExport)o).applyColorDotState(allPackages,reloadIconFromCache);
        }
    }

}
