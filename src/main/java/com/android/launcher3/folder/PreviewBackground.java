package com.android.launcher3.folder;

import com.android.launcher3.CellLayout;

/**
 * The background circle or rounded square of a folder icon, also drawn by a cell layout while an
 * item is dragged over a cell to create or join a folder.
 */
public class PreviewBackground extends CellLayout.DelegatedCellDrawing {

    public PreviewBackground() {
    }
}
