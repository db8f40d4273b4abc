/*
 * Maps each assistant-controlled setting to numbered ActionN aliases over the classes that carry
 * out operation N, so callers can name handlers by setting and number. An alias adds no behaviour
 * and is the same type as its target.
 */
package com.android.launcher.breeno

/*
 * The switch operations of the assistant requests, by the names the provider uses: 1 reads the
 * current state, 2 turns the switch on, 3 turns it off, 4 answers a query.
 */

typealias ApplicationLibraryAction1 = DealApplicationLibraryAllAppsSettingGetter
typealias ApplicationLibraryAction2 = DealApplicationLibraryAllAppsSettingEnabler
typealias ApplicationLibraryAction3 = DealApplicationLibraryAllAppsSettingDisabler
/**
 * Operation 4 of the application library group resolves to the taskbar setting opener, not an
 * all-apps one.
 */
typealias ApplicationLibraryAction4 = DealApplicationLibraryTaskbarSettingOpener

typealias DockExpandAction1 = DealDockExpandAreaSettingGetter
typealias DockExpandAction2 = DealDockExpandAreaSettingEnabler
typealias DockExpandAction3 = DealDockExpandAreaSettingDisabler
typealias DockExpandAction4 = DealDockExpandAreaSettingOpener

typealias FileManagerAction1 = DealFileManagerSettingGetter
typealias FileManagerAction2 = DealFileManagerSettingEnabler
typealias FileManagerAction3 = DealFileManagerSettingDisabler
typealias FileManagerAction4 = DealFileManagerSettingOpener

/**
 * For double lock, 2 and 3 are an opener and a closer, and 4 is bound to a no-op handler.
 */
typealias DoubleLockedAction1 = DealLauncherDoubleLockedGetter
typealias DoubleLockedAction2 = DealLauncherDoubleLockedOpener
typealias DoubleLockedAction3 = DealLauncherDoubleLockedCloser
typealias DoubleLockedAction4 = DealLauncherDoubleLockedNoOp

typealias IconFallenAction1 = DealLauncherIconFallenGetter
typealias IconFallenAction2 = DealLauncherIconFallenOpener
typealias IconFallenAction3 = DealLauncherIconFallenCloser
typealias IconFallenAction4 = DealLauncherIconFallenQuery

typealias LockedAction1 = DealLauncherLockedGetter
typealias LockedAction2 = DealLauncherLockedEnabler
typealias LockedAction3 = DealLauncherLockedDisabler
/**
 * Locked and search (SearchAction4 below) also put a bundle no-op at operation 4, and search's
 * operation 1 checks support rather than reading a state.
 */
typealias LockedAction4 = DealLauncherLockedBundleNoop

typealias SearchAction1 = SearchSwitchSupportChecker
typealias SearchAction2 = SearchSwitchEnableAction
typealias SearchAction3 = SearchSwitchDisableAction
typealias SearchAction4 = DealLauncherSearchBundleNoop

typealias TaskShowOrHideAction1 = TaskShowOrHideEnabledChecker
typealias TaskShowOrHideAction2 = TaskShowOrHideEnableAction
typealias TaskShowOrHideAction3 = TaskShowOrHideDisableAction
typealias TaskShowOrHideAction4 = TaskShowOrHideSettingsAction

/**
 * Slide down and animation speed have only operations 1 and 2: 1 supplies the current type and 2
 * applies one.
 */
typealias SlideDownAction1 = SlideDownCurrentTypeSupplier
typealias SlideDownAction2 = SlideDownTypeAction

typealias AnimationSpeedAction1 = StartAnimationSpeedCurrentTypeSupplier
typealias AnimationSpeedAction2 = StartAnimationSpeedAction
