package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.garberex.appcompat.cardview.COUICardView;

import viewlookup.ViewLookup;

/**
 * Holds the views of the navigation app guide layout with a FrameLayout root and eight required
 * children.
 */
public final class NavigationAppGuideLayoutBinding {
    public final ImageButton btnGuideClose;
    public final OplusBubbleTextView btvGuideApp;
    public final COUICardView cvGuideCard;
    public final ImageView ivGuideIndicatorBottom;
    public final ImageView ivGuideIndicatorTop;
    public final ImageView ivGuidePicture;
    public final LinearLayout llIconHost;
    private final FrameLayout rootView;
    public final TextView tvGuideSummary;

    private NavigationAppGuideLayoutBinding(FrameLayout frameLayout, ImageButton imageButton, OplusBubbleTextView oplusBubbleTextView, COUICardView cOUICardView, ImageView imageView, ImageView imageView2, ImageView imageView3, LinearLayout linearLayout, TextView textView) {
        this.rootView = frameLayout;
        this.btnGuideClose = imageButton;
        this.btvGuideApp = oplusBubbleTextView;
        this.cvGuideCard = cOUICardView;
        this.ivGuideIndicatorBottom = imageView;
        this.ivGuideIndicatorTop = imageView2;
        this.ivGuidePicture = imageView3;
        this.llIconHost = linearLayout;
        this.tvGuideSummary = textView;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static NavigationAppGuideLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static NavigationAppGuideLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated detached; with z true it is added to viewGroup afterwards, so viewGroup must be
        // non-null then.
        View inflate = layoutInflater.inflate(R.layout.navigation_app_guide_layout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Checks the eight children in a fixed order and stops at the first missing one; i tracks the
     * current id so the exception names exactly that view.
     */
    public static NavigationAppGuideLayoutBinding bind(View view) {
        int i = R.id.btn_guide_close;
        ImageButton imageButton = (ImageButton) ViewLookup.findChildViewById(i, view);
        if (imageButton != null) {
            i = R.id.btv_guide_app;
            OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) ViewLookup.findChildViewById(i, view);
            if (oplusBubbleTextView != null) {
                i = R.id.cv_guide_card;
                COUICardView cOUICardView = (COUICardView) ViewLookup.findChildViewById(i, view);
                if (cOUICardView != null) {
                    i = R.id.iv_guide_indicator_bottom;
                    ImageView imageView = (ImageView) ViewLookup.findChildViewById(i, view);
                    if (imageView != null) {
                        i = R.id.iv_guide_indicator_top;
                        ImageView imageView2 = (ImageView) ViewLookup.findChildViewById(i, view);
                        if (imageView2 != null) {
                            i = R.id.iv_guide_picture;
                            ImageView imageView3 = (ImageView) ViewLookup.findChildViewById(i, view);
                            if (imageView3 != null) {
                                i = R.id.ll_icon_host;
                                LinearLayout linearLayout = (LinearLayout) ViewLookup.findChildViewById(i, view);
                                if (linearLayout != null) {
                                    i = R.id.tv_guide_summary;
                                    TextView textView = (TextView) ViewLookup.findChildViewById(i, view);
                                    if (textView != null) {
                                        // Constructor argument order must match the field order:
                                        // bottom indicator, top indicator, then picture, all
                                        // ImageViews that would silently swap if reordered.
                                        return new NavigationAppGuideLayoutBinding((FrameLayout) view, imageButton, oplusBubbleTextView, cOUICardView, imageView, imageView2, imageView3, linearLayout, textView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
