/*
 * Binds the recent_style_guide_layout tree. inflate creates it, and bind looks up twelve required
 * children by id under the root and stores them with the root, which must be a ConstraintLayout.
 * The lookups run in a fixed order and stop at the first one that returns null, so the error names
 * the earliest missing id in that order and later views are never looked up. The fields come in
 * stacked and tiled pairs (radio button, animation view, container, label), plus a title, a
 * subtitle and two outer containers.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.R;

import views.ChildViewFinder;

/**
 * The constructor is private, so instances come only from bind, and every field is a view that
 * passed the null check there.
 */
public final class RecentStyleGuideLayoutBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RadioButton recentGuideCheckboxStacked;

    @NonNull
    public final RadioButton recentGuideCheckboxTiled;

    @NonNull
    public final LottieAnimationView recentGuideImgStacked;

    @NonNull
    public final LottieAnimationView recentGuideImgTiled;

    @NonNull
    public final LinearLayout recentGuideLayout;

    @NonNull
    public final LinearLayout recentGuideLayoutStacked;

    @NonNull
    public final LinearLayout recentGuideLayoutTiled;

    @NonNull
    public final LinearLayout recentGuideStyleLayout;

    @NonNull
    public final TextView recentGuideSubtitle;

    @NonNull
    public final TextView recentGuideTextStacked;

    @NonNull
    public final TextView recentGuideTextTiled;

    @NonNull
    public final TextView recentGuideTitle;

    private RecentStyleGuideLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull RadioButton recentGuideCheckboxStacked,
            @NonNull RadioButton recentGuideCheckboxTiled,
            @NonNull LottieAnimationView recentGuideImgStacked,
            @NonNull LottieAnimationView recentGuideImgTiled,
            @NonNull LinearLayout recentGuideLayout,
            @NonNull LinearLayout recentGuideLayoutStacked,
            @NonNull LinearLayout recentGuideLayoutTiled,
            @NonNull LinearLayout recentGuideStyleLayout,
            @NonNull TextView recentGuideSubtitle,
            @NonNull TextView recentGuideTextStacked,
            @NonNull TextView recentGuideTextTiled,
            @NonNull TextView recentGuideTitle) {
        this.rootView = rootView;
        this.recentGuideCheckboxStacked = recentGuideCheckboxStacked;
        this.recentGuideCheckboxTiled = recentGuideCheckboxTiled;
        this.recentGuideImgStacked = recentGuideImgStacked;
        this.recentGuideImgTiled = recentGuideImgTiled;
        this.recentGuideLayout = recentGuideLayout;
        this.recentGuideLayoutStacked = recentGuideLayoutStacked;
        this.recentGuideLayoutTiled = recentGuideLayoutTiled;
        this.recentGuideStyleLayout = recentGuideStyleLayout;
        this.recentGuideSubtitle = recentGuideSubtitle;
        this.recentGuideTextStacked = recentGuideTextStacked;
        this.recentGuideTextTiled = recentGuideTextTiled;
        this.recentGuideTitle = recentGuideTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentStyleGuideLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form inflates with no parent, so the root gets no parent-derived layout
        // params and is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecentStyleGuideLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed here only so the root gets layout params generated by it. Attaching is
        // left to addView below, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.recent_style_guide_layout, parent, false);
        if (attachToParent) {
            // addView with no index adds root after parent's existing children and keeps the
            // layout params set at inflation.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentStyleGuideLayoutBinding bind(@NonNull View rootView) {
        // Breaks out to the error below when a required child view is missing.
        int id;
        missingId: {
            // Each step sets id before its lookup, so on a break id holds exactly the failing id.
            // For example, if recent_guide_img_tiled is absent, the two radio buttons and the
            // stacked animation view are found first. id is then set to recent_guide_img_tiled,
            // find returns null, and control jumps to the throw with that id.
            id = R.id.recent_guide_checkbox_stacked;
            // The cast is applied to whatever find returns, so a view with this id but of another
            // class throws ClassCastException here instead of the missing-view error.
            RadioButton recentGuideCheckboxStacked = (RadioButton) ChildViewFinder.find(id, rootView);
            if (recentGuideCheckboxStacked == null) {
                break missingId;
            }

            id = R.id.recent_guide_checkbox_tiled;
            RadioButton recentGuideCheckboxTiled = (RadioButton) ChildViewFinder.find(id, rootView);
            if (recentGuideCheckboxTiled == null) {
                break missingId;
            }

            id = R.id.recent_guide_img_stacked;
            LottieAnimationView recentGuideImgStacked = (LottieAnimationView) ChildViewFinder.find(id, rootView);
            if (recentGuideImgStacked == null) {
                break missingId;
            }

            id = R.id.recent_guide_img_tiled;
            LottieAnimationView recentGuideImgTiled = (LottieAnimationView) ChildViewFinder.find(id, rootView);
            if (recentGuideImgTiled == null) {
                break missingId;
            }

            id = R.id.recent_guide_layout;
            LinearLayout recentGuideLayout = (LinearLayout) ChildViewFinder.find(id, rootView);
            if (recentGuideLayout == null) {
                break missingId;
            }

            id = R.id.recent_guide_layout_stacked;
            LinearLayout recentGuideLayoutStacked = (LinearLayout) ChildViewFinder.find(id, rootView);
            if (recentGuideLayoutStacked == null) {
                break missingId;
            }

            id = R.id.recent_guide_layout_tiled;
            LinearLayout recentGuideLayoutTiled = (LinearLayout) ChildViewFinder.find(id, rootView);
            if (recentGuideLayoutTiled == null) {
                break missingId;
            }

            id = R.id.recent_guide_style_layout;
            LinearLayout recentGuideStyleLayout = (LinearLayout) ChildViewFinder.find(id, rootView);
            if (recentGuideStyleLayout == null) {
                break missingId;
            }

            id = R.id.recent_guide_subtitle;
            TextView recentGuideSubtitle = (TextView) ChildViewFinder.find(id, rootView);
            if (recentGuideSubtitle == null) {
                break missingId;
            }

            id = R.id.recent_guide_text_stacked;
            TextView recentGuideTextStacked = (TextView) ChildViewFinder.find(id, rootView);
            if (recentGuideTextStacked == null) {
                break missingId;
            }

            id = R.id.recent_guide_text_tiled;
            TextView recentGuideTextTiled = (TextView) ChildViewFinder.find(id, rootView);
            if (recentGuideTextTiled == null) {
                break missingId;
            }

            id = R.id.recent_guide_title;
            TextView recentGuideTitle = (TextView) ChildViewFinder.find(id, rootView);
            if (recentGuideTitle == null) {
                break missingId;
            }

            // The root is cast only here, after all twelve lookups succeed, so a root of the wrong
            // class passes every id check and then fails with ClassCastException.
            return new RecentStyleGuideLayoutBinding((ConstraintLayout) rootView,
                    recentGuideCheckboxStacked, recentGuideCheckboxTiled, recentGuideImgStacked,
                    recentGuideImgTiled, recentGuideLayout, recentGuideLayoutStacked,
                    recentGuideLayoutTiled, recentGuideStyleLayout, recentGuideSubtitle,
                    recentGuideTextStacked, recentGuideTextTiled, recentGuideTitle);
        }
        // The label missingId and this String local of the same name sit in separate namespaces,
        // so the reuse compiles. getResourceName resolves the int id to a package:type/entry name
        // and throws Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
