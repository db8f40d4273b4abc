/*
 * Lets a view take a path to which its drawing is clipped.
 */
package com.android.launcher3.views;

import android.graphics.Path;

/** Alternative to using ClipToOutline: the view clips its drawing to a path. */
public interface ClipPathView {
    void setClipPath(Path clipPath);
}
