/*
 * Has only an empty public constructor, so its instances carry no state or behavior.
 */
package com.android.common.util;

public class OplusGlobalUtils {
    public OplusGlobalUtils() {
    }

}
