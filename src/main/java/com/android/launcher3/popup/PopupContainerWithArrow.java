package com.android.launcher3.popup;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.DragSource;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.views.ActivityContext;

/** A container for shortcuts to deep links and notifications associated with an app. */
public abstract class PopupContainerWithArrow<T extends Context & ActivityContext> extends ArrowPopup<T>
        implements DragSource, DragController.DragListener {

    public PopupContainerWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupContainerWithArrow(Context context) {
        this(context, null, 0);
    }
}
