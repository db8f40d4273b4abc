/*
 * Binds the pending card bottom tip layout, whose root is a PendingCardView that also appears as
 * the pendingCardBottomTip field. Its children are an icon view, an arrow ImageView and the
 * swipeToSeeMoreTip TextView. inflate creates the layout and calls bind. bind checks the three
 * children in order, casting the root after the first one is found, and throws naming the first
 * missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.popup.pendingcard.PendingCardView;
import com.garberex.appcompat.imageview.COUIRoundImageView;

import bindings.ViewLookup;

public final class PendingCardBottomTipBinding {
    @NonNull
    private final PendingCardView rootView;

    @NonNull
    public final COUIRoundImageView icon;

    @NonNull
    public final PendingCardView pendingCardBottomTip;

    @NonNull
    public final ImageView pendingCardTipArrow;

    @NonNull
    public final TextView swipeToSeeMoreTip;

    private PendingCardBottomTipBinding(@NonNull PendingCardView pendingCardView,
            @NonNull COUIRoundImageView cOUIRoundImageView,
            @NonNull PendingCardView pendingCardView2, @NonNull ImageView imageView,
            @NonNull TextView textView) {
        this.rootView = pendingCardView;
        this.icon = cOUIRoundImageView;
        this.pendingCardBottomTip = pendingCardView2;
        this.pendingCardTipArrow = imageView;
        this.swipeToSeeMoreTip = textView;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public PendingCardView getRootView() {
        return this.rootView;
    }

    @NonNull
    public static PendingCardBottomTipBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PendingCardBottomTipBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // When attachToParent is true, viewGroup must be non-null because addView is called on it
        // after inflation.
        View root = layoutInflater.inflate(R.layout.pending_card_bottom_tip, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PendingCardBottomTipBinding bind(@NonNull View view) {
        // Each lookup first records its id in id, so the exception thrown at the end names the
        // view whose lookup returned null, for example R.id.pending_card_tip_arrow when only the
        // arrow is absent.
        int id = R.id.icon;
        COUIRoundImageView cOUIRoundImageView = (COUIRoundImageView) ViewLookup.findChildView(id, view);
        if (cOUIRoundImageView != null) {
            // The root cast comes after the icon lookup, so when the icon is missing the
            // missing-view exception is thrown even if the root has the wrong type.
            PendingCardView pendingCardView = (PendingCardView) view;
            id = R.id.pending_card_tip_arrow;
            ImageView imageView = (ImageView) ViewLookup.findChildView(id, view);
            if (imageView != null) {
                id = R.id.swipe_to_see_more_tip;
                TextView textView = (TextView) ViewLookup.findChildView(id, view);
                if (textView != null) {
                    return new PendingCardBottomTipBinding(pendingCardView, cOUIRoundImageView,
                            pendingCardView, imageView, textView);
                }
            }
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
