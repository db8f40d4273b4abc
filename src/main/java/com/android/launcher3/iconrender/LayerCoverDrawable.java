/*
 * Cover drawable that draws a list of layers in insertion order, each sized to this drawable's
 * bounds. Bounds, alpha and color filter set on the cover are passed to every layer, so the layers
 * act as one drawable. The list is created lazily by addLayer or supplied whole by setLayers.
 */
package com.android.launcher3.iconrender;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.oplus.icons.AbstractCoverDrawable;

import java.util.ArrayList;
import java.util.List;

class LayerCoverDrawable extends AbstractCoverDrawable {

    private List<Drawable> mLayers;

    public LayerCoverDrawable() {

    }

    public void addLayer(Drawable drawable) {
        if (mLayers == null) {
            mLayers = new ArrayList<>();
        }
        if (drawable != null) {
            // Null drawables are ignored. Each added layer takes the current bounds so it lines up
            // with earlier layers.
            drawable.setBounds(getBounds());
            mLayers.add(drawable);
        }
    }

    public void clearLayers() {
        if (mLayers != null && mLayers.size() > 0) {
            mLayers.clear();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mLayers != null) {
            for (Drawable drawable : mLayers) {
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the layers are, since their individual opacities are
        // not combined.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Layers are resized whenever the cover's bounds change, keeping them aligned after they
        // were added.
        super.onBoundsChange(bounds);
        if (mLayers != null) {
            for (Drawable drawable : mLayers) {
                drawable.setBounds(bounds);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (mLayers != null) {
            for (Drawable drawable : mLayers) {
                drawable.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mLayers != null) {
            for (Drawable drawable : mLayers) {
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Stores the caller's list itself rather than a copy, then sizes each entry to the current
     * bounds.
     */
    public void setLayers(List<Drawable> layers) {
        this.mLayers = layers;
        if (layers != null) {
            for (Drawable drawable : layers) {
                drawable.setBounds(getBounds());
            }
        }
    }

}
