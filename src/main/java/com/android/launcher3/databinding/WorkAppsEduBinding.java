/*
 * Binds the work_apps_edu layout to typed fields: a WorkEduCard root holding an action button, a
 * title text and a RelativeLayout wrapper. inflate builds the view tree and hands it to bind,
 * which looks up each child by id and throws if any is missing. The root is exposed through
 * getRootView and getRoot.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.allapps.WorkEduCard;

import y2.ChildViewLookup;

public final class WorkAppsEduBinding {
    public final ImageButton actionBtn;

    private final WorkEduCard rootView;

    public final TextView workAppsPausedTitle;

    public final RelativeLayout wrapper;

    private WorkAppsEduBinding(WorkEduCard rootView, ImageButton actionBtn, TextView workAppsPausedTitle, RelativeLayout wrapper) {
        this.rootView = rootView;
        this.actionBtn = actionBtn;
        this.workAppsPausedTitle = workAppsPausedTitle;
        this.wrapper = wrapper;
    }

    public static WorkAppsEduBinding bind(View view) {
        // id always holds the last id tried, so the error names the first missing child. For
        // example, if action_btn is found but work_apps_paused_title is not, the message names
        // work_apps_paused_title and wrapper is never looked up.
        int id = R.id.action_btn;
        ImageButton imageButton = (ImageButton) ChildViewLookup.findChildViewById(id, view);
        if (imageButton != null) {
            id = R.id.work_apps_paused_title;
            TextView textView = (TextView) ChildViewLookup.findChildViewById(id, view);
            if (textView != null) {
                id = R.id.wrapper;
                RelativeLayout relativeLayout = (RelativeLayout) ChildViewLookup.findChildViewById(id, view);
                if (relativeLayout != null) {
                    return new WorkAppsEduBinding((WorkEduCard) view, imageButton, textView, relativeLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static WorkAppsEduBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static WorkAppsEduBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot false keeps the parent's layout params without attaching; attaching happens
        // below only when asked for.
        View inflate = layoutInflater.inflate(R.layout.work_apps_edu, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public WorkEduCard getRootView() {
        return this.rootView;
    }
}
