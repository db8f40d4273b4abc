/*
 * Remembers a permission manager and an anchor view so that a later button event can open the
 * permission screen. showAccessibilityGuideTutorial must be called first; until then
 * handleOpenAccessibilityEvent does nothing.
 */
package com.android.launcher3.card.uscard

import android.content.Context
import android.view.View

/**
 * Guides the user from the advice card's button to granting the assistant's enhanced-service
 * (accessibility) permission: the permission screen opens from the button it was set up for.
 */
class DynamicPermissionGuideView(private val context: Context, private var anchorView: View?) {
    private var permissionManager: USRelatedPermissionManager? = null

    fun showAccessibilityGuideTutorial(permissionManager: USRelatedPermissionManager) {
        this.permissionManager = permissionManager
    }

    fun setView(view: View?) {
        anchorView = view
    }

    fun handleOpenAccessibilityEvent() {
        // The anchor's context is preferred, falling back to the constructor's context when no
        // anchor is set.
        val ctx = anchorView?.context ?: context
        permissionManager?.launchKeyPermissionActivity(ctx)
    }
}
