/*
 * Declares a class with no fields or methods.
 */
package com.garberex.appcompat.sidepane;

public class COUISideAnimUtils {
}
