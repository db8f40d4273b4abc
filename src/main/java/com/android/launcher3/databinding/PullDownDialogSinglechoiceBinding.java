/*
 * Binds the single-choice row of the pull-down dialog: a checkable root holding a list text, a
 * radio button and a second summary text. bind resolves the three children in that order, stops at
 * the first missing one, then casts the root. Both inflate overloads route through bind, so every
 * binding passes the same checks.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.launcher3.R;
import com.garberex.appcompat.checklayout.CheckableLayout;

import bindings.ChildViewFinder;

public final class PullDownDialogSinglechoiceBinding {
    private final CheckableLayout rootView;

    public final TextView listText;

    public final RadioButton radioButton;

    public final TextView summaryText2;

    private PullDownDialogSinglechoiceBinding(CheckableLayout checkableLayout, TextView textView, RadioButton radioButton, TextView textView2) {
        this.rootView = checkableLayout;
        this.listText = textView;
        this.radioButton = radioButton;
        this.summaryText2 = textView2;
    }

    public static PullDownDialogSinglechoiceBinding bind(View view) {
        // Each lookup overwrites id before it runs, so on failure id names the child that came
        // back null. A missing radio_button, for example, is reported even if summary_text2 is
        // also absent, since the later lookups never run.
        int id = R.id.list_text;
        TextView textView = (TextView) ChildViewFinder.findChildView(id, view);
        if (textView != null) {
            id = R.id.radio_button;
            RadioButton radioButton = (RadioButton) ChildViewFinder.findChildView(id, view);
            if (radioButton != null) {
                id = R.id.summary_text2;
                TextView textView2 = (TextView) ChildViewFinder.findChildView(id, view);
                if (textView2 != null) {
                    // A root that is not a CheckableLayout throws ClassCastException here, after
                    // all three children were found.
                    return new PullDownDialogSinglechoiceBinding((CheckableLayout) view, textView, radioButton, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static PullDownDialogSinglechoiceBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return this.rootView;
    }

    public static PullDownDialogSinglechoiceBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached, with the parent only supplying layout params. With attachToParent
        // true, viewGroup must be non-null for addView.
        View inflate = layoutInflater.inflate(R.layout.pull_down_dialog_singlechoice, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public CheckableLayout getRootView() {
        return this.rootView;
    }
}
