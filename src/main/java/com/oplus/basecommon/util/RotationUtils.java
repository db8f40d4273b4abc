/*
 * Declares an empty class with no fields or methods.
 */
package com.oplus.basecommon.util;

public class RotationUtils {
}
