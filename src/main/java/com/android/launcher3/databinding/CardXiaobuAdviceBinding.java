/*
 * Binds a card layout with an icon, main and sub titles and a COUIButton inside a FrameLayout
 * root. inflate creates the tree and passes it to bind, which needs all four children and throws
 * on the first one it cannot find. cardBackupView is not looked up; it is the root itself.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;

import viewbinding.ViewBindings;

public final class CardXiaobuAdviceBinding {
    /**
     * Same FrameLayout as rootView; bind fills both from the root.
     */
    public final FrameLayout cardBackupView;
    public final ImageView cardIcons;
    public final TextView cardMainTitle;
    public final TextView cardSubTitle;
    public final COUIButton cardXiaobuAdviceBtn;
    private final FrameLayout rootView;

    private CardXiaobuAdviceBinding(FrameLayout frameLayout, FrameLayout frameLayout2, ImageView imageView, TextView textView, TextView textView2, COUIButton adviceButton) {
        this.rootView = frameLayout;
        this.cardBackupView = frameLayout2;
        this.cardIcons = imageView;
        this.cardMainTitle = textView;
        this.cardSubTitle = textView2;
        this.cardXiaobuAdviceBtn = adviceButton;
    }

    public View getRoot() {
        return this.rootView;
    }

    public FrameLayout getRootView() {
        return this.rootView;
    }

    public static CardXiaobuAdviceBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * attachToParent true calls addView on viewGroup, so it needs a non-null parent; otherwise the
     * parent only lends layout params.
     */
    public static CardXiaobuAdviceBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.card_xiaobu_advice, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static CardXiaobuAdviceBinding bind(View view) {
        // The root is cast first, so a wrong root type throws ClassCastException before any child
        // lookup.
        FrameLayout frameLayout = (FrameLayout) view;
        // Lookups run icon, main title, sub title, button, with id updated before each one; e.g.
        // with the icon and main title present but card_sub_title absent, the message names
        // card_sub_title and the button is never looked up.
        int id = R.id.card_icons;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(id, view);
        if (imageView != null) {
            id = R.id.card_main_title;
            TextView textView = (TextView) ViewBindings.findChildViewById(id, view);
            if (textView != null) {
                id = R.id.card_sub_title;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(id, view);
                if (textView2 != null) {
                    id = R.id.card_xiaobu_advice_btn;
                    COUIButton adviceButton = (COUIButton) ViewBindings.findChildViewById(id, view);
                    if (adviceButton != null) {
                        return new CardXiaobuAdviceBinding(frameLayout, frameLayout, imageView, textView, textView2, adviceButton);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
