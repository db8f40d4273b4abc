/*
 * Binds the error variant of the card layout: a FrameLayout root with an icon and main and sub
 * title TextViews, and no button. inflate builds the tree and bind resolves the three children in
 * order, throwing on the first one absent. cardBackupView is the root itself rather than a
 * looked-up child.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class CardXiaobuAdviceForErrorBinding {
    public final FrameLayout cardBackupView;
    public final ImageView cardIcons;
    public final TextView cardMainTitle;
    public final TextView cardSubTitle;
    private final FrameLayout rootView;

    private CardXiaobuAdviceForErrorBinding(FrameLayout frameLayout, FrameLayout frameLayout2, ImageView imageView, TextView textView, TextView textView2) {
        this.rootView = frameLayout;
        this.cardBackupView = frameLayout2;
        this.cardIcons = imageView;
        this.cardMainTitle = textView;
        this.cardSubTitle = textView2;
    }

    public View getRoot() {
        return this.rootView;
    }

    public FrameLayout getRootView() {
        return this.rootView;
    }

    public static CardXiaobuAdviceForErrorBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Only attachToParent true adds the view to viewGroup, which must then be non-null.
     */
    public static CardXiaobuAdviceForErrorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.card_xiaobu_advice_for_error, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static CardXiaobuAdviceForErrorBinding bind(View view) {
        // Casting before the lookups means a root that is not a FrameLayout fails with
        // ClassCastException before any missing-child check.
        FrameLayout frameLayout = (FrameLayout) view;
        // id tracks the ID being tried, so e.g. a missing card_main_title yields a message with
        // its resource name, and card_sub_title is never looked up.
        int id = R.id.card_icons;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(id, view);
        if (imageView != null) {
            id = R.id.card_main_title;
            TextView textView = (TextView) ViewBindings.findChildViewById(id, view);
            if (textView != null) {
                id = R.id.card_sub_title;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(id, view);
                if (textView2 != null) {
                    return new CardXiaobuAdviceForErrorBinding(frameLayout, frameLayout, imageView, textView, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
