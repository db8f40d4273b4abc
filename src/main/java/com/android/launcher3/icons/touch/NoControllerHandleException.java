/*
 * Exception with a single shared instance, so throwing it allocates nothing.
 */
package com.android.launcher3.icons.touch;

public class NoControllerHandleException extends Exception {
    public static final NoControllerHandleException INSTANCE = new NoControllerHandleException();
}
