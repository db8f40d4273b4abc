/*
 * An empty public class with no fields, no methods and no declared constructor.
 */
package com.android.common;

public class b_2 {
}
