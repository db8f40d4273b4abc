// Stand-in for the phone maker's framework class (not served): a surface view that embeds a task started
// with the launch parameters given to init(). Embedding needs the system; this stand-in only keeps the
// parameters and reports its life cycle to the listener, reporting that the start did not succeed.
package com.oplus.flexiblewindow;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Executor;

public class FlexibleTaskView extends SurfaceView implements SurfaceHolder.Callback {
    /** Launch option key for a task started behind the super lock. */
    public static final String KEY_SUPER_LOCK = "flexible_super_lock";

    /** Callbacks about the embedded task, delivered on the executor given with the listener. */
    public interface Listener {
        default void onInitialized(boolean isStartSuccess) {
        }

        default void onReleased() {
        }

        default void onTaskCreated(int taskId, ComponentName component) {
        }

        default void onTaskChanged(int taskId, ComponentName component, Rect bounds) {
        }

        default void onTaskVisibilityChanged(int taskId, boolean visible) {
        }

        default void onTaskRemovalStarted(int taskId) {
        }
    }

    private Listener mListener;
    private Executor mListenerExecutor;
    private Executor mWorkExecutor;
    private Bundle mLaunchParams;
    private final Rect mBounds = new Rect();
    private boolean mSurfaceCreated;
    private boolean mInitialized;

    public FlexibleTaskView(Context context) {
        this(context, null);
    }

    public FlexibleTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FlexibleTaskView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getHolder().addCallback(this);
    }

    public void setListener(Executor executor, Listener listener) {
        mListenerExecutor = executor;
        mListener = listener;
    }

    public void setWorkExecutor(Executor workExecutor) {
        mWorkExecutor = workExecutor;
    }

    /** Keeps the launch parameters; the start is attempted once the surface exists. */
    public void init(Bundle launchParams) {
        mLaunchParams = launchParams;
        mInitialized = false;
        if (mSurfaceCreated) {
            notifyInitialized();
        }
    }

    public void resize(Rect bounds) {
        if (bounds != null) {
            mBounds.set(bounds);
        }
    }

    public void release() {
        mLaunchParams = null;
        mInitialized = false;
        Listener listener = mListener;
        if (listener != null) {
            post(listener::onReleased);
        }
    }

    private void notifyInitialized() {
        if (mInitialized || mLaunchParams == null) {
            return;
        }
        mInitialized = true;
        Listener listener = mListener;
        if (listener == null) {
            return;
        }
        Executor executor = mListenerExecutor != null ? mListenerExecutor : this::post;
        executor.execute(() -> listener.onInitialized(false));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        notifyInitialized();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }
}
