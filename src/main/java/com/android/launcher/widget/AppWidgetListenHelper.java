/*
 * Runs a widget-related callback once the device user is unlocked and the widget provider list has
 * been loaded. inject either runs the callback at once on the calling thread, or preloads all
 * providers on a thread pool and then runs it on the main thread. While the user is locked, it
 * posts a ListenConsumerTask that polls every 800 ms. mCanConsumeDirectly records whether
 * providers have been preloaded since the last locale change or locked inject. setLauncher must be
 * called before inject, because getLauncher reads the weak reference it stores.
 */
package com.android.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Singleton;

import com.android.common.LauncherApplication;
import com.android.common.util.OplusAppWidgetUtils;
import com.android.launcher3.Launcher;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.android.common.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * 特殊时机处理操作工具
 */
public class AppWidgetListenHelper {
    private static final String TAG = "AppWidgetListenHelper";
    /**
     * Delay before the callback runs on the main thread after providers are preloaded.
     */
    private static final int CONSUME_DELAY = 50;
    /**
     * Polling interval while the user is still locked; also the first delay unless the launcher
     * was recreated.
     */
    private static final int CONSUME_TASK_DELAY = 800;

    /**
     * True once a provider preload has finished; cleared by a locale change in setLauncher or by
     * an inject while locked.
     */
    private boolean mCanConsumeDirectly;
    private WeakReference<Launcher> mReference;
    private Locale mLocale;
    private ListenConsumerTask mConsumerTask;

    private static final Singleton<AppWidgetListenHelper> sSingleton =
            new Singleton<AppWidgetListenHelper>() {
                @Override
                public AppWidgetListenHelper create() {
                    return new AppWidgetListenHelper();
                }
            };

    private AppWidgetListenHelper() {
    }

    public static AppWidgetListenHelper getInstance() {
        return sSingleton.get();
    }

    private Launcher getLauncher() {
        return mReference.get();
    }

    private Handler getUiHandler() {
        return Executors.MAIN_EXECUTOR.getHandler();
    }


    /**
     * The callback receives null as its argument and runs on whatever thread calls consume.
     */
    private void consume(Consumer doSomething) {
        long start = System.currentTimeMillis();

        doSomething.accept(null);

        LogUtils.d("Widget", "AppWidgetListenHelper",
                "consume, time cost " + (System.currentTimeMillis() - start));
    }

    /**
     * Any pending locked-state task is cancelled first so the same callback is not also run later
     * by the poller.
     */
    private void consumeAsync(Consumer consumable) {
        removeConsumerTask();
        LogUtils.d("Widget", "AppWidgetListenHelper", "consumeAsync ");
        Executors.THREAD_POOL_EXECUTOR.execute(() -> consumeAfterProviderLoad(consumable));
    }

    private void consumeAfterProviderLoad(Consumer callable) {
        long start = System.currentTimeMillis();
        // Preload all providers
        OplusAppWidgetUtils.getAllProviders(LauncherApplication.getAppContext(),
                AppWidgetManager.getInstance(LauncherApplication.getAppContext()), null);//不传过滤条件

        LogUtils.d("Widget", "AppWidgetListenHelper",
                "consumeAsync getAllProviders cost " + (System.currentTimeMillis() - start));
        // The flag is set on the pool thread after the preload, so later injects skip the preload
        // and run the callback synchronously.
        mCanConsumeDirectly = true;
        getUiHandler().postDelayed(() -> consume(callable), CONSUME_DELAY);
    }

    private void removeConsumerTask() {
        LogUtils.d("Widget", TAG, "removeConsumerTask");
        // With no launcher the pending task is not removed and mConsumerTask keeps its value.
        if (getLauncher() == null) {
            LogUtils.w("Widget", TAG, "launcher is null");
            return;
        }

        if (mConsumerTask != null) {
            getUiHandler().removeCallbacks(mConsumerTask);
            mConsumerTask = null;
        }
    }

    /**
     * Checks unlock state on the main thread each time it runs; once unlocked it hands its
     * callback to consumeAsync, which also clears mConsumerTask.
     */
    public class ListenConsumerTask implements Runnable {
        Consumer mConsumer;

        public ListenConsumerTask(Consumer completable) {
            this.mConsumer = completable;
        }

        @Override
        public void run() {
            Launcher launcher = getLauncher();
            if (launcher == null) {
                LogUtils.w("Widget", TAG, "launcher is null, quit: " + mConsumer);
                return;
            }
            boolean isUserUnlocked = UserUtils.isUserUnlocked(launcher);
            LogUtils.d("Widget", TAG, "ListenConsumerTask isUnlock = " + isUserUnlocked);
            if (isUserUnlocked) {
                consumeAsync(mConsumer);
            } else {
                // Re-posts the same instance, so removeCallbacks on mConsumerTask still cancels
                // the repeat.
                getUiHandler().postDelayed(this, CONSUME_TASK_DELAY);
            }
        }
    }

    public void inject(Consumer callable) {
       Launcher launcher = getLauncher();
        if (launcher == null) {
            LogUtils.e(TAG,"launcher is null");
            return;
        }
        // A recreated launcher starts its first unlock check without delay; otherwise the first
        // check waits 800 ms.
        boolean isLaunchRecreated = launcher.mReCreated;
        boolean isUserUnlocked = UserUtils.isUserUnlocked(launcher);
        LogUtils.d("Widget", TAG, "inject mCanConsumeDirectly = " + mCanConsumeDirectly + ", userUnlocked = " + isUserUnlocked
                + ", recreate = " + isLaunchRecreated);
        if (isUserUnlocked) {
            if (mCanConsumeDirectly) {
                consume(callable);
            } else {
                consumeAsync(callable);
            }
        } else {
            if (mCanConsumeDirectly) {
                mCanConsumeDirectly = false;
            }
            // Only one pending locked-state callback is kept: a newer inject replaces the earlier
            // one.
            removeConsumerTask();
            mConsumerTask = new ListenConsumerTask(callable);
            getUiHandler().postDelayed(mConsumerTask, isLaunchRecreated ? 0 : CONSUME_TASK_DELAY);
        }
    }

    /**
     * A null launcher is stored as is, so later injects log and return.
     */
    public void setLauncher(Launcher launcher) {
        mReference = new WeakReference<>(launcher);
        if (launcher != null) {
            Configuration configuration = launcher.getResources().getConfiguration();
            Locale locale = configuration.locale;
            if (locale == null) {
                LocaleList localeList = configuration.getLocales();
                locale = localeList.get(0);
            }
            // Language changed: providers must be reloaded before consuming directly
            if (locale != null && !locale.equals(mLocale)) {
                mLocale = locale;
                mCanConsumeDirectly = false;
            }
        }
    }
}
