package io.branch.search.internal.interfaces;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.branch.search.AppLaunchEvent;
import io.branch.search.BundleManager;
import io.branch.search.ConnectivityMonitor;
import io.branch.search.IBranchClosableObject;
import io.branch.search.SessionManager;
import io.branch.search.TaskRunner;
import io.branch.search.UsageManager;
import io.branch.search.Util;

import tasks.LocalInterfaceTask;

/**
 * Sets up the local usage and bundle managers, connectivity monitoring and the
 * broadcast receivers they rely on, and releases them again on close.
 */
@SuppressLint("StaticFieldLeak")
public class LocalInterface implements IBranchClosableObject {

    /**
     * Both stay null when the configuration is disabled at construction, so every use below checks
     * for null first.
     */
    public UsageManager usageManager;
    public BundleManager bundleManager;

    // Monitors network connectivity changes.
    public ConnectivityMonitor connectivityMonitor;

    // Broadcast receivers for our callbacks.
    // This class is responsible for unregistering them.
    public BroadcastReceiver localeReceiver;
    public BroadcastReceiver profileRemovedReceiver;
    public BroadcastReceiver profileAddedReceiver;

    // Listener for back-to-foreground state transitions; refreshes usage once
    // while the app is the default launcher.
    public static final Object observerLock = new Object();
    /**
     * The flag lives inside this observer, so usage is refreshed at most once per observer
     * instance. The refresh happens only while usageManager exists and the app is the default
     * launcher.
     */
    public LifecycleObserver foregroundObserver = new LifecycleObserver() {
        public boolean resumedOnce = false;
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onForeground() {
            if (usageManager != null && !resumedOnce &&
                    Util.isDefaultLauncher(branch.getContext()) &&
                    !resumedOnce) {
                usageManager.refresh(null);
                resumedOnce = true;
            }
        }
    };

    @NonNull
    public final SessionManager branch;

    /**
     * It registers itself as closable before the disabled check, so close() still runs for a
     * disabled session. In that case every manager and receiver field is null and only the
     * foreground observer is removed.
     */
    public LocalInterface(@NonNull SessionManager sessionManager) {

        this.branch = sessionManager;
        sessionManager.registerClosable(this);

        if (sessionManager.getConfiguration().isDisabled()) {
            return;
        }

        Context context = sessionManager.getContext();

        // Initialize usage manager first.
        usageManager = new UsageManager(sessionManager);

        // Initialize network monitor; it is registered below.
        connectivityMonitor = new ConnectivityMonitor(context, usageManager);

        // Now initialize the bundle manager and connect it with UsageManager.
        bundleManager = new BundleManager(sessionManager);
        // The bundle and usage managers are linked both ways before connectivity monitoring
        // starts. The bundle manager is started last, after every receiver is registered.
        bundleManager.setBundleListener(usageManager);
        bundleManager.setUpdateListener(usageManager);
        usageManager.setBundleManager(bundleManager);

        connectivityMonitor.register();

        // Now initialize the broadcast receivers.
        // First locale change.
        if (localeReceiver == null) {
            // The receivers read owner.usageManager without a null check. This holds because they
            // are registered only after usageManager has been created.
            localeReceiver =
                    new LocaleChangeReceiver(this);
            context.registerReceiver(localeReceiver,
                    new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        } else {
            sessionManager.logError("LocalInterface", "Registering duplicate callback for language changes.");
        }

        TaskRunner.execute(new LocalInterfaceTask(this));

        // Receive callback when a user profile is removed.
        if (profileRemovedReceiver == null) {
            profileRemovedReceiver =
                    new ProfileRemovedReceiver(this);
            context.registerReceiver(profileRemovedReceiver,
                    new IntentFilter("android.intent.action.MANAGED_PROFILE_REMOVED"));
        } else {
            sessionManager.logError("LocalInterface", "Registering duplicate callback for user profile removed.");
        }

        // Receive callback when a user profile is added.
        if (profileAddedReceiver == null) {
            profileAddedReceiver =
                    new ProfileAddedReceiver(this);
            context.registerReceiver(profileAddedReceiver,
                    new IntentFilter("android.intent.action.MANAGED_PROFILE_ADDED"));
        } else {
            sessionManager.logError("LocalInterface", "Registering duplicate callback for user profile added.");
        }

        // Start the bundle manager.
        bundleManager.start();
    }

    /**
     * Only receivers that were registered are unregistered. Unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    @Override public void close() {
        if (branch != null) {
            Context context = branch.getContext();
            // Stop connectivity monitoring.
            if (connectivityMonitor != null) {
                connectivityMonitor.unregister();
            }

            // Remove the foreground observer.
            synchronized (observerLock) {
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(foregroundObserver);
            }

            // Unregister broadcast receivers.
            if (profileAddedReceiver != null) {
                context.unregisterReceiver(profileAddedReceiver);
            }
            if (profileRemovedReceiver != null) {
                context.unregisterReceiver(profileRemovedReceiver);
            }
            if (localeReceiver != null) {
                context.unregisterReceiver(localeReceiver);
            }
        }
    }

    /**
     * Events are dropped when the session is disabled or when no usage manager was created.
     */
    public void dispatch(@NonNull AppLaunchEvent ale) {

        // Send to UsageManager
        if (usageManager != null && !branch.getConfiguration().isDisabled()) {
            usageManager.onAppLaunch(ale);
        }
    }
}
