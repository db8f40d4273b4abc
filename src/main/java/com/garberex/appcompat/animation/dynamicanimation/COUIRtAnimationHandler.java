/*
 * Handler whose add and remove do nothing, so animations bound to it join no Choreographer frame
 * loop; there is one per thread.
 */
package com.garberex.appcompat.animation.dynamicanimation;

public class COUIRtAnimationHandler extends COUIAnimationHandler {
    public static final ThreadLocal<COUIRtAnimationHandler> rtThreadLocalHandler = new ThreadLocal<>();

    @Override
    public final void addAnimation(COUISpringAnimation animation) {
    }

    @Override
    public final void removeAnimation(COUIDynamicAnimation animation) {
    }
}
