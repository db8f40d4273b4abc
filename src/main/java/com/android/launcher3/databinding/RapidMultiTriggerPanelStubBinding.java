/*
 * Binds the multi-trigger panel stub layout, whose root is itself a MultiTriggerPanelView and
 * which exposes no children. Both inflate overloads end in bind, which rejects null and casts the
 * root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.oplus.quickstep.rapidreaction.widget.MultiTriggerPanelView;

public final class RapidMultiTriggerPanelStubBinding {
    private final MultiTriggerPanelView rootView;

    private RapidMultiTriggerPanelStubBinding(MultiTriggerPanelView multiTriggerPanelView) {
        this.rootView = multiTriggerPanelView;
    }

    public static RapidMultiTriggerPanelStubBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static RapidMultiTriggerPanelStubBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating detached keeps the returned view as the panel itself, which is what bind
        // casts. A true attachToParent with a null viewGroup fails at addView.
        View inflate = layoutInflater.inflate(R.layout.rapid_multi_trigger_panel_stub, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public MultiTriggerPanelView getRootView() {
        return this.rootView;
    }

    public static RapidMultiTriggerPanelStubBinding bind(View view) {
        if (view != null) {
            // A root of another type throws ClassCastException here rather than the
            // NullPointerException below.
            return new RapidMultiTriggerPanelStubBinding((MultiTriggerPanelView) view);
        }
        throw new NullPointerException("rootView");
    }
}
