/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.launcher.backup;

public class a_2 {
}
