/*
 * Binds the recommendation settings dialog layout: a LinearLayout root with a content panel and a
 * footer panel. Each panel has its own switch, and the layout also holds a content title, two
 * dividers and a main title. bind finds all eight children in a fixed order and, on the first
 * absent one, throws a NullPointerException carrying that child's resource name. inflate creates
 * the layout and passes the new view straight to bind. The binding stores only these views; it has
 * no setters and no other state.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.garberex.appcompat.couiswitch.COUISwitch;

import viewbinding.ViewBindings;

/**
 * A binding exists only after every one of the eight children was found, so callers may use any
 * field without a null check.
 */
public final class OplusFolderRecommendPanelDialogBinding {
    private final LinearLayout rootView;

    public final FrameLayout contentPanel;

    /**
     * This switch and footerRecommendSwitch are separate views under different IDs, so changing
     * one does not change the other.
     */
    public final COUISwitch contentRecommendSwitch;

    public final TextView contentRecommendTitle;

    /**
     * The two dividers are separate ImageView children, one per panel, found under different IDs.
     */
    public final ImageView dividerContent;

    public final ImageView dividerFooter;

    public final FrameLayout footerPanel;

    public final COUISwitch footerRecommendSwitch;

    public final TextView title;

    private OplusFolderRecommendPanelDialogBinding(LinearLayout rootView, FrameLayout contentPanel,
            COUISwitch contentRecommendSwitch, TextView contentRecommendTitle, ImageView dividerContent,
            ImageView dividerFooter, FrameLayout footerPanel, COUISwitch footerRecommendSwitch,
            TextView title) {
        this.rootView = rootView;
        this.contentPanel = contentPanel;
        this.contentRecommendSwitch = contentRecommendSwitch;
        this.contentRecommendTitle = contentRecommendTitle;
        this.dividerContent = dividerContent;
        this.dividerFooter = dividerFooter;
        this.footerPanel = footerPanel;
        this.footerRecommendSwitch = footerRecommendSwitch;
        this.title = title;
    }

    /**
     * Children are checked in this order: content_panel, content_recommend_switch,
     * content_recommend_title, divider_content, divider_footer, footer_panel,
     * footer_recommend_switch, title. Each step sets id before its lookup, so if, for example, all
     * the content and divider views are found but footer_panel is null, id is R.id.footer_panel
     * when control leaves the nesting. A child of the wrong class, or a root that is not a
     * LinearLayout, throws ClassCastException instead of the missing-view error.
     */
    public static OplusFolderRecommendPanelDialogBinding bind(View view) {
        int id = R.id.content_panel;
        FrameLayout frameLayout1 = (FrameLayout) ViewBindings.findChildViewById(id, view);
        if (frameLayout1 != null) {
            id = R.id.content_recommend_switch;
            COUISwitch imgDa = (COUISwitch) ViewBindings.findChildViewById(id, view);
            if (imgDa != null) {
                id = R.id.content_recommend_title;
                TextView txRe = (TextView) ViewBindings.findChildViewById(id, view);
                if (txRe != null) {
                    id = R.id.divider_content;
                    ImageView imgDivcon = (ImageView) ViewBindings.findChildViewById(id, view);
                    if (imgDivcon != null) {
                        id = R.id.divider_footer;
                        ImageView imgDivfo = (ImageView) ViewBindings.findChildViewById(id, view);
                        if (imgDivfo != null) {
                            id = R.id.footer_panel;
                            FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(id, view);
                            if (frameLayout2 != null) {
                                id = R.id.footer_recommend_switch;
                                COUISwitch imgDf = (COUISwitch) ViewBindings.findChildViewById(id, view);
                                if (imgDf != null) {
                                    id = R.id.title;
                                    TextView txT = (TextView) ViewBindings.findChildViewById(id, view);
                                    if (txT != null) {
                                        return new OplusFolderRecommendPanelDialogBinding(
                                                (LinearLayout) view, frameLayout1, imgDa, txRe,
                                                imgDivcon, imgDivfo, frameLayout2, imgDf, txT);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves the failing ID to its resource name so the message identifies the absent child.
        String resName = view.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException(
                "Missing required view with ID: ".concat(resName));
        throw nullPointerException;
    }

    /**
     * Inflates detached, with no parent layout params.
     */
    public static OplusFolderRecommendPanelDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OplusFolderRecommendPanelDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the returned binding's root is the dialog layout; addView
        // then attaches it when attachToParent is true, which requires a non-null parent.
        View view = inflater.inflate(R.layout.oplus_folder_recommend_panel_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
