/*
 * Turns the pager's horizontal slide into an in-place cross-fade. The position argument is the
 * page's offset from the current page, in page widths.
 */
package com.android.launcher.guide.side;

import android.view.View;

import com.oplus.widget.OplusViewPager;

public class SideSlipGesturesGuidePageTransformer implements OplusViewPager.PageTransformer {

    private static final String TAG = "SideSlipGesturesGuidePageTransformer";

    @Override
    public void transformPage(View view, float position) {

        if (view == null) {
            return;
        }

        final int width = view.getWidth();

        if (position < -1f) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0f);

        } else if (position == -1f) {
            // A page that lands exactly one width to the left is hidden and told through
            // onPageFinished that it has been left.
            view.setAlpha(0f);
            if (view instanceof AbsSideSlipGesturesGuideView) {
                ((AbsSideSlipGesturesGuideView) view).onPageFinished();
            }

        } else if (position < 0f) {
            // Translating by -width * position cancels out the pager's own shift. For example, at
            // -0.25 on a 1080 px page it moves 270 px right and alpha is 0.75. The outgoing page
            // also stops taking clicks.
            view.setTranslationX(-width * position);
            view.setAlpha(1 + position);
            view.setClickable(false);

        } else if (position < 1f) { // [0,1)
            view.setTranslationX(-width * position);
            view.setAlpha(1 - position);

        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);
        }
    }
}
