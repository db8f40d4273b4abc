/*
 * Keeps a context in one public static field that any code can assign or read.
 */
package androidx.collection;

import android.content.Context;

/**
 * Holds the application context once it is first set.
 */
public class AppContextHolder {
    public static Context a;
}
