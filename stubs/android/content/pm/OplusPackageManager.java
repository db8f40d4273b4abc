// Stand-in for the phone maker's framework package manager extension
// (android.content.pm.OplusPackageManager): the frozen state of packages and the list of system
// apps that may be uninstalled. The stand-in keeps the frozen packages it is told about; nothing
// is frozen at first and no system app is removable.
package android.content.pm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OplusPackageManager {
    /** Freeze states of {@link #getOplusFreezePackageState}. */
    public static final int STATE_NOT_FROZEN = 0;
    public static final int STATE_FROZEN = 1;

    private static final Set<String> sFrozen = new HashSet<>();

    public OplusPackageManager() {
    }

    public OplusPackageManager(Context context) {
    }

    private static String key(String packageName, int userId) {
        return userId + "/" + packageName;
    }

    public int getOplusFreezePackageState(String packageName, int userId) {
        synchronized (sFrozen) {
            return sFrozen.contains(key(packageName, userId)) ? STATE_FROZEN : STATE_NOT_FROZEN;
        }
    }

    public boolean inOplusFreezePackageList(String packageName, int userId) {
        return getOplusFreezePackageState(packageName, userId) == STATE_FROZEN;
    }

    /** Unfreezes the package; returns its state afterwards. */
    public int oplusUnFreezePackage(String packageName, int userId, int flag, int reason,
            String caller) {
        synchronized (sFrozen) {
            sFrozen.remove(key(packageName, userId));
        }
        return STATE_NOT_FROZEN;
    }

    /**
     * The state a data move (backup and restore) froze the package in; without the framework no
     * data move runs here, so no package is frozen by one.
     */
    public int getDataMoveFreezeState(String packageName) {
        return STATE_NOT_FROZEN;
    }

    /** System apps the user may uninstall. */
    public List<String> getRemovableAppList() {
        return new ArrayList<>();
    }
}
