// Stand-in for the phone maker's OS SDK wrapper com.oplus.wrapper.util.SparseArray: the framework
// array's hidden remove-and-return.
package com.oplus.wrapper.util;

public class SparseArray<E> {
    private final android.util.SparseArray<E> mArray;

    public SparseArray(android.util.SparseArray<E> array) {
        mArray = array;
    }

    public E removeReturnOld(int key) {
        return mArray.removeReturnOld(key);
    }
}
