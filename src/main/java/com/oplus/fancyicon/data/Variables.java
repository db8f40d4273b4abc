/*
 * Stores number and string values in parallel lists addressed by index, with one name-to-index map
 * and one version counter per slot for each kind. Callers register a name once, then read and
 * write by index. Every method is synchronized on the instance, so calls from different threads do
 * not interleave.
 */
package com.oplus.fancyicon.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The named number and string values of one fancy icon. Each name gets a fixed index on first
 * use; every write bumps that slot's version so readers can tell a value changed.
 */
public class Variables {
    private final HashMap<String, Integer> mNumIndices = new HashMap<>();
    private final ArrayList<Double> mNums = new ArrayList<>();
    private final ArrayList<Integer> mNumVersions = new ArrayList<>();
    private final HashMap<String, Integer> mStrIndices = new HashMap<>();
    private final ArrayList<String> mStrs = new ArrayList<>();
    private final ArrayList<Integer> mStrVersions = new ArrayList<>();

    public synchronized int registerNumberVariable(String name) {
        // A repeated name returns its first index; a new name takes the next position, starting
        // with a null value and version 0.
        Integer index = mNumIndices.get(name);
        if (index == null) {
            index = mNums.size();
            mNumIndices.put(name, index);
            mNums.add(null);
            mNumVersions.add(0);
        }
        return index;
    }

    public synchronized int registerStringVariable(String name) {
        Integer index = mStrIndices.get(name);
        if (index == null) {
            index = mStrs.size();
            mStrIndices.put(name, index);
            mStrs.add(null);
            mStrVersions.add(0);
        }
        return index;
    }

    public synchronized Double getNum(int index) {
        // An index that registerNumberVariable never returned makes ArrayList throw
        // IndexOutOfBoundsException.
        return mNums.get(index);
    }

    public synchronized int getNumVer(int index) {
        return mNumVersions.get(index);
    }

    public synchronized void putNum(int index, Double value) {
        mNums.set(index, value);
        // The version rises on every write, even when the value is unchanged.
        mNumVersions.set(index, mNumVersions.get(index) + 1);
    }

    public synchronized String getStr(int index) {
        return mStrs.get(index);
    }

    public synchronized int getStrVer(int index) {
        return mStrVersions.get(index);
    }

    public synchronized void putStr(int index, String value) {
        mStrs.set(index, value);
        mStrVersions.set(index, mStrVersions.get(index) + 1);
    }

    /**
     * Sets every value back to null through putNum and putStr, so every version rises too; names
     * and indices stay registered.
     */
    public synchronized void reset() {
        for (int i = 0; i < mNums.size(); i++) {
            putNum(i, null);
        }
        for (int i = 0; i < mStrs.size(); i++) {
            putStr(i, null);
        }
    }
}
