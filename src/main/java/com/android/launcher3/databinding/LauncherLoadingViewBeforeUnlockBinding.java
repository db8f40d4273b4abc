/*
 * Binds the launcher_loading_view_before_unlock layout, whose root is a LauncherLoadingView
 * holding a single COUILoadingView. The inflate overloads inflate without attaching, add the
 * result to the parent only on request, then call bind. bind finds the loading view by id and
 * wraps both views, or throws naming the id it could not find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher.views.LauncherLoadingView;
import com.android.launcher3.R;
import com.garberex.appcompat.progressbar.COUILoadingView;

public final class LauncherLoadingViewBeforeUnlockBinding implements ViewBinding {
    @NonNull
    private final LauncherLoadingView rootView;

    @NonNull
    public final COUILoadingView loadingView;

    private LauncherLoadingViewBeforeUnlockBinding(@NonNull LauncherLoadingView rootView,
            @NonNull COUILoadingView loadingView) {
        this.rootView = rootView;
        this.loadingView = loadingView;
    }

    @Override
    @NonNull
    public LauncherLoadingView getRoot() {
        return rootView;
    }

    @NonNull
    public static LauncherLoadingViewBeforeUnlockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LauncherLoadingViewBeforeUnlockBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the layout root itself. A true attachToParent then
        // requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.launcher_loading_view_before_unlock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LauncherLoadingViewBeforeUnlockBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Only one lookup happens here, so on a break id is always R.id.loadingView and the
        // message carries that resource name.
        missingId: {
            id = R.id.loadingView;
            COUILoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            // A root of any type other than LauncherLoadingView makes this cast throw
            // ClassCastException.
            return new LauncherLoadingViewBeforeUnlockBinding((LauncherLoadingView) rootView,
                    loadingView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
