/*
 * Keeps one process-wide instance, created eagerly, holding the Application given to init; the
 * field is null until init runs, and a later init replaces it.
 */
package com.privilin.payPlugin.utils;

import android.app.Application;

/**
 * Holds the application the SDKs run in.
 */
public class SystemHelper {
	private static final SystemHelper INSTANCE = new SystemHelper();
	private Application application;

	public static SystemHelper getInstance() {
		return INSTANCE;
	}

	public void init(Application application) {
		this.application = application;
	}
}
