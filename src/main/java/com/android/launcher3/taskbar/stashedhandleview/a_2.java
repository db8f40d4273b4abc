/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.android.launcher3.taskbar.stashedhandleview;

public class a_2 {
}
