/*
 * Adapts WMShellModule.provideDesktopTaskChangeListener to Dagger's Factory interface. The
 * constructor or create() stores a Context provider and a DesktopUserRepositories provider. Each
 * get() pulls one value from each provider and passes them to the static
 * provideDesktopTaskChangeListener, which forwards them to the module and refuses a null result.
 * An empty Optional is still returned as is; only a null reference is rejected.
 */
package com.android.wm.shell.dagger;

import android.content.Context;

import com.android.wm.shell.desktopmode.DesktopUserRepositories;
import com.android.wm.shell.freeform.TaskChangeListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.Optional;

/** Factory that supplies the desktop task change listener from {@link WMShellModule}. */
public final class WMShellModule_ProvideDesktopTaskChangeListenerFactory implements Factory<Optional<TaskChangeListener>> {
  /**
   * Resolved only inside get(), so constructing the factory fetches neither dependency.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DesktopUserRepositories> desktopUserRepositoriesProvider;

  public WMShellModule_ProvideDesktopTaskChangeListenerFactory(
      Provider<Context> contextProvider,
      Provider<DesktopUserRepositories> desktopUserRepositoriesProvider) {
    this.contextProvider = contextProvider;
    this.desktopUserRepositoriesProvider = desktopUserRepositoriesProvider;
  }

  @Override
  public Optional<TaskChangeListener> get() {
    // Nothing is cached here: every call asks both providers again and calls the module method
    // again, so any single-instance behavior comes from the providers or from scoping outside this
    // class.
    return provideDesktopTaskChangeListener(contextProvider.get(), desktopUserRepositoriesProvider.get());
  }

  public static WMShellModule_ProvideDesktopTaskChangeListenerFactory create(
      Provider<Context> contextProvider,
      Provider<DesktopUserRepositories> desktopUserRepositoriesProvider) {
    return new WMShellModule_ProvideDesktopTaskChangeListenerFactory(contextProvider, desktopUserRepositoriesProvider);
  }

  /**
   * Takes plain values instead of providers and needs no factory instance;
   * checkNotNullFromProvides throws NullPointerException when the module returns null.
   */
  public static Optional<TaskChangeListener> provideDesktopTaskChangeListener(Context context,
      DesktopUserRepositories desktopUserRepositories) {
    Optional<TaskChangeListener> taskChangeListener = WMShellModule.provideDesktopTaskChangeListener(context, desktopUserRepositories);
    // Rejects a null value returned by the module.
    Preconditions.checkNotNullFromProvides(taskChangeListener);
    return taskChangeListener;
  }
}
