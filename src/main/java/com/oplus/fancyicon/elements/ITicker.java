/*
 * Extra per-frame work with a way to report whether it is still animating.
 */
package com.oplus.fancyicon.elements;

/**
 * Something the root ticks on every frame besides its elements.
 */
public interface ITicker {
    void tick(long currentTime);

    boolean hasAnimationRunning();
}
