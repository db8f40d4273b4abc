/*
 * Holds the four views of gesture_tutorial_dialog, cancel and confirm buttons plus subtitle and
 * title text, under a ConstraintLayout root. inflate creates the view tree and hands its root to
 * bind. bind resolves each child by id in a fixed sequence and builds the holder only once all
 * four are present, so every public field is non-null after a successful bind. A missing child
 * ends binding with a NullPointerException that names it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class GestureTutorialDialogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button gestureTutorialDialogCancelButton;

    @NonNull
    public final Button gestureTutorialDialogConfirmButton;

    @NonNull
    public final TextView gestureTutorialDialogSubtitle;

    @NonNull
    public final TextView gestureTutorialDialogTitle;

    /**
     * Private, so instances come only from bind, which has already checked each view for null.
     */
    private GestureTutorialDialogBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull Button gestureTutorialDialogCancelButton,
                                         @NonNull Button gestureTutorialDialogConfirmButton,
                                         @NonNull TextView gestureTutorialDialogSubtitle, @NonNull TextView gestureTutorialDialogTitle) {
        this.rootView = rootView;
        this.gestureTutorialDialogCancelButton = gestureTutorialDialogCancelButton;
        this.gestureTutorialDialogConfirmButton = gestureTutorialDialogConfirmButton;
        this.gestureTutorialDialogSubtitle = gestureTutorialDialogSubtitle;
        this.gestureTutorialDialogTitle = gestureTutorialDialogTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GestureTutorialDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GestureTutorialDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached with parent used only for layout params; when attachToParent is true
        // the root is added before bind runs, so a bind failure leaves it already in parent.
        View root = inflater.inflate(R.layout.gesture_tutorial_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GestureTutorialDialogBinding bind(@NonNull View rootView) {
        // id tracks the id being looked up, and every break leaves it at the failing one. Example:
        // with the confirm button absent, the cancel lookup passes, id becomes
        // gesture_tutorial_dialog_confirm_button, the lookup returns null and control jumps past
        // the return to the throw.
        int id;
        missingId: {
            id = R.id.gesture_tutorial_dialog_cancel_button;
            Button gestureTutorialDialogCancelButton = (Button) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialDialogCancelButton == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_dialog_confirm_button;
            Button gestureTutorialDialogConfirmButton = (Button) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialDialogConfirmButton == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_dialog_subtitle;
            TextView gestureTutorialDialogSubtitle = (TextView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialDialogSubtitle == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_dialog_title;
            TextView gestureTutorialDialogTitle = (TextView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialDialogTitle == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups succeed; a root that is not a
            // ConstraintLayout fails with ClassCastException.
            return new GestureTutorialDialogBinding((ConstraintLayout) rootView,
                    gestureTutorialDialogCancelButton, gestureTutorialDialogConfirmButton,
                    gestureTutorialDialogSubtitle, gestureTutorialDialogTitle);
        }
        // Only reached via break missingId; the resource name of the failing id is appended to the
        // fixed message text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
