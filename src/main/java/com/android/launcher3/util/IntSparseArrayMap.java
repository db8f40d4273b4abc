/*
 * Adds map-style helpers and value iteration to SparseArray. The iterator walks values by
 * position, which is ascending key order, and its remove deletes the entry it just returned, so a
 * loop can drop entries while iterating.
 */
package com.android.launcher3.util;

import android.util.SparseArray;

import java.util.Iterator;

/**
 * A sparse array from int keys to values that can be iterated over its values.
 */
public class IntSparseArrayMap<E> extends SparseArray<E> implements Iterable<E> {

    public boolean containsKey(int key) {
        return indexOfKey(key) >= 0;
    }

    public boolean isEmpty() {
        return size() <= 0;
    }

    @Override
    public IntSparseArrayMap<E> clone() {
        return (IntSparseArrayMap<E>) super.clone();
    }

    @Override
    public Iterator<E> iterator() {
        return new ValueIterator();
    }

    private class ValueIterator implements Iterator<E> {

        private int mNextIndex = 0;

        @Override
        public boolean hasNext() {
            return mNextIndex < size();
        }

        @Override
        public E next() {
            return valueAt(mNextIndex++);
        }

        @Override
        public void remove() {
            // Stepping back first points at the removed entry's slot, which the following entry
            // shifts into, so the next call to next() does not skip it.
            removeAt(--mNextIndex);
        }
    }
}
