/*
 * Shares one process-wide RenderThread among all instances. The thread is created, started and
 * resumed the first time it is asked for, under a static lock. recycleThread only drops the shared
 * reference, so the next request builds a fresh thread.
 */
package com.oplus.fancyicon;

/**
 * The RendererController class is responsible for managing rendering tasks
 * and interacting with the global render thread.
 */
public class RendererController extends BaseRendererController {
    private static RenderThread sGlobalThread;
    private static final Object sGlobalThreadLock = new Object();

    public RendererController(FramerateManager manager, ScreenElementRoot root) {
        super(manager, root);
    }
    /**
     * Only the reference is cleared; the thread itself is not stopped here.
     */
    private static void clearGlobalThread(){
        synchronized (sGlobalThreadLock) {
            sGlobalThread = null;
        }
    }
    public static RenderThread getGlobalThread(){
        synchronized (sGlobalThreadLock) {
            return sGlobalThread;
        }
    }

    @Override
    public RenderThread getRenderThread() {
        synchronized (sGlobalThreadLock) {
            if (sGlobalThread == null) {
                sGlobalThread = new RenderThread("uiengine_global_thread");
            }
            // resumeSelf is needed because RenderThread starts paused. Thread.start throws
            // IllegalThreadStateException for a thread started before, and then resumeSelf is
            // skipped and the same object is returned.
            if (!sGlobalThread.isStarted()) {
                try {
                    sGlobalThread.start();
                    sGlobalThread.resumeSelf();
                } catch (IllegalThreadStateException e) { }
            }
            return sGlobalThread;
        }
    }

    @Override
    public boolean isGlobalThread(){
        return true;
    }

    @Override
    public void recycleThread(){
        clearGlobalThread();
    }
}
