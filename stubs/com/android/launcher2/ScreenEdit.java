// Stands in for launcher2's page editor (its own ScreenEdit.java stays excluded: a drag source and
// drop target on launcher2's Workspace and CellLayout, which the first commit lacks): with no
// Workspace there are no page thumbnails, so showing the preview screen shows the empty editor.
package com.android.launcher2;

import android.content.Context;
import android.widget.FrameLayout;

public class ScreenEdit extends FrameLayout {

    public ScreenEdit(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void showPreviewScreen() {
        setVisibility(VISIBLE);
    }
}
