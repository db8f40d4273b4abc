/*
 * Callback contract for preview resize springs: start and end notices tagged with the animation
 * type, plus per-frame pushes of either a whole page's item params or one item's params.
 */
package com.android.launcher3.folder.resizeanimaton;

import com.android.launcher3.folder.PreviewItemDrawingParams;

import java.util.ArrayList;

public interface IResizeSpringAnimListener {
    void onAnimEnd(PreviewSpringAnimType previewSpringAnimType);

    void onAnimStart(PreviewSpringAnimType previewSpringAnimType);

    void updateAllCurrentPageParams(ArrayList<PreviewItemDrawingParams> arrayList);

    void updateOrAddCurrentPageParams(PreviewItemDrawingParams previewItemDrawingParams);
}
