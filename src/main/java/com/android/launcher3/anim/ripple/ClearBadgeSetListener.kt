package com.android.launcher3.anim.ripple

/**
 * Listener of the set of clear-badge ripple animators: like the whole ripple set, it turns
 * clipping off while the set runs and ends the ripple when the launcher stops.
 */
class ClearBadgeSetListener(
    animatorScene: ItemsRippleAnimatorScene
) : ItemsRippleAnimatorListener(animatorScene)
