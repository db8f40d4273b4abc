/*
 * Keeps ints unique and ascending in an IntArray. add, remove and contains binary-search its live
 * part, so lookups take log time while inserts and removals still shift the tail. Equality,
 * hashing and iteration come from the sorted array, so sets built in different orders compare
 * equal.
 */
package com.android.launcher3.util;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A set of ints kept sorted, without boxing.
 */
public class IntSet implements Iterable<Integer> {

    final IntArray mArray = new IntArray();

    /** Adds the value, keeping the set sorted. */
    public void add(int value) {
        // When the value is absent, binarySearch returns -(insertion point)-1. Example: searching
        // 5 in [2, 7] gives -2, so 5 goes in at index 1.
        int index = Arrays.binarySearch(mArray.mValues, 0, mArray.mSize, value);
        if (index < 0) {
            mArray.add(-index - 1, value);
        }
    }

    public void addAll(IntSet other) {
        for (int i = 0; i < other.size(); i++) {
            // Each value is inserted through the binary search, so values already present are
            // skipped.
            add(other.mArray.get(i));
        }
    }

    /** Removes the value if it is there. */
    public void remove(int value) {
        // A negative result means the value is absent, and nothing changes.
        int index = Arrays.binarySearch(mArray.mValues, 0, mArray.mSize, value);
        if (index >= 0) {
            mArray.removeIndex(index);
        }
    }

    public boolean contains(int value) {
        return Arrays.binarySearch(mArray.mValues, 0, mArray.mSize, value) >= 0;
    }

    public boolean isEmpty() {
        return mArray.isEmpty();
    }

    public int size() {
        return mArray.size();
    }

    public void clear() {
        mArray.clear();
    }

    /** The sorted values. */
    public IntArray getArray() {
        // Returns the backing array itself, so changes made through it must keep the values sorted
        // for the binary searches.
        return mArray;
    }

    public int[] toArray() {
        return mArray.toArray();
    }

    /** The set of the given values. */
    public static IntSet wrap(IntArray array) {
        IntSet set = new IntSet();
        // Copies the values in, then sorts the live part once instead of inserting them one by
        // one.
        set.mArray.addAll(array);
        Arrays.sort(set.mArray.mValues, 0, set.mArray.mSize);
        return set;
    }

    public static IntSet wrap(int... array) {
        return wrap(IntArray.wrap(array));
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof IntSet) && ((IntSet) obj).mArray.equals(mArray);
    }

    @Override
    public int hashCode() {
        return mArray.hashCode();
    }

    @Override
    public String toString() {
        return "IntSet{" + mArray.toConcatString() + "}";
    }

    @Override
    public Iterator<Integer> iterator() {
        // The iterator works on the backing array, so its remove also deletes from this set.
        return mArray.iterator();
    }
}
