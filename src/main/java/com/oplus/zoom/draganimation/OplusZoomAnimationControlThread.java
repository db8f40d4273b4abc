/*
 * Runs one named background HandlerThread, created and started on the first getInstance call
 * through the holder class, and keeps a process-wide remind flag that the drag-zoom managers read
 * and write.
 */
package com.oplus.zoom.draganimation;

import android.os.HandlerThread;

/**
 * Description : 创建一个线程来处理切分屏拖拽动画
 */
public class OplusZoomAnimationControlThread extends HandlerThread {

    private static final String NAME = "Zoom Animation Control";

    public static boolean sRemindMode;

    private OplusZoomAnimationControlThread() {
        super(NAME);
        start();
    }

    //通过静态内部类实现单例模式
    public static class ThreadHolder {
        /**
         * The holder class is initialised once, on first access, so only one control thread is
         * created and started.
         */
        private final static OplusZoomAnimationControlThread INSTANCE = new OplusZoomAnimationControlThread();

        private ThreadHolder() {
        }

        public static OplusZoomAnimationControlThread getInstance() {
            return ThreadHolder.INSTANCE;
        }
    }

    public static final OplusZoomAnimationControlThread getInstance() {
        return ThreadHolder.getInstance();
    }


    public static boolean getRemindMode() {
        return sRemindMode;
    }

    public static void setRemindMode(boolean isRemind) {
        sRemindMode = isRemind;
    }
}
