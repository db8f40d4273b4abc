/*
 * A callback contract in which onComplete receives both the task and its TaskResult.
 */
package com.privilin.lib.Utils;

/**
 * Told when a task starts, completes with its result, and stops.
 */
public interface TaskListener {
	void onStart();

	void onComplete(AsyncTask task, TaskResult result);

	void onStop();
}
