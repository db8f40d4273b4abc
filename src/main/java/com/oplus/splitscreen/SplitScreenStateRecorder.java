/*
 * Declares SplitScreenStateRecorder, a class with no fields or methods.
 */
package com.oplus.splitscreen;

public class SplitScreenStateRecorder {
}
