/*
 * Checks how FPSThrottler paces GLSurfaceView renders from vsync callbacks. A render is requested
 * at most once per frame interval, and the interval follows the rate passed to the last endFrame.
 * Vsyncs are skipped while a frame is being drawn or, outside continuous mode, until rendering is
 * requested. CountingView counts requestRender calls and ignores render-mode changes, so the count
 * reflects only the throttler.
 */
package com.oplus.glcomponent.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FPSThrottlerTest {
    /**
     * Nanoseconds per millisecond, since doFrame is given frame times in nanoseconds.
     */
    private static final long MS = 1_000_000L;

    static class CountingView extends GLSurfaceView {
        int renders;

        CountingView(Context context) {
            super(context);
        }

        @Override
        public void requestRender() {
            renders++;
        }

        @Override
        public void setRenderMode(int renderMode) {
        }
    }

    private final CountingView view = new CountingView(RuntimeEnvironment.getApplication());
    private final FPSThrottler throttler = new FPSThrottler();

    @Test
    public void rendersOncePerFrameOfTheRateTheLastFrameAsked() {
        throttler.resume(view);
        throttler.doFrame(0);
        // After the render at 0, the 10 ms vsync is too early and the 17 ms one renders, so the
        // default interval lies between 10 and 17 ms.
        throttler.doFrame(10 * MS);
        assertEquals(1, view.renders);
        throttler.doFrame(17 * MS);
        assertEquals(2, view.renders);
        // At rate 30 the 40 ms vsync, 23 ms after the last render, is skipped, and the 50 ms one,
        // 33 ms after, renders, so a frame arriving just under a full 1/30 s still counts.
        throttler.endFrame(30);
        throttler.doFrame(40 * MS);
        assertEquals(2, view.renders);
        throttler.doFrame(50 * MS);
        assertEquals(3, view.renders);
    }

    @Test
    public void skipsVsyncsWhileDrawingAndWithoutRequestsWhenNotContinuous() {
        throttler.resume(view);
        throttler.doFrame(0);
        // beginFrame marks a frame as in progress, so the 20 ms vsync adds no render.
        throttler.beginFrame();
        throttler.doFrame(20 * MS);
        assertEquals(1, view.renders);
        throttler.endFrame(60);
        throttler.setContinuousRendering(false);
        // Not continuous and nothing requested, so 40 ms is skipped; a single requestRendering
        // then yields one render across the next two vsyncs.
        throttler.doFrame(40 * MS);
        assertEquals(1, view.renders);
        throttler.requestRendering(false);
        throttler.doFrame(60 * MS);
        throttler.doFrame(80 * MS);
        assertEquals(2, view.renders);
    }
}
