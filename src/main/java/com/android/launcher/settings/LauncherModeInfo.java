/*
 * Holds one launcher mode choice with its description and preview resources, key, saved cell
 * counts and apply-time check flag.
 */
package com.android.launcher.settings;

import com.android.launcher.mode.LauncherMode;

public final class LauncherModeInfo {
    public int desResId;
    public boolean checkCellWhenApply;
    public LauncherMode mode;
    public String key;
    public int preview1ResId;
    public int preview2ResId;
    public int savedCellCountX;
    public int savedCellCountY;

    /**
     * Logs only the mode, the saved cell counts and checkCellWhenApply; the key and resource ids
     * are left out.
     */
    @Override
    public String toString() {
        return "[modeInfo: mode = " + this.mode
                + ", cellCountX = " + this.savedCellCountX + ", cellCountY = "
                + this.savedCellCountY + ", checkCell = "
                + this.checkCellWhenApply + "]";
    }
}
