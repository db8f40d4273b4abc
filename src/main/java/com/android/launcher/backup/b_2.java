/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.launcher.backup;

public class b_2 {
}
