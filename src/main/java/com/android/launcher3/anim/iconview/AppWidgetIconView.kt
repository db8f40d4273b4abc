/*
 * Hides and shows the content of a clicked app-widget host view during animations by toggling the
 * widget's visible state rather than View visibility.
 */
package com.android.launcher3.anim.iconview

import com.android.launcher3.Launcher
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater

class AppWidgetIconView : BaseIconView() {

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        (lastClickedView as CustomLauncherAppWidgetHostView).setAppWidgetVisibleState(false)
    }

    override fun resetIcon(launcher: Launcher) {
        (lastClickedView as? CustomLauncherAppWidgetHostView)?.setAppWidgetVisibleState(true)
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        // The content is shown unless a block animator is running, and a running close fade-in
        // shows it even then.
        val contentVisibleState = !blockAnimIsRunning(launcher) || CloseAppFadeInAnimUpdater.fadeInAnimisRunning()
        (lastClickedView as? CustomLauncherAppWidgetHostView)?.setAppWidgetVisibleState(contentVisibleState)
    }

}
