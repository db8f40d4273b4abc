/*
 * Draws a flat scrim whose alpha setIsForceEnable can pin and later release back to the value it
 * had before.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Simple scrim which draws a flat color. */
public class ScrimView extends View {

    /** The alpha forced on the scrim, or -1 while none is forced. */
    private float mForcedAlpha = -1f;
    /** The alpha the scrim had before it was forced, given back on release. */
    private float mAlphaBeforeForce = 1f;

    public ScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The top edge of the scrim as drawn (the view moves with its translation). */
    public float getVisualTop() {
        return getTop() + getTranslationY();
    }

    /**
     * Forces the scrim's alpha to {@code alpha}; a negative value releases it, giving back the
     * alpha it had before.
     */
    public void setIsForceEnable(float alpha) {
        if (alpha >= 0f) {
            // Only the first force saves the alpha, so forcing 0.5 and then 0.2 still restores the
            // pre-force value on release, not 0.5.
            if (mForcedAlpha < 0f) {
                mAlphaBeforeForce = getAlpha();
            }
            mForcedAlpha = alpha;
            setAlpha(alpha);
        } else if (mForcedAlpha >= 0f) {
            mForcedAlpha = -1f;
            setAlpha(mAlphaBeforeForce);
        }
    }
}
