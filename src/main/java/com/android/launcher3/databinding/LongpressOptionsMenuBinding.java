/*
 * Binds the long-press options menu layout, whose root is an OptionsPopupView used as the only
 * bound view. inflate creates the tree and passes it to bind. bind checks for null and casts, with
 * no child lookups, and stores the same view as both root and popupContainer.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.views.OptionsPopupView;

public final class LongpressOptionsMenuBinding {
    private final OptionsPopupView rootView;
    /**
     * The same object as rootView, so code may use either field or getRoot interchangeably.
     */
    public final OptionsPopupView popupContainer;

    private LongpressOptionsMenuBinding(OptionsPopupView optionsPopupView, OptionsPopupView optionsPopupView2) {
        this.rootView = optionsPopupView;
        this.popupContainer = optionsPopupView2;
    }

    public static LongpressOptionsMenuBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * z acts as the attach flag; with z true the inflated view is added to viewGroup, which must
     * then be non-null. Inflation itself never attaches.
     */
    public static LongpressOptionsMenuBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.longpress_options_menu, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public OptionsPopupView getRoot() {
        return this.rootView;
    }

    public static LongpressOptionsMenuBinding bind(View view) {
        // A null view throws below. A non-null view that is not an OptionsPopupView throws
        // ClassCastException on the cast.
        if (view != null) {
            OptionsPopupView optionsPopupView = (OptionsPopupView) view;
            return new LongpressOptionsMenuBinding(optionsPopupView, optionsPopupView);
        }
        // The fixed message "rootView" is used because no resource id is involved in this binding.
        throw new NullPointerException("rootView");
    }
}
