/*
 * A callback type with one no-argument method, for signalling that a request has finished.
 */
package com.oplus.log.core;

/** A write or flush request to the log file writer. */
public class LoganModel {
    /** Told when the requested action has finished. */
    public interface OnActionCompleteListener {
        void onComplete();
    }
}
