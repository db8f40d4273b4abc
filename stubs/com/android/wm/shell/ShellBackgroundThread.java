// Stand-in for the window manager shell's com.android.wm.shell.ShellBackgroundThread (system UI):
// the shell's one background thread and its executor.
package com.android.wm.shell;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.android.wm.shell.common.HandlerExecutor;
import com.android.wm.shell.common.ShellExecutor;

public class ShellBackgroundThread {
    private static ShellExecutor sExecutor;

    public static synchronized ShellExecutor getExecutor() {
        if (sExecutor == null) {
            HandlerThread thread = new HandlerThread("wmshell.background",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            sExecutor = new HandlerExecutor(handler);
        }
        return sExecutor;
    }
}
