// Stands in for the phone maker's framework helper that sets view properties driven by
// render-thread animations (com.oplus.animation); here the view takes the value directly.
package com.oplus.animation;

import android.graphics.RenderNode;
import android.view.View;

public class OplusAsyncAnimatorUtils {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setAlpha(RenderNode node, float alpha) {
        node.setAlpha(alpha);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }
}
