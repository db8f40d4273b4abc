/*
 * Builds shortcut icon bitmaps and drawables. Most are either a recolored adaptive-icon foreground
 * centered over a filled oval, or the icon's own background and foreground layers flattened
 * together; others are an add-button circle or a plain placeholder circle. Colors come from a
 * caller pair, from resource defaults, or, with themed icons enabled, from getCustomThemeFgColor
 * plus a translucent copy of it for the oval. Each composite is a LayerDrawable whose second layer
 * is centered. It is rasterized by layerDrawableToBitmap and then passed through
 * convertToThemeStyle, which only alters bitmaps under a non-default theme. Several paths write
 * the result back into the item's bitmap field, and createItemDrawable may also save it to the
 * database.
 */
package com.android.launcher3.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Debug
import android.os.Trace
import android.util.Pair
import android.view.Gravity

import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.common.util.CallerLogUtils
import com.android.common.util.LogMessageBuilder
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.DeepShortcutView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.TraceHelper
import com.oplus.icons.OplusFastBitmapDrawable
import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.morphicon.ShortcutDrawable
import com.oplus.uxicon.ui.util.IconThemedUtil
import com.oplus.uxicon.ui.util.MonoIconColorHelper
import com.oplus.uxicon.ui.util.UxIconLoaderUtil

import mathutils.MathUtils2

object FeatureGroundUtil {
    private const val TAG: String = "FeatureGroundUtil"

    const val SCALE: Int = 8
    const val MAX_COLOR_COUNT: Float = 255.0f

    private const val THEME_CUSTOM_COLOR_FG_ALPHA: Float = 0.7f
    private const val THEME_CUSTOM_COLOR_BG_ALPHA: Float = 0.4f
    const val THEME_CUSTOM_COLOR_REPAINT_ICON_BG_ALPHA: Float = 0.08f

    // 亮度矩阵系数
    private const val LUMINANCE_R = 0.213f
    /**
     * The three luminance weights add up to exactly 1.0, so a pure gray pixel keeps its level.
     */
    private const val LUMINANCE_G = 0.715f
    private const val LUMINANCE_B = 0.072f

    /**
     * Returns null when the item is null, its type is not one of the three handled types, or no
     * bitmap could be made. Otherwise it returns the theme-converted bitmap wrapped in an
     * OplusFastBitmapDrawable.
     */
    @JvmStatic
    fun createItemDrawable(context: Context, workspaceItemInfo: WorkspaceItemInfo?,colorPair: Pair<Int, Int>?, iconSize: Int): OplusFastBitmapDrawable? {
        val defaultColor = getDefaultColor(context)
        //noinspection DataFlowIssue
        val bgColor = colorPair?.first ?: defaultColor.first
        // The pair's first value becomes bgColor and its second fgColor; the defaults follow the
        // same order.
        val fgColor = colorPair?.second ?: defaultColor.second
        var bitmap : Bitmap? = null
        when (workspaceItemInfo?.drawableType) {
            ShortcutDrawable.TYPE.HAS_UX_RES -> {
                val info = workspaceItemInfo!!
                val themeColor = R.color.color_black
                val isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme
                // Under a non-default theme the fixed black and shortcut-background resource
                // colors replace the pair; under the default theme bgColor is passed as the
                // foreground color and fgColor as the background.
                val fg = if (!isDefaultTheme) context.getColor(themeColor) else bgColor
                val bg = if (!isDefaultTheme) context.getColor(R.color.launcher_shortcut_bg_color) else fgColor
                CallerLogUtils.logWithCallers(
                    Debug.getCallers(5), TAG,
                    LogMessageBuilder.build(
                        "createItemDrawable: isDefaultTheme = ",
                        ", color = [",
                        ", ",
                        fg,
                        isDefaultTheme
                    ).append(bg)
                        .append("], workspaceItemInfo = ")
                        .append(info.title).append(", caller = ")
                )
                // showInContainer is true here, so with themed icons enabled createItemBitmap
                // overrides both colors with the theme color.
                bitmap = createItemBitmap(context, info, fg, bg, iconSize, showInContainer = true)

                when {
                    // The flag is cleared only after a bitmap was produced and written through the
                    // model writer, so a failed render leaves the update pending for the next
                    // call.
                    info.mUpdateShortcutIcon && bitmap != null -> {
                        info.bitmap = BitmapInfo.fromBitmap(
                            convertToThemeStyle(
                                context,
                                bitmap
                            )
                        )
                        LauncherAppState.getInstance(context)?.model?.getWriter(false, false, null)?.updateItemInDatabase(info)
                        info.mUpdateShortcutIcon = false
                    }
                }
            }

            ShortcutDrawable.TYPE.FG_HAS_TRANSPARENT_MARGIN,
            ShortcutDrawable.TYPE.FG_CLIP_CIRCLE -> {
                val info = workspaceItemInfo!!
                var drawable = info.mLayerDrawableInfo?.mLayerDrawable
                // The flat shapes below need the adaptive icon's separate layers; any other
                // drawable ends the call with null.
                if (drawable !is AdaptiveIconDrawable) {
                    LogUtils.d(TAG, "${info.drawableType} cannot get adaptive icon")
                    return null
                }
                // The non-null assertion throws when no icon config is loaded.
                val iconConfig = LauncherIconConfig.getInstance().iconConfig!!
                val lightColor = getCustomThemeFgColor(context, iconConfig)
                val adaptiveIconDrawable = drawable
                // Color filters left by an earlier pass are removed so they do not stack with the
                // grayscale and theme filters below.
                adaptiveIconDrawable.background?.clearColorFilter()
                adaptiveIconDrawable.foreground?.clearColorFilter()

                // With both layers present they are flattened into a two-layer LayerDrawable with
                // the foreground centered; otherwise the adaptive drawable itself is rendered.
                if (adaptiveIconDrawable.background != null && adaptiveIconDrawable.foreground != null) {
                    drawable = LayerDrawable(arrayOf<Drawable>(adaptiveIconDrawable.background, adaptiveIconDrawable.foreground))
                    drawable.setLayerGravity(1, Gravity.CENTER)
                }
                // In themed mode the icon is grayscaled, run through the custom theme handler and
                // set over an oval filled with the theme color at alpha 20 via
                // MathUtils2.withAlpha.
                if (LauncherIconConfig.getInstance().isThemedIconEnabled) {
                    drawable = UxIconLoaderUtil.getInstance().grayScale(drawable)
                    drawable =UxIconLoaderUtil.getInstance().handleCustomIconTheme(context, drawable, iconConfig)
                    val bgColorAlpha = MathUtils2.withAlpha(lightColor, 20)
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.shape = GradientDrawable.OVAL
                    gradientDrawable.setColor(bgColorAlpha)
                    drawable = LayerDrawable(
                        arrayOf<Drawable>(
                            gradientDrawable,
                            drawable
                        )
                    )
                    drawable.setLayerGravity(1, Gravity.CENTER)
                    bitmap = BitmapUtils.drawable2Bitmap(drawable)
                } else {
                    bitmap = BitmapUtils.drawable2Bitmap(drawable)
                }
            }

            else -> {}
        }
        CallerLogUtils.logWithCallers(
            Debug.getCallers(5),
            TAG, StringBuilder("createItemDrawable drawableType ")
                .append(workspaceItemInfo?.drawableType).append(" bitmap ").append(bitmap).append(", caller = ")
        )
        // A null bitmap covers a null item, unhandled types and failed renders alike.
        bitmap = bitmap ?: return null
        return OplusFastBitmapDrawable(convertToThemeStyle(context, bitmap))
    }

    /**
     * Draws the add glyph tinted with the foreground color over an oval of the background color,
     * then rasterizes the result. With themed icons enabled, both colors are replaced by the theme
     * color and its alpha-20 variant.
     */
    @JvmStatic
    fun createAddIconDrawable(context: Context,colorPair: Pair<Int, Int>?, iconSize: Int): Drawable {
        val defaultColor = getDefaultColor(context)
        var fgColor = colorPair?.first ?: defaultColor.first
        var bgColor = colorPair?.second ?: defaultColor.second
        val iconConfig = LauncherIconConfig.getInstance().iconConfig
        val isThemeIcon = LauncherIconConfig.getInstance().isThemedIconEnabled
        if (isThemeIcon) {
            fgColor = getCustomThemeFgColor(context, iconConfig!!)
            bgColor = MathUtils2.withAlpha(fgColor, 20)
        }
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.OVAL
        gradientDrawable.setColor(bgColor)
        // Giving the oval an explicit size makes the layer's intrinsic size at least iconSize, so
        // the bitmap created below has positive dimensions.
        gradientDrawable.setSize(iconSize, iconSize)
        // mutate keeps the tint from spreading to other users of the same resource drawable; the
        // non-null assertion throws if the resource cannot be loaded.
        val addDrawable =
            context.getDrawable(R.drawable.big_shortcut_container_add)!!.mutate()
        addDrawable.setTint(fgColor)
        addDrawable.setTintMode(PorterDuff.Mode.SRC_IN)
        addDrawable.setBounds(0, 0, iconSize, iconSize)
        val layerDrawable = LayerDrawable(arrayOf(gradientDrawable, addDrawable))
        layerDrawable.setLayerGravity(1, Gravity.CENTER)
        return bitmapToDrawable(
            context,
            layerDrawableToBitmap(layerDrawable)
        )
    }

    /**
     * A plain oval of iconSize filled with the pair's second color or its default. With themed
     * icons enabled, the fill is the theme color at alpha 20. No bitmap is made here.
     */
    @JvmStatic
    fun createHolderDrawable(
        context: Context,
        iconSize: Int,
        colorPair: Pair<Int, Int>?
    ): Drawable {
        val defaultColor = getDefaultColor(context)
        var iconColor = colorPair?.second ?: defaultColor.second
        val iconConfig = LauncherIconConfig.getInstance().iconConfig
        if (LauncherIconConfig.getInstance().isThemedIconEnabled) {
            val fgColor = getCustomThemeFgColor(context, iconConfig!!)
            iconColor = MathUtils2.withAlpha(fgColor, 20)
        }
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.OVAL
        gradientDrawable.setColor(iconColor)
        gradientDrawable.setSize(iconSize, iconSize)
        return gradientDrawable
    }


    /**
     * With wallpaper-following mono icons and the icon theme both enabled, and a non-empty
     * wallpaper color list, element 1 of that list is used. Otherwise element 1 of the theme's
     * color list is used.
     */
    @JvmStatic
    fun getCustomThemeFgColor(context: Context, iconConfig: IconConfig): Int {
        val singleColors = MonoIconColorHelper.getSingleColors(context)
        val fgColor =
            if (iconConfig.isMonoFollowWallpaper
                && iconConfig.isIconThemeEnable
                && singleColors != null
                && singleColors.isNotEmpty()
            ) {
                singleColors[1]
            } else {
                IconThemedUtil.getColors(context, iconConfig)[1]
            }
        ConfigLogUtils.logValue(fgColor, "getCustomThemeFgColor:", TAG)
        return fgColor
    }

    /**
     * 生成完整的图标
     * 如果在容器中显示且主题图标开关打开，前景图使用主题前景色着色，背景使用其衍生色；否则使用传入的前景色与背景色。
     */
    @JvmStatic
    fun createItemBitmap(
        context: Context,
        workspaceItemInfo: WorkspaceItemInfo?,
        fgColor: Int,
        bgColor: Int,
        iconSize: Int,
        needDealForeDrawable: Boolean = false,
        showInContainer: Boolean
    ): Bitmap? {
        // iconColor starts as the caller's bgColor and is replaced only in the themed-container
        // case below.
        var iconColor = bgColor
        val iconConfig = LauncherIconConfig.getInstance().iconConfig
        if (workspaceItemInfo == null) {
            return null
        }
        val drawable = workspaceItemInfo.mLayerDrawableInfo?.mLayerDrawable
        if (drawable !is AdaptiveIconDrawable) {
            return null
        }
        val foreground = drawable.foreground
        // mutate gives the foreground its own state, so the tint or filter applied below does not
        // change the shared icon; a missing foreground yields null.
        var foreDrawable: Drawable = foreground?.mutate() ?: return null
        // Only bitmap foregrounds can be cropped and enlarged by scaleDrawable; any other drawable
        // keeps its original framing.
        if (needDealForeDrawable && foreDrawable is BitmapDrawable) {
            foreDrawable = scaleDrawable(foreDrawable)
        }

        // 设置前景图色值修改等
        if (showInContainer && LauncherIconConfig.getInstance().isThemedIconEnabled) {
            // The foreground is first turned to grayscale, then filled with the theme color in
            // SRC_IN mode, so its shape keeps its alpha while every visible pixel takes that
            // color.
            val resColor = getCustomThemeFgColor(context, iconConfig!!)
            iconColor = MathUtils2.withAlpha(resColor, 20)
            // 前景图进行亮度矩阵变换
            foreDrawable = UxIconLoaderUtil.getInstance().grayScale(foreDrawable)
            // 根据亮度值，重新设置颜色值
            UxIconLoaderUtil.getInstance().drawableColorFilter(foreDrawable, resColor, 1f, BlendMode.SRC_IN)
        } else {
            // 按照原有逻辑处理 前景图颜色
            foreDrawable.setTint(fgColor)
            foreDrawable.setTintMode(PorterDuff.Mode.SRC_IN)
        }


        // 背景图生成
        val backDrawable = GradientDrawable()
        // The oval has no explicit size, so the bitmap size comes from the foreground's intrinsic
        // size.
        backDrawable.shape = GradientDrawable.OVAL
        backDrawable.setColor(iconColor)


        val containerBitmap =
            LayerDrawable(arrayOf<Drawable>(backDrawable, foreDrawable))

        containerBitmap.setLayerGravity(1, Gravity.CENTER)

        return layerDrawableToBitmap(containerBitmap)
    }

    /**
     * Renders at the layer drawable's intrinsic size and sets its bounds to fill the canvas.
     * Bitmap.createBitmap throws if either dimension is zero or negative, which happens when no
     * layer reports a positive intrinsic size.
     */
    @JvmStatic
    fun layerDrawableToBitmap(layerDrawable: LayerDrawable): Bitmap {
        val bitmap =
            Bitmap.createBitmap(layerDrawable.intrinsicWidth, layerDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
        layerDrawable.draw(canvas)
        return bitmap
    }


    /**
     * Re-renders the item's icon and stores the theme-converted result in info.bitmap. The return
     * value is always info.bitmap, so when nothing is rendered the previous bitmap comes back. The
     * only exceptions are the two early returns below, which give null.
     */
    @JvmStatic
    fun replaceBitmap(
        context: Context,
        info: WorkspaceItemInfo,
        fgColor: Int,
        bgColor: Int,
        iconSize: Int,
        needDealForeDrawable: Boolean = false
    ): BitmapInfo? {
        val drawableType = info.drawableType
        var bitmap: Bitmap? = null
        // showInContainer is false, so the caller's colors are used even when themed icons are
        // enabled.
        if (drawableType == ShortcutDrawable.TYPE.HAS_UX_RES) {
            bitmap = createItemBitmap(
                context, info,
                fgColor, bgColor,
                iconSize,
                needDealForeDrawable,
                showInContainer = false
            )
        } else if (drawableType == ShortcutDrawable.TYPE.FG_CLIP_CIRCLE ||
            drawableType == ShortcutDrawable.TYPE.FG_HAS_TRANSPARENT_MARGIN
        ) {
            var takeUpDrawable = info.mLayerDrawableInfo?.mLayerDrawable
            if (takeUpDrawable !is AdaptiveIconDrawable) {
                LogUtils.d(
                    TAG,
                    "$drawableType cannot get adaptive icon"
                )
                return null
            }
            // In the two flat-shape types the layers are kept in their own colors and only
            // stacked, with no tint or filter.
            val fgDrawable = takeUpDrawable.foreground ?: run {
                LogUtils.d(TAG, "${info.drawableType} cannot get foreground")
                return null
            }
            val backDrawable = takeUpDrawable.background
            takeUpDrawable = if (backDrawable != null) {
                LayerDrawable(arrayOf(backDrawable, fgDrawable))
            } else {
                LayerDrawable(arrayOf(fgDrawable))
            }
            // Gravity is set only when a background exists, because layer index 1 exists only in
            // the two-layer case.
            val containerBitmap = takeUpDrawable.apply {
                if (numberOfLayers > 1) setLayerGravity(1, Gravity.CENTER)
            }
            bitmap = layerDrawableToBitmap(containerBitmap)
        } else {
            // Unhandled types leave bitmap null, so the existing info.bitmap is returned
            // unchanged.
            LogUtils.d(TAG, "invaild type ${info.drawableType}")
        }

        bitmap?.let {
            info.bitmap = BitmapInfo.fromBitmap(convertToThemeStyle(context, it))
        }
        return info.bitmap
    }




    /**
     * Builds a two-layer drawable for dragging: the repainted icon at the bottom with alpha 0, and
     * a copy of the current icon on top at full alpha. It returns null without a current drawable,
     * without an item tag that has an origin bitmap, or when repainting fails.
     */
    @JvmStatic
    fun getDragDrawable(
        sv: DeepShortcutView,
        oldDrawable: Drawable?,
        workspaceItemInfo: WorkspaceItemInfo?
    ): LayerDrawable? {
        oldDrawable ?: return null

        // 复制原图标位图
        var oplusFastBitmapDrawable = if (oldDrawable is FastBitmapDrawable && oldDrawable.bitmap != null) {
            // An immutable ARGB_8888 copy keeps later changes to the original bitmap out of the
            // drag image; other drawables are mutated so the alpha set below stays local.
            OplusFastBitmapDrawable(oldDrawable.bitmap!!.copy(Bitmap.Config.ARGB_8888, false))
        } else {
            oldDrawable.mutate()
        }
        if (sv.tag is ItemInfoWithIcon && (sv.tag as ItemInfoWithIcon).mOriginShortcutBitmap != null) {
            val info = sv.tag as ItemInfoWithIcon
            //此处内部判断了drawableType 是HAS_UX_RES,再传入iconDrawable
            val context = sv.context
            val bitmap =
                getWorkspaceShortcutIconByRepaint(context, info) ?: return null

            // The badge of the workspace item's origin bitmap, when present, is carried over onto
            // the repainted bitmap; otherwise the bare repainted bitmap is stored.
            if(null != workspaceItemInfo) {
                if (null != workspaceItemInfo.mOriginShortcutBitmap) {
                    if (null != workspaceItemInfo.mOriginShortcutBitmap!!.badgeInfo) {
                        workspaceItemInfo.bitmap =  bitmap?.withBadgeInfo(workspaceItemInfo.mOriginShortcutBitmap!!.badgeInfo)
                    }else{
                        workspaceItemInfo.bitmap =  bitmap
                    }

                }else{
                    workspaceItemInfo.bitmap =  bitmap
                }

            }
            // The tag's item also receives the repainted bitmap, without any badge.
            info.bitmap = bitmap
            val iconDrawable = bitmap?.let { FastBitmapDrawable(it) }
            return if (iconDrawable != null) {
                // Both layers are always present; only their alpha decides which one shows.
                iconDrawable.alpha = 0
                oplusFastBitmapDrawable.alpha = 255
                // LayerDrawable的层数未改变，还是2层
                val drawable: LayerDrawable =
                    LayerDrawable(arrayOf<Drawable>(iconDrawable, oplusFastBitmapDrawable))
                drawable.setLayerGravity(1, Gravity.CENTER)
                drawable
            } else null
        }
        return null
    }

    /**
     * The first value comes from the foreground-color resource and the second from the
     * background-color resource.
     */
    @JvmStatic
    fun getDefaultColor(context: Context): Pair<Int, Int> {
        val defBgColor = context.getColor(
            R.color.shortcut_container_item_default_foreground_color
        )
        val defFgColor = context.getColor(
            R.color.shortcut_container_item_default_background_color
        )
        return Pair(defBgColor, defFgColor)
    }

    /**
     * Crops the central three quarters of the bitmap and stretches it to the full size. For a
     * 96-pixel bitmap the source rectangle runs from 12 to 84 and fills 0 to 96, an enlargement of
     * 96/72 ≈ 1.33. Without an app context, or when the source bitmap is null, the source is
     * returned unchanged.
     */
    @JvmStatic
    private fun scaleDrawable(src: BitmapDrawable): Drawable {
        val context = LauncherApplication.getAppContext() ?: return src
        return if (src.bitmap == null) {
            src
        } else {
            // The trace section spans only the bitmap work, so traceEnd must stay paired with this
            // traceBegin.
            TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "scaleDrawable")
            val copySrc = Bitmap.createBitmap(src.bitmap.width, src.bitmap.height, Bitmap.Config.ARGB_8888)
            val srcCastCanvas = Canvas(copySrc)
            val srcCastRect = Rect(srcCastCanvas.width / 8, srcCastCanvas.height / 8, srcCastCanvas.width * 7 / 8, srcCastCanvas.height * 7 / 8)
            val destCast = Rect(0, 0, srcCastCanvas.width, srcCastCanvas.height)
            srcCastCanvas.drawBitmap(src.bitmap, srcCastRect, destCast, src.paint)
            TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
            bitmapToDrawable(context, copySrc)
        }
    }

    @JvmStatic
    fun bitmapToDrawable(context: Context, bitmap: Bitmap): Drawable {
        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Under the default theme the bitmap is returned as is; otherwise the library conversion is
     * used, falling back to the input when it returns null.
     */
    @JvmStatic
    fun convertToThemeStyle(context: Context, bitmap: Bitmap): Bitmap {
        return if (!OplusUIEngine.isDefaultTheme()) {
            BitmapUtils.convertToThemeStyle(
                context,
                bitmap,
                FeatureOption.isSupportIconStyle(),
                OplusUIEngine.isDefaultTheme()
            )?: bitmap
        } else {
            bitmap
        }
    }

    /***
     * 第一个图层是底色，第二个图层是前景
     */
    @JvmStatic
    fun getWorkspaceShortcutIconByRepaint(
        context: Context,
        info: ItemInfoWithIcon
    ): BitmapInfo? {
        // Needs a layer drawable, an origin bitmap and a type other than ERROR; any missing piece
        // is logged and gives null.
        val drawable = info.mLayerDrawableInfo?.mLayerDrawable
        val drawableType = info.drawableType
        if (drawable != null && info.mOriginShortcutBitmap != null && drawableType != ShortcutDrawable.TYPE.ERROR) {
            // Only HAS_UX_RES is recolored, always with the fixed black and shortcut-background
            // resource colors, whatever the theme setting. Every other accepted type returns the
            // origin bitmap unchanged.
            if (drawableType == ShortcutDrawable.TYPE.HAS_UX_RES) {
                val fgColor = context.resources.getColor(R.color.color_black)
                val bgColor = context.resources.getColor(R.color.launcher_shortcut_bg_color)
                // A non-adaptive drawable or a missing foreground leaves this null, and the method
                // then returns null instead of a half-built icon.
                val foreGroundDrawable =
                    (drawable as? AdaptiveIconDrawable)?.foreground?.mutate()
                foreGroundDrawable?.setTint(fgColor)
                foreGroundDrawable?.setTintMode(PorterDuff.Mode.SRC_IN)

                // 背景图生成
                val backDrawable = GradientDrawable()
                backDrawable.shape = GradientDrawable.OVAL
                backDrawable.setColor(bgColor)
                val layers = ArrayList<Drawable?>()
                layers.add(backDrawable)
                layers.add(foreGroundDrawable)
                // The list is built before this check, but it is only turned into a LayerDrawable
                // once the foreground is known to be non-null.
                return if (foreGroundDrawable != null) {
                    val containerBitmap =
                        LayerDrawable(layers.toTypedArray())
                    containerBitmap.setLayerGravity(1, Gravity.CENTER)
                    val bitmap = convertToThemeStyle(
                        context,
                        layerDrawableToBitmap(containerBitmap)
                    )
                    BitmapInfo.fromBitmap(bitmap)
                } else {
                    null
                }
            } else {
                return info.mOriginShortcutBitmap
            }
        } else {
            val bitmapInfo = info.mOriginShortcutBitmap
            LogUtils.i(
                TAG, "getWorkspaceShortcutIconByRepaint: drawable == " + drawable
                        + ", mOriginShortcutBitmap = " + bitmapInfo
            )
            return null
        }
    }
}
