/*
 * Lets a scrolling child report whether it is at either end of its content.
 */
package com.android.launcher.views;

public interface NestedScrollingChildView {
    boolean isScrolledToEnd();
    boolean isScrolledToStart();
}
