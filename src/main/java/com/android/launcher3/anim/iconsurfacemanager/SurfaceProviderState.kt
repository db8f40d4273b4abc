/*
 * Six named states, from INIT to DISABLE, with no data or behavior attached.
 */
package com.android.launcher3.anim.iconsurfacemanager

enum class SurfaceProviderState {

    INIT,

    ALPHA_AVAILABLE,

    BETA_AVAILABLE,

    ALL_USED,

    ALL_AVAILABLE,

    DISABLE
}
