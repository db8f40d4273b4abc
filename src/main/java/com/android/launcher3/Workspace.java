package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.pageindicators.PageIndicator;

/** The home screen pages: a paged view of CellLayouts that accepts drops. */
public abstract class Workspace<T extends View & PageIndicator> extends OplusDragScrollerPagedView<T> {

    public static final int DEFAULT_PAGE = 0;
    public static final int EXTRA_EMPTY_SCREEN_ID = WorkspaceLayoutManager.EXTRA_EMPTY_SCREEN_ID;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
