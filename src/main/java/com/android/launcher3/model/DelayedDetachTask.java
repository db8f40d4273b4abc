/*
 * Acts as an executor that runs nothing by itself: each command is added to the RunnableList it
 * was built with, and runs only when the owner of that list runs it.
 */
package com.android.launcher3.model;

import androidx.annotation.NonNull;

import com.oplus.basecommon.util.RunnableList;

import java.util.concurrent.Executor;

/**
 * An executor that does not run its tasks but adds them to a list; the list is run later (the
 * binding of the pages not shown first waits this way until the first page is drawn).
 */
public class DelayedDetachTask implements Executor {

    private final RunnableList mTasks;

    public DelayedDetachTask(RunnableList tasks) {
        mTasks = tasks;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        mTasks.add(command);
    }
}
