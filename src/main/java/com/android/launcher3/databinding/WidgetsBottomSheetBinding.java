/*
 * Wraps the widgets_bottom_sheet layout, whose root is a WidgetsBottomSheet. The binding exposes
 * only that root, both with its own type and as plain View.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.widget.WidgetsBottomSheet;

public final class WidgetsBottomSheetBinding {
    private final WidgetsBottomSheet rootView;

    private WidgetsBottomSheetBinding(WidgetsBottomSheet rootView) {
        this.rootView = rootView;
    }

    public WidgetsBottomSheet getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetsBottomSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetsBottomSheetBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attachment happens only through addView when attachToParent is true, which then requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.widgets_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetsBottomSheetBinding bind(View rootView) {
        // A null root is rejected with the message rootView, and any other root that is not a
        // WidgetsBottomSheet fails at the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new WidgetsBottomSheetBinding((WidgetsBottomSheet) rootView);
    }
}
