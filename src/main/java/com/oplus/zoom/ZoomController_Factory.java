/*
 * Builds ZoomController instances for Dagger dependency injection. The factory keeps one
 * javax.inject Provider for each constructor dependency, supplied through the constructor or the
 * static create method. On each get() it pulls a value from every provider and passes them in a
 * fixed positional order to newInstance, which calls the ZoomController constructor. Nothing is
 * cached here, so each get() yields a new controller. Whether the dependencies themselves are
 * shared between controllers depends only on what the providers return.
 */
package com.oplus.zoom;

import android.content.Context;
import android.os.Handler;

import com.android.wm.shell.RootTaskDisplayAreaOrganizer;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.DisplayImeController;
import com.android.wm.shell.common.DisplayInsetsController;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.SystemWindows;
import com.android.wm.shell.common.TaskStackListenerImpl;
import com.android.wm.shell.sysui.ShellInit;
import com.android.wm.shell.transition.Transitions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * All fourteen provider fields are final and assigned once in the constructor, so the factory's
 * state never changes after it is built and every get() reads the same providers.
 */
public final class ZoomController_Factory implements Factory<ZoomController> {
    private final Provider<Context> contextProvider;
    private final Provider<DisplayController> displayControllerProvider;
    private final Provider<DisplayImeController> displayImeControllerProvider;
    private final Provider<DisplayInsetsController> displayInsetsControllerProvider;
    private final Provider<TaskStackListenerImpl> taskStackListenerProvider;
    private final Provider<ShellTaskOrganizer> shellTaskOrganizerProvider;
    private final Provider<SystemWindows> systemWindowsProvider;
    private final Provider<SyncTransactionQueue> syncQueueProvider;
    private final Provider<Transitions> transitionsProvider;
    private final Provider<Handler> mainHandlerProvider;
    /**
     * The main and animation executors share the ShellExecutor type, so only their position tells
     * them apart. Swapping them here, in the constructor, or in get() would still compile but
     * would hand the controller the wrong executor.
     */
    private final Provider<ShellExecutor> mainExecutorProvider;
    private final Provider<ShellExecutor> animExecutorProvider;
    private final Provider<RootTaskDisplayAreaOrganizer> rootTDAOrganizerProvider;
    private final Provider<ShellInit> shellInitProvider;

    /**
     * Stores the providers without calling them or checking them for null. A null provider
     * therefore only shows up as a NullPointerException when get() runs, and no dependency is
     * resolved at construction time.
     */
    public ZoomController_Factory(Provider<Context> contextProvider, Provider<DisplayController> displayControllerProvider, Provider<DisplayImeController> displayImeControllerProvider, Provider<DisplayInsetsController> displayInsetsControllerProvider, Provider<TaskStackListenerImpl> taskStackListenerProvider, Provider<ShellTaskOrganizer> shellTaskOrganizerProvider, Provider<SystemWindows> systemWindowsProvider, Provider<SyncTransactionQueue> syncQueueProvider, Provider<Transitions> transitionsProvider, Provider<Handler> mainHandlerProvider, Provider<ShellExecutor> mainExecutorProvider, Provider<ShellExecutor> animExecutorProvider, Provider<RootTaskDisplayAreaOrganizer> rootTDAOrganizerProvider, Provider<ShellInit> shellInitProvider) {
        this.contextProvider = contextProvider;
        this.displayControllerProvider = displayControllerProvider;
        this.displayImeControllerProvider = displayImeControllerProvider;
        this.displayInsetsControllerProvider = displayInsetsControllerProvider;
        this.taskStackListenerProvider = taskStackListenerProvider;
        this.shellTaskOrganizerProvider = shellTaskOrganizerProvider;
        this.systemWindowsProvider = systemWindowsProvider;
        this.syncQueueProvider = syncQueueProvider;
        this.transitionsProvider = transitionsProvider;
        this.mainHandlerProvider = mainHandlerProvider;
        this.mainExecutorProvider = mainExecutorProvider;
        this.animExecutorProvider = animExecutorProvider;
        this.rootTDAOrganizerProvider = rootTDAOrganizerProvider;
        this.shellInitProvider = shellInitProvider;
    }

    /**
     * Static equivalent of the constructor, taking the same fourteen providers in the same order.
     * It returns a new factory on every call, with no shared instance kept.
     */
    public static ZoomController_Factory create(Provider<Context> contextProvider, Provider<DisplayController> displayControllerProvider, Provider<DisplayImeController> displayImeControllerProvider, Provider<DisplayInsetsController> displayInsetsControllerProvider, Provider<TaskStackListenerImpl> taskStackListenerProvider, Provider<ShellTaskOrganizer> shellTaskOrganizerProvider, Provider<SystemWindows> systemWindowsProvider, Provider<SyncTransactionQueue> syncQueueProvider, Provider<Transitions> transitionsProvider, Provider<Handler> mainHandlerProvider, Provider<ShellExecutor> mainExecutorProvider, Provider<ShellExecutor> animExecutorProvider, Provider<RootTaskDisplayAreaOrganizer> rootTDAOrganizerProvider, Provider<ShellInit> shellInitProvider) {
        return new ZoomController_Factory(contextProvider, displayControllerProvider, displayImeControllerProvider, displayInsetsControllerProvider, taskStackListenerProvider, shellTaskOrganizerProvider, systemWindowsProvider, syncQueueProvider, transitionsProvider, mainHandlerProvider, mainExecutorProvider, animExecutorProvider, rootTDAOrganizerProvider, shellInitProvider);
    }

    /**
     * Builds a controller directly from already resolved dependencies, bypassing the providers.
     * Because get() routes through here, any change to the ZoomController constructor's parameters
     * has to be matched in this parameter list, in the fields, and in get().
     */
    public static ZoomController newInstance(Context context, DisplayController displayController, DisplayImeController displayImeController, DisplayInsetsController displayInsetsController, TaskStackListenerImpl taskStackListener, ShellTaskOrganizer shellTaskOrganizer, SystemWindows systemWindows, SyncTransactionQueue syncQueue, Transitions transitions, Handler mainHandler, ShellExecutor mainExecutor, ShellExecutor animExecutor, RootTaskDisplayAreaOrganizer rootTdaOrganizer, ShellInit shellInit) {
        return new ZoomController(context, displayController, displayImeController, displayInsetsController, taskStackListener, shellTaskOrganizer, systemWindows, syncQueue, transitions, mainHandler, mainExecutor, animExecutor, rootTdaOrganizer, shellInit);
    }

    @Override
    public ZoomController get() {
        // Calls each provider's get() exactly once, left to right in argument order, so one
        // controller costs fourteen provider lookups. A provider that creates a fresh object or
        // has side effects does so on every call. If any provider throws, the exception
        // propagates, the later providers are not asked, and no controller is built.
        return newInstance(this.contextProvider.get(), this.displayControllerProvider.get(), this.displayImeControllerProvider.get(), this.displayInsetsControllerProvider.get(), this.taskStackListenerProvider.get(), this.shellTaskOrganizerProvider.get(), this.systemWindowsProvider.get(), this.syncQueueProvider.get(), this.transitionsProvider.get(), this.mainHandlerProvider.get(), this.mainExecutorProvider.get(), this.animExecutorProvider.get(), this.rootTDAOrganizerProvider.get(), this.shellInitProvider.get());
    }
}
