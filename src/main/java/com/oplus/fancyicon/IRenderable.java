/*
 * Render target that reports whether it is active and can be invalidated.
 */
package com.oplus.fancyicon;

public interface IRenderable {
    boolean getCurrentState();

    void postInvalidate();
}
