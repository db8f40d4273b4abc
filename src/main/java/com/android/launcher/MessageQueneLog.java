/*
 * Dumps up to a given number of pending messages from a MessageQueue by reading its private head
 * field, and then each message's private next link, through reflection. It does this only when
 * debug logging is enabled.
 */
package com.android.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import com.oplus.basecommon.log.LogUtils;

import java.lang.reflect.Field;

public class MessageQueneLog {
    private static final String TAG = "MessageQueneLog";
    private static Object getFieldObject(Object paramObject, String paramString) {
        // getDeclaredField looks only at fields declared on the object's exact runtime class, not
        // on its superclasses.
        return getFieldObject(paramObject.getClass(), paramObject, paramString);
    }

    public static void logMainThreadMessage(){
        MessageQueue messageQueue = Looper.getMainLooper().getQueue();

        logMessage(messageQueue,5);
    }

    public static void logMessage(MessageQueue messageQueue, int logCount) {
        if (!LogUtils.isLoggableDebug()) {
            Log.i(TAG, "Acme log switch is closed.");
            return;
        }

        int count = 0;

        // If reflection fails, getFieldObject logs the error and returns null, so the loop below
        // does not run.
        Message msg = (Message)getFieldObject(messageQueue, "mMessages");

        while (msg != null) {
            count++;
            // count is raised before the check, so with logCount 5 messages one to five are
            // visited and the sixth ends the walk.
            if(count > logCount){
                break;
            }
            Handler tar = msg.getTarget();

            // Messages without a target still use up one of the logCount slots but are not logged.
            if (tar != null) {
                Class tarCls = tar.getClass();
                LogUtils.i(TAG, msg.toString());
            }
            msg = (Message)getFieldObject(msg, "next");
        }
    }

    private static Object getFieldObject(Class<?> cla, Object target, String name) {
        try {
            Field field = cla.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }
}
