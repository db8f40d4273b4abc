/*
 * Menu animation contract whose three methods default to doing nothing, so implementers override
 * only what they animate.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

interface IBottomFloatingToolbarMenuViewAnimator {

    default void animateVisibility(boolean appear) {
    }

    default void animateBounds(int targetLeft, int targetTop, int targetWidth, int targetHeight) {
    }

    default void cancelAnimation() {
    }

}
