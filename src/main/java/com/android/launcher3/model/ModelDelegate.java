/*
 * Holds the hooks of model loading that may differ per launcher variant. This base version allows
 * deep shortcuts only when the app holds the shortcut permission, and does nothing in the other
 * hooks.
 */
package com.android.launcher3.model;

import android.content.Context;

/**
 * The part of the model loading that depends on the launcher flavour (string cache, shortcut
 * permission...).
 */
public class ModelDelegate {

    /** Whether the launcher may load the deep shortcuts (it is the default home). */
    public boolean isShortcutsLoadAllowed(Context context) {
        return com.android.launcher3.util.PackageManagerHelper.hasShortcutsPermission(context);
    }

    /** Loads the strings of the work profile into the cache; the base keeps the defaults. */
    public void loadStringCache(Object cache) {
    }

    /** Called once the workspace is loaded. */
    public void workspaceLoadComplete() {
    }

    /** Called once the model is destroyed. */
    public void destroy() {
    }
}
