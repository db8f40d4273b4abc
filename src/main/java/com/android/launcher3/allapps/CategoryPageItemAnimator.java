/*
 * Skips move animations on demand: while the flag is set, a moved item is reported finished at
 * once and stays where the layout put it, while every other animation runs as DefaultItemAnimator
 * does.
 */
package com.android.launcher3.allapps;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the category pages of all apps.
 */
public class CategoryPageItemAnimator extends DefaultItemAnimator {

    /** While set, item changes show at once instead of animating (the list moves as a whole). */
    private boolean mIgnoreAnimation;

    public void setIgnoreAnimation(boolean ignore) {
        mIgnoreAnimation = ignore;
    }

    @Override
    public boolean animateMove(androidx.recyclerview.widget.RecyclerView.ViewHolder holder,
            int fromX, int fromY, int toX, int toY) {
        if (mIgnoreAnimation) {
            dispatchMoveFinished(holder);
            // Returning false tells RecyclerView there is nothing pending to run later for this
            // item.
            return false;
        }
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }
}
