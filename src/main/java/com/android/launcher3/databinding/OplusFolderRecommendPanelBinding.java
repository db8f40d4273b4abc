/*
 * Binds the recommendation switch panel, whose root is the panel view type itself, and exposes its
 * icon, placeholder, switch and two text views as fields. bind looks up the five children in order
 * and throws a NullPointerException naming the first one that is missing. The inflate overloads
 * create the layout and pass it to bind. getRoot returns the panel view typed as the panel class,
 * not as a plain View.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.folder.recommend.view.RecommendFolderSwitchPanelView;
import com.android.launcher3.R;
import com.garberex.appcompat.couiswitch.COUISwitch;

import viewbinding.ViewBindings;

public final class OplusFolderRecommendPanelBinding {
    /**
     * Held with the panel's own type so callers get its methods from getRoot without a cast; bind
     * throws ClassCastException if the root is any other class.
     */
    private final RecommendFolderSwitchPanelView rootView;

    public final ImageView iconBar;

    /**
     * Typed as plain View, so bind needs no cast for it and any view class with that ID is
     * accepted.
     */
    public final View placeHolder;

    public final COUISwitch recommendSwitch;

    public final TextView summary;

    public final TextView title;

    private OplusFolderRecommendPanelBinding(RecommendFolderSwitchPanelView rootView, ImageView iconBar,
            View placeHolder, COUISwitch recommendSwitch, TextView summary, TextView title) {
        this.rootView = rootView;
        this.iconBar = iconBar;
        this.placeHolder = placeHolder;
        this.recommendSwitch = recommendSwitch;
        this.summary = summary;
        this.title = title;
    }

    /**
     * Order of checks: icon_bar, place_holder, recommend_switch, summary, title. id holds the ID
     * being checked, so if, say, summary is null, the exception is built from R.id.summary. The
     * root cast happens only after all five are found.
     */
    public static OplusFolderRecommendPanelBinding bind(View view) {
        int id = R.id.icon_bar;
        ImageView imgBar = (ImageView) ViewBindings.findChildViewById(id, view);
        if (imgBar != null) {
            id = R.id.place_holder;
            View holder = ViewBindings.findChildViewById(id, view);
            if (holder != null) {
                id = R.id.recommend_switch;
                COUISwitch swit = (COUISwitch) ViewBindings.findChildViewById(id, view);
                if (swit != null) {
                    id = R.id.summary;
                    TextView sumText = (TextView) ViewBindings.findChildViewById(id, view);
                    if (sumText != null) {
                        id = R.id.title;
                        TextView titText = (TextView) ViewBindings.findChildViewById(id, view);
                        if (titText != null) {
                            return new OplusFolderRecommendPanelBinding(
                                    (RecommendFolderSwitchPanelView) view, imgBar, holder, swit,
                                    sumText, titText);
                        }
                    }
                }
            }
        }
        String resName = view.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException(
                "Missing required view with ID: ".concat(resName));
        throw nullPointerException;
    }

    public static OplusFolderRecommendPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OplusFolderRecommendPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                           boolean attachToParent) {
        // The root is detached after this call unless attachToParent is true, in which case parent
        // must be non-null for addView.
        View view = inflater.inflate(R.layout.oplus_folder_recommend_panel, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public RecommendFolderSwitchPanelView getRoot() {
        return rootView;
    }
}
