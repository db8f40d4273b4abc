/*
 * Declares one no-argument callback, onExtraWorkspacePathChanged, for implementers to receive.
 */
package com.android.common.util;

public interface OnExtraWorkspacePathChangedListener {

    void onExtraWorkspacePathChanged();
}
