/*
 * Stores ints in mValues, whose first mSize slots are live. Slots past mSize hold stale data that
 * queries, equals and hashCode ignore. Insertions grow the array through ensureCapacity, removals
 * shift the tail left, and bounds checks compare against mSize, not the capacity. IntSet reads
 * mValues and mSize directly for its binary searches, so both must follow these rules.
 * toConcatString and fromConcatString convert to and from a comma-separated string.
 */
package com.android.launcher3.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A growable array of ints, without boxing.
 */
public class IntArray implements Cloneable, Iterable<Integer> {

    private static final int MIN_CAPACITY_INCREMENT = 12;
    private static final int[] EMPTY_INT = new int[0];

    /**
     * Package-visible for IntSet; the array may be longer than mSize.
     */
    int[] mValues;
    int mSize;

    /**
     * Takes the array as is, without copying, so wrap shares the caller's array.
     */
    private IntArray(int[] array, int size) {
        mValues = array;
        mSize = size;
    }

    public IntArray() {
        this(10);
    }

    public IntArray(int initialCapacity) {
        // A zero capacity shares one empty array, and the first add grows it.
        mValues = initialCapacity == 0 ? EMPTY_INT : new int[initialCapacity];
        mSize = 0;
    }

    /** An IntArray holding the given values. */
    public static IntArray wrap(int... array) {
        return new IntArray(array, array.length);
    }

    public void add(int value) {
        add(mSize, value);
    }

    public void add(int index, int value) {
        ensureCapacity(1);
        // Counted before mSize changes: the number of values at or after index that must shift
        // right.
        int rightSegment = mSize - index;
        mSize++;
        // Checked against the new size, so index may equal the old size (an append) but not exceed
        // it.
        checkBounds(mSize, index);
        if (rightSegment != 0) {
            // Move by 1 all values from the right of 'index'
            System.arraycopy(mValues, index, mValues, index + 1, rightSegment);
        }
        mValues[index] = value;
    }

    public void addAll(IntArray values) {
        final int count = values.mSize;
        ensureCapacity(count);
        // Copies only the other array's live part; count is read before any growth.
        System.arraycopy(values.mValues, 0, mValues, mSize, count);
        mSize += count;
    }

    /** Adds the value if it is not there yet. */
    public void addIfNotPresent(int value) {
        if (!contains(value)) {
            add(value);
        }
    }

    private void ensureCapacity(int count) {
        final int currentSize = mSize;
        final int minCapacity = currentSize + count;
        if (minCapacity >= mValues.length) {
            // Grows by 12 while fewer than 6 values are held, otherwise by half the size, and
            // never by less than what is needed. Because of the >=, it also grows when the new
            // values would exactly fill the array. Example: size 10 in capacity 10 plus one value
            // gives a target of 15.
            final int targetCap = currentSize + (currentSize < (MIN_CAPACITY_INCREMENT / 2)
                    ? MIN_CAPACITY_INCREMENT : currentSize >> 1);
            final int newCapacity = targetCap > minCapacity ? targetCap : minCapacity;
            final int[] newValues = new int[newCapacity];
            System.arraycopy(mValues, 0, newValues, 0, currentSize);
            mValues = newValues;
        }
    }

    public void clear() {
        // Keeps the backing array, and old values stay there until they are overwritten.
        mSize = 0;
    }

    public int get(int index) {
        checkBounds(mSize, index);
        return mValues[index];
    }

    public void set(int index, int value) {
        checkBounds(mSize, index);
        mValues[index] = value;
    }

    public int indexOf(int value) {
        final int n = mSize;
        for (int i = 0; i < n; i++) {
            if (mValues[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public boolean isEmpty() {
        return mSize == 0;
    }

    /** Removes the value at the index. */
    public void removeIndex(int index) {
        checkBounds(mSize, index);
        // Shifts the tail left over index; the last old slot keeps a stale copy outside mSize.
        System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
        mSize--;
    }

    /** Removes the first occurrence of the value, if any. */
    public void removeValue(int value) {
        int index = indexOf(value);
        if (index >= 0) {
            removeIndex(index);
        }
    }

    /** Removes every value of {@code values}. */
    public void removeAllValues(IntArray values) {
        // Each entry of values removes one occurrence here, so a value held twice survives once if
        // values lists it only once.
        for (int i = 0; i < values.size(); i++) {
            removeValue(values.get(i));
        }
    }

    public int size() {
        return mSize;
    }

    public int[] toArray() {
        // Copies the live part, so the result does not share storage with this array.
        return mSize == 0 ? EMPTY_INT : Arrays.copyOf(mValues, mSize);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof IntArray) {
            IntArray arr = (IntArray) obj;
            if (mSize == arr.mSize) {
                for (int i = 0; i < mSize; i++) {
                    if (arr.mValues[i] != mValues[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < mSize; i++) {
            // Same formula as Arrays.hashCode over the live values, so equal arrays hash the same
            // whatever their capacity.
            result = 31 * result + mValues[i];
        }
        return result;
    }

    @Override
    public IntArray clone() {
        // toArray copies first, so the clone never shares storage with this array.
        return wrap(toArray());
    }

    /** The values joined by commas. */
    public String toConcatString() {
        // The separator is a comma plus a space, so {1, 2} gives "1, 2".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(mValues[i]);
        }
        return b.toString();
    }

    /** Reads the values of a string made by {@link #toConcatString()}. */
    public static IntArray fromConcatString(String concatString) {
        // Splits on commas and trims each token, so "1, 2" and "1,2" both read as [1, 2].
        // StringTokenizer skips empty tokens between commas, and a non-number throws
        // NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(concatString, ",");
        int[] array = new int[tokenizer.countTokens()];
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            array[count] = Integer.parseInt(tokenizer.nextToken().trim());
            count++;
        }
        return new IntArray(array, array.length);
    }

    @Override
    public String toString() {
        return "IntArray [" + toConcatString() + "]";
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int mNextIndex = 0;

            @Override
            public boolean hasNext() {
                // Reads the size live, so removals made during iteration change what is left.
                return mNextIndex < size();
            }

            @Override
            public Integer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(mNextIndex++);
            }

            @Override
            public void remove() {
                // Removes the value that next last returned and steps back, so the following value
                // is not skipped. Called before next, it throws from checkBounds with index -1.
                removeIndex(--mNextIndex);
            }
        };
    }

    private static void checkBounds(int len, int index) {
        // len is the live size, not the capacity, so stale slots count as out of bounds.
        if (index < 0 || len <= index) {
            throw new ArrayIndexOutOfBoundsException("length=" + len + "; index=" + index);
        }
    }
}
