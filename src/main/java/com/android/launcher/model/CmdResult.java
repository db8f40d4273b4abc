/*
 * Wraps a command's printed output in one public, mutable field.
 */
package com.android.launcher.model;

/**
 * What a shell command printed; null when it could not run.
 */
public class CmdResult {
	public String result;

	public CmdResult(String result) {
		this.result = result;
	}
}
