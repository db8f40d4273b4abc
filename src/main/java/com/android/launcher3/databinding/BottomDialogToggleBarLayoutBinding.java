/*
 * Binds the bottom dialog toggle bar layout: a ConstraintLayout root, a Group, a
 * ToggleBarRecyclerView, a COUISwitch, two COUITextViews and a plain View. inflate builds the tree
 * and passes it to bind, which requires all six children and throws on the first one it cannot
 * find. llSwitchLayoutView is not looked up separately; it is the root itself.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.android.launcher.togglebar.views.ToggleBarRecyclerView;
import com.android.launcher3.R;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.garberex.appcompat.textview.COUITextView;

import viewbinding.ViewBindings;

public final class BottomDialogToggleBarLayoutBinding {
    public final Group llNoWordDesktop;
    /**
     * Same object as rootView; bind passes the root for both.
     */
    public final ConstraintLayout llSwitchLayoutView;
    public final ToggleBarRecyclerView recyclerView;
    private final ConstraintLayout rootView;
    public final COUISwitch switchShowName;
    public final COUITextView tvWordlessDescribe;
    public final COUITextView tvWordlessTitle;
    public final View viewNoWordDesktopLine;

    private BottomDialogToggleBarLayoutBinding(ConstraintLayout constraintLayout, Group group, ConstraintLayout constraintLayout2, ToggleBarRecyclerView toggleBarRecyclerView, COUISwitch showNameSwitch, COUITextView describeView, COUITextView titleView, View view) {
        this.rootView = constraintLayout;
        this.llNoWordDesktop = group;
        this.llSwitchLayoutView = constraintLayout2;
        this.recyclerView = toggleBarRecyclerView;
        this.switchShowName = showNameSwitch;
        this.tvWordlessDescribe = describeView;
        this.tvWordlessTitle = titleView;
        this.viewNoWordDesktopLine = view;
    }

    public View getRoot() {
        return this.rootView;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    public static BottomDialogToggleBarLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * A true attachToParent with a null viewGroup throws at addView; otherwise the parent only
     * supplies layout params to the inflater.
     */
    public static BottomDialogToggleBarLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.bottom_dialog_toggle_bar_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static BottomDialogToggleBarLayoutBinding bind(View view) {
        // Lookups run in a fixed order: group, recycler view, switch, describe text, title text,
        // line view. id is updated before each one, so the exception names the first missing view;
        // e.g. if the switch is absent, the message names the switch_show_name resource and the
        // later lookups never run.
        int id = R.id.ll_no_word_desktop;
        Group group = (Group) ViewBindings.findChildViewById(id, view);
        if (group != null) {
            // The root cast happens only after the group is found, so a missing group is reported
            // before a wrong root type would throw ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            id = R.id.recycler_view;
            ToggleBarRecyclerView toggleBarRecyclerView = (ToggleBarRecyclerView) ViewBindings.findChildViewById(id, view);
            if (toggleBarRecyclerView != null) {
                id = R.id.switch_show_name;
                COUISwitch showNameSwitch = (COUISwitch) ViewBindings.findChildViewById(id, view);
                if (showNameSwitch != null) {
                    id = R.id.tv_wordless_describe;
                    COUITextView describeView = (COUITextView) ViewBindings.findChildViewById(id, view);
                    if (describeView != null) {
                        id = R.id.tv_wordless_title;
                        COUITextView titleView = (COUITextView) ViewBindings.findChildViewById(id, view);
                        if (titleView != null) {
                            id = R.id.view_no_word_desktop_line;
                            View findChildViewById = ViewBindings.findChildViewById(id, view);
                            if (findChildViewById != null) {
                                // constraintLayout appears twice, filling both rootView and
                                // llSwitchLayoutView.
                                return new BottomDialogToggleBarLayoutBinding(constraintLayout, group, constraintLayout, toggleBarRecyclerView, showNameSwitch, describeView, titleView, findChildViewById);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
