/*
 * Works out where and how large a folder or group icon's background sits inside its host view,
 * picks a plain, themed or blurred drawable for it, and draws it with rounded clipping plus scale
 * and flash animations. The eight-argument setup drives the flow: the public
 * updateParamsBeforeSetup picks an icon size, and the private overload fills the preview size,
 * base offsets, padding rect and radius through updateOffsetXAndY or updateOffsetXAndYForSmall.
 * initBgDrawable then builds mBgDrawable, and setBackground places mBgView. basePreviewOffsetX/Y,
 * mPreviewSizeX/Y, mScale and mRadius are shared by getBackgroundRect, contains, getBounds and
 * both drawBackground overloads. mContext must be set before initBgDrawable or updateBgColorFilter
 * do any work.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Debug;
import android.os.Looper;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.IconUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.custom.OplusToolUtils;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.big.ConvertBgParams;
import com.android.launcher3.folder.big.SizeSpacingConfig;
import com.android.launcher3.folder.icontype.BaseFolderIconType;
import com.android.launcher3.folder.icontype.FolderIconTypes;
import com.android.launcher3.hotseat.animations.HotseatResizeHelper;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.view.IGroupView;
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.views.ActivityContext;
import com.garberex.appcompat.roundRect.COUIRoundRectUtil;
import com.garberex.appcompat.roundRect.COUIShapePath;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.graphics.OplusPath;
import com.oplus.quickstep.gesture.TransitionManager;
import com.oplus.theme.OplusConvertIcon;
import com.oplus.theme.OplusThirdPartUtil;

import java.util.Arrays;

/**
 * 文件夹背景类
 * 职责：处理文件夹背景尺寸/位置与绘制（含模糊、比例适配、动画过渡）
 *
 * @see PreviewBackground
 */
public class OplusPreviewBackground extends PreviewBackground {
    /**
     * Theme file looked up by name in getSmallNormalDrawable for single-cell folders; the three
     * names below are chosen by getFolderBgName for big groups by their span shape.
     */
    protected static final String FOLDER_DRAWABLE_NAME = "ic_launcher_folder.png";
    protected static final String FOLDER_DRAWABLE_NAME_1X2 = "folder_one_multiply_two_bg.png";
    protected static final String FOLDER_DRAWABLE_NAME_2X1 = "folder_two_multiply_one_bg.png";
    protected static final String FOLDER_DRAWABLE_NAME_2X2 = "big_folder_bg.png";
    /**
     * Full opacity for Drawable.setAlpha; the flash animation multiplies it by a fraction and
     * restores it when the flash ends.
     */
    public static final int ALPHA_MAX = 255;

    private static final String TAG = "OplusPreviewBackground";
    /**
     * Scale animation length for anything larger than one cell; getAnimateScaleDuration picks
     * between this and the 1x1 value below.
     */
    private static final long DRAG_ENTER_ANIM_DURATION = 433L;
    private static final long DRAG_ENTER_ANIM_DURATION_1X1 = 70L;
    /**
     * Alpha fractions for the flash keyframes: full, half, full again.
     */
    private static final float FOLDER_BG_P100 = 1.0f;
    private static final float FOLDER_BG_P50 = 0.5f;
    private static final int FLASH_ANIMATOR_DURATION = 300;
    private static final float NUM_2F = 2.0f;
    /**
     * Scratch rect reused by updateOffsetXAndYForSmall to read group bounds in RTL layouts without
     * allocating.
     */
    protected final Rect mTmpRect = new Rect();
    protected Context mContext;
    /**
     * Background currently in use: a built-in resource drawable, a LayerNormalDrawable that stacks
     * a theme image on the default, or the blur drawable owned by mBlurProp. drawBackground paints
     * it directly and mBgView displays it.
     */
    public Drawable mBgDrawable;
    /**
     * Child view added to a FolderIcon to show mBgDrawable. It is hidden while a CellLayout draws
     * the background on the icon's behalf and shown again in clearDrawingDelegate.
     */
    public FolderRoundImageView mBgView = null;
    /**
     * Blur state, created lazily in initBlurDrawable and released and set to null in
     * recycleBlurBackground; null means no blur drawable is held.
     */
    public OplusBlurProperties mBlurProp = null;
    /**
     * Cell of the last accept animation, or the workspace drag target recorded by
     * updateOffsetXAndYForSmall.
     */
    protected int[] mTargetCell = new int[2];
    /**
     * Set to true whenever getDefaultBgDrawable returns, and to false by updateOffsetXAndY and
     * getSmallNormalDrawable. When true and blur is off, updateBgColorFilter rebuilds the drawable
     * and drawBackground resizes GradientDrawable corners with the scale.
     */
    protected boolean mIsDefaultGroupIcon = true;
    /**
     * Taken from DeviceProfile.mWidgetSizeConfig in updateParamsBeforeSetup; while null,
     * updateOffsetXAndY logs and leaves offsets unchanged.
     */
    public SizeSpacingConfig mSpacingConfig = null;
    /**
     * Unscaled area covered by the background, written only by updateOffsetXAndY as offset plus
     * preview size.
     */
    public RectF mIconsRect = new RectF();
    /**
     * Insets of the background inside its host, kept as left, top, right and bottom values rather
     * than as a rectangle.
     */
    private RectF mBgPaddingRect = new RectF();
    /**
     * Spans given at creation. It can be null because the seven-argument setup passes null, so
     * every read checks for null first.
     */
    private int[] mCreateSpanXY = new int[2];

    /**
     * CellLayout's force-dark flag saved by animateToAccept; null means there is nothing to
     * restore in clearDrawingDelegate.
     */
    private Boolean mCellLayoutForceDarkAllowed = null;
    /**
     * 文件夹圆角半径
     */
    protected float mRadius;
    /**
     * Flash animation; any running one is cancelled before a new flash starts.
     */
    private ValueAnimator mFlashAnimator;
    /**
     * Its enableFolderIconBlur result is the per-type half of the blur check in
     * isBgSupportNewBlur.
     */
    private final BaseFolderIconType mFolderIconType;

    /**
     * Without a type argument the UNDEFINED icon type is used.
     */
    public OplusPreviewBackground() {
        this(FolderIconTypes.UNDEFINED);
    }

    public OplusPreviewBackground(BaseFolderIconType folderIconType) {
        mFolderIconType = folderIconType;
    }

    /**
     * On tablets, brings the widget size config back in line with the device profile before
     * updateParamsBeforeSetup reads mWidgetSizeConfig. It skips phones, configs that are not
     * stale, and any phase of a screen rotation, when cell sizes are in flux.
     */
    private static void ensureWidgetSizeConfigMatchesDeviceProfile(DeviceProfile deviceProfile) {
        if (deviceProfile == null || !AppFeatureUtils.isTablet()) {
            return;
        }
        if (!deviceProfile.isWidgetSizeConfigStaleAgainstConfig()) {
            return;
        }
        ScreenRotationHelper screenRotationHelper = ScreenRotationHelper.getInstance();
        if (screenRotationHelper.isDuringRotationScreen()
                || screenRotationHelper.isDuringRotationFullAnim()
                || screenRotationHelper.isDuringRotationSpringAnim()) {
            return;
        }
        Point cellSize = deviceProfile.cellLayout().getCellSize();
        int numColumns = deviceProfile.config().getNumColumns();
        int numRows = deviceProfile.config().getNumRows();
        deviceProfile.updateAreaWidgetConfigIfNeed(cellSize.x, cellSize.y, numRows, numColumns, true);
    }

    /**
     * For example, a 1x1 delegate gets the short duration and a 2x1 or 2x2 delegate gets the long
     * one.
     */
    protected long getAnimateScaleDuration() {
        if (mDelegateSpanX <= 1 && mDelegateSpanY <= 1) {
            return DRAG_ENTER_ANIM_DURATION_1X1;
        }
        return DRAG_ENTER_ANIM_DURATION;
    }

    /**
     * A FlexibleFolderIcon whose item is one cell wide gets a horizontal padding computed from its
     * folder span and the config cell width; every other view gets the fixed padding from the
     * spacing config.
     */
    private int getBgPaddingHorizontal(ActivityContext activityContext,
                                       View invalidateDelegate,
                                       SizeSpacingConfig sizeSpacingConfig) {
        final ItemInfo itemInfo = CommonUtils.getItemInfo(invalidateDelegate);
        if (invalidateDelegate instanceof FlexibleFolderIcon
                && itemInfo != null && itemInfo.getSpanX() == 1) {
            FlexibleFolderIcon icon = (FlexibleFolderIcon) invalidateDelegate;
            return sizeSpacingConfig.getBgHorizontalBySpan(icon.getContext(),
                    (int) sizeSpacingConfig.getCellWidth(),
                    icon.getFolderInfo().getSpanX(), icon.getFolderInfo().getSpanY());
        } else {
            return sizeSpacingConfig.getMBgPaddingHorizontal();
        }
    }

    /**
     * 处理是图标类型视图下的背景drawable资源，
     * isGroupBig主要区分是图标类型视图还是真实的群组视图
     * 以及背景颜色是否切换白色等，需要特殊处理
     *
     * @return 返回背景图的drawable对象，
     */
    private Drawable getDefaultBgDrawable(boolean takeDefaultSource) {
        // With the glass theme enabled on this feature flag, the glass drawable is returned at
        // once and none of the resource choices below apply.
        if (FeatureOption.isRLMDevice && OplusToolUtils.INSTANCE.enableGlassTheme(mContext)) {
            Drawable drawable = OplusToolUtils.INSTANCE.getGlassBgDrawable(
                    mInvalidateDelegate, mContext);
            mIsDefaultGroupIcon = true;
            return drawable;
        }

        int resource;
        // Big groups use the big_folder backgrounds and everything else uses folder_icon
        // backgrounds. Each family has bright and dark variants by wallpaper brightness, and a
        // without_smooth variant for middle-size icons. Spans stay 0 when the delegate is not a
        // FolderIcon or has no info.
        if (mInvalidateDelegate instanceof IGroupView
                && CommonUtils.isGroupBig((IGroupView) mInvalidateDelegate)) {
            IGroupView groupView = (IGroupView) mInvalidateDelegate;
            int spanX = 0;
            int spanY = 0;
            if (mInvalidateDelegate instanceof FolderIcon) { // 是图标类型视图
                FolderIcon folderImpl = (FolderIcon) mInvalidateDelegate;
                ItemInfo info = folderImpl.mInfo;
                if (info != null) {
                    spanX = info.getSpanX();
                    spanY = folderImpl.mInfo.getSpanY();
                }
            }
            // Taskbar-capable devices use the _wallpaper variants and ignore the theme override
            // path below.
            if (FeatureOption.getSIsSupportTaskBar()) {
                resource = WallpaperResolver.isWorkspaceWpBright()
                        ? (IconUtils.isMiddle(spanX, spanY) && IconUtils.isIconRadiusRound()
                        ? R.drawable.big_folder_bg_bright_wallpaper_without_smooth
                        : R.drawable.big_folder_bg_bright_wallpaper)
                        : IconUtils.isMiddle(spanX, spanY) && IconUtils.isIconRadiusRound()
                        ? R.drawable.big_folder_bg_dark_wallpaper_without_smooth
                        : R.drawable.big_folder_bg_dark_wallpaper;
            } else if (OplusUIEngine.isDefaultThemeResource(16L)
                    || takeDefaultSource
                    || !CommonUtils.isGroupBig(groupView)) {
                resource = WallpaperResolver.isWorkspaceWpBright() ?
                        (IconUtils.isMiddle(spanX, spanY) && IconUtils.isIconRadiusRound() ?
                                R.drawable.big_folder_bg_bright_without_smooth :
                                R.drawable.big_folder_bg_bright) :
                        (IconUtils.isMiddle(spanX, spanY) && IconUtils.isIconRadiusRound() ?
                                R.drawable.big_folder_bg_dark_without_smooth :
                                R.drawable.big_folder_bg_dark);
            } else { // 正常处理逻辑
                // Themed big group: the theme image named for the span shape is layered over the
                // default. Passing true sends the inner call into the resource branch above, so
                // the recursion stops after one level. If no theme image exists, the default alone
                // is returned.
                Drawable base =
                        OplusThirdPartUtil.getLauncherDrawableByNameForUser(mContext.getResources(),
                                getFolderBgName(groupView), UserHandle.myUserId());
                return (base != null) ? new LayerNormalDrawable(getDefaultBgDrawable(true),
                        base) : getDefaultBgDrawable(true);
            }

        } else {
            // For small folders the middle check uses the creation spans, not the item info.
            if (FeatureOption.getSIsSupportTaskBar()) {
                resource = WallpaperResolver.isWorkspaceWpBright()
                        ? (mCreateSpanXY != null
                        && IconUtils.isMiddle(mCreateSpanXY[0], mCreateSpanXY[1])
                        ? R.drawable.folder_icon_bg_bright_wallpaper_without_smooth :
                        R.drawable.folder_icon_bg_bright_wallpaper)
                        : (mCreateSpanXY != null
                        && IconUtils.isMiddle(mCreateSpanXY[0], mCreateSpanXY[1])
                        ? R.drawable.folder_icon_bg_dark_wallpaper_without_smooth :
                        R.drawable.folder_icon_bg_dark_wallpaper);
            } else {
                resource = WallpaperResolver.isWorkspaceWpBright()
                        ? (mCreateSpanXY != null
                        && IconUtils.isMiddle(mCreateSpanXY[0], mCreateSpanXY[1])
                        ? R.drawable.folder_icon_bg_bright_without_smooth : R.drawable.folder_icon_bg_bright)
                        : (mCreateSpanXY != null
                        && IconUtils.isMiddle(mCreateSpanXY[0], mCreateSpanXY[1])
                        ? R.drawable.folder_icon_bg_without_smooth : R.drawable.folder_icon_bg);
            }

        }
        mIsDefaultGroupIcon = true;
        // mutate gives this instance its own state, so later corner radius or alpha changes do not
        // leak into other users of the same resource.
        return mContext.getDrawable(resource).mutate();
    }

    /**
     * For example, a 1x2 group maps to folder_one_multiply_two_bg.png; any shape that is neither
     * 1x2 nor 2x1 falls back to the 2x2 file.
     */
    private static String getFolderBgName(IGroupView groupView) {
        if (CommonUtils.isGroup1x2(groupView)) {
            return FOLDER_DRAWABLE_NAME_1X2;
        } else if (CommonUtils.isGroup2x1(groupView)) {
            return FOLDER_DRAWABLE_NAME_2X1;
        } else {
            return FOLDER_DRAWABLE_NAME_2X2;
        }
    }

    /**
     * 初始化模糊Drawable
     */
    private void initBlurDrawable(Context context, View invalidateDelegate, boolean isHotseat) {
        // A null context leaves the blur state untouched. The color parameters below are read
        // through mContext, while the rest of this method uses the passed context.
        if (context == null) {
            return;
        }
        // 创建模糊的drawable
        OplusBlurProperties.BlendColorParams blurColorParams =
                OplusBlurProperties.getBlurColorParams(mContext);
        // The host view is attached first so the blur drawable has a view to be shown in.
        initBgViewIfNeed(context, invalidateDelegate);
        // Spans come from the folder info when present, otherwise from the creation spans, and
        // stay 0 otherwise. Middle-size round icons pass 9 as the last prepareBlur argument and
        // all others pass 1.
        int spanX = 0;
        int spanY = 0;
        if (invalidateDelegate instanceof FolderIcon
                && ((FolderIcon) invalidateDelegate).mInfo != null) {
            FolderIcon folderImpl = (FolderIcon) invalidateDelegate;
            ItemInfo info = folderImpl.mInfo;
            spanX = info.getSpanX();
            spanY = folderImpl.mInfo.getSpanY();
        } else if (mCreateSpanXY != null) {
            spanX = mCreateSpanXY[0];
            spanY = mCreateSpanXY[1];
        }
        // An existing blur is reused unless it has lost its drawable; only then is a new one
        // prepared.
        if (mBlurProp == null || mBlurProp.getBlurDrawable() == null) {
            mBlurProp = OplusBlurProperties.prepareBlur(invalidateDelegate,
                    context, isHotseat, false,
                    IconUtils.isMiddle(spanX, spanY) && IconUtils.isIconRadiusRound() ? 9 : 1);
        }
        if (mBlurProp != null) {
            // Hotseat icons skip the page-scroll blur animation. On large displays they also start
            // with blur alpha 0 and skip the fade on launcher state changes.
            boolean ignoreAnim = TransitionManager.isHotseatIcon(invalidateDelegate) ||
                    (invalidateDelegate instanceof OplusHotseat);
            mBlurProp.setIgnorePageScrollBlurAnim(ignoreAnim);
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                if (ignoreAnim) {
                    if (mBlurProp.getBlurDrawable() != null) {
                        mBlurProp.getBlurDrawable().setBlurAlpha(0f);
                    }
                }
                mBlurProp.setSkipFadeBlurAnimaWhenStateTransition(ignoreAnim);
            }
            ItemInfo itemInfo = CommonUtils.getItemInfo(invalidateDelegate);
            // The corner radius must already be computed, since it is copied into the blur here;
            // updateParamsBeforeSetup sets it before initBgDrawable runs.
            mBlurProp.setBlurCornerRadius(mRadius, true, itemInfo);
            mBlurProp.setBlurParams(800, blurColorParams.getBlendMode(),
                    blurColorParams.getBlendColor(), blurColorParams.getMixColor());
            LayerBlurDrawable blurDrawable = mBlurProp.getBlurDrawable();
            // From here on, the blur drawable is the background that drawBackground paints and
            // setBackground gives to mBgView.
            mBgDrawable = blurDrawable;
            if (FeatureOption.isRLMDevice) {
                OplusToolUtils.INSTANCE.setGlassDrawableVisible(blurDrawable, OplusToolUtils.INSTANCE.enableGlassTheme(context));
            }
        }
    }

    /**
     * 是否是文件夹图标视图
     *
     * @return 返回是否是文件夹图标视图
     */
    private boolean isFolderIcon() {
        // True only for a FolderIcon that has item info; clearDrawingDelegate uses it to decide
        // whether to reset the preview clip bitmap.
        return mInvalidateDelegate instanceof FolderIcon
                && ((FolderIcon) mInvalidateDelegate).mInfo != null;
    }

    /**
     * 是否是群组视图，
     *
     * @return 返回是否是群组视图
     */
    private boolean isGroupIcon() {
        // True only for a group view that resolves to item info; drawBackground uses it before
        // asking whether the icon is falling or converting.
        return mInvalidateDelegate instanceof IGroupView
                && CommonUtils.getItemInfo((IGroupView) mInvalidateDelegate) != null;
    }

    /**
     * 刷新圆角半径，
     */
    private void refreshRadiusIfNeed() {
        // Sets the radius to half the launcher icon size, which makes a circle for a square icon;
        // a 144 px icon gives 72. Without a created launcher activity the old radius is kept.
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null) {
            DeviceProfile dp = launcher.getDeviceProfile();
            mRadius = dp.icon().getIconSizePx() / NUM_2F;
        }
    }

    /**
     * 更新模糊图层背景的颜色
     *
     * @param iGroupView
     */
    private void updateBlurDrawableColor(Context context, IGroupView iGroupView) {
        // With blur already prepared, only its blend parameters are refreshed. With no blur and a
        // view delegate, the whole blur is rebuilt through initBlurDrawable as a non-hotseat icon.
        OplusBlurProperties.BlendColorParams blurColorParams =
                OplusBlurProperties.getBlurColorParams(mContext);
        if (mBlurProp != null) {
            mBlurProp.setBlurParams(800, blurColorParams.getBlendMode(),
                    blurColorParams.getBlendColor(), blurColorParams.getMixColor());
            mBgDrawable = mBlurProp.getBlurDrawable();
        } else if (iGroupView instanceof View) { //如果mBlurProp为空，则需要重新生成背景图
            initBlurDrawable(context, (View) iGroupView, false);
        }
    }

    /**
     * Sizes a multi-cell background from the spacing config. Portrait example: available 300 by
     * 300, horizontal padding 20, top 16, bottom 24 gives a 260 by 260 preview at (20, 16). In
     * landscape the width is half the available width plus the bubble icon size, and top and
     * bottom padding are equal.
     */
    private void updateOffsetXAndY(ActivityContext activityContext, View invalidateDelegate,
                                   int availableSpaceX, int availableSpaceY,
                                   int createSpanX, int createSpanY) {
        if (mSpacingConfig == null) {
            LogUtils.i(TAG, "updateOffsetXAndY: mSpacingConfig == null!");
            return;
        }
        // Nonzero spans pick the span-based horizontal padding; zero spans fall back to
        // getBgPaddingHorizontal.
        if (createSpanX != 0 && createSpanY != 0) {
            basePreviewOffsetX = mSpacingConfig.getBgHorizontalBySpan(invalidateDelegate.getContext(),
                    mSpacingConfig.mCellWidth, createSpanX, createSpanY);
        } else {
            basePreviewOffsetX = getBgPaddingHorizontal(activityContext,
                    invalidateDelegate, mSpacingConfig);
        }
        basePreviewOffsetY = mSpacingConfig.getMBgPaddingTop();
        if (!mSpacingConfig.getMIsLandscape()) {
            mPreviewSizeX = availableSpaceX - basePreviewOffsetX * 2;
            mPreviewSizeY = availableSpaceY - basePreviewOffsetY
                    - mSpacingConfig.getMBgPaddingBottom();
            mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX,
                    mSpacingConfig.getMBgPaddingBottom());
        } else {
            // 横屏下的特殊处理，以availableSpaceX/2为起点调整宽度
            mPreviewSizeX = availableSpaceX / 2 + mSpacingConfig.getBubbleIconSize();
            // Landscape reuses the top padding as the bottom padding, so the preview is centered
            // vertically.
            mPreviewSizeY = availableSpaceY - basePreviewOffsetY * 2;
            mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX,
                    basePreviewOffsetY);
        }
        // Marks the background as sized from spacing rather than from the default single icon.
        mIsDefaultGroupIcon = false;
        mIconsRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX
                + mPreviewSizeX, basePreviewOffsetY + mPreviewSizeY);
    }

    private void updateOffsetXAndYForSmall(ActivityContext activityContext,
                                           View invalidateDelegate,
                                           int availableSpaceX, DeviceProfile dp,
                                           int topPadding) {
        // Resources are needed only for the RTL checks; without a drag layer the method logs and
        // leaves every offset unchanged.
        Resources res = activityContext.getDragLayer() != null
                ? activityContext.getDragLayer().getResources() : null;
        if (res == null) {
            LogUtils.i(TAG, "updateOffsetXAndYForSmall: resources == null!");
            return;
        }

        // 绘制的Y轴起始位置为topPadding与文件夹图标Y偏移之和
        basePreviewOffsetY = topPadding + dp.folder().getFolderIconOffsetYPx();
        // Group views return after this block, so only non-group icons record the drag target cell
        // below. mPreviewSizeX was already set by the caller, so centering can use it.
        if (invalidateDelegate instanceof IGroupView
                && invalidateDelegate instanceof ViewGroup) {
            IGroupView groupView = (IGroupView) invalidateDelegate;
            ViewGroup viewGroup = (ViewGroup) invalidateDelegate;
            // Horizontal groups in the hotseat are centered; elsewhere they align to the end edge
            // in RTL and to the start padding in LTR.
            if (groupView.isLayoutHorizontal()) {
                ItemInfo itemInfo = CommonUtils.getItemInfo(viewGroup);
                if (itemInfo != null && itemInfo.container == Favorites.CONTAINER_HOTSEAT) {
                    // Centering example: available width 200 and preview 120 give an offset of 40.
                    basePreviewOffsetX = (availableSpaceX - mPreviewSizeX) / 2;
                    mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX, basePreviewOffsetY);
                } else if (Utilities.isRtl(res)) {
                    if (invalidateDelegate instanceof FlexibleFolderIcon) {
                        ((FlexibleFolderIcon) invalidateDelegate).getGroupViewBounds(mTmpRect);
                    } else {
                        getGroupViewBounds(activityContext, viewGroup, mTmpRect);
                    }
                    // RTL example: available width 300, group bounds 120 wide and start padding 10
                    // give an offset of 170, so the right edge sits at the padding.
                    basePreviewOffsetX = availableSpaceX - mTmpRect.width() - viewGroup.getPaddingStart();
                    mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, viewGroup.getPaddingStart(), basePreviewOffsetY);
                } else {
                    basePreviewOffsetX = viewGroup.getPaddingStart();
                    mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX, basePreviewOffsetY);
                }
            } else {
                basePreviewOffsetX = (availableSpaceX - mPreviewSizeX) / 2;
                mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX, basePreviewOffsetY);
            }
            return;
        } else if (dp.config().isLandscape()) {
            // 横屏下的特殊处理，根据语言方向，计算绘制的起始位置
            if (Utilities.isRtl(res)) {
                // Landscape RTL pins the preview to the right edge minus the workspace cell
                // padding, and LTR uses the left padding given to setup.
                basePreviewOffsetX = availableSpaceX - previewSize - dp.workspace().getWorkspaceCellPaddingXPx();
                mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, dp.workspace().getWorkspaceCellPaddingXPx(), basePreviewOffsetY);
            } else {
                basePreviewOffsetX = mLeftPadding;
                mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX, basePreviewOffsetY);
            }
        } else {
            // Portrait non-group icons are centered horizontally using previewSize.
            basePreviewOffsetX = (availableSpaceX - previewSize) / 2;
            mBgPaddingRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX, basePreviewOffsetY);
        }
        // Copies the workspace drag target so mTargetCell follows the cell being dragged over.
        if (activityContext instanceof Launcher) {
            Launcher launcher = (Launcher) activityContext;
            if (launcher.getWorkspace() != null) {
                int[] targetCell = launcher.getWorkspace().getDragTargetCell();
                mTargetCell[0] = targetCell[0];
                mTargetCell[1] = targetCell[1];
            }
        }
    }

    /**
     * Interpolates from the current scale, not from 1, so an interrupted animation continues
     * smoothly. For example, from 1.0 toward 1.08 at fraction 0.5 the scale is 1.04. When the two
     * scales are equal no update listener is added, yet onStart and onEnd still run.
     */
    @Override
    public void animateScale(float scale1, Runnable onStart, Runnable onEnd) {
        // 从当前位置开始执行
        final float scale0 = mScale;
        // Cancelling makes the old animator run its end listener, which runs the old onEnd
        // callback and nulls mScaleAnimator before the new animator is assigned below.
        if (mScaleAnimator != null && mScaleAnimator.isRunning()) {
            mScaleAnimator.cancel();
        }
        mScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        if (Float.compare(scale0, scale1) != 0) {
            mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = animation.getAnimatedFraction();
                    mScale = value * scale1 + (1 - value) * scale0;
                    invalidate();
                }
            });
        }
        mScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (onStart != null) {
                    onStart.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }

                // Clearing the field lets callers tell that no scale animation is running.
                mScaleAnimator = null;
            }
        });
        mScaleAnimator.setDuration(getAnimateScaleDuration());
        mScaleAnimator.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_12);
        mScaleAnimator.start();
    }

    /**
     * Hides mBgView and turns off force dark on the CellLayout, keeping the old flag, because the
     * CellLayout takes over drawing. It zeroes the blur alpha, then grows by 8% for a 1x1 target
     * or 3% otherwise, and starts delegate drawing when the animation begins.
     */
    @Override
    public void animateToAccept(CellLayout cl, final int cellX, final int cellY, int spanX, int spanY) {
        if (mBgView != null) {
            mBgView.setVisibility(View.INVISIBLE);
        }
        if (cl != null) {
            mCellLayoutForceDarkAllowed = cl.isForceDarkAllowed();
            cl.setForceDarkAllowed(false);
        }
        if (mBgDrawable instanceof LayerBlurDrawable) {
            ((LayerBlurDrawable) mBgDrawable).setBlurAlpha(0.0f);
        }
        // 在放到某个位置后在drawDelegate之前开始动画
        animateScale((spanX <= 1 && spanY <= 1) ? 1.08f : 1.03f, () -> delegateDrawing(cl, cellX, cellY, spanX, spanY), null);
        mTargetCell[0] = cellX;
        mTargetCell[1] = cellY;
    }

    /**
     * 背景闪烁动画
     *
     * @param runnable 动画正常结束后执行的回调
     */
    public void animateToFlash(Runnable runnable) {
        // Runs the keyframes 1, 0.5, 1 over 300 ms and repeats once, so the alpha dips twice: 255
        // to 127 and back. 255 times 0.5 is 127.5, and the int cast drops the fraction.
        if (mFlashAnimator != null) {
            mFlashAnimator.cancel();
        }
        mFlashAnimator = ValueAnimator.ofFloat(FOLDER_BG_P100, FOLDER_BG_P50, FOLDER_BG_P100);
        mFlashAnimator.setRepeatCount(1);
        mFlashAnimator.setDuration(FLASH_ANIMATOR_DURATION);
        mFlashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getBgDrawable() != null && animation.getAnimatedValue() != null) {
                    float alphaFraction = (float) animation.getAnimatedValue();
                    getBgDrawable().setAlpha((int) (ALPHA_MAX * alphaFraction));
                    invalidate();
                }
            }
        });
        // A cancel still triggers onAnimationEnd, so full alpha is always restored. The flag only
        // stops the callback from running after a cancel.
        mFlashAnimator.addListener(new AnimatorListenerAdapter() {
            // 动画被取消时不执行回调
            boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getBgDrawable() != null) {
                    getBgDrawable().setAlpha(ALPHA_MAX);
                }
                invalidate();
                if (!mCanceled && runnable != null) {
                    runnable.run();
                }
            }
        });
        mFlashAnimator.start();
    }

    @Override
    public void clearDrawingDelegate() {
        // Restores the force-dark flag saved by animateToAccept, only once, then clears it.
        if (mDrawingDelegate != null && mCellLayoutForceDarkAllowed != null) {
            mDrawingDelegate.setForceDarkAllowed(mCellLayoutForceDarkAllowed);
            mCellLayoutForceDarkAllowed = null;
        }
        if (mBgView != null) {
            mBgView.setVisibility(View.VISIBLE);
            if (mBgDrawable != null) {
                // Bounds are reset to start at 0,0 because mBgView draws the drawable in its own
                // coordinates, not the host's. Setting the callback lets the drawable invalidate
                // mBgView.
                mBgDrawable.setBounds(0, 0, getBackgroundRect().width(), getBackgroundRect().height());
                mBgDrawable.setCallback(mBgView);
            }
        }
        super.clearDrawingDelegate();
        // For folder icons the preview clip bitmap is rebuilt after the base class has cleared its
        // delegate state.
        if (isFolderIcon()) {
            ((FolderIcon) mInvalidateDelegate).getPreviewItemManager().initClipBitmap();
        }
    }

    /**
     * Tests against the unscaled preview as a half-open rectangle. For example, offset (10, 10)
     * and size 100 accept x from 10 up to but not including 110. A zero or negative size always
     * returns false.
     */
    @Override
    public boolean contains(float x, float y) {
        int top = basePreviewOffsetY;
        int left = basePreviewOffsetX;
        int right = left + mPreviewSizeX;
        int bottom = top + mPreviewSizeY;
        return left < right && top < bottom && x >= left
                && x < right && y >= top && y < bottom;
    }

    @Override
    public void delegateDrawing(CellLayout cl, final int cellX, final int cellY, int spanX, int spanY) {
        // mBgView is hidden so the background is not drawn twice while the CellLayout draws it.
        super.delegateDrawing(cl, cellX, cellY, spanX, spanY);
        if (mBgView != null) {
            mBgView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 移除背景视图并回收模糊背景
     *
     * @param folderIcon 文件夹视图
     */
    public void destroyed(FolderIcon folderIcon) {
        // Detaches the background view from the folder and releases any blur resources.
        if (mBgView != null) {
            folderIcon.removeView(mBgView);
        }
        recycleBlurBackground();
    }

    /**
     * 背景绘制对外接口
     *
     * @param canvas
     * @param delegate
     */
    @Override
    public void drawBackground(Canvas canvas, View delegate) {
        // inIconFallenOrConverting: 判断图标是放手的时候或者幻化上
        if (canvas == null || mInvalidateDelegate.getVisibility() != View.VISIBLE
                || isGroupIcon() && ((IGroupView) mInvalidateDelegate).inIconFallenOrConverting()) {
            // Nothing is drawn for a null canvas, for a delegate that is not visible, or for a
            // group icon that is falling into place or converting.
            LogUtils.i(TAG, "drawBackground: inIconFallenOrConverting or is not VISIBLE");
            return;
        }
        if (FeatureOption.isRLMDevice) {
            OplusToolUtils.INSTANCE.updateFoldType(mBgDrawable, delegate, mScale);
        }
        // Middle-size round icons first reset the radius to half the icon size, then clip with the
        // shared path from COUIRoundRectUtil using that radius without scale. Other icons clip to
        // a smooth rounded rect whose radius follows the scale; for example, radius 40 at scale
        // 1.08 gives 43.2.
        if (IconUtils.isMiddle(mDelegateSpanX, mDelegateSpanY) && IconUtils.isIconRadiusRound()) {
            refreshRadiusIfNeed();
            COUIRoundRectUtil roundRectUtil = COUIRoundRectUtil.a();
            RectF bgRect = new RectF(getBackgroundRect());
            Path roundPath = roundRectUtil.a;
            COUIShapePath.b(bgRect, mRadius, roundPath);
            canvas.clipPath(roundPath);
        } else {
            Path clip = new Path();
            OplusPath smoothClip = new OplusPath(clip);
            smoothClip.addSmoothRoundRect(new RectF(getBackgroundRect()),
                    mRadius * mScale,
                    mRadius * mScale,
                    1.1f,
                    android.graphics.Path.Direction.CCW);
            canvas.clipPath(clip);
        }
        // With blur off for this icon type, the plain drawable is drawn at the scaled background
        // rect. The second branch is reached only when isBgSupportNewBlur is true, so the
        // launcher-wide check there is always true and the blur drawable is drawn.
        if (mBgDrawable != null && !isBgSupportNewBlur(mContext)) {
            if (mIsDefaultGroupIcon && mBgDrawable instanceof GradientDrawable) {
                ((GradientDrawable) mBgDrawable).setCornerRadius(mRadius * mScale);
            }
            mBgDrawable.setBounds(getBackgroundRect());
            mBgDrawable.draw(canvas);
        } else if (mBgDrawable != null && isSupportNewBlurLocal(mContext, true)) {
            if (FeatureOption.isRLMDevice && mBgDrawable instanceof LayerBlurDrawable) {
                GradientDrawable glassDrawable = ((LayerBlurDrawable) mBgDrawable).getGlassDrawable();
                if (glassDrawable != null) {
                    glassDrawable.setCornerRadius(mRadius * mScale);
                }
            }
            // The blur drawable is made visible before each draw, with no restart of its own
            // animation.
            mBgDrawable.setVisible(true, false);
            mBgDrawable.setBounds(getBackgroundRect());
            mBgDrawable.draw(canvas);
        }
        if (mBgDrawable == null) {
            LogUtils.i(TAG, "drawBackground: mBgDrawable=null rect=" + getBackgroundRect()
                    + " blur=" + isBgSupportNewBlur(mContext)
                    + " blurLocal=" + isSupportNewBlurLocal(mContext, true));
        }
    }

    /**
     * Intentionally draws no stroke around the folder background.
     */
    @Override
    public void drawBackgroundStroke(Canvas canvas) {
        // 不绘制描边
    }

    /**
     * Unscaled radius; drawing multiplies it by mScale where the corners should follow the scale.
     */
    public float getBackgroundRadius() {
        return mRadius;
    }

    /**
     * 获取背景Rect
     *
     * @return 返回获取到的背景框的Rect
     */
    public Rect getBackgroundRect() {
        // Grows the preview by mScale around its center and returns a new Rect on every call. For
        // example, offset 20, preview 100 and scale 1.1 give a scaled size of 110 and x = 20 - 5 =
        // 15, so the rect spans 15 to 125.
        Rect cur = new Rect();
        int baseX = getOffsetX();
        int baseY = getOffsetY();
        cur.set(baseX, baseY, baseX + getScaleSize(true),
                baseY + getScaleSize(false));
        return cur;
    }

    /**
     * 获取实际的背景drawable
     *
     * @return 返回当前的实际背景drawable
     */
    @Override
    public Drawable getBgDrawable() {
        return mBgDrawable;
    }

    /**
     * 获取缩进的背景矩形区域
     *
     * @return 返回缩进后的背景矩形区域
     */
    public RectF getBgPaddingRect() {
        return mBgPaddingRect;
    }

    public FolderRoundImageView getBgView() {
        return mBgView;
    }

    /**
     * 获取模糊背景属性
     *
     * @return 返回模糊背景属性对象
     */
    @Override
    public OplusBlurProperties getBlurProp() {
        return mBlurProp;
    }

    /**
     * 获取未缩放的背景边界
     *
     * @param rect
     */
    @Override
    public void getBounds(Rect rect) {
        // Unscaled counterpart of getBackgroundRect, filled into the caller's rect.
        int top = basePreviewOffsetY;
        int left = basePreviewOffsetX;
        rect.set(left, top, left + mPreviewSizeX, top + mPreviewSizeY);
    }

    public void getGroupViewBounds(final ActivityContext activityContext, View invalidateDelegate,
                                   Rect bounds) {
        // Big groups reuse the preview bounds; other views get a square of icon size from the
        // private overload. The hotseat icon size is used inside the hotseat, and size 0 when no
        // device profile or icon config exists.
        if (CommonUtils.isGroupBig(invalidateDelegate)) {
            getBounds(bounds);
        } else {
            final DeviceProfile dp = activityContext != null
                    && activityContext.getDeviceProfile() != null ?
                    activityContext.getDeviceProfile() : null;
            if (invalidateDelegate instanceof FlexibleFolderIcon
                    && ((FlexibleFolderIcon) invalidateDelegate).isInHotseat()) {
                FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) invalidateDelegate;
                getGroupViewBounds(invalidateDelegate, bounds,
                        flexibleFolderIcon.getHotseatIconSize(), dp);
            } else {
                getGroupViewBounds(invalidateDelegate, bounds,
                        dp != null && dp.icon() != null ? dp.icon().getIconSizePx() : 0, dp);
            }
        }
    }

    /**
     * Big groups take the default big-group drawable with theme lookup allowed; others go through
     * getSmallNormalDrawable. The result gets the current radius. A layered drawable shows only
     * its default layer while the resize frame is visible. The background view is then ensured.
     */
    @Override
    public Drawable getNormalDrawable(Context context) {
        Drawable drawable;
        if (mInvalidateDelegate instanceof IGroupView
                && CommonUtils.isGroupBig((IGroupView) mInvalidateDelegate)) {
            drawable = getDefaultBgDrawable(false);
        } else {
            drawable = getSmallNormalDrawable(context);
        }
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadius(mRadius);
        } else if (drawable instanceof LayerNormalDrawable) {
            LayerNormalDrawable layerNormalDrawable = ((LayerNormalDrawable) drawable);
            layerNormalDrawable.setRadius(mRadius);
            if (mInvalidateDelegate instanceof IGroupView
                    && ((IGroupView) mInvalidateDelegate).isResizeFrameShow()) {
                layerNormalDrawable.showDefaultDrawable();
            }
        }
        initBgViewIfNeed(context, mInvalidateDelegate);
        return drawable;
    }

    /**
     * 计算背景X偏移
     *
     * @return 返回计算后的背景X偏移
     */
    @Override
    public int getOffsetX() {
        // Moves left by half of the growth so scaling stays centered. Integer division rounds, so
        // an odd growth loses one pixel.
        return basePreviewOffsetX - (getScaleSize(true) - mPreviewSizeX) / 2;
    }

    /**
     * 计算背景Y偏移
     *
     * @return 返回计算后的背景Y偏移
     */
    @Override
    public int getOffsetY() {
        // Same centering on the vertical axis.
        return basePreviewOffsetY - (getScaleSize(false) - mPreviewSizeY) / 2;
    }

    /**
     * 获取缩放后的背景宽或高
     *
     * @param isPreviewOffsetX true取宽度，false取高度
     * @return 返回缩放后的尺寸
     */
    public int getScaleSize(boolean isPreviewOffsetX) {
        // Truncates toward zero, so preview 100 at scale 1.08 gives 108 and at 1.035 gives 103.
        return (int) (mScale * (isPreviewOffsetX ? mPreviewSizeX : mPreviewSizeY));
    }

    public void initBgDrawable(Context context, View invalidateDelegate,
                               ActivityContext activityContext) {
        // mContext is set by updateParamsBeforeSetup or the five-argument setup; calling earlier
        // only logs.
        if (context == null || invalidateDelegate == null || activityContext == null
                || mContext == null) {
            LogUtils.e(TAG, "initBgDrawable: context = " + context
                    + ", invalidateDelegate = " + invalidateDelegate
                    + ", activity = " + activityContext + ", mContext = " + mContext);
            return;
        }
        // The plain path releases any old blur so only one kind of background is held at a time.
        if (!isBgSupportNewBlur(mContext)) { // 普通drawable
            // 创建普通布局文件夹图标的drawable
            mBgDrawable = getNormalDrawable(context);
            recycleBlurBackground();
        } else { // 模糊drawable
            initBlurDrawable(context, invalidateDelegate, false);
        }
        // Group views are laid out at once so mBgView matches the new bounds and drawable.
        if (invalidateDelegate instanceof IGroupView) {
            setBackground((IGroupView) invalidateDelegate);
        }
        if (mBgDrawable == null) {
            LogUtils.i(TAG, "initBgDrawable: mBgDrawable=null blur="
                    + isBgSupportNewBlur(mContext)
                    + " blurProp=" + (mBlurProp != null)
                    + " delegate=" + invalidateDelegate.getClass().getSimpleName());
        }
    }

    public void initBgViewIfNeed(Context context, View invalidateDelegate) {
        // The view is created once with the radius known at that moment, and later radius changes
        // do not rebuild it. It is attached only to FolderIcon hosts, and only when it has no
        // parent yet.
        if (mBgView == null) {
            mBgView = new FolderRoundImageView(mRadius, context);
        }
        if (invalidateDelegate instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) invalidateDelegate;
            if (mBgView.getParent() == null) {
                folderIcon.addView(mBgView);
            }
            // Adding the background view puts it above earlier children, so on tablets the name
            // and indicator of extended-grid folders are brought to the front again.
            ItemInfo info = folderIcon.mInfo;
            // 大图标且是平板上才需要修改zOrder
            if (info != null && info.hasExtendedGrids() && ScreenUtils.isTablet()
                    && folderIcon.getFolderName() != null
                    && ((FlexibleFolderIcon) folderIcon).getIndicator() != null) {
                // 名称和指示器放到背景视图之上
                invalidateDelegate.findViewById(R.id.folder_icon_name).bringToFront();
                invalidateDelegate.findViewById(R.id.folder_icon_indicator).bringToFront();
            }
        }
    }

    // 仅允许在主线程刷新
    @Override
    public void invalidate() {
        // Off the main thread the request is dropped after logging, not posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.e(TAG, "invalidate: is not main thread!!!");
            return;
        }
        super.invalidate();
    }

    public boolean isBgSupportNewBlur(Context context) {
        // Blur needs both the per-type switch and the launcher-wide blur support.
        return mFolderIconType.enableFolderIconBlur()
                && isSupportNewBlurLocal(context, true);
    }

    /** Whether the new (material) blur is on for this background: the launcher-wide check. */
    public boolean isSupportNewBlurLocal(Context context, boolean checkSwitch) {
        // Delegates to the static check with the caller's switch flag.
        return com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
                .isSupportNewBlur(context, checkSwitch);
    }

    /**
     * 是否是大群组视图
     *
     * @param invalidateDelegate
     * @return
     */
    public boolean isGroupBig(View invalidateDelegate) {
        // Non-group views are never big groups, whatever their span.
        if (invalidateDelegate instanceof IGroupView) {
            return CommonUtils.isGroupBig(invalidateDelegate);
        }
        return false;
    }

    public boolean isGroupItem(View view) {
        // Passes false as the second flag to the shared group-item check.
        return CommonUtils.isGroupItem(view, false);
    }

    /**
     * 回收模糊背景effect并把成员置为null
     */
    @Override
    public void recycleBlurBackground() {
        // After recycling, the field is nulled so the next initBlurDrawable prepares a new blur.
        if (mBlurProp != null) {
            mBlurProp.recycle();
            mBlurProp = null;
        }
    }

    /**
     * 设置背景的尺寸位置
     *
     * @param iGroupView View实例
     */
    public void setBackground(IGroupView iGroupView) {
        // Positions mBgView from the unscaled bounds. Margins are measured from the host padding
        // because a FrameLayout places children inside its padding; for example, bounds left 30
        // with padding 10 gives a margin of 10. RTL writes the same value into rightMargin
        // instead.
        if (iGroupView instanceof View) {
            View invalidateDelegate = (View) iGroupView;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "setBackground:caller = " + Debug.getCallers(5));
            }
            initBgViewIfNeed(invalidateDelegate.getContext(), invalidateDelegate);
            if (mBgView != null) {
                // The cast assumes mBgView already has FrameLayout parameters, which
                // initBgViewIfNeed provides by attaching it to its host first.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBgView
                        .getLayoutParams();
                Rect rect = new Rect();
                getBounds(rect);
                if (Utilities.isRtl(invalidateDelegate.getResources())) {
                    layoutParams.rightMargin = rect.left - invalidateDelegate.getPaddingLeft();
                } else {
                    layoutParams.leftMargin = rect.left - invalidateDelegate.getPaddingLeft();
                }
                layoutParams.topMargin = rect.top - invalidateDelegate.getPaddingTop();
                layoutParams.width = rect.width();
                layoutParams.height = rect.height();
                mBgView.setLayoutParams(layoutParams);
                // The view shows whatever mBgDrawable is now, including null, which is logged
                // below.
                mBgView.setImageDrawable(mBgDrawable);
                mBgView.invalidate();
                if (mBgDrawable == null) {
                    LogUtils.i(TAG, "setBackground: mBgDrawable=null mBgView="
                            + layoutParams.width + "x" + layoutParams.height
                            + " rect=" + rect
                            + " preview=" + mPreviewSizeX + "x" + mPreviewSizeY);
                }
            }
        }
    }

    public void setBgPaddingRect(RectF bgPaddingRect) {
        // Stores the caller's instance directly, so later changes to that RectF show up here.
        mBgPaddingRect = bgPaddingRect;
    }

    /**
     * 设置圆角半径
     *
     * @param radius
     */
    public void setRadius(float radius) {
        // Pushes the radius into the drawable for the two kinds whose corners can change; other
        // drawables keep their own shape until rebuilt.
        mRadius = radius;
        if (mBgDrawable instanceof GradientDrawable) {
            ((GradientDrawable) mBgDrawable).setCornerRadius(radius);
        } else if (mBgDrawable instanceof LayerBlurDrawable) {
            ((LayerBlurDrawable) mBgDrawable).setCornerRadius(radius,
                    true, null);
        }
    }

    @Override
    public void setup(Context context, ActivityContext activityContext, View delegate,
                      int availableSpaceX, int availableSpaceY) {
        // The context and default drawable are set before the base setup runs, because
        // getDefaultBgDrawable reads mContext.
        mContext = context;
        mBgDrawable = getDefaultBgDrawable(false);
        super.setup(context, activityContext, delegate, availableSpaceX, availableSpaceY);
    }

    @Override
    public String toString() {
        // OplusPreviewBackground中的属性过多，打印主要的几个。
        return super.toString()
                + ", mBgView Bounds="
                + (mBgView != null && mBgView.getBackground() != null ?
                mBgView.getBackground().getBounds() : "")
                + ", mBgDrawable Bounds=" + (mBgDrawable != null ? mBgDrawable.getBounds() : "")
                + ", BackgroundRect=" + getBackgroundRect();
    }

    @Override
    public void updateBgBounds() {
        // Bounds start at the origin, sized to the scaled background, for drawing inside mBgView.
        if (mBgDrawable != null) {
            mBgDrawable.setBounds(0, 0, getBackgroundRect().width(),
                    getBackgroundRect().height());
        }
    }

    public void updateBgColorFilter() {
        // Non-group delegates pass null, so only the drawable is refreshed and setBackground does
        // nothing.
        updateBgColorFilter(mInvalidateDelegate instanceof IGroupView ? (IGroupView) mInvalidateDelegate : null);
    }

    public void updateBgColorFilter(IGroupView iGroupView) {
        // Before setup there is no context to load resources from, so nothing changes.
        if (mContext == null) {
            LogUtils.e(TAG, "updateBgColorFilter: folder not init!!!");
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateBgColorFilter: mIsDefaultGroupIcon = "
                    + mIsDefaultGroupIcon + ", WallpaperResolver.isWorkspaceWpBright() = " +
                    WallpaperResolver.isWorkspaceWpBright());
        }

        // Only default drawables with blur off are rebuilt, so their bright or dark variant
        // follows the wallpaper. When launcher-wide blur is on, the blur colors are refreshed,
        // even if the per-type switch is off.
        if (mIsDefaultGroupIcon && !isBgSupportNewBlur(mContext)) { // 普通drawable
            mBgDrawable = getNormalDrawable(mContext);
        } else if (isSupportNewBlurLocal(mContext, true)) {
            updateBlurDrawableColor(mContext, iGroupView);
        }
        setBackground(iGroupView);
    }

    public void updateParamsBeforeSetup(Context context, ActivityContext activityContext,
                                        View invalidateDelegate, int availableSpaceX, int availableSpaceY,
                                        int leftPadding, int topPadding,
                                        int[] createSpanXY) {
        // Fails soft: without an activity or a device profile all sizing is skipped and earlier
        // values stay.
        if (activityContext == null) {
            LogUtils.w(TAG, "updateParamsBeforeSetup: activity is null, skip");
            return;
        }
        final DeviceProfile dp = activityContext.getDeviceProfile();
        if (dp == null) {
            LogUtils.w(TAG, "updateParamsBeforeSetup: DeviceProfile is null, skip");
            return;
        }
        int iconSize = dp.folder().getFolderIconSizePx();
        // Compact FlexibleFolderIcon items without extended grids use the area bubble icon size
        // instead of the folder icon size.
        if (invalidateDelegate instanceof FlexibleFolderIcon) {
            ItemInfo itemInfo = ((FlexibleFolderIcon) invalidateDelegate).mInfo;
            if (itemInfo != null && !itemInfo.hasExtendedGrids()) {
                // 小图标
                iconSize = dp.areaIcon().getAreaIconSizeConfig().getBubbleIconSize();
            }
        }
        // 背景 offsetX，offsetY的根据位置做更新...
        updateParamsBeforeSetup(context, activityContext, invalidateDelegate, availableSpaceX,
                availableSpaceY, leftPadding, topPadding, createSpanXY, iconSize);
    }

    private Drawable getSmallNormalDrawable(Context context) {
        Drawable drawable;
        // The default theme and the glass theme use built-in resources. Otherwise the theme's
        // convert icons are initialised before the theme folder image is looked up.
        if (OplusUIEngine.isDefaultThemeResource(16L)
                || (FeatureOption.isRLMDevice && OplusToolUtils.INSTANCE.enableGlassTheme(context))) {
            drawable = getDefaultBgDrawable(false);
        } else {
            OplusConvertIcon.initConvertIconForUser(context.getResources(),
                    UserHandle.myUserId());
            Drawable base =
                    OplusThirdPartUtil.getLauncherDrawableByNameForUser(context.getResources(),
                            FOLDER_DRAWABLE_NAME, UserHandle.myUserId());
            mIsDefaultGroupIcon = false;
            // A found theme image is layered over the default resource drawable; if none is found,
            // the default alone is used.
            drawable = base != null ? new LayerNormalDrawable(getDefaultBgDrawable(true), base) : getDefaultBgDrawable(false);
        }
        return drawable;
    }

    public void setup(final Context context, final ActivityContext activityContext,
                      final View invalidateDelegate, final int availableSpaceX,
                      final int availableSpaceY, final int leftPadding,
                      final int topPadding) {
        // Passes null creation spans, so sizing and radius fall back to item info or to 1x1.
        setup(context, activityContext, invalidateDelegate, availableSpaceX, availableSpaceY,
                leftPadding, topPadding, null);
    }

    @Override
    public void setup(final Context context, final ActivityContext activityContext,
                      final View invalidateDelegate, final int availableSpaceX,
                      final int availableSpaceY, final int leftPadding,
                      final int topPadding, final int[] createSpanXY) {
        // Order matters. Sizing comes first so the radius and bounds exist. mCreateSpanXY is
        // stored before initBgDrawable because getDefaultBgDrawable and initBlurDrawable read it,
        // and the invalidate comes last.
        updateParamsBeforeSetup(context, activityContext, invalidateDelegate, availableSpaceX,
                availableSpaceY, leftPadding, topPadding, createSpanXY);
        mCreateSpanXY = createSpanXY;
        initBgDrawable(context, invalidateDelegate, activityContext);
        invalidate();
    }

    /**
     * 获取群组的背景位置矩形区域用于绘制
     *
     * @param bounds
     */
    private void getGroupViewBounds(View invalidateDelegate, Rect bounds, int size,
                                    DeviceProfile dp) {
        int l = 0;
        int r;
        // Landscape pins the square to the right padding in RTL and to the left padding in LTR.
        // Otherwise it is centered; for example, a measured width of 200 and size 120 give 40 to
        // 160. The top edge is always the top padding.
        if (dp != null && dp.config() != null && dp.config().isLandscape()) {
            if (Utilities.isRtl(invalidateDelegate.getResources())) {
                r = invalidateDelegate.getMeasuredWidth() - invalidateDelegate.getPaddingRight();
                l = r - size;
            } else {
                l = invalidateDelegate.getPaddingLeft();
                r = l + size;
            }
        } else {
            l = (invalidateDelegate.getMeasuredWidth() - size) / 2;
            r = l + size;
        }
        int top = invalidateDelegate.getPaddingTop();
        bounds.set(l, top, r, top + size);
    }

    private void updateParamsBeforeSetup(Context context, ActivityContext activityContext, View invalidateDelegate,
                                         int availableSpaceX, int availableSpaceY, int leftPadding,
                                         int topPadding, int[] createSpanXY, int previewSize) {
        if (activityContext == null) {
            LogUtils.w(TAG, "updateParamsBeforeSetup: activity is null, skip");
            return;
        }
        final DeviceProfile dp = activityContext.getDeviceProfile();
        if (dp == null) {
            LogUtils.w(TAG, "updateParamsBeforeSetup: DeviceProfile is null, skip");
            return;
        }
        // Runs before mWidgetSizeConfig is read, so a stale tablet config is replaced first.
        ensureWidgetSizeConfigMatchesDeviceProfile(dp);
        mSpacingConfig = dp.mWidgetSizeConfig;
        if (mSpacingConfig == null) {
            LogUtils.i(TAG, "updateParamsBeforeSetup: mSpacingConfig == null!!!");
        }
        // Hotseat views override the size given by the caller with the hotseat icon size.
        if (invalidateDelegate instanceof OplusHotseat) {
            previewSize = HotseatResizeHelper.getHotseatIconSize();
        } else if (TransitionManager.isHotseatIcon(invalidateDelegate)
                && invalidateDelegate instanceof FlexibleFolderIcon) {
            previewSize = ((FlexibleFolderIcon) invalidateDelegate).getHotseatIconSize();
        }
        mContext = context;
        this.mInvalidateDelegate = invalidateDelegate;
        this.previewSize = previewSize;
        // The preview starts square; updateOffsetXAndY may later change both sides for multi-cell
        // backgrounds.
        mPreviewSizeX = previewSize;
        mPreviewSizeY = previewSize;
        mLeftPadding = leftPadding;
        mTopPadding = topPadding;
        // Stroke width is one density unit, one pixel per dp.
        mStrokeWidth = mContext.getResources().getDisplayMetrics().density;
        // 获取item信息，此方法兼容多种类型视图，
        final ItemInfo itemInfo = CommonUtils.getItemInfo(invalidateDelegate);
        // Big groups and group views with item info take the group path; everything else is sized
        // by creation spans or as a single cell.
        if (isGroupBig(invalidateDelegate)
                || (invalidateDelegate instanceof IGroupView && itemInfo != null)) {
            if (CommonUtils.isGroupSmall(invalidateDelegate)){
                // 小群组按小图标计算
                updateOffsetXAndYForSmall(activityContext, invalidateDelegate,
                        availableSpaceX, dp, mTopPadding);
            } else {
                // 按创建时的span更新可用空间
                if (mSpacingConfig != null && createSpanXY != null) {
                    // Creation spans replace the caller's available space with whole cells; for
                    // example, a 2x1 span with cells of 100 by 120 gives 200 by 120.
                    int newW = mSpacingConfig.mCellWidth * createSpanXY[0];
                    int newH = mSpacingConfig.mCellHeight * createSpanXY[1];
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "updateParamsBeforeSetup: update availableSpaceXY:"
                                + availableSpaceX + "-" + availableSpaceY + " to "
                                + newW + "-" + newH + ", createSpanXY:"
                                + Arrays.toString(createSpanXY) + ", invalidateDelegate="
                                + invalidateDelegate);
                    }
                    availableSpaceX = newW;
                    availableSpaceY = newH;
                }
                // 根据item的span进行调整处理
                if (itemInfo != null) {
                    // Item spans pick the span-based padding, and a missing item falls back to the
                    // plain config padding.
                    updateOffsetXAndY(activityContext, invalidateDelegate,
                            availableSpaceX, availableSpaceY,
                            itemInfo.getSpanX(), itemInfo.getSpanY());
                } else {
                    updateOffsetXAndY(activityContext, invalidateDelegate,
                            availableSpaceX, availableSpaceY,
                            0, 0);
                }
            }
            if (itemInfo != null) {
                // Middle-size round icons in the TOGGLE_BAR state divide the radius by the ratio
                // of preview size to the badge baseline. For example, preview 120 against a
                // baseline of 240 gives 0.5 and doubles the radius.
                if (IconUtils.isIconRadiusRound()
                        && activityContext instanceof Launcher
                        && ((Launcher) activityContext).isInState(LauncherState.TOGGLE_BAR)
                        && IconUtils.isMiddle(itemInfo.getSpanX(), itemInfo.getSpanY())) {
                    mRadius = IconUtils.getFolderIconRadius(mContext, previewSize,
                            itemInfo.getSpanX(), itemInfo.getSpanY(), true);
                    float scale = (float) previewSize / LauncherIconConfig.getInstance().getBadgeBaseLine();
                    mRadius = mRadius / scale;
                } else {
                    mRadius = IconUtils.getFolderIconRadius(mContext, previewSize, itemInfo.getSpanX(),
                            itemInfo.getSpanY(), true);
                }
            } else {
                // Without item info, the radius follows the creation spans or falls back to 1x1.
                if (createSpanXY != null) {
                    mRadius = IconUtils.getFolderIconRadius(mContext, previewSize, createSpanXY[0],
                            createSpanXY[1], true);
                } else {
                    mRadius = IconUtils.getFolderIconRadius(mContext, previewSize, 1, 1, true);
                }
            }
        } else {
            if (createSpanXY != null) {
                // Creation spans of at most one cell in both directions use the single-icon
                // layout; larger ones use the spacing layout.
                if (createSpanXY[0] <= 1 && createSpanXY[1] <= 1) {
                    updateOffsetXAndYForSmall(activityContext, invalidateDelegate,
                            availableSpaceX, dp, mTopPadding);
                } else {
                    updateOffsetXAndY(activityContext, invalidateDelegate,
                            availableSpaceX, availableSpaceY, createSpanXY[0], createSpanXY[1]);
                }
                mRadius = IconUtils.getFolderIconRadius(mContext, previewSize, createSpanXY[0],
                        createSpanXY[1], true);
            } else {
                updateOffsetXAndYForSmall(activityContext, invalidateDelegate,
                        availableSpaceX, dp, mTopPadding);
                mRadius = IconUtils.getFolderIconRadius(mContext, previewSize, 1, 1, true);
            }
        }
        // Items inside a group draw at their own origin, so any offset computed above is cleared.
        if (isGroupItem(invalidateDelegate)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateParamsBeforeSetup: update basePreviewOffsetX:"
                        + basePreviewOffsetX + "-" + basePreviewOffsetY + " to 0-0"
                        + ", invalidateDelegate:" + invalidateDelegate);
            }
            basePreviewOffsetX = 0;
            basePreviewOffsetY = 0;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateParamsBeforeSetup: basePreviewOffsetX = " + basePreviewOffsetX
                    + ", basePreviewOffsetY = " + basePreviewOffsetY
                    + ", availableSpaceX = " + availableSpaceX
                    + ", availableSpaceY = " + availableSpaceY
                    + ", topPadding = " + mTopPadding
                    + ", previewSize = " + previewSize
                    + ", mRadius = " + mRadius
                    + ", mLeftPadding = " + mLeftPadding
                    + ", isDefaultThemeResource = " + OplusUIEngine.isDefaultThemeResource(16L)
                    + ", caller = " + Debug.getCallers(5));
        }
    }

    /**
     * 按转换参数绘制背景
     *
     * @param canvas
     * @param bgParams
     * @param itemInfo
     */
    public void drawBackground(Canvas canvas, ConvertBgParams bgParams, ItemInfo itemInfo) {
        // Draws at the caller's rect and radius instead of the stored preview geometry. It is
        // skipped without parameters or a drawable.
        if (bgParams == null || mBgDrawable == null) {
            LogUtils.i(TAG, "drawBackground: bgParams = " + bgParams + ", mBgDrawable = " + mBgDrawable);
            return;
        }
        if (FeatureOption.isRLMDevice) {
            OplusToolUtils.INSTANCE.updateFoldType(mBgDrawable, mInvalidateDelegate, mScale);
        }
        // With blur off, the corner radius is set on the plain or layered drawable and it is drawn
        // directly.
        if (!isBgSupportNewBlur(mContext)) {
            if (mBgDrawable instanceof GradientDrawable) {
                ((GradientDrawable) mBgDrawable).setCornerRadius(bgParams.getRadius());
            } else if (mBgDrawable instanceof LayerNormalDrawable) {
                ((LayerNormalDrawable) mBgDrawable).setRadius(bgParams.getRadius());
            }
            // In RTL with the resize frame showing, the rect is mirrored across the view width.
            // For example, width 300, x 20 and sizeX 100 give left 180 and right 280.
            if ((mInvalidateDelegate instanceof FolderIcon)
                    && Utilities.isRtl(mInvalidateDelegate.getResources())
                    && ((FolderIcon) mInvalidateDelegate).mIsResizeFrameShow) {
                Rect rect = new Rect((int) (((FolderIcon) mInvalidateDelegate).getWidth() - bgParams.getSizeX() - bgParams.getX()),
                        (int) bgParams.getY(),
                        ((FolderIcon) mInvalidateDelegate).getWidth() - (int) bgParams.getX(),
                        (int) (bgParams.getY() + bgParams.getSizeY()));
                mBgDrawable.setBounds(rect);
            } else {
                mBgDrawable.setBounds(new Rect((int) bgParams.getX(),
                        (int) bgParams.getY(),
                        (int) (bgParams.getX() + bgParams.getSizeX()),
                        (int) (bgParams.getY() + bgParams.getSizeY())));
            }
            mBgDrawable.draw(canvas);
        } else {
            if (mBgDrawable instanceof LayerBlurDrawable) {
                // Blur is drawn through a copy, so bounds, alpha and stroke changes here leave
                // mBgDrawable as it was. The copy's alpha is matched to the current launcher
                // state.
                LayerBlurDrawable layerBlurDrawable = ((LayerBlurDrawable) mBgDrawable).getCopyDrawable();
                Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher != null && launcher.getStateManager() != null) {
                    layerBlurDrawable.setBlurAlpha(LayerBlurDrawable.
                            getBlurAlphaByState(launcher.getStateManager().getState()));
                }
                if (mInvalidateDelegate instanceof FolderIcon) {
                    FolderIcon folderIcon = (FolderIcon) mInvalidateDelegate;
                    // The texture stroke is hidden while the folder has focus, or while the resize
                    // frame is shown and not being removed; otherwise it is shown.
                    if (folderIcon.hasFocus()) {
                        layerBlurDrawable.setTempShowOrHideTextureStroke(false);
                    } else if (folderIcon.isResizeFrameShow()) {
                        if (folderIcon.isResizeFrameRemoving()) {
                            layerBlurDrawable.setTempShowOrHideTextureStroke(true);
                        } else {
                            layerBlurDrawable.setTempShowOrHideTextureStroke(false);
                        }
                    } else {
                        layerBlurDrawable.setTempShowOrHideTextureStroke(true);
                    }

                }
                layerBlurDrawable.setVisible(true, false);
                if ((mInvalidateDelegate instanceof FolderIcon)
                        && Utilities.isRtl(mInvalidateDelegate.getResources())
                        && ((FolderIcon) mInvalidateDelegate).mIsResizeFrameShow) {
                    Rect rect = new Rect(
                            (int) (((FolderIcon) mInvalidateDelegate).getWidth()
                                    - bgParams.getSizeX() - bgParams.getX()),
                            (int) bgParams.getY(),
                            ((FolderIcon) mInvalidateDelegate).getWidth() - (int) bgParams.getX(),
                            (int) (bgParams.getY() + bgParams.getSizeY()));
                    layerBlurDrawable.setBounds(rect);
                } else {
                    layerBlurDrawable.setBounds(new Rect((int) bgParams.getX(),
                            (int) bgParams.getY(),
                            (int) (bgParams.getX() + bgParams.getSizeX()),
                            (int) (bgParams.getY() + bgParams.getSizeY())));
                }
                // The radius is applied after the bounds, with the item info passed along.
                layerBlurDrawable.setCornerRadius(bgParams.getRadius(), true, itemInfo);
                if (FeatureOption.isRLMDevice) {
                    OplusToolUtils.INSTANCE.setGlassDrawableVisible(layerBlurDrawable, OplusToolUtils.INSTANCE.enableGlassTheme(mContext));
                }
                layerBlurDrawable.draw(canvas);
            }
        }
    }
}
