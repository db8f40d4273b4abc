/*
 * Pairs an adaptive icon with a shortcut id and a tag for how the icon was produced. The companion
 * factory turns a plain drawable into such an entry tagged as the app default.
 */
package com.oplus.uxicon.ui.morphicon

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable

data class ShortcutDrawable(
    var drawable: AdaptiveIconDrawable,
    var shortcutId: String,
    var drawableType: TYPE = TYPE.ERROR
) {
    enum class TYPE {
        // 错误
        ERROR,

        // UX 因子包中有资源
        HAS_UX_RES,

        // 前景有透明边界
        FG_HAS_TRANSPARENT_MARGIN,

        // 前景资源需要裁剪成圆形
        FG_CLIP_CIRCLE,

        // App 的默认 icon
        APP_DEFAULT
    }

    companion object {
        fun defaultIcon(drawable: Drawable, shortcutId: String): ShortcutDrawable {
            // The plain drawable becomes the foreground layer with a null background, and the type
            // is APP_DEFAULT instead of the ERROR default.
            return ShortcutDrawable(
                AdaptiveIconDrawable(null, drawable),
                shortcutId, TYPE.APP_DEFAULT
            )
        }
    }
}
