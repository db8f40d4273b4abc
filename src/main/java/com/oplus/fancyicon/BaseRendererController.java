/*
 * Ties one ScreenElementRoot to a render thread that subclasses supply, and keeps the state that
 * thread polls: queued touch events, a paused flag and a render-requested flag. Input callers use
 * queueEvent, which wakes the thread. The thread then takes one event per onTouch call and
 * advances animation with tick. Both hold the root's monitor, so touch handling, ticking,
 * pausedSelf and resumeSelf never overlap on the root. Frame-timing questions go to the
 * FramerateManager and fall back to Long.MAX_VALUE or false when no manager was given.
 */
package com.oplus.fancyicon;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot;
import com.oplus.fancyicon.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseRendererController implements FramerateTokenList.FramerateChangeListener {
    private static final String LOG_TAG = "BaseRendererController";
    /**
     * After each insert the queue keeps at most five events; a sixth pushes out the oldest, which
     * is then recycled.
     */
    private static final int MAX_MSG_COUNT = 0x5;
    /**
     * Guarded by its own monitor rather than the controller's, and addRenderable keeps it to at
     * most one element.
     */
    private final ArrayList<IRenderable> mRenderableList = new ArrayList<>();
    private final FramerateManager mFrameRateManager;
    private final ScreenElementRoot mRoot;
    private WindowManager mWindowManager = null;
    /**
     * Set by requestRender and cleared by tick, pausedSelf and resumeSelf.
     */
    private boolean mRequestRender;
    /**
     * Created lazily by the first queueEvent; every access goes through methods synchronized on
     * this controller.
     */
    private LinkedList<MotionEvent> mEventQueue;
    /**
     * Coordinates of the last queued event, used to drop ACTION_MOVE events that did not move;
     * they start at -1 so the first move is queued.
     */
    private float mTouchX= -1;
    private float mTouchY = -1;
    /**
     * Starts true so that the first resumeSelf call runs root.onResume and resumes the thread.
     */
    private boolean mPaused = true;

    public BaseRendererController(FramerateManager frameRateManager, ScreenElementRoot root) {
        this.mFrameRateManager = frameRateManager;
        this.mRoot = root;
        // The constructor dereferences root here, so root must be non-null.
        mWindowManager = (WindowManager)mRoot.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public abstract RenderThread getRenderThread();

    public abstract void recycleThread();

    public abstract boolean isGlobalThread();

    /**
     * Returns null both before any event was queued and when the queue is empty.
     */
    private synchronized MotionEvent getEvent() {
        return mEventQueue == null ? null : mEventQueue.poll();
    }

    /**
     * A renderable that is not yet present replaces whatever entry was there, so the list never
     * holds more than one; adding the current one again changes nothing.
     */
    public void addRenderable(IRenderable renderable) {
        synchronized (mRenderableList) {
            if (mRenderableList.contains(renderable)) {
                return;
            }

            mRenderableList.clear();
            mRenderableList.add(renderable);
        }
    }

    public void addSelfToThread() {
        if (getRenderThread() != null) {
            getRenderThread().addController(this);
        }
    }

    public long caculateControlSleepTime() {
        if (mFrameRateManager == null) {
            return Long.MAX_VALUE;
        }
        return mFrameRateManager.caculateRenderMinSleepTime();
    }

    /**
     * removeRenderable always returns true, so every call notifies the root that rendering
     * stopped.
     */
    public boolean cleanUp(IRenderable renderable) {
        if (removeRenderable(renderable)) {
            mRoot.onRenderThreadStoped();
            return true;
        }
        return false;
    }

    public long generateFrameStartTime() {
        if (mFrameRateManager == null) {
            return Long.MAX_VALUE;
        }

        return mFrameRateManager.generateFrameStartTime();
    }

    /**
     * The copy is taken under the lock, so callers can iterate it without holding it.
     */
    public List<IRenderable> getRenderableList() {
        synchronized (mRenderableList) {
            return new ArrayList<>(mRenderableList);
        }
    }

    public ScreenElementRoot getRoot() {
        return mRoot;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public synchronized boolean hasEvent() {
        return mEventQueue != null && mEventQueue.size() > 0;
    }

    /**
     * Also true for an empty list, because there is then no renderable reporting an active state.
     */
    public boolean isAllRenderablePaused() {
        synchronized (mRenderableList) {
            for (IRenderable renderable : mRenderableList) {
                if (renderable.getCurrentState()) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isRequestRender() {
        return mRequestRender;
    }

    /**
     * The manager updates its remembered rate on each call, so one drop from above 1 to below 1 is
     * reported only once.
     */
    public boolean maxFramerateWillbeZero() {
        if (mFrameRateManager == null) {
            return false;
        }
        return mFrameRateManager.maxFramerateWillbeZero();
    }

    public boolean nextFrameisComing() {
        if (mFrameRateManager == null) {
            return false;
        }
        return mFrameRateManager.nextFrameisComing();
    }

    @Override
    public void onFrameRateChanged(float oldValue, float newValue) {
        // Only a rate above zero wakes the thread; a drop to zero leaves it asleep.
        if (newValue > 0) {
            requestRender();
        }
    }

    /**
     * Handles at most one queued event per call. If root.onTouch throws, the exception is logged
     * and swallowed, and that event is gone.
     */
    public void onTouch() {
        if (mRoot != null) {
            synchronized (mRoot) {
                try {
                    if (hasEvent()) {
                        final MotionEvent event = getEvent();
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            LogUtil.i(LOG_TAG, "onTouch action up");
                        }
                        mRoot.onTouch(event);
                    }
                } catch (Exception e) {
                    LogUtil.e(LOG_TAG, "onTouch error: " + e.getMessage());
                }
            }
        }
    }

    public void pauseThread() {
        if (getRenderThread() != null) {
            getRenderThread().pauseSelf();
        }
    }

    public void pauseThreadsafely() {
        if (getRenderThread() != null) {
            getRenderThread().pauseSelfSafely();
        }
    }

    /**
     * Pauses only when no renderable is active; otherwise nothing changes. The render thread
     * itself is not paused here.
     */
    public void pausedSelf() {
        if (isAllRenderablePaused()) {
            synchronized (mRoot) {
                mPaused = true;
                mRequestRender = false;
                mRoot.onPause();
            }
        }
    }

    public void postInvalidate() {
        synchronized (mRenderableList) {
            for (IRenderable renderable : mRenderableList) {
                if (renderable.getCurrentState()) {
                    renderable.postInvalidate();
                }
            }
        }
    }

    /**
     * Example: a move at (10,20) is queued and a second move at (10,20) is dropped, while down and
     * up events are always queued. The thread is woken even when the event was dropped.
     */
    public synchronized void queueEvent(MotionEvent event) {
        if (mEventQueue == null) {
            mEventQueue = new LinkedList<>();
        }

        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || (event.getX() != mTouchX || event.getY() != mTouchY)) {
            mEventQueue.add(event);
            mTouchX = event.getX();
            mTouchY = event.getY();
        }

        // Only one event is added per call, so polling one keeps the size at five or fewer.
        if (mEventQueue.size() > MAX_MSG_COUNT) {
            MotionEvent oldEvent = mEventQueue.poll();
            if (oldEvent != null) {
                oldEvent.recycle();
            }
        }
        if (getRenderThread() != null) {
            getRenderThread().notifyWakeup();
        }
    }

    public void recordInvalidateViewTime() {
        if (mFrameRateManager != null) {
            mFrameRateManager.recordInvalidateViewTime();
        }
    }

    /**
     * Ignores its argument, empties the whole list and always returns true.
     */
    public boolean removeRenderable(IRenderable renderable) {
        synchronized (mRenderableList) {
            mRenderableList.clear();
            return true;
        }
    }

    /**
     * recycleThread runs only when the thread reports that it actually removed this controller.
     */
    public void removeSelfFromThread() {
        if (getRenderThread() == null || !getRenderThread().removeController(this)) {
            return;
        }
        recycleThread();
    }

    public void renderDone() {
        if (getRenderThread() != null) {
            getRenderThread().notifyWakeup();
        }
    }

    /**
     * The flag is set before the wakeup, so the woken thread sees the request.
     */
    public void requestRender() {
        mRequestRender = true;
        if (getRenderThread() != null) {
            getRenderThread().notifyWakeup();
        }
    }

    /**
     * Acts only when paused. The flag is cleared and onResume called before mPaused becomes false,
     * all under the root lock; the thread is resumed afterward, outside the lock, and only on that
     * transition.
     */
    public void resumeSelf() {
        synchronized (mRoot) {
            if (!mPaused) {
                return;
            }
            mRequestRender = false;
            mRoot.onResume();
            mPaused = false;
        }
        if (getRenderThread() != null) {
            getRenderThread().resumeSelf();
        }
    }

    public void resumeThread() {
        if (getRenderThread() != null) {
            getRenderThread().resumeSelf();
        }
    }

    public void tick(long timeUs) {
        if (mRoot != null) {
            synchronized (mRoot) {
                mRequestRender = false;
                mRoot.tick(timeUs);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Uses the identity hash, so the value does not depend on any hashCode override.
        sb.append("Hash: ").append(System.identityHashCode(this)).append(" | ");
        sb.append("Paused: ").append(isPaused()).append(" | ");
        sb.append("RequestRender: ").append(isRequestRender()).append(" | ");
        sb.append("HasEvent: ").append(hasEvent()).append(" | ");
        sb.append("AllPaused: ").append(isAllRenderablePaused());

        final ScreenElementRoot root = getRoot();
        // Root name, identity hash and suggested size are appended only for FancyDrawableRoot.
        if (root instanceof FancyDrawableRoot) {
            final FancyDrawableRoot fancyDrawableRoot = (FancyDrawableRoot) root;
            final String rootName = fancyDrawableRoot.getName() == null ? "null" : fancyDrawableRoot.getName();
            sb.append(" | Root: ").append(rootName).append(" | ");
            sb.append("RootHash: ").append(System.identityHashCode(fancyDrawableRoot)).append(" | ");
            sb.append("RootSize: ").append(fancyDrawableRoot.getSuggestedMinimumWidth()).append("x")
                    .append(fancyDrawableRoot.getSuggestedMinimumHeight());
        }

        return sb.toString();
    }
}
