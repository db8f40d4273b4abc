/*
 * Relays app enter and exit events from the platform app-switch service to GestureGuideManager on
 * the bound context's main executor. Entering an app shows the gesture guide if needed, and
 * exiting removes it. getInstance binds only the first context it receives. register and
 * unregister keep this instance in StatusBarBitmapLogRunnable.Holder.INSTANCE's shared observer
 * list, and the system-side observer stays registered only while that list is non-empty.
 */
package com.oplus.splitscreen.observer;

import android.content.Context;
import android.util.Log;

import com.android.wm.shell.splitscreen.tips.GestureGuideManager;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchManager;

import java.util.concurrent.Executor;

import appswitch.StatusBarBitmapLogRunnable;

public class AppSwitchObserver implements OplusAppSwitchManager.OnAppSwitchObserver {

    private static final String TAG = "Split-AppSwitchObserver";

    private Context mContext;
    private Executor mMainExecutor;

    private AppSwitchObserver() {
    }

    @Override
    public void onActivityEnter(OplusAppEnterInfo appEnterInfo) {
    }

    @Override
    public void onActivityExit(OplusAppExitInfo appExitInfo) {
    }

    @Override
    public void onAppEnter(OplusAppEnterInfo appEnterInfo) {
        // The executor is null until init runs through getInstance(Context); an instance taken
        // straight from LazyHolder logs and drops the event instead of throwing.
        if (mMainExecutor == null) {
            Log.e(TAG, "onAppEnter, null executor");
            return;
        }
        // Posting moves the guide work onto the main thread, whatever thread delivered the
        // callback.
        mMainExecutor.execute(() -> GestureGuideManager.getInstance(mContext)
                .showGestureGuideIfNeed(appEnterInfo));
    }

    @Override
    public void onAppExit(OplusAppExitInfo appExitInfo) {
        if (mMainExecutor == null) {
            Log.e(TAG, "onAppExit, null executor");
            return;
        }
        mMainExecutor.execute(() -> GestureGuideManager.getInstance(mContext)
                .removeGestureGuideIfNeed());
    }

    public void register() {
        StatusBarBitmapLogRunnable wrapper = StatusBarBitmapLogRunnable.Holder.INSTANCE;
        Context context = mContext;
        // The holder's monitor makes the empty check and the add atomic against other register and
        // unregister calls.
        synchronized (wrapper) {
            // The shared system observer is registered when the first listener is added
            if (wrapper.mObservers.size() == 0) {
                wrapper.registerAppSwitchObserver(context);
            }
            wrapper.mObservers.add(this);
        }
    }

    public void unregister() {
        StatusBarBitmapLogRunnable wrapper = StatusBarBitmapLogRunnable.Holder.INSTANCE;
        Context context = mContext;
        synchronized (wrapper) {
            // After the last observer leaves, the system observer is unregistered; an exception
            // there is logged and swallowed, so it never reaches the caller.
            wrapper.mObservers.remove(this);
            if (wrapper.mObservers.size() == 0) {
                synchronized (wrapper) {
                    try {
                        wrapper.mAppSwitchManager.unregisterAppSwitchObserver(context,
                                wrapper.mAppSwitchObserver);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("OplusAppSwitchManagerWrapper", "unRegisterAppSwitchObserver failed");
                    }
                }
            }
        }
    }

    public static AppSwitchObserver getInstance(Context context) {
        AppSwitchObserver instance = LazyHolder.getInstance();
        instance.init(context);
        return instance;
    }

    /**
     * A later call with another context keeps the first binding.
     */
    private void init(Context context) {
        if (mContext == null) {
            mContext = context;
            mMainExecutor = mContext.getMainExecutor();
        }
    }

    public static class LazyHolder {
        private static final AppSwitchObserver INSTANCE =
                new AppSwitchObserver();

        private LazyHolder() {
        }

        public static AppSwitchObserver getInstance() {
            return INSTANCE;
        }
    }
}
