/*
 * Wraps the inflated oplus_card_us layout, whose root is itself a USCardView, so cardRoot and
 * getRoot() return the same view. Both inflate overloads funnel through bind, which casts the
 * root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher3.R;
import com.android.launcher3.card.uscard.USCardView;

public final class OplusCardUsBinding implements ViewBinding {
    @NonNull
    private final USCardView rootView;

    @NonNull
    public final USCardView cardRoot;

    private OplusCardUsBinding(@NonNull USCardView rootView, @NonNull USCardView cardRoot) {
        this.rootView = rootView;
        this.cardRoot = cardRoot;
    }

    @Override
    @NonNull
    public USCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static OplusCardUsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OplusCardUsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so bind gets the layout's own root; attachment, if requested,
        // is done afterwards and then needs a non-null parent.
        View root = inflater.inflate(R.layout.oplus_card_us, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OplusCardUsBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup is needed because the root doubles as cardRoot; a root of another type
        // fails here with ClassCastException.
        USCardView cardView = (USCardView) rootView;

        return new OplusCardUsBinding((USCardView) rootView, cardView);
    }
}
