// Stand-in for the window manager shell's proto message DesktopRepositoryState (system UI): the
// saved desktop state of one user.
package com.android.wm.shell.desktopmode.persistence;

/**
 * Has no fields or parsing here, unlike the generated proto message.
 */
public final class DesktopRepositoryState {
}
