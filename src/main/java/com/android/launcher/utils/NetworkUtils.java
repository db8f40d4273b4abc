/*
 * A single worker thread that drains a blocking queue of tasks. A download task fetches one app's
 * file over HTTP and writes it to that package's download path. It reports progress and results to
 * the handler and to DataReporter, then installs the file with pm. A resume task queues again
 * every download stored in the database. Other threads add tasks and mark packages paused; the
 * pause set is guarded by this object's lock, and the queue does its own locking. start() begins
 * processing and interrupt() ends it.
 */
package com.android.launcher.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.launcher.db.DownloadDatabaseController;
import com.android.launcher.model.DownloadAppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the desktop's download tasks one after another and tells the handler how each goes.
 */
public class NetworkUtils extends Thread {
	private final Context mContext;
	private final Handler mHandler;
	private final LinkedBlockingQueue<Task> mTasks = new LinkedBlockingQueue<>();
	/**
	 * Packages whose download stops at its next read. A name stays here until it is removed, so a
	 * download of that package queued again also stops after its first chunk.
	 */
	private final Set<String> mPausedPackageNames = new HashSet<>();

	public NetworkUtils(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	private static class Task {
		final int key;
		final DownloadAppInfo app;
		final String source;

		Task(int key, DownloadAppInfo app, String source) {
			this.key = key;
			this.app = app;
			this.source = source;
		}
	}

	public void addTaskWithoutData(int key) {
		mTasks.add(new Task(key, null, null));
	}

	public void addTask(int key, DownloadAppInfo app, String source) {
		mTasks.add(new Task(key, app, source));
	}

	public synchronized void addPausedPackageName(String packageName) {
		mPausedPackageNames.add(packageName);
	}

	public synchronized void removePausedPackageName(String packageName) {
		mPausedPackageNames.remove(packageName);
	}

	private synchronized boolean isPaused(String packageName) {
		return mPausedPackageNames.contains(packageName);
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				// take() blocks until a task arrives; tasks run one at a time, in queue order.
				Task task = mTasks.take();
				if (task.key == ConstantsUtils.TASK_DOWNLOAD_APP) {
					download(task.app, task.source);
				} else if (task.key == ConstantsUtils.TASK_BACKEND_SILENT_DOWNLOAD) {
					// Downloads cut off by the last stop go on where they were.
					DownloadDatabaseController db = DownloadDatabaseController.getInstance(mContext);
					for (DownloadAppInfo app : db.getAllDownloadAppInfo()) {
						// Each stored download goes to the back of the queue with the source saved
						// for its package, so it runs after the tasks already waiting.
						addTask(ConstantsUtils.TASK_DOWNLOAD_APP, app, db.getDownloadAppSource(app.mPackageName));
					}
				}
			}
		} catch (InterruptedException e) {
			// interrupt() ends the thread
		}
	}

	private void send(int what, DownloadAppInfo app, int arg1) {
		mHandler.sendMessage(Message.obtain(mHandler, what, arg1, 0, app));
	}

	private void download(DownloadAppInfo app, String source) {
		DownloadDatabaseController db = DownloadDatabaseController.getInstance(mContext);
		db.addDownloadTask(app, source);
		// The handler always gets INIT first, then BEGIN_DOWNLOAD, the progress updates and the
		// final result.
		send(ConstantsUtils.MSG_DOWNLOAD_APP_INIT, app, 0);
		DataReporter.downloadStateReport(app.mPackageName, ConstantsUtils.STATE_DOWNLOAD_START, source);
		File file = new File(DownloadAndInstallUtils.getDownloadFilePathByPackageName(app.mPackageName));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(app.mDownloadUrl).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				fail(app, source, ConstantsUtils.ERROR_DOWNLOAD_RESPONSE);
				return;
			}
			send(ConstantsUtils.MSG_DOWNLOAD_APP_BEGIN_DOWNLOAD, app, 0);
			// A size known for the app wins over the header, which is -1 when the server sends
			// none. With neither, progress stays 0 and the size check below is skipped.
			int total = app.size > 0 ? app.size : conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				int lastProgress = -1;
				app.currentSize = 0;
				while ((read = in.read(buffer)) != -1) {
					// Pause is checked after each read but before the write, so the chunk just
					// read is dropped, the partly written file is kept, and no failure message is
					// sent.
					if (isPaused(app.mPackageName)) {
						DataReporter.downloadStateReport(app.mPackageName, ConstantsUtils.STATE_DOWNLOAD_PAUSED, source);
						return;
					}
					out.write(buffer, 0, read);
					app.currentSize += read;
					// 100L widens the product to long: 30,000,000 bytes of 60,000,000 gives
					// 3,000,000,000 / 60,000,000 = 50, where int arithmetic would overflow.
					app.progress = total > 0 ? (int) (app.currentSize * 100L / total) : 0;
					// The database and handler are told only when the whole percent changes, at
					// most about 101 times per download, not once per 8 KB chunk.
					if (app.progress != lastProgress) {
						lastProgress = app.progress;
						db.updateProgress(app.mPackageName, app.progress);
						send(ConstantsUtils.MSG_DOWNLOAD_APP_UPDATE, app, app.progress);
					}
				}
			}
			if (total > 0 && app.currentSize != total) {
				fail(app, source, ConstantsUtils.ERROR_DOWNLOAD_INCOMPITITE_SIZE);
				return;
			}
		} catch (Exception e) {
			fail(app, source, ConstantsUtils.ERROR_DOWNLOAD_EXCEPTION_HAPPENS);
			return;
		}
		app.markDownloadSuccess();
		DataReporter.downloadStateReport(app.mPackageName, ConstantsUtils.STATE_DOWNLOAD_OK, source);
		send(ConstantsUtils.MSG_DOWNLOAD_APP_UPDATE, app, ConstantsUtils.PROGRESS_INSTALLING);
		// pm runs on this thread, so the next queued download waits until this install has
		// finished.
		if (CmdUtils.silentInstall(file.getAbsolutePath())) {
			app.markInstallSuccess();
		} else {
			db.deleteDownloadTask(app.mPackageName);
			send(ConstantsUtils.MSG_INSTALL_APP_FAILED, app, 0);
		}
	}

	private void fail(DownloadAppInfo app, String source, int errorCode) {
		DataReporter.downloadStateReport(app.mPackageName, ConstantsUtils.STATE_DOWNLOAD_FAILED,
				source, String.valueOf(errorCode));
		send(ConstantsUtils.MSG_DOWNLOAD_APP_FAILED, app, errorCode);
	}
}
