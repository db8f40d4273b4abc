package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import viewlookup.ViewLookup;

/**
 * Holds the views of the lock setting notice layout with a RelativeLayout root.
 */
public final class LockSettingPreferenceNoticeBinding {
    public final ImageView ivEmpty;
    private final RelativeLayout rootView;
    public final TextView tvPowerSaveModeTips;

    private LockSettingPreferenceNoticeBinding(RelativeLayout relativeLayout, ImageView imageView, TextView textView) {
        this.rootView = relativeLayout;
        this.ivEmpty = imageView;
        this.tvPowerSaveModeTips = textView;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static LockSettingPreferenceNoticeBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LockSettingPreferenceNoticeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is added to viewGroup only when z is true, so viewGroup may be null only when z
        // is false.
        View inflate = layoutInflater.inflate(R.layout.lock_setting_preference_notice, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Both the image and the tips text are required; a missing one throws a NullPointerException
     * naming its resource id.
     */
    public static LockSettingPreferenceNoticeBinding bind(View view) {
        int i = R.id.iv_empty;
        ImageView imageView = (ImageView) ViewLookup.findChildViewById(i, view);
        if (imageView != null) {
            i = R.id.tv_power_save_mode_tips;
            TextView textView = (TextView) ViewLookup.findChildViewById(i, view);
            if (textView != null) {
                return new LockSettingPreferenceNoticeBinding((RelativeLayout) view, imageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
