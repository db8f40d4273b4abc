/*
 * Declares an empty public class with no members or behavior.
 */
package com.android.common.util;

public class a_2 {
}
