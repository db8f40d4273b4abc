/*
 * Lists the actions of using or releasing either an alpha or a beta surface.
 */
package com.android.launcher3.anim.iconsurfacemanager

enum class SurfaceProviderAction {
    USE_ALPHA, RELEASE_ALPHA, USE_BETA, RELEASE_BETA
}
