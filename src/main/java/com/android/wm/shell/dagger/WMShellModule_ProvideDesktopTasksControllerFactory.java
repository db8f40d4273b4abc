/*
 * Builds the DesktopTasksController for Dagger by feeding 45 separately injected dependencies into
 * WMShellModule.provideDesktopTasksController. The constructor, or the equivalent static create(),
 * only stores one Provider per dependency, and nothing is resolved until get() runs. Each get()
 * then calls every provider's get() once, in field order, and passes the results by position to
 * the static provideDesktopTasksController. That method forwards them unchanged to the module and
 * hands the module's result to a Preconditions call before returning it. The constructor,
 * create(), get() and both provide methods share one parameter order, so all five must change
 * together when a dependency is added or removed.
 */
package com.android.wm.shell.dagger;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;

import com.android.internal.jank.InteractionJankMonitor;
import com.android.wm.shell.RootTaskDisplayAreaOrganizer;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.bubbles.BubbleController;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.HomeIntentProvider;
import com.android.wm.shell.common.LaunchAdjacentController;
import com.android.wm.shell.common.MultiInstanceHelper;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.UserProfileContexts;
import com.android.wm.shell.desktopmode.DesktopImmersiveController;
import com.android.wm.shell.desktopmode.DesktopMixedTransitionHandler;
import com.android.wm.shell.desktopmode.DesktopModeDragAndDropTransitionHandler;
import com.android.wm.shell.desktopmode.DesktopModeEventLogger;
import com.android.wm.shell.desktopmode.DesktopModeLoggerTransitionObserver;
import com.android.wm.shell.desktopmode.DesktopModeMoveToDisplayTransitionHandler;
import com.android.wm.shell.desktopmode.DesktopModeUiEventLogger;
import com.android.wm.shell.desktopmode.DesktopTasksController;
import com.android.wm.shell.desktopmode.DesktopTasksLimiter;
import com.android.wm.shell.desktopmode.DesktopUserRepositories;
import com.android.wm.shell.desktopmode.DragToDesktopTransitionHandler;
import com.android.wm.shell.desktopmode.DragToDisplayTransitionHandler;
import com.android.wm.shell.desktopmode.EnterDesktopTaskTransitionHandler;
import com.android.wm.shell.desktopmode.ExitDesktopTaskTransitionHandler;
import com.android.wm.shell.desktopmode.OverviewToDesktopTransitionObserver;
import com.android.wm.shell.desktopmode.ReturnToDragStartAnimator;
import com.android.wm.shell.desktopmode.ToggleResizeDesktopTaskTransitionHandler;
import com.android.wm.shell.desktopmode.desktopwallpaperactivity.DesktopWallpaperActivityTokenProvider;
import com.android.wm.shell.desktopmode.multidesks.DesksOrganizer;
import com.android.wm.shell.desktopmode.multidesks.DesksTransitionObserver;
import com.android.wm.shell.desktopmode.persistence.DesktopRepositoryInitializer;
import com.android.wm.shell.draganddrop.DragAndDropController;
import com.android.wm.shell.recents.RecentTasksController;
import com.android.wm.shell.recents.RecentsTransitionHandler;
import com.android.wm.shell.shared.desktopmode.DesktopModeCompatPolicy;
import com.android.wm.shell.sysui.ShellCommandHandler;
import com.android.wm.shell.sysui.ShellController;
import com.android.wm.shell.sysui.ShellInit;
import com.android.wm.shell.transition.FocusTransitionObserver;
import com.android.wm.shell.transition.Transitions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.Optional;

/** Factory that supplies the {@link DesktopTasksController} from {@link WMShellModule}. */
public final class WMShellModule_ProvideDesktopTasksControllerFactory implements Factory<DesktopTasksController> {
  /**
   * Every field holds a provider, not a value; dependencies are fetched only inside get(), so
   * constructing this factory resolves none of the 45.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ShellInit> shellInitProvider;

  private final Provider<ShellCommandHandler> shellCommandHandlerProvider;

  private final Provider<ShellController> shellControllerProvider;

  private final Provider<DisplayController> displayControllerProvider;

  private final Provider<ShellTaskOrganizer> shellTaskOrganizerProvider;

  private final Provider<SyncTransactionQueue> syncQueueProvider;

  private final Provider<RootTaskDisplayAreaOrganizer> rootTaskDisplayAreaOrganizerProvider;

  private final Provider<DragAndDropController> dragAndDropControllerProvider;

  private final Provider<Transitions> transitionsProvider;

  private final Provider<KeyguardManager> keyguardManagerProvider;

  private final Provider<ReturnToDragStartAnimator> returnToDragStartAnimatorProvider;

  /**
   * This is the first of six Optional-typed dependencies, along with the immersive controller,
   * tasks limiter, recent tasks controller, bubble controller and desks transition observer;
   * whatever Optional the provider returns, empty or present, is passed to the module unchanged.
   */
  private final Provider<Optional<DesktopMixedTransitionHandler>> desktopMixedTransitionHandlerProvider;

  private final Provider<EnterDesktopTaskTransitionHandler> enterDesktopTransitionHandlerProvider;

  private final Provider<ExitDesktopTaskTransitionHandler> exitDesktopTransitionHandlerProvider;

  private final Provider<DesktopModeDragAndDropTransitionHandler> desktopModeDragAndDropTransitionHandlerProvider;

  private final Provider<ToggleResizeDesktopTaskTransitionHandler> toggleResizeDesktopTaskTransitionHandlerProvider;

  private final Provider<DragToDesktopTransitionHandler> dragToDesktopTransitionHandlerProvider;

  /**
   * Fetched again on every get(), like every other provider here, so whether each built controller
   * shares one repositories object depends only on how this provider is bound.
   */
  private final Provider<DesktopUserRepositories> desktopUserRepositoriesProvider;

  private final Provider<DesktopRepositoryInitializer> desktopRepositoryInitializerProvider;

  /**
   * Optional like the mixed transition handler; this factory never inspects it, so an empty value
   * reaches the module exactly as a present one would.
   */
  private final Provider<Optional<DesktopImmersiveController>> desktopImmersiveControllerProvider;

  private final Provider<DesktopModeLoggerTransitionObserver> desktopModeLoggerTransitionObserverProvider;

  private final Provider<LaunchAdjacentController> launchAdjacentControllerProvider;

  private final Provider<RecentsTransitionHandler> recentsTransitionHandlerProvider;

  private final Provider<MultiInstanceHelper> multiInstanceHelperProvider;

  /**
   * mainExecutorProvider and desktopExecutorProvider share the type Provider<ShellExecutor>, so
   * the compiler cannot catch the two being swapped in the constructor, create(), get() or any
   * call site; each must be matched by position against the module's parameter list.
   */
  private final Provider<ShellExecutor> mainExecutorProvider;

  /**
   * A Handler is passed alongside the main executor rather than derived from it here; the two come
   * from separate providers.
   */
  private final Provider<Handler> mainHandlerProvider;

  /**
   * Resolved independently of mainExecutorProvider; whether the two yield the same executor
   * depends only on how each provider is bound.
   */
  private final Provider<ShellExecutor> desktopExecutorProvider;

  /**
   * Optional; an empty limiter is still a non-null argument, so the module receives it as
   * Optional.empty rather than null.
   */
  private final Provider<Optional<DesktopTasksLimiter>> desktopTasksLimiterProvider;

  private final Provider<Optional<RecentTasksController>> recentTasksControllerProvider;

  private final Provider<InteractionJankMonitor> interactionJankMonitorProvider;

  private final Provider<InputManager> inputManagerProvider;

  private final Provider<FocusTransitionObserver> focusTransitionObserverProvider;

  private final Provider<DesktopModeEventLogger> desktopModeEventLoggerProvider;

  private final Provider<DesktopModeUiEventLogger> desktopModeUiEventLoggerProvider;

  /**
   * The field name ends in Provider because it holds a Provider of a
   * DesktopWallpaperActivityTokenProvider; calling get() yields the token provider object itself,
   * and that object is what the module receives.
   */
  private final Provider<DesktopWallpaperActivityTokenProvider> desktopWallpaperActivityTokenProvider;

  private final Provider<Optional<BubbleController>> bubbleControllerProvider;

  private final Provider<OverviewToDesktopTransitionObserver> overviewToDesktopTransitionObserverProvider;

  private final Provider<DesksOrganizer> desksOrganizerProvider;

  /**
   * Optional, unlike desksOrganizerProvider just above, which must supply a plain value; the
   * factory passes both through without relating one to the other.
   */
  private final Provider<Optional<DesksTransitionObserver>> desksTransitionObserverProvider;

  private final Provider<UserProfileContexts> userProfileContextsProvider;

  private final Provider<DesktopModeCompatPolicy> desktopModeCompatPolicyProvider;

  private final Provider<DragToDisplayTransitionHandler> dragToDisplayTransitionHandlerProvider;

  private final Provider<DesktopModeMoveToDisplayTransitionHandler> moveToDisplayTransitionHandlerProvider;

  /**
   * This is a Provider<HomeIntentProvider>: its get() returns the HomeIntentProvider instance,
   * which goes to the module as the last argument.
   */
  private final Provider<HomeIntentProvider> homeIntentProvider;

  /**
   * Performs no null checks: a null provider is stored as is and only fails, with a
   * NullPointerException, when get() calls it.
   */
  public WMShellModule_ProvideDesktopTasksControllerFactory(Provider<Context> contextProvider,
      Provider<ShellInit> shellInitProvider,
      Provider<ShellCommandHandler> shellCommandHandlerProvider,
      Provider<ShellController> shellControllerProvider,
      Provider<DisplayController> displayControllerProvider,
      Provider<ShellTaskOrganizer> shellTaskOrganizerProvider,
      Provider<SyncTransactionQueue> syncQueueProvider,
      Provider<RootTaskDisplayAreaOrganizer> rootTaskDisplayAreaOrganizerProvider,
      Provider<DragAndDropController> dragAndDropControllerProvider,
      Provider<Transitions> transitionsProvider, Provider<KeyguardManager> keyguardManagerProvider,
      Provider<ReturnToDragStartAnimator> returnToDragStartAnimatorProvider,
      Provider<Optional<DesktopMixedTransitionHandler>> desktopMixedTransitionHandlerProvider,
      Provider<EnterDesktopTaskTransitionHandler> enterDesktopTransitionHandlerProvider,
      Provider<ExitDesktopTaskTransitionHandler> exitDesktopTransitionHandlerProvider,
      Provider<DesktopModeDragAndDropTransitionHandler> desktopModeDragAndDropTransitionHandlerProvider,
      Provider<ToggleResizeDesktopTaskTransitionHandler> toggleResizeDesktopTaskTransitionHandlerProvider,
      Provider<DragToDesktopTransitionHandler> dragToDesktopTransitionHandlerProvider,
      Provider<DesktopUserRepositories> desktopUserRepositoriesProvider,
      Provider<DesktopRepositoryInitializer> desktopRepositoryInitializerProvider,
      Provider<Optional<DesktopImmersiveController>> desktopImmersiveControllerProvider,
      Provider<DesktopModeLoggerTransitionObserver> desktopModeLoggerTransitionObserverProvider,
      Provider<LaunchAdjacentController> launchAdjacentControllerProvider,
      Provider<RecentsTransitionHandler> recentsTransitionHandlerProvider,
      Provider<MultiInstanceHelper> multiInstanceHelperProvider,
      Provider<ShellExecutor> mainExecutorProvider, Provider<Handler> mainHandlerProvider,
      Provider<ShellExecutor> desktopExecutorProvider,
      Provider<Optional<DesktopTasksLimiter>> desktopTasksLimiterProvider,
      Provider<Optional<RecentTasksController>> recentTasksControllerProvider,
      Provider<InteractionJankMonitor> interactionJankMonitorProvider,
      Provider<InputManager> inputManagerProvider,
      Provider<FocusTransitionObserver> focusTransitionObserverProvider,
      Provider<DesktopModeEventLogger> desktopModeEventLoggerProvider,
      Provider<DesktopModeUiEventLogger> desktopModeUiEventLoggerProvider,
      Provider<DesktopWallpaperActivityTokenProvider> desktopWallpaperActivityTokenProvider,
      Provider<Optional<BubbleController>> bubbleControllerProvider,
      Provider<OverviewToDesktopTransitionObserver> overviewToDesktopTransitionObserverProvider,
      Provider<DesksOrganizer> desksOrganizerProvider,
      Provider<Optional<DesksTransitionObserver>> desksTransitionObserverProvider,
      Provider<UserProfileContexts> userProfileContextsProvider,
      Provider<DesktopModeCompatPolicy> desktopModeCompatPolicyProvider,
      Provider<DragToDisplayTransitionHandler> dragToDisplayTransitionHandlerProvider,
      Provider<DesktopModeMoveToDisplayTransitionHandler> moveToDisplayTransitionHandlerProvider,
      Provider<HomeIntentProvider> homeIntentProvider) {
    // Assignments follow the parameter order one for one; the fields are final, so a factory's set
    // of providers is fixed at construction and the same instance can serve repeated get() calls.
    this.contextProvider = contextProvider;
    this.shellInitProvider = shellInitProvider;
    this.shellCommandHandlerProvider = shellCommandHandlerProvider;
    this.shellControllerProvider = shellControllerProvider;
    this.displayControllerProvider = displayControllerProvider;
    this.shellTaskOrganizerProvider = shellTaskOrganizerProvider;
    this.syncQueueProvider = syncQueueProvider;
    this.rootTaskDisplayAreaOrganizerProvider = rootTaskDisplayAreaOrganizerProvider;
    this.dragAndDropControllerProvider = dragAndDropControllerProvider;
    this.transitionsProvider = transitionsProvider;
    this.keyguardManagerProvider = keyguardManagerProvider;
    this.returnToDragStartAnimatorProvider = returnToDragStartAnimatorProvider;
    this.desktopMixedTransitionHandlerProvider = desktopMixedTransitionHandlerProvider;
    this.enterDesktopTransitionHandlerProvider = enterDesktopTransitionHandlerProvider;
    this.exitDesktopTransitionHandlerProvider = exitDesktopTransitionHandlerProvider;
    this.desktopModeDragAndDropTransitionHandlerProvider = desktopModeDragAndDropTransitionHandlerProvider;
    this.toggleResizeDesktopTaskTransitionHandlerProvider = toggleResizeDesktopTaskTransitionHandlerProvider;
    this.dragToDesktopTransitionHandlerProvider = dragToDesktopTransitionHandlerProvider;
    this.desktopUserRepositoriesProvider = desktopUserRepositoriesProvider;
    this.desktopRepositoryInitializerProvider = desktopRepositoryInitializerProvider;
    this.desktopImmersiveControllerProvider = desktopImmersiveControllerProvider;
    this.desktopModeLoggerTransitionObserverProvider = desktopModeLoggerTransitionObserverProvider;
    this.launchAdjacentControllerProvider = launchAdjacentControllerProvider;
    this.recentsTransitionHandlerProvider = recentsTransitionHandlerProvider;
    this.multiInstanceHelperProvider = multiInstanceHelperProvider;
    this.mainExecutorProvider = mainExecutorProvider;
    this.mainHandlerProvider = mainHandlerProvider;
    this.desktopExecutorProvider = desktopExecutorProvider;
    this.desktopTasksLimiterProvider = desktopTasksLimiterProvider;
    this.recentTasksControllerProvider = recentTasksControllerProvider;
    this.interactionJankMonitorProvider = interactionJankMonitorProvider;
    this.inputManagerProvider = inputManagerProvider;
    this.focusTransitionObserverProvider = focusTransitionObserverProvider;
    this.desktopModeEventLoggerProvider = desktopModeEventLoggerProvider;
    this.desktopModeUiEventLoggerProvider = desktopModeUiEventLoggerProvider;
    this.desktopWallpaperActivityTokenProvider = desktopWallpaperActivityTokenProvider;
    this.bubbleControllerProvider = bubbleControllerProvider;
    this.overviewToDesktopTransitionObserverProvider = overviewToDesktopTransitionObserverProvider;
    this.desksOrganizerProvider = desksOrganizerProvider;
    this.desksTransitionObserverProvider = desksTransitionObserverProvider;
    this.userProfileContextsProvider = userProfileContextsProvider;
    this.desktopModeCompatPolicyProvider = desktopModeCompatPolicyProvider;
    this.dragToDisplayTransitionHandlerProvider = dragToDisplayTransitionHandlerProvider;
    this.moveToDisplayTransitionHandlerProvider = moveToDisplayTransitionHandlerProvider;
    this.homeIntentProvider = homeIntentProvider;
  }

  /**
   * Holds no cached result: each call resolves all 45 providers again and calls the module method
   * again, so a single controller per component depends on scoping applied outside this class.
   */
  @Override
  public DesktopTasksController get() {
    // Java evaluates arguments left to right, so provider get() calls run in field order; if one
    // throws, later providers are not called and no controller is built. For example, a failure in
    // transitionsProvider, the tenth argument, leaves keyguardManagerProvider and everything after
    // it untouched.
    return provideDesktopTasksController(contextProvider.get(), shellInitProvider.get(), shellCommandHandlerProvider.get(), shellControllerProvider.get(), displayControllerProvider.get(), shellTaskOrganizerProvider.get(), syncQueueProvider.get(), rootTaskDisplayAreaOrganizerProvider.get(), dragAndDropControllerProvider.get(), transitionsProvider.get(), keyguardManagerProvider.get(), returnToDragStartAnimatorProvider.get(), desktopMixedTransitionHandlerProvider.get(), enterDesktopTransitionHandlerProvider.get(), exitDesktopTransitionHandlerProvider.get(), desktopModeDragAndDropTransitionHandlerProvider.get(), toggleResizeDesktopTaskTransitionHandlerProvider.get(), dragToDesktopTransitionHandlerProvider.get(), desktopUserRepositoriesProvider.get(), desktopRepositoryInitializerProvider.get(), desktopImmersiveControllerProvider.get(), desktopModeLoggerTransitionObserverProvider.get(), launchAdjacentControllerProvider.get(), recentsTransitionHandlerProvider.get(), multiInstanceHelperProvider.get(), mainExecutorProvider.get(), mainHandlerProvider.get(), desktopExecutorProvider.get(), desktopTasksLimiterProvider.get(), recentTasksControllerProvider.get(), interactionJankMonitorProvider.get(), inputManagerProvider.get(), focusTransitionObserverProvider.get(), desktopModeEventLoggerProvider.get(), desktopModeUiEventLoggerProvider.get(), desktopWallpaperActivityTokenProvider.get(), bubbleControllerProvider.get(), overviewToDesktopTransitionObserverProvider.get(), desksOrganizerProvider.get(), desksTransitionObserverProvider.get(), userProfileContextsProvider.get(), desktopModeCompatPolicyProvider.get(), dragToDisplayTransitionHandlerProvider.get(), moveToDisplayTransitionHandlerProvider.get(), homeIntentProvider.get());
  }

  /**
   * Static equivalent of the constructor with the identical 45-parameter order; it adds no checks
   * or caching of its own.
   */
  public static WMShellModule_ProvideDesktopTasksControllerFactory create(
      Provider<Context> contextProvider, Provider<ShellInit> shellInitProvider,
      Provider<ShellCommandHandler> shellCommandHandlerProvider,
      Provider<ShellController> shellControllerProvider,
      Provider<DisplayController> displayControllerProvider,
      Provider<ShellTaskOrganizer> shellTaskOrganizerProvider,
      Provider<SyncTransactionQueue> syncQueueProvider,
      Provider<RootTaskDisplayAreaOrganizer> rootTaskDisplayAreaOrganizerProvider,
      Provider<DragAndDropController> dragAndDropControllerProvider,
      Provider<Transitions> transitionsProvider, Provider<KeyguardManager> keyguardManagerProvider,
      Provider<ReturnToDragStartAnimator> returnToDragStartAnimatorProvider,
      Provider<Optional<DesktopMixedTransitionHandler>> desktopMixedTransitionHandlerProvider,
      Provider<EnterDesktopTaskTransitionHandler> enterDesktopTransitionHandlerProvider,
      Provider<ExitDesktopTaskTransitionHandler> exitDesktopTransitionHandlerProvider,
      Provider<DesktopModeDragAndDropTransitionHandler> desktopModeDragAndDropTransitionHandlerProvider,
      Provider<ToggleResizeDesktopTaskTransitionHandler> toggleResizeDesktopTaskTransitionHandlerProvider,
      Provider<DragToDesktopTransitionHandler> dragToDesktopTransitionHandlerProvider,
      Provider<DesktopUserRepositories> desktopUserRepositoriesProvider,
      Provider<DesktopRepositoryInitializer> desktopRepositoryInitializerProvider,
      Provider<Optional<DesktopImmersiveController>> desktopImmersiveControllerProvider,
      Provider<DesktopModeLoggerTransitionObserver> desktopModeLoggerTransitionObserverProvider,
      Provider<LaunchAdjacentController> launchAdjacentControllerProvider,
      Provider<RecentsTransitionHandler> recentsTransitionHandlerProvider,
      Provider<MultiInstanceHelper> multiInstanceHelperProvider,
      Provider<ShellExecutor> mainExecutorProvider, Provider<Handler> mainHandlerProvider,
      Provider<ShellExecutor> desktopExecutorProvider,
      Provider<Optional<DesktopTasksLimiter>> desktopTasksLimiterProvider,
      Provider<Optional<RecentTasksController>> recentTasksControllerProvider,
      Provider<InteractionJankMonitor> interactionJankMonitorProvider,
      Provider<InputManager> inputManagerProvider,
      Provider<FocusTransitionObserver> focusTransitionObserverProvider,
      Provider<DesktopModeEventLogger> desktopModeEventLoggerProvider,
      Provider<DesktopModeUiEventLogger> desktopModeUiEventLoggerProvider,
      Provider<DesktopWallpaperActivityTokenProvider> desktopWallpaperActivityTokenProvider,
      Provider<Optional<BubbleController>> bubbleControllerProvider,
      Provider<OverviewToDesktopTransitionObserver> overviewToDesktopTransitionObserverProvider,
      Provider<DesksOrganizer> desksOrganizerProvider,
      Provider<Optional<DesksTransitionObserver>> desksTransitionObserverProvider,
      Provider<UserProfileContexts> userProfileContextsProvider,
      Provider<DesktopModeCompatPolicy> desktopModeCompatPolicyProvider,
      Provider<DragToDisplayTransitionHandler> dragToDisplayTransitionHandlerProvider,
      Provider<DesktopModeMoveToDisplayTransitionHandler> moveToDisplayTransitionHandlerProvider,
      Provider<HomeIntentProvider> homeIntentProvider) {
    // Each call returns a distinct factory, even when given the same providers; two such factories
    // still resolve the same bound dependencies on get().
    return new WMShellModule_ProvideDesktopTasksControllerFactory(contextProvider, shellInitProvider, shellCommandHandlerProvider, shellControllerProvider, displayControllerProvider, shellTaskOrganizerProvider, syncQueueProvider, rootTaskDisplayAreaOrganizerProvider, dragAndDropControllerProvider, transitionsProvider, keyguardManagerProvider, returnToDragStartAnimatorProvider, desktopMixedTransitionHandlerProvider, enterDesktopTransitionHandlerProvider, exitDesktopTransitionHandlerProvider, desktopModeDragAndDropTransitionHandlerProvider, toggleResizeDesktopTaskTransitionHandlerProvider, dragToDesktopTransitionHandlerProvider, desktopUserRepositoriesProvider, desktopRepositoryInitializerProvider, desktopImmersiveControllerProvider, desktopModeLoggerTransitionObserverProvider, launchAdjacentControllerProvider, recentsTransitionHandlerProvider, multiInstanceHelperProvider, mainExecutorProvider, mainHandlerProvider, desktopExecutorProvider, desktopTasksLimiterProvider, recentTasksControllerProvider, interactionJankMonitorProvider, inputManagerProvider, focusTransitionObserverProvider, desktopModeEventLoggerProvider, desktopModeUiEventLoggerProvider, desktopWallpaperActivityTokenProvider, bubbleControllerProvider, overviewToDesktopTransitionObserverProvider, desksOrganizerProvider, desksTransitionObserverProvider, userProfileContextsProvider, desktopModeCompatPolicyProvider, dragToDisplayTransitionHandlerProvider, moveToDisplayTransitionHandlerProvider, homeIntentProvider);
  }

  /**
   * Takes already-resolved values instead of providers and needs no factory instance; it never
   * inspects the Optional arguments, so empty and present values alike go to the module.
   */
  public static DesktopTasksController provideDesktopTasksController(Context context,
      ShellInit shellInit, ShellCommandHandler shellCommandHandler, ShellController shellController,
      DisplayController displayController, ShellTaskOrganizer shellTaskOrganizer,
      SyncTransactionQueue syncQueue,
      RootTaskDisplayAreaOrganizer rootTaskDisplayAreaOrganizer,
      DragAndDropController dragAndDropController, Transitions transitions,
      KeyguardManager keyguardManager, ReturnToDragStartAnimator returnToDragStartAnimator,
      Optional<DesktopMixedTransitionHandler> desktopMixedTransitionHandler,
      EnterDesktopTaskTransitionHandler enterDesktopTransitionHandler,
      ExitDesktopTaskTransitionHandler exitDesktopTransitionHandler,
      DesktopModeDragAndDropTransitionHandler desktopModeDragAndDropTransitionHandler,
      ToggleResizeDesktopTaskTransitionHandler toggleResizeDesktopTaskTransitionHandler,
      DragToDesktopTransitionHandler dragToDesktopTransitionHandler,
      DesktopUserRepositories desktopUserRepositories,
      DesktopRepositoryInitializer desktopRepositoryInitializer,
      Optional<DesktopImmersiveController> desktopImmersiveController,
      DesktopModeLoggerTransitionObserver desktopModeLoggerTransitionObserver,
      LaunchAdjacentController launchAdjacentController,
      RecentsTransitionHandler recentsTransitionHandler, MultiInstanceHelper multiInstanceHelper,
      ShellExecutor mainExecutor, Handler mainHandler, ShellExecutor desktopExecutor,
      Optional<DesktopTasksLimiter> desktopTasksLimiter,
      Optional<RecentTasksController> recentTasksController,
      InteractionJankMonitor interactionJankMonitor, InputManager inputManager,
      FocusTransitionObserver focusTransitionObserver,
      DesktopModeEventLogger desktopModeEventLogger,
      DesktopModeUiEventLogger desktopModeUiEventLogger,
      DesktopWallpaperActivityTokenProvider desktopWallpaperActivityTokenProvider,
      Optional<BubbleController> bubbleController,
      OverviewToDesktopTransitionObserver overviewToDesktopTransitionObserver,
      DesksOrganizer desksOrganizer,
      Optional<DesksTransitionObserver> desksTransitionObserver,
      UserProfileContexts userProfileContexts, DesktopModeCompatPolicy desktopModeCompatPolicy,
      DragToDisplayTransitionHandler dragToDisplayTransitionHandler,
      DesktopModeMoveToDisplayTransitionHandler moveToDisplayTransitionHandler,
      HomeIntentProvider homeIntentProvider) {
    // All construction logic lives in WMShellModule; this line forwards the 45 arguments in the
    // order received, so the compiler catches a mismatch with the module's signature except where
    // neighbouring parameters share a type, such as the main and desktop ShellExecutor.
    DesktopTasksController desktopTasksController = WMShellModule.provideDesktopTasksController(context, shellInit, shellCommandHandler, shellController, displayController, shellTaskOrganizer, syncQueue, rootTaskDisplayAreaOrganizer, dragAndDropController, transitions, keyguardManager, returnToDragStartAnimator, desktopMixedTransitionHandler, enterDesktopTransitionHandler, exitDesktopTransitionHandler, desktopModeDragAndDropTransitionHandler, toggleResizeDesktopTaskTransitionHandler, dragToDesktopTransitionHandler, desktopUserRepositories, desktopRepositoryInitializer, desktopImmersiveController, desktopModeLoggerTransitionObserver, launchAdjacentController, recentsTransitionHandler, multiInstanceHelper, mainExecutor, mainHandler, desktopExecutor, desktopTasksLimiter, recentTasksController, interactionJankMonitor, inputManager, focusTransitionObserver, desktopModeEventLogger, desktopModeUiEventLogger, desktopWallpaperActivityTokenProvider, bubbleController, overviewToDesktopTransitionObserver, desksOrganizer, desksTransitionObserver, userProfileContexts, desktopModeCompatPolicy, dragToDisplayTransitionHandler, moveToDisplayTransitionHandler, homeIntentProvider);
    // Rejects a null value returned by the module.
    Preconditions.a(desktopTasksController);
    // Returns the module's instance itself; this method wraps nothing and keeps no reference to
    // it.
    return desktopTasksController;
  }
}
