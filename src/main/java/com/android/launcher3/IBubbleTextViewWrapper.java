/*
 * Declares the view operations that outside code can call on a bubble text view. These cover
 * starting and cancelling a dot scale animation, applying a label or icon, size and layout
 * queries, an icon-load request that can be read and replaced, and drawing without the
 * notification dot.
 */
package com.android.launcher3;

import android.graphics.Canvas;

import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.cache.HandlerRunnable;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.views.ActivityContext;

public interface IBubbleTextViewWrapper {
    void animateDotScale(float[] scaleFactor);

    void applyLabel(ItemInfoWithIcon info);

    void cancelDotScaleAnim();

    ActivityContext getActivity();

    int getDisplay();

    CharSequence getAppLabelPluralString(String item, int num);

    void setIcon(FastBitmapDrawable iconDrawable);

    boolean getIsIconVisible();

    int getIconSize();

    boolean isLayoutHorizontal();

    boolean getUpdateDot();

    HandlerRunnable getIconLoadRequest();

    void setIconLoadRequest(HandlerRunnable task);

    void drawWithoutDot(Canvas canvas);

}
