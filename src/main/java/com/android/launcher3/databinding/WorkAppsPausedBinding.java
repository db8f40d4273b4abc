/*
 * Binds the work_apps_paused layout to typed fields: a WorkPausedCard root with an enable button
 * and title and content texts. Both inflate overloads create the tree and pass it to bind. bind
 * finds the three children in a fixed order, builds the binding only when all of them exist, and
 * otherwise throws.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.allapps.WorkPausedCard;
import com.garberex.appcompat.button.COUIButton;

import y2.ChildViewLookup;

public final class WorkAppsPausedBinding {
    public final COUIButton enableWorkApps;

    private final WorkPausedCard rootView;

    public final TextView workAppsPausedContent;

    public final TextView workAppsPausedTitle;

    private WorkAppsPausedBinding(WorkPausedCard rootView, COUIButton enableWorkApps, TextView workAppsPausedContent, TextView workAppsPausedTitle) {
        this.rootView = rootView;
        this.enableWorkApps = enableWorkApps;
        this.workAppsPausedContent = workAppsPausedContent;
        this.workAppsPausedTitle = workAppsPausedTitle;
    }

    public static WorkAppsPausedBinding bind(View view) {
        // Lookup order is button, then content, then title, and id is reassigned before each
        // lookup, so the thrown message names the first id not found. With the button and content
        // present but no title, it reports work_apps_paused_title.
        int id = R.id.enable_work_apps;
        COUIButton button = (COUIButton) ChildViewLookup.findChildViewById(id, view);
        if (button != null) {
            id = R.id.work_apps_paused_content;
            TextView contentView = (TextView) ChildViewLookup.findChildViewById(id, view);
            if (contentView != null) {
                id = R.id.work_apps_paused_title;
                TextView titleView = (TextView) ChildViewLookup.findChildViewById(id, view);
                if (titleView != null) {
                    // The root is cast to WorkPausedCard, so a view of another type throws
                    // ClassCastException even when all three children exist.
                    return new WorkAppsPausedBinding((WorkPausedCard) view, button, contentView, titleView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static WorkAppsPausedBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static WorkAppsPausedBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.work_apps_paused, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public WorkPausedCard getRootView() {
        return this.rootView;
    }
}
