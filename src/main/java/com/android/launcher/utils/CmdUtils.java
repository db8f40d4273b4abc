/*
 * Runs device command-line tools as child processes for the launcher. Most helpers pass a fixed
 * argument list to exec, which waits for the process and returns its exit code, or -1 when the
 * process could not start or the wait was interrupted. The install helpers turn exit code 0 into
 * true. queryNotifications instead reads all of dumpsys's standard output into a string wrapped in
 * a CmdResult, and wraps null when reading fails.
 */
package com.android.launcher.utils;

import android.util.Log;

import com.android.launcher.model.CmdResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands of the game launcher (the device's own cmd tool).
 */
public class CmdUtils {
	private static final String TAG = "CmdUtils";

	/** Pulls down the notification bar. */
	public static void callNotificationBar() {
		exec("cmd", "statusbar", "expand-notifications");
	}

	/** Starts a service given as "package/class". */
	public static void startServiceByName(String component) {
		// am startservice -n takes the component in package/class form: a package name, a slash,
		// then a class name.
		exec("am", "startservice", "-n", component);
	}

	/** Opens the app's launcher screen. */
	public static void runApp(String packageName) {
		// monkey sends one event (the final 1) to the given package, limited to activities of the
		// launcher category.
		exec("monkey", "-p", packageName, "-c", "android.intent.category.LAUNCHER", "1");
	}

	/** Marks that the launcher has come up. */
	public static void setLLCFlag() {
		exec("setprop", "droid4x.launcher.llc", "1");
	}

	/** This device ships no Xposed framework: there are no data files to set up. */
	public static void initXposedDataFiles() {
	}

	public static boolean silentInstall(String apkPath) {
		// -r lets pm replace an app that is already installed; any exit code other than 0,
		// including exec's -1, gives false.
		return exec("pm", "install", "-r", apkPath) == 0;
	}

	public static boolean silentUninstall(String packageName) {
		return exec("pm", "uninstall", packageName) == 0;
	}

	/** Tells the other apps whether the user is signed in ("1") or not ("0"). */
	public static void sendLoginStateBroadCast(String action, String isLogin) {
		exec("am", "broadcast", "-a", action, "--es", "isLogin", isLogin);
	}

	/** The notification list as the system prints it. */
	public static CmdResult queryNotifications() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] {"dumpsys", "notification"});
			try (InputStream in = process.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads in 4 KB chunks until end of stream, so the whole output is buffered before
				// the CmdResult is built.
				for (int read; (read = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, read);
				}
				return new CmdResult(out.toString());
			}
		} catch (IOException e) {
			Log.w(TAG, "dumpsys failed: " + e);
			return new CmdResult(null);
		}
	}

	/** Returns the command's exit code, or -1 when it could not run. */
	private static int exec(String... command) {
		try {
			// waitFor blocks the calling thread until the command ends, so every helper holds its
			// caller for the command's whole run.
			return Runtime.getRuntime().exec(command).waitFor();
		} catch (IOException | InterruptedException e) {
			Log.w(TAG, "exec failed: " + e);
			return -1;
		}
	}
}
