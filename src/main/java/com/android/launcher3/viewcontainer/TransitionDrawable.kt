package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.drawable.Drawable
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.ShortcutContainerInfo

/**
 * The drawable shown while a container turns into its application icon: the application
 * item's icon from the morph icon cache.
 */
fun ShortcutContainerInfo.createTransitionDrawable(
    context: Context,
    info: ShortcutContainerInfo,
    icon: BitmapInfo
): Drawable = icon.newIcon(context)
