// Stand-in for the window manager shell's executor interface com.android.wm.shell.common.ShellExecutor
// (system UI).
package com.android.wm.shell.common;

import java.util.concurrent.Executor;

/**
 * Lacks the shell interface's blocking-run and thread-check methods.
 */
public interface ShellExecutor extends Executor {
    void executeDelayed(Runnable runnable, long delayMillis);

    void removeCallbacks(Runnable runnable);
}
