package com.android.launcher3.touch;

import android.graphics.Matrix;

import com.android.quickstep.touch.OplusBasePagedOrientationHandler;

/**
 * Maps the primary (scroll) and secondary axes of a paged view to x and y for an orientation
 * of the device: portrait, landscape or seascape.
 */
public interface PagedOrientationHandler extends OplusBasePagedOrientationHandler {

    PagedOrientationHandler PORTRAIT = new PortraitPagedViewHandler();
    PagedOrientationHandler LANDSCAPE = new LandscapePagedViewHandler();
    PagedOrientationHandler SEASCAPE = new SeascapePagedViewHandler();

    interface Int2DAction<T> {
        void call(T target, int x, int y);
    }

    interface Float2DAction<T> {
        void call(T target, float x, float y);
    }

    Float2DAction<Matrix> MATRIX_POST_TRANSLATE = Matrix::postTranslate;
}
