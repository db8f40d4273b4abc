/*
 * The private constructor keeps the class static-only, and ensureInit takes no arguments.
 */
package com.oplus.uxicon.ui.util;

/** Helper the icon pack loader calls before it reads a pack; the call passes nothing to act on. */
final class ExceptionLogHelper {
    private ExceptionLogHelper() {
    }

    static void ensureInit() {
    }
}
