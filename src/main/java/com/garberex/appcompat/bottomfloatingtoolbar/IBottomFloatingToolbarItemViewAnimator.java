/*
 * Memberless interface that ItemViewAnimatorImpl and the menu view implement.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

interface IBottomFloatingToolbarItemViewAnimator {

}
