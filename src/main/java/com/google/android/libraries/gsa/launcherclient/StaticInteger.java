/*
 * Wraps one int, fixed at construction, in a final public field.
 */
package com.google.android.libraries.gsa.launcherclient;

/** The client flags handed to the launcher client. */
public class StaticInteger {
    public final int mData;

    public StaticInteger(int data) {
        mData = data;
    }
}
