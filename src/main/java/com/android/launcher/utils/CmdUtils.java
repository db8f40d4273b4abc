package com.android.launcher.utils;

import android.util.Log;

import java.io.IOException;

/**
 * Runs shell commands of the game launcher (the device's own cmd tool).
 */
public class CmdUtils {
	private static final String TAG = "CmdUtils";

	/** Pulls down the notification bar. */
	public static void callNotificationBar() {
		exec("cmd", "statusbar", "expand-notifications");
	}

	/** Returns the command's exit code, or -1 when it could not run. */
	private static int exec(String... command) {
		try {
			return Runtime.getRuntime().exec(command).waitFor();
		} catch (IOException | InterruptedException e) {
			Log.w(TAG, "exec failed: " + e);
			return -1;
		}
	}
}
