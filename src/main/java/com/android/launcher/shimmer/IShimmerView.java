/*
 * A view that can draw a shimmer: startShimmer receives a function producing the view's
 * ShimmerDrawable, and an integer identity can be set and read back.
 */
package com.android.launcher.shimmer;

import android.graphics.Rect;

import java.util.function.Function;

public interface IShimmerView {
    void startShimmer(
            Function<IShimmerView, ShimmerDrawable> drawableGetter);

    void clearShimmerData();

    void postInvalidate();

    Rect getShimmerRect();

    /**
     * @return 当前View是不是在显示
     */
    boolean isShimmerViewShowingNow();

    /**
     * @return 当前View的标识ID
     */
    int getIdentity();

    void setIdentity(int identity);
}
