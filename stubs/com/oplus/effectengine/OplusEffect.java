// Stand-in for the phone maker's GPU effect engine: it keeps the bitmap it is given and, having no
// GPU renderer here, hands back a copy of it as the rendered result.
package com.oplus.effectengine;

import android.graphics.Bitmap;
import android.os.Handler;

import com.oplus.effectengine.blur.OplusBlurRenderer;
import com.oplus.effectengine.blur.OplusBlurRendererImp;

public class OplusEffect {
    private Bitmap mSource;
    private EffectResultCallback mCallback;
    private Handler mHandler;

    public OplusEffect(Object context) {
    }

    /** Takes the bitmap to render; false when there is none to work on. */
    public boolean init(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return false;
        }
        mSource = source;
        return true;
    }

    /** Takes a hardware buffer to render, as a bitmap over it. */
    public boolean init(android.hardware.HardwareBuffer buffer) {
        return buffer != null && init(Bitmap.wrapHardwareBuffer(buffer, null));
    }

    public void setResultCallback(EffectResultCallback callback, Handler handler) {
        mCallback = callback;
        mHandler = handler;
    }

    @SuppressWarnings("unchecked")
    public <T> T createRenderer(Class<T> rendererClass) {
        if (rendererClass.isAssignableFrom(OplusBlurRendererImp.class)) {
            return (T) new OplusBlurRendererImp();
        }
        throw new IllegalArgumentException("No renderer of " + rendererClass);
    }

    /** Renders and hands the result to the callback (on its handler when one was given). */
    public void renderEffect(Object renderer) {
        final Bitmap result = renderEffectAsync(renderer);
        final EffectResultCallback callback = mCallback;
        if (result == null || callback == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.post(() -> callback.onEffectDone(result));
        } else {
            callback.onEffectDone(result);
        }
    }

    /** Renders and returns the result at once; null when nothing was given to render. */
    public Bitmap renderEffectAsync(Object renderer) {
        Bitmap source = mSource;
        if (source == null || source.isRecycled()) {
            return null;
        }
        return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    public void destroy() {
        mSource = null;
        mCallback = null;
        mHandler = null;
    }
}
