/*
 * Gives typed access to the taskbar override layout: a root drag layer holding the nav button
 * area, start and end contextual button frames, the end nav button row, the stashed handle, a
 * scrim and the taskbar view. inflate leads into bind, which looks up six children by id in a
 * fixed order and fails with the first missing id. The drag layer is stored twice, as the private
 * root and as the public taskbarContainer field, and both refer to the same object. A holder
 * exists only if every lookup has succeeded.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.OplusTaskbarDragLayer;
import com.android.launcher3.taskbar.OplusTaskbarView;
import com.android.launcher3.taskbar.StashedHandleView;
import com.android.launcher3.taskbar.TaskbarScrimView;

import viewutil.ViewFinder;

public final class TaskbarOverrideBinding {
    @NonNull
    private final OplusTaskbarDragLayer rootView;

    @NonNull
    public final FrameLayout endContextualButtons;

    @NonNull
    public final LinearLayout endNavButtons;

    @NonNull
    public final FrameLayout navbuttonsView;

    @NonNull
    public final FrameLayout startContextualButtons;

    @NonNull
    public final StashedHandleView stashedHandle;

    /**
     * Same object as the private root. Through this field, callers reach the drag layer the same
     * way they reach the named children.
     */
    @NonNull
    public final OplusTaskbarDragLayer taskbarContainer;

    @NonNull
    public final TaskbarScrimView taskbarScrim;

    @NonNull
    public final OplusTaskbarView taskbarView;

    /**
     * Only bind calls this. It passes the root cast twice, once as rootView and once as
     * taskbarContainer.
     */
    private TaskbarOverrideBinding(@NonNull OplusTaskbarDragLayer rootView, @NonNull FrameLayout endContextualButtons, @NonNull LinearLayout endNavButtons, @NonNull FrameLayout navbuttonsView, @NonNull FrameLayout startContextualButtons, @NonNull StashedHandleView stashedHandle, @NonNull OplusTaskbarDragLayer taskbarContainer, @NonNull TaskbarScrimView taskbarScrim, @NonNull OplusTaskbarView taskbarView) {
        this.rootView = rootView;
        this.endContextualButtons = endContextualButtons;
        this.endNavButtons = endNavButtons;
        this.navbuttonsView = navbuttonsView;
        this.startContextualButtons = startContextualButtons;
        this.stashedHandle = stashedHandle;
        this.taskbarContainer = taskbarContainer;
        this.taskbarScrim = taskbarScrim;
        this.taskbarView = taskbarView;
    }

    @NonNull
    public OplusTaskbarDragLayer getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarOverrideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarOverrideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is done below so that bind
        // receives the drag layer and not the parent. A true attachToParent flag needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.taskbar_override, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarOverrideBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // Six lookups run in the order shown. Example: with the scrim and the taskbar view both
        // absent, the message names taskbar_scrim, because the block exits at the first failure
        // and never tries taskbar_view.
        missingId: {
            id = R.id.end_contextual_buttons;
            FrameLayout endContextualButtons = (FrameLayout) ViewFinder.findChildViewById(id, rootView);
            if (endContextualButtons == null) {
                break missingId;
            }

            id = R.id.end_nav_buttons;
            LinearLayout endNavButtons = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
            if (endNavButtons == null) {
                break missingId;
            }

            id = R.id.navbuttons_view;
            FrameLayout navbuttonsView = (FrameLayout) ViewFinder.findChildViewById(id, rootView);
            if (navbuttonsView == null) {
                break missingId;
            }

            id = R.id.start_contextual_buttons;
            FrameLayout startContextualButtons = (FrameLayout) ViewFinder.findChildViewById(id, rootView);
            if (startContextualButtons == null) {
                break missingId;
            }

            id = R.id.stashed_handle;
            StashedHandleView stashedHandle = (StashedHandleView) ViewFinder.findChildViewById(id, rootView);
            if (stashedHandle == null) {
                break missingId;
            }

            // The container is the root itself, so no lookup or missing-id check applies. A root
            // of another type throws ClassCastException here, before the scrim and taskbar view
            // are looked up.
            OplusTaskbarDragLayer taskbarContainer = (OplusTaskbarDragLayer) rootView;

            id = R.id.taskbar_scrim;
            TaskbarScrimView taskbarScrim = (TaskbarScrimView) ViewFinder.findChildViewById(id, rootView);
            if (taskbarScrim == null) {
                break missingId;
            }

            id = R.id.taskbar_view;
            OplusTaskbarView taskbarView = (OplusTaskbarView) ViewFinder.findChildViewById(id, rootView);
            if (taskbarView == null) {
                break missingId;
            }

            // Casts the root a second time for the rootView parameter. Both arguments end up as
            // the same drag layer instance.
            return new TaskbarOverrideBinding((OplusTaskbarDragLayer) rootView, endContextualButtons, endNavButtons, navbuttonsView, startContextualButtons, stashedHandle, taskbarContainer, taskbarScrim, taskbarView);
        }
        // The id saved by the last attempted lookup becomes the full resource name in the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
