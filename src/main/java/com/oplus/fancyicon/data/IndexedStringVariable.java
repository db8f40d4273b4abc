/*
 * Works like IndexedNumberVariable but for text: the name is registered once in the constructor,
 * and every get or set goes straight to that index in the Variables string table.
 */
package com.oplus.fancyicon.data;

/**
 * A handle on one string slot of a {@link Variables}, looked up by name once.
 */
public class IndexedStringVariable {
    private final Variables mVars;
    private final int mIndex;

    public IndexedStringVariable(String name, Variables vars) {
        mVars = vars;
        mIndex = vars.registerStringVariable(name);
    }

    public IndexedStringVariable(String objName, String propertyName, Variables vars) {
        this(Variable.fullName(objName, propertyName), vars);
    }

    public String get() {
        return mVars.getStr(mIndex);
    }

    public void set(String value) {
        mVars.putStr(mIndex, value);
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Goes up with each set, including one that stores the same string or null.
     */
    public int getVersion() {
        return mVars.getStrVer(mIndex);
    }
}
