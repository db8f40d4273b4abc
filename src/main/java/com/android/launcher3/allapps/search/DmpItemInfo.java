/*
 * Carries a package name, an activity name and a fuzzy-match flag as public mutable fields;
 * toString prints the first two but leaves out the flag.
 */
package com.android.launcher3.allapps.search;

public class DmpItemInfo {
    public String columnActivityName;
    public boolean isFuzzyMatch;
    public String columnPkgName;

    public DmpItemInfo(String columnPkgName, String columnActivityName, boolean isFuzzyMatch) {
        this.columnPkgName = columnPkgName;
        this.columnActivityName = columnActivityName;
        this.isFuzzyMatch = isFuzzyMatch;
    }

    @Override
    public String toString() {
        return "DmpItemInfo {columnPkgName='" + this.columnPkgName + " columnActivityName='" + this.columnActivityName + '\'' + '}';
    }
}
