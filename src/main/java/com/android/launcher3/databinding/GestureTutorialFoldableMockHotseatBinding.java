/*
 * Binds gesture_tutorial_foldable_mock_hotseat, a ConstraintLayout root holding six CardView
 * hotseat icons and a CardView search bar. inflate builds the tree and passes its root to bind.
 * bind checks the seven ids in order, icons 1 through 6 and then the search bar. It either returns
 * a holder with all seven set or throws a NullPointerException naming the first id not found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class GestureTutorialFoldableMockHotseatBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The six icon fields map one-to-one, in number order, to hotseat_icon_1 through
     * hotseat_icon_6.
     */
    @NonNull
    public final CardView hotseatIcon1;

    @NonNull
    public final CardView hotseatIcon2;

    @NonNull
    public final CardView hotseatIcon3;

    @NonNull
    public final CardView hotseatIcon4;

    @NonNull
    public final CardView hotseatIcon5;

    @NonNull
    public final CardView hotseatIcon6;

    @NonNull
    public final CardView hotseatSearchBar;

    /**
     * Private, so only bind constructs it, after every view has passed its null check. All seven
     * view arguments share the CardView type and are taken by position, so a swapped pair would
     * still compile but bind the wrong views.
     */
    private GestureTutorialFoldableMockHotseatBinding(@NonNull ConstraintLayout rootView,
                                                      @NonNull CardView hotseatIcon1, @NonNull CardView hotseatIcon2,
                                                      @NonNull CardView hotseatIcon3, @NonNull CardView hotseatIcon4,
                                                      @NonNull CardView hotseatIcon5, @NonNull CardView hotseatIcon6,
                                                      @NonNull CardView hotseatSearchBar) {
        this.rootView = rootView;
        this.hotseatIcon1 = hotseatIcon1;
        this.hotseatIcon2 = hotseatIcon2;
        this.hotseatIcon3 = hotseatIcon3;
        this.hotseatIcon4 = hotseatIcon4;
        this.hotseatIcon5 = hotseatIcon5;
        this.hotseatIcon6 = hotseatIcon6;
        this.hotseatSearchBar = hotseatSearchBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GestureTutorialFoldableMockHotseatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GestureTutorialFoldableMockHotseatBinding inflate(@NonNull LayoutInflater inflater,
                                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only; attaching is a separate addView, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.gesture_tutorial_foldable_mock_hotseat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GestureTutorialFoldableMockHotseatBinding bind(@NonNull View rootView) {
        // id is written before each lookup so the throw can report it. Example: if hotseat_icon_4
        // is absent, icons 1 to 3 succeed, id becomes hotseat_icon_4, the null check breaks, and
        // the message names hotseat_icon_4 even if icon 5, icon 6 or the search bar are also
        // missing, since those are never checked.
        int id;
        missingId: {
            id = R.id.hotseat_icon_1;
            // A view found under this id that is not a CardView fails the cast with
            // ClassCastException rather than reaching the missing-view message.
            CardView hotseatIcon1 = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (hotseatIcon1 == null) {
                break missingId;
            }

            id = R.id.hotseat_icon_2;
            CardView hotseatIcon2 = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (hotseatIcon2 == null) {
                break missingId;
            }

            id = R.id.hotseat_icon_3;
            CardView hotseatIcon3 = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (hotseatIcon3 == null) {
                break missingId;
            }

            id = R.id.hotseat_icon_4;
            CardView hotseatIcon4 = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (hotseatIcon4 == null) {
                break missingId;
            }

            id = R.id.hotseat_icon_5;
            CardView hotseatIcon5 = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (hotseatIcon5 == null) {
                break missingId;
            }

            id = R.id.hotseat_icon_6;
            CardView hotseatIcon6 = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (hotseatIcon6 == null) {
                break missingId;
            }

            id = R.id.hotseat_search_bar;
            CardView hotseatSearchBar = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (hotseatSearchBar == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all seven lookups succeed.
            return new GestureTutorialFoldableMockHotseatBinding((ConstraintLayout) rootView,
                    hotseatIcon1, hotseatIcon2, hotseatIcon3, hotseatIcon4, hotseatIcon5,
                    hotseatIcon6, hotseatSearchBar);
        }
        // Reached only through a break; the failing id's full resource name completes the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
