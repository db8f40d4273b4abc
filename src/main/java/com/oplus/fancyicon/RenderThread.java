/*
 * Runs a looping worker thread that runs queued Runnables and drives registered renderer
 * controllers frame by frame. The thread starts paused: run blocks on mResumeSignal until
 * resumeSelf clears mPaused, so resumeSelf must follow start. Each pass first drains the task
 * queue, then ticks and invalidates every controller that needs a frame. It then sleeps on
 * mSleepSignal for the shortest sleep time any controller asked for, and notifyWakeup can cut that
 * sleep short. mSignaled records a wakeup that comes before the sleep so that sleep is skipped,
 * and stopSelf sets mStoped before releasing the pause so the loop exits.
 */
package com.oplus.fancyicon;

import android.os.Process;

import com.oplus.fancyicon.util.LogUtil;
import com.oplus.uifirst.OplusUIFirstManager;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * RenderThread is responsible for handling the rendering operations on a separate thread.
 * It manages a list of renderer controllers and ensures that rendering tasks are executed
 * at the appropriate framerate.
 */
public class RenderThread extends Thread {
    private static final String LOG_TAG = "RenderThread";
    private boolean mStart;
    private boolean mStoped;
    private final Vector<BaseRendererController> mControllerList;
    private final Object mResumeSignal;
    private final Object mSleepSignal;
    private boolean mPaused;
    /**
     * True while a wakeup is pending; volatile because sleepForFramerate reads it before taking
     * the lock.
     */
    private volatile boolean mSignaled;
    private final ConcurrentLinkedQueue<Runnable> mTaskQueue;
    private boolean isThreadSleeping;

    public RenderThread(String name) {
        super(name);
        mResumeSignal = new Object();
        mSleepSignal = new Object();
        // Starting paused makes run block until resumeSelf; starting signaled makes the first
        // frame sleep return without waiting.
        mPaused = true;
        mSignaled = true;
        mControllerList = new Vector<>();
        mTaskQueue = new ConcurrentLinkedQueue<Runnable>();
        isThreadSleeping = false;
    }

    /**
     * Waits up to sleepTime ms on mSleepSignal unless a wakeup is pending. mSignaled is checked
     * again under the lock because notifyWakeup sets it under the same lock, so a wakeup between
     * the two checks is not lost. A sleepTime of zero or less never waits.
     */
    private void sleepForFramerate(long sleepTime) {
        if (!mSignaled && sleepTime > 0) {
            synchronized (mSleepSignal) {
                if (!mSignaled) {
                    try {
                        isThreadSleeping = true;
                        mSleepSignal.wait(sleepTime);
                        isThreadSleeping = false;
                    } catch (InterruptedException e) {
                        LogUtil.w(LOG_TAG,"sleepForFramerate interrupted: " + e.getMessage());
                    }
                }
            }
        }
        // Consumes the wakeup, even after a timeout, so the next pass sleeps again unless a new
        // wakeup arrives.
        mSignaled = false;
    }

    public void addController(BaseRendererController controller) {
        synchronized(mControllerList) {
            if (!mControllerList.contains(controller)) {
                mControllerList.add(controller);
                LogUtil.i(LOG_TAG,"addController(), add " + controller);
            }
        }
    }

    /**
     * Returns a new Vector copied under the lock, so callers can iterate it without holding the
     * lock.
     */
    public List<BaseRendererController> getControllerList() {
        synchronized(mControllerList) {
            return new Vector<>(mControllerList);
        }
    }

    public boolean isStarted() {
        return mStart;
    }

    public boolean isThreadPaused() {
        return mPaused;
    }

    /**
     * The notify is skipped only when a wakeup is already pending and the thread is not waiting,
     * so repeated calls between frames do no extra work.
     */
    public void notifyWakeup() {
        synchronized (mSleepSignal) {
            if (!mSignaled || isThreadSleeping) {
                mSignaled = true;
                mSleepSignal.notify();
            }
        }
    }

    /**
     * Waking first ends any frame sleep, so the loop soon reaches its top and blocks on
     * mResumeSignal.
     */
    public void pauseSelf() {
        if (mPaused) return;
        notifyWakeup();
        mPaused = true;
    }

    /**
     * Pauses only if every registered controller reports paused; with no controllers canPause
     * stays true and the thread pauses.
     */
    public void pauseSelfSafely() {
        if (mPaused) return;
        boolean canPause = true;
        synchronized (mControllerList) {
            for (BaseRendererController controller : mControllerList) {
                if (!controller.isPaused()) {
                    canPause = false;
                }
            }
        }
        if (canPause) {
            notifyWakeup();
            mPaused = true;
        }
    }

    /**
     * Null is ignored. The wakeup cuts a frame sleep short, but while paused the task waits until
     * resumeSelf, because run then blocks on mResumeSignal.
     */
    public void post(Runnable r) {
        if (r != null) {
            mTaskQueue.offer(r);
            notifyWakeup();
        }
    }

    /**
     * Returns true and stops the thread whenever the list ends up empty, even if the controller
     * was not in it.
     */
    public boolean removeController(BaseRendererController controller) {
        synchronized(mControllerList) {
            if (mControllerList.remove(controller)) {
                LogUtil.i(LOG_TAG,"removeController(), remove " + controller);
            }
            if (mControllerList.isEmpty()) {
                stopSelf();
                return true;
            }
            return false;
        }
    }

    /**
     * Clears the flag before notifying, so if run is not waiting yet it will see mPaused false and
     * skip the wait.
     */
    public void resumeSelf() {
        if (!mPaused) return;
        notifyWakeup();
        mPaused = false;
        synchronized (mResumeSignal) {
            mResumeSignal.notify();
        }
    }

    /**
     * mStoped is set first so the released wait sees it and breaks. If the thread was not paused,
     * resumeSelf returns early and the wakeup brings the loop back to its stop check.
     */
    public void stopSelf() {
        mStoped = true;
        notifyWakeup();
        resumeSelf();
    }

    @Override
    public String toString() {
        String name = getName() != null ? getName() : "Unknown";
        return "Thread: " + name +
               " | Hash: " + System.identityHashCode(this) +
               " | Started: " + isStarted() +
               " | Paused: " + isThreadPaused() +
               " | Controllers: " + getControllerList().size();
    }

    @Override
    public void run() {
        mStart = true;
        // Registers the current process and thread ids with the UI-first manager before the loop
        // starts.
        OplusUIFirstManager.getInstance().setUxThreadValue(Process.myPid(),Process.myTid(),String.valueOf(129));
        while(true) {
            synchronized (mResumeSignal) {
                // After an interrupt the wait ends and the pass goes on to the stop check.
                if (mPaused) {
                    try {
                        isThreadSleeping = true;
                        mResumeSignal.wait();
                        isThreadSleeping = false;
                    } catch (InterruptedException e) {
                        LogUtil.w(LOG_TAG,"run interrupted: " + e.getMessage());
                    }
                }
                if (mStoped) break;
            }

            // execute all tasks from task queue
            Runnable task = mTaskQueue.poll();
            while (task != null) {
                try {
                    task.run();
                } catch (Exception e) {
                    LogUtil.e(LOG_TAG,"Error executing task in RenderThread: " + e.getMessage());
                }
                task = mTaskQueue.poll();
            }

            // the render thread pauses itself when no controllers are registered
            if (mControllerList.size() <= 0) {
                mPaused = true;
            } else if (!mPaused) {
                // run controllers
                long sleepTime = Long.MAX_VALUE;
                synchronized (mControllerList) {
                    for(BaseRendererController controller: mControllerList){
                        long controlSleepTime = controller.caculateControlSleepTime();
                        if (sleepTime > controlSleepTime) {
                            sleepTime = controlSleepTime;
                        }

                        long generateFrameStartTime = controller.generateFrameStartTime();
                        boolean maxFramerateWillbeZero = controller.maxFramerateWillbeZero();
                        boolean nextFrameisComing = controller.nextFrameisComing();
                        boolean nextFrameMustbeComing = maxFramerateWillbeZero || nextFrameisComing;
                        // A controller renders only when a frame is due, its max framerate will be
                        // zero, a render was requested or it has an event.
                        if(nextFrameMustbeComing || controller.isRequestRender() || controller.hasEvent()){
                            controller.onTouch();
                            controller.tick(generateFrameStartTime);
                            controller.recordInvalidateViewTime();
                            controller.postInvalidate();
                        }
                    }
                }

                // lower cpu occupy : sleep for some period
                if (!mPaused) {
                    sleepForFramerate(sleepTime);
                }
            }
        }
        // isStarted reports false once the loop has exited.
        mStart = false;
    }
}
