package com.android.launcher.wallpaper

/** Default callback for runLauncherNormal that does nothing. */
internal object RunLauncherNormalCallback : () -> Unit {
    /**
     * Deliberately empty, so callers need not pass a callback.
     */
    override fun invoke() {}
}
