/*
 * Keeps a bounded list of distinct items ordered most recent first: adding an item moves an equal
 * existing entry to the front, then trims the tail to the capacity.
 */
package com.oplus.fancyicon.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LruList<E> {
    private static final String TAG = "fancyLruList";
    private int mSize;
    private LinkedList<E> mLinkedList;

    /**
     * A capacity of zero or less leaves the list empty after every add.
     */
    public LruList(int size) {
        mSize = size;
        mLinkedList = new LinkedList<>();
    }

    public List<E> getEntries() {
        return new ArrayList<>(mLinkedList);
    }

    public int indexOf(E item) {
        return mLinkedList.indexOf(item);
    }

    public void remove(E item) {
        if (item == null) {
            return;
        }
        int index = mLinkedList.indexOf(item);
        if (index < 0) {
            return;
        }
        mLinkedList.remove(index);
    }

    public int size() {
        return mLinkedList.size();
    }

    public void add(E item) {
        if (item == null) {
            return;
        }
        // Matching uses equals; with capacity 2 and [b, a], adding a gives [a, b], while adding c
        // gives [c, b].
        int index = mLinkedList.indexOf(item);
        if (index >= 0) {
            mLinkedList.remove(index);
        }
        mLinkedList.addFirst(item);
        LogUtil.d(TAG, "addFirst is " + item);
        // Drop the least recently used entries beyond the capacity
        while (mLinkedList.size() > mSize) {
            LogUtil.d(TAG, "removeLast is " + mLinkedList.getLast());
            mLinkedList.removeLast();
        }
    }
}
