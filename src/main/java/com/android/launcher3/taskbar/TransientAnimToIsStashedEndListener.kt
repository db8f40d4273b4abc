/*
 * Adds nothing to AnimatorListenerAdapter, so every callback does nothing.
 */
package com.android.launcher3.taskbar

import android.animation.AnimatorListenerAdapter

class TransientAnimToIsStashedEndListener: AnimatorListenerAdapter() {
}
