/*
 * Keeps a second singleton of the grid sizing for multi-screen mode: grid width and height belong
 * to this instance, while the paddings stay in the parent's shared static fields.
 */
package com.oplus.quickstep.layout.grid;

/** Grid recents sizing used in multi-screen (desktop) mode; keeps its own grid base. */
public class OplusDesktopGridRecentsConfig extends OplusTaskbarGridRecentsConfig {

    private static final OplusDesktopGridRecentsConfig sInstance = new OplusDesktopGridRecentsConfig();

    public static OplusDesktopGridRecentsConfig getInstance() {
        return sInstance;
    }
}
