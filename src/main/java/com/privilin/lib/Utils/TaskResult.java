/*
 * A plain mutable holder whose public fields callers read and set directly.
 */
package com.privilin.lib.Utils;

/**
 * The outcome of a task: whether it succeeded, an error code and text, and its data.
 */
public class TaskResult {
	public boolean success;
	public int code;
	public String desc;
	public Object data;

	/**
	 * A failed result carrying the given data.
	 */
	public static TaskResult failed(Object data) {
		// code stays 0 and desc stays null; only success and data are set.
		TaskResult result = new TaskResult();
		result.success = false;
		result.data = data;
		return result;
	}
}
