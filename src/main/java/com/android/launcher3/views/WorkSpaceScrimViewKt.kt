package com.android.launcher3.views

import android.content.Context
import com.android.launcher.Launcher

/**
 * Without a Launcher, or without blur support, the progress passes through unchanged.
 */
fun Context.getDynamicBlurProgress(blur: Float) = (this as? Launcher)?.workspaceScrim
    ?.takeIf { it.isSupportIconBlur }
    ?.getDynamicBlurProgress(blur) ?: blur

/** The same progress for callers that pass the context. */
@JvmName("getDynamicBlurProgressOf")
fun getDynamicBlurProgress(context: Context, blur: Float): Float = context.getDynamicBlurProgress(blur)
