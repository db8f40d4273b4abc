/*
 * Binds the recent_style_setting_layout tree, whose root must be a COUICardListSelectedItemLayout.
 * bind looks up eleven required children under the root and checks each for null in a fixed order.
 * The root itself is also kept as the recentStyleSettingLayout field, so getRoot and that field
 * return the same object. The animation views come in four, one per style (stacked, tiled) and
 * variant (bright, dark), while each style also has one radio button, one container and one label.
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

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

import views.ChildViewFinder;

/**
 * Fields hold the views found at bind time and nothing here reads them again, so a view later
 * swapped out of the tree is not reflected in this object.
 */
public final class RecentStyleSettingLayoutBinding {
    @NonNull
    private final COUICardListSelectedItemLayout rootView;

    @NonNull
    public final RadioButton checkboxStacked;

    @NonNull
    public final RadioButton checkboxTiled;

    @NonNull
    public final LottieAnimationView imgStackedBright;

    @NonNull
    public final LottieAnimationView imgStackedDark;

    @NonNull
    public final LottieAnimationView imgTiledBright;

    @NonNull
    public final LottieAnimationView imgTiledDark;

    @NonNull
    public final LinearLayout layoutStacked;

    @NonNull
    public final LinearLayout layoutTiled;

    @NonNull
    public final LinearLayout recentStyleLayout;

    @NonNull
    public final COUICardListSelectedItemLayout recentStyleSettingLayout;

    @NonNull
    public final TextView textStacked;

    @NonNull
    public final TextView textTiled;

    private RecentStyleSettingLayoutBinding(@NonNull COUICardListSelectedItemLayout rootView,
            @NonNull RadioButton checkboxStacked,
            @NonNull RadioButton checkboxTiled,
            @NonNull LottieAnimationView imgStackedBright,
            @NonNull LottieAnimationView imgStackedDark,
            @NonNull LottieAnimationView imgTiledBright,
            @NonNull LottieAnimationView imgTiledDark,
            @NonNull LinearLayout layoutStacked,
            @NonNull LinearLayout layoutTiled,
            @NonNull LinearLayout recentStyleLayout,
            @NonNull COUICardListSelectedItemLayout recentStyleSettingLayout,
            @NonNull TextView textStacked,
            @NonNull TextView textTiled) {
        this.rootView = rootView;
        this.checkboxStacked = checkboxStacked;
        this.checkboxTiled = checkboxTiled;
        this.imgStackedBright = imgStackedBright;
        this.imgStackedDark = imgStackedDark;
        this.imgTiledBright = imgTiledBright;
        this.imgTiledDark = imgTiledDark;
        this.layoutStacked = layoutStacked;
        this.layoutTiled = layoutTiled;
        this.recentStyleLayout = recentStyleLayout;
        this.recentStyleSettingLayout = recentStyleSettingLayout;
        this.textStacked = textStacked;
        this.textTiled = textTiled;
    }

    @NonNull
    public COUICardListSelectedItemLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentStyleSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no parent-derived layout params and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecentStyleSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can build layout params from it. Attaching happens
        // through addView below, so attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.recent_style_setting_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentStyleSettingLayoutBinding bind(@NonNull View rootView) {
        // Breaks out to the error below when a required child view is missing.
        int id;
        missingId: {
            // id is assigned before every lookup so the throw can name the failing one. For
            // example, if img_stacked_dark is missing, checkbox_stacked, checkbox_tiled and
            // img_stacked_bright are found first. id is then set to img_stacked_dark, find returns
            // null, and the message names img_stacked_dark.
            id = R.id.checkbox_stacked;
            RadioButton checkboxStacked = (RadioButton) ChildViewFinder.find(id, rootView);
            if (checkboxStacked == null) {
                break missingId;
            }

            id = R.id.checkbox_tiled;
            RadioButton checkboxTiled = (RadioButton) ChildViewFinder.find(id, rootView);
            if (checkboxTiled == null) {
                break missingId;
            }

            id = R.id.img_stacked_bright;
            // A view found under this id but of another class throws ClassCastException at this
            // cast, not the missing-view error.
            LottieAnimationView imgStackedBright = (LottieAnimationView) ChildViewFinder.find(id, rootView);
            if (imgStackedBright == null) {
                break missingId;
            }

            id = R.id.img_stacked_dark;
            LottieAnimationView imgStackedDark = (LottieAnimationView) ChildViewFinder.find(id, rootView);
            if (imgStackedDark == null) {
                break missingId;
            }

            id = R.id.img_tiled_bright;
            LottieAnimationView imgTiledBright = (LottieAnimationView) ChildViewFinder.find(id, rootView);
            if (imgTiledBright == null) {
                break missingId;
            }

            id = R.id.img_tiled_dark;
            LottieAnimationView imgTiledDark = (LottieAnimationView) ChildViewFinder.find(id, rootView);
            if (imgTiledDark == null) {
                break missingId;
            }

            id = R.id.layout_stacked;
            LinearLayout layoutStacked = (LinearLayout) ChildViewFinder.find(id, rootView);
            if (layoutStacked == null) {
                break missingId;
            }

            id = R.id.layout_tiled;
            LinearLayout layoutTiled = (LinearLayout) ChildViewFinder.find(id, rootView);
            if (layoutTiled == null) {
                break missingId;
            }

            id = R.id.recent_style_layout;
            LinearLayout recentStyleLayout = (LinearLayout) ChildViewFinder.find(id, rootView);
            if (recentStyleLayout == null) {
                break missingId;
            }

            // This cast sits between the lookups. With a root of the wrong class, the first nine
            // children are checked and ClassCastException is thrown here, before text_stacked or
            // text_tiled are looked up.
            COUICardListSelectedItemLayout recentStyleSettingLayout = (COUICardListSelectedItemLayout) rootView;

            id = R.id.text_stacked;
            TextView textStacked = (TextView) ChildViewFinder.find(id, rootView);
            if (textStacked == null) {
                break missingId;
            }

            id = R.id.text_tiled;
            TextView textTiled = (TextView) ChildViewFinder.find(id, rootView);
            if (textTiled == null) {
                break missingId;
            }

            // The root is cast again for the rootView parameter. It is the same object already
            // held in recentStyleSettingLayout.
            return new RecentStyleSettingLayoutBinding((COUICardListSelectedItemLayout) rootView,
                    checkboxStacked, checkboxTiled, imgStackedBright, imgStackedDark,
                    imgTiledBright, imgTiledDark, layoutStacked, layoutTiled, recentStyleLayout,
                    recentStyleSettingLayout, textStacked, textTiled);
        }
        // The message carries the full resource name from getResourceName, in package:type/entry
        // form. An id with no name would make getResourceName throw instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
