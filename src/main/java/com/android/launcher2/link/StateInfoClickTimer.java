/*
 * Keeps a flag that says whether the state-info button was pressed within the last 1000 ms, using
 * its own HandlerThread. Each startClick removes the runnables still pending, increments the id,
 * posts a set-true at once and a set-false 1000 ms later. The flag therefore stays true until one
 * second after the latest press. For example, presses at 0 ms and 600 ms keep it true until about
 * 1600 ms.
 */
package com.android.launcher2.link;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

final class StateInfoClickTimer {
    
    private static final String TAG = "Launcher:" + StateInfoClickTimer.class.getSimpleName();
    /**
     * Started in the static initializer and never quit, so the worker thread lasts for the life of
     * the process.
     */
    private static final HandlerThread sEnableKeyWorkerThread = new HandlerThread("enable-key");
    private static final Handler sEnableKeyWorker;
    private static boolean sIsClick;
    public static synchronized boolean isClick() {
        return sIsClick;
    }
    
    private static synchronized void setClick(boolean isClickStateInfoTimer) {
        Log.i(TAG, "setClickStateInfoTimer isClick=" + isClickStateInfoTimer);
        sIsClick = isClickStateInfoTimer;
    }
    
    private static final int TIMEOUT = 1000;
    private static int id = 0;
    private static Runnable sStartRunnable;
    private static Runnable sEndRunnable;
    
    static {
        sEnableKeyWorkerThread.start();
        sEnableKeyWorker = new Handler(sEnableKeyWorkerThread.getLooper());
    }
    
    public static synchronized void startClick() {
        Log.i(TAG,"startClick");
        if (sStartRunnable != null) {
            sEnableKeyWorker.removeCallbacks(sStartRunnable);
        }
        if (sEndRunnable != null) {
            sEnableKeyWorker.removeCallbacks(sEndRunnable);
        }
        
        // An end runnable from an earlier call that was not removed in time sees a newer id and
        // leaves the flag set.
        final int resetId = ++id;
        
        sStartRunnable = new Runnable() {
            @Override
            public void run() {
                setClick(true);
            }
        };
        
        // 最後のクリックから一定時間経過後にクリック状態を解除する
        sEndRunnable = new Runnable() {
            @Override
            public void run() {
                if(resetId == id){
                    setClick(false);
                }
            }
        };
        
        sEnableKeyWorker.post(sStartRunnable);
        sEnableKeyWorker.postDelayed(sEndRunnable, TIMEOUT);
    }
}
