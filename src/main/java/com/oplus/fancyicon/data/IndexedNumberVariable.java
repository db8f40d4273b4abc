/*
 * Keeps the index of one named number in a Variables, so reads and writes skip the name lookup.
 * Handles made with the same name share one slot, because registration returns the existing index.
 */
package com.oplus.fancyicon.data;

/**
 * A handle on one number slot of a {@link Variables}, looked up by name once.
 */
public class IndexedNumberVariable {
    private final Variables mVars;
    private final int mIndex;

    public IndexedNumberVariable(String name, Variables vars) {
        mVars = vars;
        mIndex = vars.registerNumberVariable(name);
    }

    public IndexedNumberVariable(String objName, String propertyName, Variables vars) {
        this(Variable.fullName(objName, propertyName), vars);
    }

    public Double get() {
        return mVars.getNum(mIndex);
    }

    public void set(Double value) {
        mVars.putNum(mIndex, value);
    }

    public void set(double value) {
        set(Double.valueOf(value));
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Rises by one on every write, even one that stores the same value, so a reader can compare it
     * with a saved version to spot a change.
     */
    public int getVersion() {
        return mVars.getNumVer(mIndex);
    }
}
