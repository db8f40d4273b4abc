/*
 * Wraps the taskbar all-apps search container layout: the root container plus a ViewStub for the
 * search view. The inflate overloads inflate it and call bind. bind casts the root first and then
 * requires the stub, throwing with the stub's resource name if it is absent. The container is kept
 * twice, as the private root and as the public searchContainerAllApps field, both the same object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.allapps.search.TaskbarAppsSearchContainerLayout;

import viewutil.ViewFinder;

public final class TaskbarSearchContainerAllAppsBinding {
    @NonNull
    private final TaskbarAppsSearchContainerLayout rootView;

    /**
     * Same instance as the root. It is exposed publicly because getRoot is the only other way to
     * reach it.
     */
    @NonNull
    public final TaskbarAppsSearchContainerLayout searchContainerAllApps;

    /**
     * Kept by reference. After the stub is inflated it removes itself from the hierarchy, but this
     * field still points to it.
     */
    @NonNull
    public final ViewStub searchViewStub;

    private TaskbarSearchContainerAllAppsBinding(@NonNull TaskbarAppsSearchContainerLayout rootView, @NonNull TaskbarAppsSearchContainerLayout searchContainerAllApps, @NonNull ViewStub searchViewStub) {
        this.rootView = rootView;
        this.searchContainerAllApps = searchContainerAllApps;
        this.searchViewStub = searchViewStub;
    }

    @NonNull
    public TaskbarAppsSearchContainerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarSearchContainerAllAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarSearchContainerAllAppsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that bind gets the container and not the parent. If
        // attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.taskbar_search_container_all_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarSearchContainerAllAppsBinding bind(@NonNull View rootView) {
        // This cast runs before the stub lookup, so a root of the wrong type throws
        // ClassCastException even when the stub is present.
        TaskbarAppsSearchContainerLayout searchContainerAllApps = (TaskbarAppsSearchContainerLayout) rootView;

        // Leaves the block with the id of the required child if it is missing.
        int id;
        missingId: {
            id = R.id.search_view_stub;
            // The only required child. If it is null, the block exits with id still set to
            // R.id.search_view_stub.
            ViewStub searchViewStub = (ViewStub) ViewFinder.findChildViewById(id, rootView);
            if (searchViewStub == null) {
                break missingId;
            }

            // The root is cast again for the rootView parameter, so both constructor arguments are
            // the same container.
            return new TaskbarSearchContainerAllAppsBinding((TaskbarAppsSearchContainerLayout) rootView, searchContainerAllApps, searchViewStub);
        }
        // Converts the stub's id into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
