/*
 * Lets other code show or hide a view's icon and force its notification dot hidden.
 */
package com.android.launcher3.views;

/** A view that has an icon, a label and a notification dot that can be shown or hidden. */
public interface IconLabelDotView {
    void setIconVisible(boolean visible);

    boolean getIconVisible();

    void setForceHideDot(boolean hide);
}
