/*
 * Binds the oplus_clear_all_button layout, whose root view is itself the button. No child lookup
 * happens, so btnClear and getRoot both refer to the same PressFeedbackButton.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;

public final class OplusClearAllButtonBinding implements ViewBinding {
    @NonNull
    private final PressFeedbackButton rootView;

    @NonNull
    public final PressFeedbackButton btnClear;

    private OplusClearAllButtonBinding(@NonNull PressFeedbackButton rootView,
            @NonNull PressFeedbackButton btnClear) {
        this.rootView = rootView;
        this.btnClear = btnClear;
    }

    @Override
    @NonNull
    public PressFeedbackButton getRoot() {
        return rootView;
    }

    @NonNull
    public static OplusClearAllButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OplusClearAllButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the button itself is returned; attachToParent true with a null
        // parent fails at addView.
        View root = inflater.inflate(R.layout.oplus_clear_all_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OplusClearAllButtonBinding bind(@NonNull View rootView) {
        // An explicit check rejects a null root with the message "rootView" despite the NonNull
        // annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException when the root is not a PressFeedbackButton.
        PressFeedbackButton btnClear = (PressFeedbackButton) rootView;
        return new OplusClearAllButtonBinding((PressFeedbackButton) rootView, btnClear);
    }
}
