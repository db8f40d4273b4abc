/*
 * Launcher modes, each tied to the int saved as the mode index.
 */
package com.android.launcher.mode;

public enum LauncherMode {
  Standard(0),
  Drawer(2),
  Simple(3);

  private final int mValue;

  LauncherMode(int value) {
    this.mValue = value;
  }

  /**
   * Maps a stored int back to a mode: 2 gives Drawer, 3 gives Simple, and any other value,
   * including 0, 1 or a negative number, gives Standard.
   */
  public static LauncherMode create(int value) {
    LauncherMode launcherMode = Drawer;
    if (value == launcherMode.getValue()) {
      return launcherMode;
    }
    LauncherMode launcherMode2 = Simple;
    if (value == launcherMode2.getValue()) {
      return launcherMode2;
    }
    return Standard;
  }

  public int getValue() {
    return this.mValue;
  }
}
