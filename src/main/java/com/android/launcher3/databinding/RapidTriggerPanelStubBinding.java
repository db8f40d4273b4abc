/*
 * Binds the trigger panel stub layout, whose root is itself a TriggerPanelView and which has no
 * child fields. inflate builds it detached, optionally attaches it, and returns bind's result,
 * which only null-checks and casts the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.oplus.quickstep.rapidreaction.widget.TriggerPanelView;

public final class RapidTriggerPanelStubBinding {
    private final TriggerPanelView rootView;

    private RapidTriggerPanelStubBinding(TriggerPanelView triggerPanelView) {
        this.rootView = triggerPanelView;
    }

    public static RapidTriggerPanelStubBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static RapidTriggerPanelStubBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent only supplies layout params here, so the returned view is the panel root that
        // bind casts.
        View inflate = layoutInflater.inflate(R.layout.rapid_trigger_panel_stub, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public TriggerPanelView getRootView() {
        return this.rootView;
    }

    public static RapidTriggerPanelStubBinding bind(View view) {
        if (view != null) {
            // A root that is not a TriggerPanelView throws ClassCastException; a null root falls
            // through to the exception below.
            return new RapidTriggerPanelStubBinding((TriggerPanelView) view);
        }
        throw new NullPointerException("rootView");
    }
}
