// Stand-in for the window manager shell's com.android.wm.shell.onehanded.BackgroundWindowManager
// (system UI): the window behind the shrunk one-handed display.
package com.android.wm.shell.onehanded;

/**
 * Has no members here, unlike the shell class.
 */
public class BackgroundWindowManager {
}
