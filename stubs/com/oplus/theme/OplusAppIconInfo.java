// Stand-in for the phone maker's theme icon list: the packages that the current theme draws an
// icon for. With no theme installed the list stays empty.
package com.oplus.theme;

import java.util.ArrayList;
import java.util.List;

public class OplusAppIconInfo {
    private static final List<String> sPackages = new ArrayList<>();
    private static final List<String> sIconNames = new ArrayList<>();

    public static synchronized void parseIconXmlForUser(int userId) {
        sPackages.clear();
        sIconNames.clear();
    }

    public static synchronized int getAppsNumbers() {
        return sPackages.size();
    }

    public static synchronized int indexOfPackageName(String packageName) {
        return sPackages.indexOf(packageName);
    }

    public static synchronized String getIconName(int index) {
        return index >= 0 && index < sIconNames.size() ? sIconNames.get(index) : null;
    }

    /** Forgets the parsed list; the next parse reads it again. */
    public static synchronized void reset() {
        sPackages.clear();
        sIconNames.clear();
    }
}
