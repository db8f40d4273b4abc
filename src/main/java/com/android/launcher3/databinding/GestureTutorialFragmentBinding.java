/*
 * Binds gesture_tutorial_fragment, whose root is a RootSandboxLayout, to eighteen typed child
 * fields. They cover the fake task views, a fake launcher with hotseat, icon and taskbar, the
 * finger dot and ripple, and a feedback panel with title, subtitle, step indicator and two
 * buttons. inflate creates the tree and passes its root to bind, which looks up each child by id
 * in alphabetical id order and builds the holder only when every lookup succeeds. The taskbar
 * child is wrapped in its own GestureTutorialTabletMockTaskbarBinding instead of being stored as a
 * view, so this binding nests another, and any missing child stops binding with a
 * NullPointerException naming the first missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.android.launcher3.views.ClipIconView;
import com.android.quickstep.interaction.AnimatedTaskView;
import com.android.quickstep.interaction.RootSandboxLayout;
import com.android.quickstep.interaction.TutorialStepIndicator;

import y2.ChildViewLookup;

public final class GestureTutorialFragmentBinding {
    @NonNull
    private final RootSandboxLayout rootView;

    @NonNull
    public final CardView bottomTaskView;

    /**
     * Typed as plain View, so bind stores whatever view carries full_task_view without a cast, and
     * no subclass methods are reachable through this field.
     */
    @NonNull
    public final View fullTaskView;

    @NonNull
    public final ImageView gestureTutorialEdgeGestureVideo;

    @NonNull
    public final FrameLayout gestureTutorialFakeHotseatView;

    @NonNull
    public final ClipIconView gestureTutorialFakeIconView;

    @NonNull
    public final RelativeLayout gestureTutorialFakeLauncherView;

    @NonNull
    public final AnimatedTaskView gestureTutorialFakePreviousTaskView;

    @NonNull
    public final FrameLayout gestureTutorialFakeTaskView;

    /**
     * Holds a nested binding, not a view. bind passes the child found under
     * gesture_tutorial_fake_taskbar_view to GestureTutorialTabletMockTaskbarBinding.bind, and this
     * class keeps no direct reference to that view.
     */
    @NonNull
    public final GestureTutorialTabletMockTaskbarBinding gestureTutorialFakeTaskbarView;

    @NonNull
    public final ImageView gestureTutorialFingerDot;

    @NonNull
    public final Button gestureTutorialFragmentActionButton;

    @NonNull
    public final Button gestureTutorialFragmentCloseButton;

    @NonNull
    public final TextView gestureTutorialFragmentFeedbackSubtitle;

    @NonNull
    public final TextView gestureTutorialFragmentFeedbackTitle;

    @NonNull
    public final TutorialStepIndicator gestureTutorialFragmentFeedbackTutorialStep;

    @NonNull
    public final ConstraintLayout gestureTutorialFragmentFeedbackView;

    /**
     * Like fullTaskView, kept as a plain View with no cast applied in bind.
     */
    @NonNull
    public final View gestureTutorialRippleView;

    @NonNull
    public final CardView topTaskView;

    private GestureTutorialFragmentBinding(@NonNull RootSandboxLayout rootView,
                                           @NonNull CardView bottomTaskView, @NonNull View fullTaskView,
                                           @NonNull ImageView gestureTutorialEdgeGestureVideo,
                                           @NonNull FrameLayout gestureTutorialFakeHotseatView,
                                           @NonNull ClipIconView gestureTutorialFakeIconView,
                                           @NonNull RelativeLayout gestureTutorialFakeLauncherView,
                                           @NonNull AnimatedTaskView gestureTutorialFakePreviousTaskView,
                                           @NonNull FrameLayout gestureTutorialFakeTaskView,
                                           @NonNull GestureTutorialTabletMockTaskbarBinding gestureTutorialFakeTaskbarView,
                                           @NonNull ImageView gestureTutorialFingerDot,
                                           @NonNull Button gestureTutorialFragmentActionButton,
                                           @NonNull Button gestureTutorialFragmentCloseButton,
                                           @NonNull TextView gestureTutorialFragmentFeedbackSubtitle,
                                           @NonNull TextView gestureTutorialFragmentFeedbackTitle,
                                           @NonNull TutorialStepIndicator gestureTutorialFragmentFeedbackTutorialStep,
                                           @NonNull ConstraintLayout gestureTutorialFragmentFeedbackView,
                                           @NonNull View gestureTutorialRippleView, @NonNull CardView topTaskView) {
        this.rootView = rootView;
        this.bottomTaskView = bottomTaskView;
        this.fullTaskView = fullTaskView;
        this.gestureTutorialEdgeGestureVideo = gestureTutorialEdgeGestureVideo;
        this.gestureTutorialFakeHotseatView = gestureTutorialFakeHotseatView;
        this.gestureTutorialFakeIconView = gestureTutorialFakeIconView;
        this.gestureTutorialFakeLauncherView = gestureTutorialFakeLauncherView;
        this.gestureTutorialFakePreviousTaskView = gestureTutorialFakePreviousTaskView;
        this.gestureTutorialFakeTaskView = gestureTutorialFakeTaskView;
        this.gestureTutorialFakeTaskbarView = gestureTutorialFakeTaskbarView;
        this.gestureTutorialFingerDot = gestureTutorialFingerDot;
        this.gestureTutorialFragmentActionButton = gestureTutorialFragmentActionButton;
        this.gestureTutorialFragmentCloseButton = gestureTutorialFragmentCloseButton;
        this.gestureTutorialFragmentFeedbackSubtitle = gestureTutorialFragmentFeedbackSubtitle;
        this.gestureTutorialFragmentFeedbackTitle = gestureTutorialFragmentFeedbackTitle;
        this.gestureTutorialFragmentFeedbackTutorialStep = gestureTutorialFragmentFeedbackTutorialStep;
        this.gestureTutorialFragmentFeedbackView = gestureTutorialFragmentFeedbackView;
        this.gestureTutorialRippleView = gestureTutorialRippleView;
        this.topTaskView = topTaskView;
    }

    @NonNull
    public RootSandboxLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GestureTutorialFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GestureTutorialFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached, with parent used only for layout params, and is added
        // afterward when attachToParent is true. That path requires a non-null parent, and because
        // bind runs after the add, a missing child throws with the root already inside parent.
        View root = inflater.inflate(R.layout.gesture_tutorial_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GestureTutorialFragmentBinding bind(@NonNull View rootView) {
        // id records each id before its lookup, so a null result that breaks out of missingId lets
        // the throw report exactly that id. Example: if gesture_tutorial_finger_dot and
        // top_task_view are both absent, the nine earlier lookups pass, the finger-dot check
        // breaks, and the message names only the finger dot because top_task_view is never
        // searched.
        int id;
        missingId: {
            id = R.id.bottom_task_view;
            // Each cast runs before its null check: a view found under the id but of another type
            // fails with ClassCastException instead of the missing-view message, while a null
            // result casts without error.
            CardView bottomTaskView = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (bottomTaskView == null) {
                break missingId;
            }

            id = R.id.full_task_view;
            // No cast here, so full_task_view is accepted as any View type.
            View fullTaskView = ChildViewLookup.findChildViewById(id, rootView);
            if (fullTaskView == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_edge_gesture_video;
            ImageView gestureTutorialEdgeGestureVideo = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialEdgeGestureVideo == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fake_hotseat_view;
            FrameLayout gestureTutorialFakeHotseatView = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFakeHotseatView == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fake_icon_view;
            ClipIconView gestureTutorialFakeIconView = (ClipIconView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFakeIconView == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fake_launcher_view;
            RelativeLayout gestureTutorialFakeLauncherView = (RelativeLayout) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFakeLauncherView == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fake_previous_task_view;
            // The cast ties this lookup to AnimatedTaskView; changing the layout's element type
            // for this id makes binding fail at this line.
            AnimatedTaskView gestureTutorialFakePreviousTaskView = (AnimatedTaskView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFakePreviousTaskView == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fake_task_view;
            FrameLayout gestureTutorialFakeTaskView = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFakeTaskView == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fake_taskbar_view;
            // Fetched as a plain View because it is wrapped below rather than stored; the null
            // check still makes a missing taskbar report this id.
            View gestureTutorialFakeTaskbarView = ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFakeTaskbarView == null) {
                break missingId;
            }
            // Runs at once, before the remaining lookups; any exception it throws propagates out
            // of this bind unchanged and bypasses the missing-view message below.
            GestureTutorialTabletMockTaskbarBinding binding_gestureTutorialFakeTaskbarView =
                    GestureTutorialTabletMockTaskbarBinding.bind(gestureTutorialFakeTaskbarView);

            id = R.id.gesture_tutorial_finger_dot;
            ImageView gestureTutorialFingerDot = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFingerDot == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fragment_action_button;
            Button gestureTutorialFragmentActionButton = (Button) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFragmentActionButton == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fragment_close_button;
            Button gestureTutorialFragmentCloseButton = (Button) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFragmentCloseButton == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fragment_feedback_subtitle;
            TextView gestureTutorialFragmentFeedbackSubtitle = (TextView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFragmentFeedbackSubtitle == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fragment_feedback_title;
            TextView gestureTutorialFragmentFeedbackTitle = (TextView) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFragmentFeedbackTitle == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fragment_feedback_tutorial_step;
            TutorialStepIndicator gestureTutorialFragmentFeedbackTutorialStep =
                    (TutorialStepIndicator) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFragmentFeedbackTutorialStep == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_fragment_feedback_view;
            ConstraintLayout gestureTutorialFragmentFeedbackView = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialFragmentFeedbackView == null) {
                break missingId;
            }

            id = R.id.gesture_tutorial_ripple_view;
            // Like full_task_view, the ripple view is accepted uncast as any View.
            View gestureTutorialRippleView = ChildViewLookup.findChildViewById(id, rootView);
            if (gestureTutorialRippleView == null) {
                break missingId;
            }

            id = R.id.top_task_view;
            CardView topTaskView = (CardView) ChildViewLookup.findChildViewById(id, rootView);
            if (topTaskView == null) {
                break missingId;
            }

            // The root is cast to RootSandboxLayout only after every lookup succeeds, so a root of
            // another type fails here with ClassCastException even when all children exist.
            return new GestureTutorialFragmentBinding((RootSandboxLayout) rootView, bottomTaskView,
                    fullTaskView, gestureTutorialEdgeGestureVideo, gestureTutorialFakeHotseatView,
                    gestureTutorialFakeIconView, gestureTutorialFakeLauncherView,
                    gestureTutorialFakePreviousTaskView, gestureTutorialFakeTaskView,
                    binding_gestureTutorialFakeTaskbarView, gestureTutorialFingerDot,
                    gestureTutorialFragmentActionButton, gestureTutorialFragmentCloseButton,
                    gestureTutorialFragmentFeedbackSubtitle, gestureTutorialFragmentFeedbackTitle,
                    gestureTutorialFragmentFeedbackTutorialStep, gestureTutorialFragmentFeedbackView,
                    gestureTutorialRippleView, topTaskView);
        }
        // Reached only through break missingId; getResourceName converts the recorded id into its
        // full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
