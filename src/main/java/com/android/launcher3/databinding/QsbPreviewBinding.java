/*
 * Binds the search-box preview layout, whose root is a QsbContainerView. inflate creates it
 * detached, optionally attaches it, and passes it to bind, which checks only for null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.qsb.QsbContainerView;

public final class QsbPreviewBinding {
    private final QsbContainerView rootView;

    /**
     * Set to the same object as rootView, so both fields name the root container.
     */
    public final QsbContainerView searchContainerWorkspace;

    private QsbPreviewBinding(QsbContainerView qsbContainerView, QsbContainerView qsbContainerView2) {
        this.rootView = qsbContainerView;
        this.searchContainerWorkspace = qsbContainerView2;
    }

    public static QsbPreviewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static QsbPreviewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.qsb_preview, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public QsbContainerView getRootView() {
        return this.rootView;
    }

    public static QsbPreviewBinding bind(View view) {
        if (view != null) {
            // The one view is cast twice and stored in both fields. A root of another type throws
            // ClassCastException.
            return new QsbPreviewBinding((QsbContainerView) view, (QsbContainerView) view);
        }
        // A null view is reported under the name rootView.
        throw new NullPointerException("rootView");
    }
}
