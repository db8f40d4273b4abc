/*
 * Binds the lock setting notice layout, a RelativeLayout root with an image and a tips text view.
 * inflate creates the tree and passes the root to bind. bind finds both children by id and either
 * builds the binding or throws on the first missing one.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import viewlookup.ViewLookup;

public final class LockSettingPreferenceNoticeBinding {
    public final ImageView ivEmpty;
    /**
     * Returned by getRoot; it comes from casting the view passed to bind.
     */
    private final RelativeLayout rootView;
    public final TextView tvPowerSaveModeTips;

    private LockSettingPreferenceNoticeBinding(RelativeLayout rootView, ImageView ivEmpty, TextView tvPowerSaveModeTips) {
        this.rootView = rootView;
        this.ivEmpty = ivEmpty;
        this.tvPowerSaveModeTips = tvPowerSaveModeTips;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static LockSettingPreferenceNoticeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LockSettingPreferenceNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is added to parent only when attachToParent is true, so parent may be null only when attachToParent
        // is false.
        View root = inflater.inflate(R.layout.lock_setting_preference_notice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LockSettingPreferenceNoticeBinding bind(View view) {
        // The image is looked up first, so when both children are missing the message names only
        // R.id.iv_empty.
        int id = R.id.iv_empty;
        ImageView ivEmpty = (ImageView) ViewLookup.findChildViewById(id, view);
        if (ivEmpty != null) {
            id = R.id.tv_power_save_mode_tips;
            TextView tvPowerSaveModeTips = (TextView) ViewLookup.findChildViewById(id, view);
            if (tvPowerSaveModeTips != null) {
                // The RelativeLayout cast comes after both lookups succeed, so a wrong root type
                // throws ClassCastException only then.
                return new LockSettingPreferenceNoticeBinding((RelativeLayout) view, ivEmpty, tvPowerSaveModeTips);
            }
        }
        // id holds the last id tried: R.id.iv_empty if the image is missing, otherwise
        // R.id.tv_power_save_mode_tips.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
