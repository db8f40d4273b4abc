/*
 * Keeps a static handle to the running Application so other classes can reach a Context, and
 * records the main thread id and a main-thread Handler. Its onCreate also clears the
 * external-storage folder named after the app and installs the crash handler. Constant.FANGWEN is
 * 0 while onCreate runs and 1 once it finishes; MainActivity reads that flag.
 */
package com.android.launcher;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.android.launcher.util.Constant;
import com.cyjh.util.FileUtils;
import com.kaopu.download.kernel.DownloadServiceConnection;

public class BaseApplication extends Application {
	/** 上下文对象 */
    protected static BaseApplication baseApplication = new BaseApplication();
    public static BaseApplication getInstance() {
		return baseApplication;
    }
    private static int mainTid;
    private static Handler handler;
    private DownloadServiceConnection connection;
	@Override
	public void onCreate() {
		super.onCreate();
		Constant.FANGWEN = 0;
		BaseApplication.baseApplication = this;
		mainTid = android.os.Process.myTid();
		// Created inside onCreate, so it is bound to the main thread's looper.
		handler = new Handler();
		String fileName = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getString(R.string.app_name);
		// MainActivity saves downloaded .apk files under this same folder path, so they are
		// cleared on each application start.
		FileUtils.delAllFile(fileName);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
		Constant.FANGWEN = 1;
	}
	public static Context getApplication(){
		return baseApplication;
	}
	/** The launcher's application hands on its context, so that getApplication() is live in its process. */
	public static void attach(Context base) {
		baseApplication = new BaseApplication();
		baseApplication.attachBaseContext(base);
	}
	public static int getMainTid() {
		return mainTid;
	}
	public static Handler getHandler() {
		return handler;
	}
	/**
	 * Called from MainActivity.onCreate; each call creates and binds a new connection.
	 */
	public void initParams(){
		connection  = new DownloadServiceConnection(this);
		connection.bindDownloadService(null);
	}
}
