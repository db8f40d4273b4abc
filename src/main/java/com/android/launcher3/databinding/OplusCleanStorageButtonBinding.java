/*
 * Binds the oplus_clean_storage_button layout: an OplusCleanStorageFrameLayout root wrapping an
 * OplusCleanStorageView. Inflation never attaches during inflate itself; the new root is added to
 * the parent afterwards if requested and is then handed to bind. bind either returns a binding
 * holding both views or throws NullPointerException naming the child id that was not found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;
import com.oplus.quickstep.views.OplusCleanStorageFrameLayout;
import com.oplus.quickstep.views.OplusCleanStorageView;

public final class OplusCleanStorageButtonBinding implements ViewBinding {
    @NonNull
    private final OplusCleanStorageFrameLayout rootView;

    @NonNull
    public final OplusCleanStorageView cleanStorageButton;

    private OplusCleanStorageButtonBinding(@NonNull OplusCleanStorageFrameLayout rootView,
            @NonNull OplusCleanStorageView cleanStorageButton) {
        this.rootView = rootView;
        this.cleanStorageButton = cleanStorageButton;
    }

    @Override
    @NonNull
    public OplusCleanStorageFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OplusCleanStorageButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OplusCleanStorageButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that root is the inflated layout itself; with attachToParent true, a
        // null parent fails at addView.
        View root = inflater.inflate(R.layout.oplus_clean_storage_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OplusCleanStorageButtonBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // A break out of this block reaches the throw with id still set to
        // R.id.clean_storage_button, the single required child.
        missingId: {
            id = R.id.clean_storage_button;
            OplusCleanStorageView cleanStorageButton = ViewBindings.findChildViewById(rootView, id);
            if (cleanStorageButton == null) {
                break missingId;
            }

            // If the root is not an OplusCleanStorageFrameLayout, this cast throws
            // ClassCastException instead of the missing-id error.
            return new OplusCleanStorageButtonBinding((OplusCleanStorageFrameLayout) rootView,
                    cleanStorageButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
