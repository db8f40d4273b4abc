/*
 * Binds the navigation app guide layout: a FrameLayout root holding a close button, an app icon
 * text view, a card, three image views, an icon host and a summary text. inflate creates the tree
 * and hands the root to bind. bind resolves the children by id and throws on the first one absent.
 * Every field of a returned binding is therefore non-null, and the root is exposed only through
 * getRoot.
 */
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
 * Each public field is final and set once by the private constructor, which only bind calls.
 */
public final class NavigationAppGuideLayoutBinding {
    public final ImageButton btnGuideClose;
    public final OplusBubbleTextView btvGuideApp;
    public final COUICardView cvGuideCard;
    public final ImageView ivGuideIndicatorBottom;
    public final ImageView ivGuideIndicatorTop;
    public final ImageView ivGuidePicture;
    public final LinearLayout llIconHost;
    /**
     * Comes from casting the view given to bind, not from a lookup.
     */
    private final FrameLayout rootView;
    public final TextView tvGuideSummary;

    private NavigationAppGuideLayoutBinding(FrameLayout rootView, ImageButton btnGuideClose, OplusBubbleTextView btvGuideApp, COUICardView cvGuideCard, ImageView ivGuideIndicatorBottom, ImageView ivGuideIndicatorTop, ImageView ivGuidePicture, LinearLayout llIconHost, TextView tvGuideSummary) {
        this.rootView = rootView;
        this.btnGuideClose = btnGuideClose;
        this.btvGuideApp = btvGuideApp;
        this.cvGuideCard = cvGuideCard;
        this.ivGuideIndicatorBottom = ivGuideIndicatorBottom;
        this.ivGuideIndicatorTop = ivGuideIndicatorTop;
        this.ivGuidePicture = ivGuidePicture;
        this.llIconHost = llIconHost;
        this.tvGuideSummary = tvGuideSummary;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static NavigationAppGuideLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NavigationAppGuideLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached; with attachToParent true it is added to parent afterwards, so parent must be
        // non-null then.
        View root = inflater.inflate(R.layout.navigation_app_guide_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the eight children in a fixed order and stops at the first missing one; id tracks the
     * current id so the exception names exactly that view.
     */
    public static NavigationAppGuideLayoutBinding bind(View view) {
        // id starts at the close button's id, so an absent close button is reported by that
        // resource name.
        int id = R.id.btn_guide_close;
        ImageButton btnGuideClose = (ImageButton) ViewLookup.findChildViewById(id, view);
        if (btnGuideClose != null) {
            id = R.id.btv_guide_app;
            OplusBubbleTextView btvGuideApp = (OplusBubbleTextView) ViewLookup.findChildViewById(id, view);
            if (btvGuideApp != null) {
                id = R.id.cv_guide_card;
                COUICardView cvGuideCard = (COUICardView) ViewLookup.findChildViewById(id, view);
                if (cvGuideCard != null) {
                    id = R.id.iv_guide_indicator_bottom;
                    ImageView ivGuideIndicatorBottom = (ImageView) ViewLookup.findChildViewById(id, view);
                    if (ivGuideIndicatorBottom != null) {
                        id = R.id.iv_guide_indicator_top;
                        ImageView ivGuideIndicatorTop = (ImageView) ViewLookup.findChildViewById(id, view);
                        if (ivGuideIndicatorTop != null) {
                            id = R.id.iv_guide_picture;
                            ImageView ivGuidePicture = (ImageView) ViewLookup.findChildViewById(id, view);
                            if (ivGuidePicture != null) {
                                id = R.id.ll_icon_host;
                                LinearLayout llIconHost = (LinearLayout) ViewLookup.findChildViewById(id, view);
                                if (llIconHost != null) {
                                    id = R.id.tv_guide_summary;
                                    TextView tvGuideSummary = (TextView) ViewLookup.findChildViewById(id, view);
                                    if (tvGuideSummary != null) {
                                        // The root is cast to FrameLayout only here, after all
                                        // eight lookups succeed. A root of another type throws
                                        // ClassCastException only when every child exists.
                                        return new NavigationAppGuideLayoutBinding((FrameLayout) view, btnGuideClose, btvGuideApp, cvGuideCard, ivGuideIndicatorBottom, ivGuideIndicatorTop, ivGuidePicture, llIconHost, tvGuideSummary);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, when the first six children are found but R.id.ll_icon_host is not, id
        // holds that value and the message names it. Lookups after the failed one never run.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
