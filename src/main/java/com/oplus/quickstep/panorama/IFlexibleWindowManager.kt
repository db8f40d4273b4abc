package com.oplus.quickstep.panorama

/**
 * Manager of the flexible window state seen from the launcher side.
 */
interface IFlexibleWindowManager {

  fun getAnimFactory(): IAnimFactory?

  /**
   * @return the state the flexible window is likely to enter
   */
  fun getLikelyEnterState(): Int = 6

  /**
   * Default implementation ignores the value, so getLikelyEnterState keeps returning 6.
   */
  fun setLikelyEnterState(state: Int) {}

  /**
   * @return the final flexible window state
   */
  fun getFinallyWindowState(): Int {
    // Default returns the same state 6 as getLikelyEnterState.
    return 6
  }

  /**
   * Call this method when Launcher is created
   */
  fun onLauncherCreate() {
  }

  /**
   * Call this method when Launcher is destroyed
   */
  fun onDestroy() {
  }

  /**
   * Determine whether current panorama state is Ear state
   */
  fun isCurrentEarState(): Boolean = false

  /**
   * Set whether the flexible window is currently present.
   */
  fun setIsFlexibleWindowPresent(present: Boolean) {}
}
