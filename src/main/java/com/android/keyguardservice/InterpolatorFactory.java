/*
 * Declares a public class that has no fields, methods or behavior.
 */
package com.android.keyguardservice;

public class InterpolatorFactory {
}
