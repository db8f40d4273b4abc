// Stand-in for the window manager shell's com.android.wm.shell.freeform.TaskChangeListener
// (system UI): told of task changes in desktop mode.
package com.android.wm.shell.freeform;

/**
 * Declares no callbacks here, unlike the shell interface.
 */
public interface TaskChangeListener {
}
