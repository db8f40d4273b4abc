package com.android.launcher3.stack.view

import android.content.Context

/**
 * The stack of launcher items (apps and widgets) opened from a [StackGroupView] on the workspace.
 */
abstract class LauncherStack(context: Context) : Stack(context)
