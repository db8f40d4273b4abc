/*
 * Binds the universal_service_card_container layout, whose root is a USCardContainerView
 * containing a card_name OplusBubbleTextView. The root appears twice, as getRoot() and as
 * universalServiceCardContainer. bind looks up card_name under the root and throws with its
 * resource name if it is missing, so callers get either a complete binding or an exception.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.card.uscard.USCardContainerView;

public final class UniversalServiceCardContainerBinding implements ViewBinding {
    @NonNull
    private final USCardContainerView rootView;

    @NonNull
    public final OplusBubbleTextView cardName;

    @NonNull
    public final USCardContainerView universalServiceCardContainer;

    private UniversalServiceCardContainerBinding(@NonNull USCardContainerView rootView,
            @NonNull OplusBubbleTextView cardName,
            @NonNull USCardContainerView universalServiceCardContainer) {
        this.rootView = rootView;
        this.cardName = cardName;
        this.universalServiceCardContainer = universalServiceCardContainer;
    }

    @Override
    @NonNull
    public USCardContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static UniversalServiceCardContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UniversalServiceCardContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the returned view is the container root rather than parent; a
        // true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.universal_service_card_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UniversalServiceCardContainerBinding bind(@NonNull View rootView) {
        // On a missing child, id holds that child's ID for the error message below.
        int id;
        missingId: {
            // Only card_name needs a lookup; the container is the root itself, so its ID is never
            // searched.
            id = R.id.card_name;
            OplusBubbleTextView cardName = ViewBindings.findChildViewById(rootView, id);
            if (cardName == null) {
                break missingId;
            }

            // Same object as rootView; a root of another type fails this cast with
            // ClassCastException rather than the missing-view error.
            USCardContainerView universalServiceCardContainer = (USCardContainerView) rootView;

            return new UniversalServiceCardContainerBinding((USCardContainerView) rootView, cardName,
                    universalServiceCardContainer);
        }
        // Reached only when card_name is absent, so id is always R.id.card_name here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
