// Stand-in for the phone maker's effect SDK drawable that plays a packaged shadow/glow effect
// (outside code the launcher calls). It keeps what it is given; the effect itself is not drawn.
package com.oplus.vfxsdk.rsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.oplus.vfxsdk.common.Animator;

import java.util.HashMap;
import java.util.Map;

public class COEShadowDrawable extends Drawable {
    private final String mEffectFile;
    private final Map<String, Object> mParameters = new HashMap<>();
    private final Map<String, Animator> mAnimators = new HashMap<>();
    private int mOffsetX;
    private int mOffsetY;
    private int mAlpha = 255;

    public COEShadowDrawable(Context context, String effectFile) {
        mEffectFile = effectFile;
    }

    public void setOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    public void setParameter(String name, Object value) {
        mParameters.put(name, value);
    }

    /** Queues the named animation of the effect; start() plays every queued one. */
    public void playAnim(String name) {
        if (!mAnimators.containsKey(name)) {
            mAnimators.put(name, new Animator());
        }
    }

    /** The queued animations by name. */
    public Map<String, Animator> getAnimators() {
        return mAnimators;
    }

    /** Plays the queued animations on the given view. */
    public void start(View view) {
        for (Animator animator : mAnimators.values()) {
            animator.notifyStart();
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
