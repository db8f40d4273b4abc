package com.android.launcher3.anim.floatingdrawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Surface
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.common.util.WidgetUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.anim.floatingdrawable.ScrollDirection.SCROLL_DEFAULT
import com.android.launcher3.anim.floatingdrawable.ScrollDirection.SCROLL_LEFT
import com.android.launcher3.anim.floatingdrawable.ScrollDirection.SCROLL_RIGHT
import com.android.launcher3.dragndrop.FolderAdaptiveIcon
import com.android.launcher3.dragndrop.LauncherBaseCardDrawable
import com.android.launcher3.dragndrop.LauncherCardDrawable
import com.android.launcher3.dragndrop.LauncherUSCardDrawable
import com.android.launcher3.dragndrop.LauncherWidgetDrawable
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.oplus.quickstep.utils.AnimationFeatureHelper

/**
 * Picks the floating view for a launch or close animation from the drawable's type and the
 * 1px-extension flags. Widget and card checks come before icon checks, so a drawable of either
 * kind never reaches the folder, Breeno or icon views.
 */
fun getDrawableView(
    context: Context,
    drawable: Drawable,
    screenshot: Bitmap?,
    loadSizeParams: LoadSurfaceSizeParams,
    cropHeight: Boolean,
    supportIconExtended: Boolean,
    hasStyleBounds: Boolean,
    pkg: String?,
    originRect: RectF,
    radiusEnable: Boolean,
    isMorphIcon: Boolean,
    isSplitScreen: Boolean,
    isBreenoIndicator: Boolean
): AbsDrawableView {
    val deviceProfile = loadSizeParams.deviceProfile
    val isFolderIcon = drawable is FolderAdaptiveIcon
    val isCard = drawable is LauncherBaseCardDrawable
    val isWidget = drawable is LauncherWidgetDrawable
    val needCorrectCornerRadius = AnimationFeatureHelper.instance.radiusAnimationEnable
    val support1pxEnable = LauncherAnimConfig.isLauncher1PxEnable()
    // Morph icons ignore the package blacklists and split-screen; for any other icon, one hit on
    // either list or split-screen turns off 1px extension.
    val icon1pxDisable =
        !isMorphIcon && (ExtentedDrawableBlackList.PKG_ICON_DISABLE.contains(pkg) || isSplitScreen
                || AnimationFeatureHelper.instance.get1pxDisablePkgList().contains(pkg))
    // Cards without 1px support use the scale view. LauncherCardDrawable also checks two card-type
    // lists, and both card kinds check the large-card shape.
    val isCardDisable1px =
        if (drawable is LauncherCardDrawable) {
            if (!support1pxEnable) {
                true
            } else {
                ExtentedDrawableBlackList.CARD_ID_CARD_DISABLE.contains(
                    drawable.getCardType()
                ) || AnimationFeatureHelper.instance.get1pxDisableCardList()
                    .contains(drawable.getCardType()) || isLargeCard(
                    drawable, screenshot, deviceProfile
                )
            }
        } else if (drawable is LauncherUSCardDrawable) {
            !support1pxEnable || isLargeCard(drawable, screenshot, deviceProfile)
        } else {
            false
        }
    // A widget keeps 1px extension only when corner-radius animation is on globally and for this
    // call, and its provider is not excluded. Without a bound view the provider check counts as
    // not excluded.
    val isWidgetDisable1px =
        if (isWidget) {
            val appWidgetView = (drawable as LauncherWidgetDrawable).appWidgetView
            val info =
                if (appWidgetView != null) {
                    WidgetUtils.isWidgetDisable1px(
                        (appWidgetView.appWidgetInfo as? LauncherAppWidgetProviderInfo)?.component
                    )
                } else {
                    false
                }
            !needCorrectCornerRadius || !radiusEnable || info
        } else {
            false
        }
    // Icon 1px extension needs the global switch, the caller's support flag, and no blacklist hit
    // all at once.
    val iconSupport1px = support1pxEnable && supportIconExtended && !icon1pxDisable
    Log.d(
        "AbsDrawableView",
        "getDrawableView dp size is: ${deviceProfile.icon().iconSizePx}, support1pxEnable: $support1pxEnable, iconSupport1px: $iconSupport1px, " +
                "isCardDisable1px: $isCardDisable1px, " +
                "isMorphIcon:$isMorphIcon " +
                "isWidgetDisable1px:$isWidgetDisable1px"
    )
    // Of the two widget views, only WidgetDrawableView gets true as the last initIconSize flag,
    // the same value that separates the other 1px views from the scale views.
    return if (isWidget && isWidgetDisable1px) {
        WidgetScaleDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                needCorrectCornerRadius,
                false,
                false
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isWidget && !isWidgetDisable1px) {
        WidgetDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                needCorrectCornerRadius,
                false,
                true
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isCard && !isCardDisable1px) {
        CardDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                true,
                false,
                true
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isCard && isCardDisable1px) {
        // No screenshot is set here, so this view draws only from the drawable.
        CardScaleDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                false,
                false,
                false
            )
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isCard) {
        CardDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                true,
                false,
                true
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isFolderIcon && iconSupport1px) {
        FolderIconDrawableView(context).apply {
            val forground =
                (drawable as AdaptiveIconDrawable).foreground ?: drawable
            val background =
                (drawable as AdaptiveIconDrawable).background ?: drawable
            initIconSize(
                deviceProfile.icon().iconSizePx,
                loadSizeParams,
                false,
                false,
                true
            )
            setDrawableSize(
                deviceProfile.icon().iconSizePx,
                forground
            )
            setDrawable(drawable, background, forground, deviceProfile, cropHeight, null)
        }
    } else if (isFolderIcon) {
        FolderScaleIconDrawableView(context).apply {
            val forground =
                (drawable as AdaptiveIconDrawable).foreground ?: drawable
            val background =
                (drawable as AdaptiveIconDrawable).background ?: drawable
            initIconSize(
                deviceProfile.icon().iconSizePx,
                loadSizeParams,
                false,
                false,
                false
            )
            setDrawableSize(
                deviceProfile.icon().iconSizePx,
                forground
            )
            setIconContainerSize(deviceProfile.icon().iconSizePx)
            setDrawable(drawable, background, forground, deviceProfile, cropHeight, null)
        }
    } else if (isBreenoIndicator) {
        BreenoDrawableView(context).apply {
            val forground =
                (drawable as AdaptiveIconDrawable).foreground ?: drawable
            val background =
                (drawable as AdaptiveIconDrawable).background ?: drawable
            initIconSize(
                background.getBounds().width(),
                background.getBounds().height(),
                loadSizeParams,
                true,
                false,
                true
            )
            setDrawable(drawable, background, forground, deviceProfile, cropHeight, null)
        }
    } else if (!iconSupport1px && hasStyleBounds && !isMorphIcon) {
        DefaultIconDrawable(context).apply {
            initIconSize(
                deviceProfile.icon().iconSizePx,
                loadSizeParams,
                false,
                needCorrectCornerRadius,
                false
            )
            setIconContainerSize(deviceProfile.icon().iconSizePx)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (!iconSupport1px && (!hasStyleBounds || isMorphIcon)) {
        IconScaleDrawable(context).apply {
            // Morph icon are not processed here, directly use its default size.
            if (isMorphIcon) {
                initIconSize(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    loadSizeParams,
                    needCorrectCornerRadius,
                    false,
                    false
                )
            } else {
                initIconSize(
                    deviceProfile.icon().iconSizePx,
                    loadSizeParams,
                    false,
                    needCorrectCornerRadius,
                    false
                )
            }
            setIconContainerSize(deviceProfile.icon().iconSizePx)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else {
        // With 1px support the view is a square sized to the longer side of the source rect. For
        // example, a 120x100 rect gives 120.
        if (isMorphIcon) {
            MorphIconDrawableView(context).apply {
                initIconSize(
                    Math.max(originRect.width().toInt(), originRect.height().toInt()),
                    loadSizeParams,
                    true,
                    false,
                    true
                )
                setDrawable(
                    drawable,
                    drawable,
                    drawable,
                    deviceProfile,
                    cropHeight,
                    pkg
                )
            }
        } else {
            IconDrawableView(context).apply {
                initIconSize(
                    Math.max(originRect.width().toInt(), originRect.height().toInt()),
                    loadSizeParams,
                    true,
                    false,
                    true
                )
                setDrawable(
                    drawable,
                    drawable,
                    drawable,
                    deviceProfile,
                    cropHeight,
                    pkg
                )
            }
        }
    }
}

/**
 * A zero scroll keeps the current direction, so a pause in the drag does not reset it.
 */
fun getScrollDirection(scrollX: Int, currentDirection: ScrollDirection): ScrollDirection {
    var scrollDirection1 = currentDirection
    if (scrollX < 0) {
        scrollDirection1 = SCROLL_LEFT
    } else if (scrollX > 0) {
        scrollDirection1 = SCROLL_RIGHT
    } else {
        if (scrollDirection1 == SCROLL_DEFAULT) {
            scrollDirection1 = SCROLL_DEFAULT
        }
    }
    return scrollDirection1
}

/**
 * Only a direct left/right reversal counts. A change to or from SCROLL_DEFAULT does not.
 */
infix fun ScrollDirection.isDifferentDirection(newDir: ScrollDirection): Boolean {
    return when (this) {
        SCROLL_LEFT -> newDir == SCROLL_RIGHT
        SCROLL_RIGHT -> newDir == SCROLL_LEFT
        else -> false
    }
}

/**
 * A card counts as large only on a wide large display, or a large-display device in 90 or 270
 * rotation, when its height/width ratio is below the screen's. Size comes from the screenshot,
 * then the card bounds, then the intrinsic size. For example, a 400x300 card (0.75) on a 1600x2560
 * screen (1.6) is large.
 */
fun isLargeCard(
    drawable: Drawable,
    screenshot: Bitmap?,
    deviceProfile: DeviceProfile
) = (ScreenUtils.isLargeDisplayInWideSize() ||
        ScreenUtils.hasLargeDisplayFeatures() &&
        (ScreenUtils.getCurrentLauncherRotation() == Surface.ROTATION_90 ||
                ScreenUtils.getCurrentLauncherRotation() == Surface.ROTATION_270)) &&
        (screenshot?.height ?: (drawable as? LauncherBaseCardDrawable)?.cardBounds?.height()
        ?: drawable.intrinsicHeight) / (screenshot?.width
            ?: (drawable as? LauncherBaseCardDrawable)?.cardBounds?.width()
            ?: drawable.intrinsicWidth).toFloat() < deviceProfile.config().heightPx.toFloat() / deviceProfile.config().widthPx
