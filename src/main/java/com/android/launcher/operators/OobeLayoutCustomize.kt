package com.android.launcher.operators

/**
 * The customizer in force while the home screen layout is reset by the setup wizard: it keeps
 * the default hooks, so the default workspace layout is loaded.
 */
object OobeLayoutCustomize : Customizer()
