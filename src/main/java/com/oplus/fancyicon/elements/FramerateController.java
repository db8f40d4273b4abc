package com.oplus.fancyicon.elements;

/**
 * Asks the renderer to wake up after a given time even when no frame rate is requested.
 */
public interface FramerateController {
    /** Milliseconds from currentTime until the next wake-up wanted, Long.MAX_VALUE for none. */
    long getWakeUpInterval(long currentTime);
}
