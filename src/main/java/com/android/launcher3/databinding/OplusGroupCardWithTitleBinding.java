/*
 * Binds the group card layout that has a title. Its root is a GroupCardView, and its single
 * required child is the card name text view. bind checks for that child and throws a
 * NullPointerException naming it if it is absent. inflate creates the layout and calls bind. The
 * card root is reachable both through getRoot and through the cardRoot field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.card.groupcard.GroupCardView;

import viewbinding.ViewBindings;

public final class OplusGroupCardWithTitleBinding {
    private final GroupCardView rootView;

    public final OplusBubbleTextView cardName;

    /**
     * Refers to the same object as rootView, since bind passes the cast root for both.
     */
    public final GroupCardView cardRoot;

    private OplusGroupCardWithTitleBinding(GroupCardView rootView, OplusBubbleTextView cardName,
            GroupCardView cardRoot) {
        this.rootView = rootView;
        this.cardName = cardName;
        this.cardRoot = cardRoot;
    }

    /**
     * Only one child is looked up, so a missing card_name is the only source of the missing-view
     * error; a root that is not a GroupCardView throws ClassCastException at its cast.
     */
    public static OplusGroupCardWithTitleBinding bind(View view) {
        int id = R.id.card_name;
        OplusBubbleTextView bubbleText = (OplusBubbleTextView) ViewBindings.findChildViewById(id, view);
        if (bubbleText != null) {
            GroupCardView groupCardView = (GroupCardView) view;
            return new OplusGroupCardWithTitleBinding(groupCardView, bubbleText, groupCardView);
        }
        String resName = view.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException(
                "Missing required view with ID: ".concat(resName));
        throw nullPointerException;
    }

    public static OplusGroupCardWithTitleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OplusGroupCardWithTitleBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                         boolean attachToParent) {
        // With attachToParent true, parent must be non-null or addView throws; otherwise the card
        // root stays detached.
        View view = inflater.inflate(R.layout.oplus_group_card_with_title, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public GroupCardView getRoot() {
        return rootView;
    }
}
