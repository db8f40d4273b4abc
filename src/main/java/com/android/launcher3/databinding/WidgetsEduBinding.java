/*
 * Wraps the widgets_edu layout, whose root is a WidgetsEduView holding a Button, two TextViews and
 * a LinearLayout. The inflate overloads inflate the layout and hand its root to bind. bind looks
 * up the four children in order and builds the binding only when all are non-null. On the first
 * null lookup it throws a NullPointerException that names that view's id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.views.WidgetsEduView;

import bindingutil.ViewFinder;

/**
 * A class representing the binding for the WidgetsEdu view.
 */
public final class WidgetsEduBinding {
    private final WidgetsEduView rootView;

    public final Button eduCloseButton;

    public final TextView eduContent;

    public final TextView eduHeader;

    public final LinearLayout eduView;

    /**
     * Private, so instances exist only after bind found every child, and none of the public fields
     * is ever null.
     */
    private WidgetsEduBinding(WidgetsEduView rootView, Button eduCloseButton,
            TextView eduContent, TextView eduHeader,
            LinearLayout eduView) {
        this.rootView = rootView;
        this.eduCloseButton = eduCloseButton;
        this.eduContent = eduContent;
        this.eduHeader = eduHeader;
        this.eduView = eduView;
    }

    public WidgetsEduView getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetsEduBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetsEduBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the parent must be non-null, since the root is added to it with
        // addView after inflation.
        View root = inflater.inflate(R.layout.widgets_edu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetsEduBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.edu_close_button;
            Button eduCloseButton = (Button) ViewFinder.findChild(id, rootView);
            if (eduCloseButton == null) {
                break missingId;
            }

            id = R.id.edu_content;
            TextView eduContent = (TextView) ViewFinder.findChild(id, rootView);
            if (eduContent == null) {
                break missingId;
            }

            id = R.id.edu_header;
            TextView eduHeader = (TextView) ViewFinder.findChild(id, rootView);
            if (eduHeader == null) {
                break missingId;
            }

            id = R.id.edu_view;
            LinearLayout eduView = (LinearLayout) ViewFinder.findChild(id, rootView);
            if (eduView == null) {
                break missingId;
            }

            // The root is cast only here, after all four lookups succeed, and a root that is not a
            // WidgetsEduView fails with ClassCastException.
            return new WidgetsEduBinding((WidgetsEduView) rootView, eduCloseButton, eduContent,
                    eduHeader, eduView);
        }
        // id still holds the failing lookup. For example, if edu_close_button and edu_content were
        // found but edu_header was null, the message names edu_header.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
