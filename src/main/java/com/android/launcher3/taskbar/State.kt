/*
 * Names five module-internal states, INIT through REMOVING.
 */
package com.android.launcher3.taskbar

internal enum class State {INIT, DELAYING, NOTIFYING, CONFIRM_ADD, REMOVING}
