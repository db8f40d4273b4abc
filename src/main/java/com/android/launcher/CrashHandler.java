/*
 * A single instance installs itself as the default uncaught-exception handler in init and keeps
 * the handler it replaced. On a crash it logs the package and thread name, then passes the
 * exception to that earlier handler.
 */
package com.android.launcher;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception of the game launcher, then hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any crash is handled, because uncaughtException reads context.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
        // With no earlier handler, logging is the only thing that happens.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
