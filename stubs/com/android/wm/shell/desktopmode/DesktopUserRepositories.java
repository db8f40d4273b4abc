// Stand-in for the window manager shell's com.android.wm.shell.desktopmode.DesktopUserRepositories
// (system UI): the per-user desktop task repositories.
package com.android.wm.shell.desktopmode;

/**
 * Has no members here, unlike the shell class.
 */
public class DesktopUserRepositories {
}
