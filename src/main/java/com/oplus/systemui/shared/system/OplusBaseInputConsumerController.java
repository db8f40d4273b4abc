/*
 * Manages one window-manager input consumer: it creates and destroys the consumer on a shared
 * background executor, reports the result on the main thread, and passes received events to the
 * listeners. createInputConsumer sets mIsCreateFailed and mAllowRecreate so that shouldRecreate
 * turns true only after an attempt has failed and finished. recreateInputConsumerIfNeed then
 * retries through registerInputConsumer and unregisterInputConsumer, which do nothing in this
 * class. unregisterInputConsumerAsync sets mIsPostHandle so that a creation finishing in the
 * meantime builds no receiver. A main-thread runnable clears the input listener after a short
 * delay unless a new listener is set first.
 */
package com.oplus.systemui.shared.system;

import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Choreographer;
import android.view.IWindowManager;
import android.view.InputChannel;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.UserBatchedInputEventReceiver;
import com.oplus.dispatch.OCDExecutorService;
import com.oplus.dispatch.QueueAttr;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public class OplusBaseInputConsumerController {
    private static final String TAG = "OplusBaseInputConsumerController";

    /**
     * Milliseconds, as postDelayed takes them, before another recreate is allowed after one
     * starts.
     */
    private static final long RESET_DELAY = 100;
    private static final long REMOVE_DELAY = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both flags start true, so shouldRecreate reports true before any creation has been
     * attempted.
     */
    private volatile boolean mAllowRecreate = true;
    private volatile boolean mIsCreateFailed = true;
    private RecentsAnimationInputConsumerCallback mRecentsAnimationInputConsumerCallback;
    /**
     * Event time of the last ACTION_DOWN or of the last recreate; a recreate only happens for a
     * strictly newer eventTime.
     */
    private long mLastEventTime;
    /**
     * Counts retries that have finished their reset window; once it reaches
     * MAX_RETRY_CREATE_COUNT, only callers passing retryEveryTime can recreate.
     */
    private int mRetryCreateCount;
    private Rect mSideBarRegion = null;

    protected InputConsumerController.RegistrationListener mRegistrationListener;
    protected InputConsumerController.InputListener mListener;
    protected InputConsumerController.InputListener mKeyEventListener;

    protected IWindowManager mWindowManager;
    protected String mName;
    protected IBinder mToken;
    /**
     * True from unregisterInputConsumerAsync until its main-thread cleanup runs.
     */
    protected boolean mIsPostHandle;

    public InputEventReceiver mInputEventReceiver;

    /**
     * Posted by delayRemoveListener and cancelled by setInputListener with a non-null listener.
     */
    private Runnable mRemoveListenerRunnable = () -> {
        Log.d(TAG, "mRemoveListenerRunnable, mListener=" + mListener);
        mListener = null;
    };

    public boolean createInputConsumer() {
        InputChannel inputChannel = new InputChannel();
        // Marking failure up front and blocking recreation keeps shouldRecreate false while the
        // async attempt is in flight.
        this.mIsCreateFailed = true;
        this.mAllowRecreate = false;
        createInputConsumer(
                inputChannel, isCreateFailed -> {
                    this.mIsCreateFailed = isCreateFailed;
                    Log.d(TAG, "createInputConsumer: isCreateFailed = " + isCreateFailed
                            + ", mIsPostHandle = " + mIsPostHandle
                            + ", threadId = " + Thread.currentThread().getName());
                    // The callback runs on the main thread through mHandler, so Looper.myLooper()
                    // is the main looper and the receiver delivers events there.
                    if (!isCreateFailed && !mIsPostHandle) {
                        try {
                            mInputEventReceiver = new InputEventReceiver(
                                    inputChannel, Looper.myLooper(), Choreographer.getInstance());
                            mInputEventReceiver.mChannelName = mName;
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to construct InputEventReceiver", e);
                        }

                        if (mRegistrationListener != null) {
                            mRegistrationListener.onRegistrationChanged(true /* isRegistered */);
                        }
                    }
                    Log.d(TAG, "createInputConsumer: mInputEventReceiver: " + mInputEventReceiver);
                    // Re-enabled whatever the outcome, so a failed attempt leaves shouldRecreate
                    // true for the next caller.
                    this.mAllowRecreate = true;
                });
        // Returns before the outcome is known; the result comes later through
        // isCreateInputConsumerFailed.
        return true;
    }

    /**
     * Only ACTION_DOWN updates the time; moves and ups leave it as it is.
     */
    public void updateEventTimeIfNeed(InputEvent ev) {
        if (ev instanceof MotionEvent) {
            if (((MotionEvent) ev).getActionMasked() == MotionEvent.ACTION_DOWN) {
                mLastEventTime = ev.getEventTime();
            }
        }
    }

    public void registerInputConsumer() {
    }

    public void unregisterInputConsumer() {
    }

    private static final ExecutorService INPUT_CONSUMER_EXECUTOR =
            new OCDExecutorService("InputConsumerExecutor", QueueAttr.QUEUE_FG, null);

    // Recreates the consumer off the main thread; the result (true = failed) is delivered on the main thread.
    private void createInputConsumer(InputChannel channel, Consumer<Boolean> finishConsumer) {
        INPUT_CONSUMER_EXECUTOR.execute(() -> {
            try {
                Log.d(TAG, "createInputConsumer with name: " + mName + " for " + hashCode());
                // Destroying first replaces any consumer already held for this token; an exception
                // from either call lands in the catch and reports failure.
                mWindowManager.destroyInputConsumer(mToken, 0);
                mWindowManager.createInputConsumer(mToken, mName, 0, channel);
                mHandler.post(() -> finishConsumer.accept(false));
            } catch (Exception e) {
                Log.e(TAG, "createInputConsumer, Failed to create input consumer: " + mName, e);
                mHandler.post(() -> finishConsumer.accept(true));
            }
        });
    }

    public void setRecentsAnimationInputConsumerCallback(
            RecentsAnimationInputConsumerCallback callback) {
        mRecentsAnimationInputConsumerCallback = callback;
    }

    /**
     * Example: with retryEveryTime false and mRetryCreateCount at 3, shouldRetry is false and
     * nothing happens; with eventTime 500 and mLastEventTime 500, nothing happens either, because
     * the check needs eventTime > mLastEventTime.
     */
    public void recreateInputConsumerIfNeed(long eventTime, Handler handler,
            boolean retryEveryTime) {
        if (!shouldRecreate()) {
            return;
        }
        boolean shouldRetry = retryEveryTime || this.mRetryCreateCount < MAX_RETRY_CREATE_COUNT;
        Log.d(TAG, "recreateInputConsumerIfNeed: input consumer maybe"
                + " abnormal, so we recreate the input consumer [" + eventTime + ", "
                + this.mLastEventTime
                + "], shouldRetry: " + shouldRetry
                + ", retryEveryTimes: " + retryEveryTime
                + ", mRetryCreateCount: " + this.mRetryCreateCount);

        if (shouldRetry && eventTime > this.mLastEventTime) {
            unregisterInputConsumer();
            this.mLastEventTime = eventTime;
            registerInputConsumer();

            // disable recreate and allow it again after RESET_DELAY.
            this.mAllowRecreate = false;
            // Runs on the caller's handler, not mHandler; the count only rises after the delay, so
            // quick calls inside the window are blocked by mAllowRecreate rather than by the
            // count.
            handler.postDelayed(() -> {
                this.mAllowRecreate = true;
                if (!retryEveryTime) {
                    this.mRetryCreateCount++;
                }
            }, RESET_DELAY);
        }
    }

    public boolean shouldRecreate() {
        Log.d(TAG, "shouldRecreate: mIsCreateFailed: " + this.mIsCreateFailed
                + ", mAllowRecreate: " + this.mAllowRecreate);
        return this.mIsCreateFailed && this.mAllowRecreate;
    }

    public void setKeyEventListener(InputConsumerController.InputListener listener) {
        mKeyEventListener = listener;
        Log.d(TAG, "setKeyEventListener(), listener: " + mKeyEventListener);
    }

    public void setInputListener(InputConsumerController.InputListener listener) {
        mListener = listener;
        Log.d(TAG, "setInputListener(), delayed="
                + (mListener != null ? removeDelayRunnable() : false) + ", listener" + mListener);
    }

    /**
     * Each call restarts the delay, so repeated calls clear the listener REMOVE_DELAY after the
     * last one.
     */
    public void delayRemoveListener() {
        boolean delayed = mHandler.hasCallbacks(mRemoveListenerRunnable);
        Log.d(TAG, "delayRemoveListener(), delayed=" + delayed + ", mListener" + mListener);
        if (delayed) {
            mHandler.removeCallbacks(mRemoveListenerRunnable);
        }
        mHandler.postDelayed(mRemoveListenerRunnable, REMOVE_DELAY);
    }

    /**
     * Returns whether a delayed removal was pending and is now cancelled.
     */
    public boolean removeDelayRunnable() {
        boolean delayed = mHandler.hasCallbacks(mRemoveListenerRunnable);
        if (delayed) {
            mHandler.removeCallbacks(mRemoveListenerRunnable);
        }
        return delayed;
    }

    public boolean unregisterInputConsumerAsync() {
        // Captures the current receiver so that the later main-thread step disposes this one, not
        // any receiver created meanwhile.
        final InputEventReceiver inputEventReceiver = mInputEventReceiver;
        mIsPostHandle = true;
        // Destroy on the executor, then dispose the receiver on the main thread.
        INPUT_CONSUMER_EXECUTOR.execute(() -> {
            try {
                Log.d(TAG, "unregisterInputConsumerAsync, destroyInputConsumer for " + hashCode());
                mWindowManager.destroyInputConsumer(mToken, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to destroy input consumer", e);
            }
            mHandler.post(() -> {
                mIsPostHandle = false;
                // The registration listener hears of the change only when a receiver existed at
                // the time of the call.
                if (inputEventReceiver != null) {
                    inputEventReceiver.dispose();
                    Log.d(TAG, "unregisterInputConsumerAsync.post mInputEventReceiver == inputEventReceiver ? "
                            + (mInputEventReceiver == inputEventReceiver));
                    // The field is cleared only if it is unchanged, so a receiver built by a later
                    // creation is kept.
                    if (inputEventReceiver == mInputEventReceiver) {
                        mInputEventReceiver = null;
                    }
                    if (mRegistrationListener != null) {
                        mRegistrationListener.onRegistrationChanged(false /* isRegistered */);
                    }
                }
            });
        });
        return true;
    }

    public boolean isCreateInputConsumerFailed() {
        return mIsCreateFailed;
    }

    public void setSideBarRegion(Rect region) {
        mSideBarRegion = region;
    }

    public Rect getSideBarRegion() {
        return mSideBarRegion;
    }


    public final class InputEventReceiver extends UserBatchedInputEventReceiver {
        public InputEventReceiver(InputChannel inputChannel, Looper looper, Choreographer choreographer) {
            super(inputChannel, looper, choreographer);
        }

        @Override
        public void onInputEvent(InputEvent event) {
            // handled defaults to true; for a KeyEvent the key listener's result replaces
            // mListener's, and the finally block finishes the event even if a listener throws.
            updateEventTimeIfNeed(event);
            boolean handled = true;
            try {
                if (mListener != null) {
                    handled = mListener.onInputEvent(event);
                }

                if (mKeyEventListener != null && (event instanceof KeyEvent)) {
                    handled = mKeyEventListener.onInputEvent(event);
                }
                if ((event instanceof MotionEvent) && mRecentsAnimationInputConsumerCallback != null) {
                    Log.d(TAG, "onInputEvent: will call onInputEvent");
                    mRecentsAnimationInputConsumerCallback.onInputEvent(event);
                }
            } finally  {
                finishInputEvent(event, handled);
            }
        }
    }

    /**
     * Limit on retries that are not forced; see recreateInputConsumerIfNeed.
     */
    private static final int MAX_RETRY_CREATE_COUNT = 3;

    public interface RecentsAnimationInputConsumerCallback{
        void onInputEvent(InputEvent ev);
    }
}
