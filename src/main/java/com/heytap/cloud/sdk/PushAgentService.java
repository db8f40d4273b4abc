/*
 * Exposes a bound Android service that receives Messenger messages from other processes and hands
 * push payloads to a subclass. onCreate builds a PushMessengerHandler on the main looper and wraps
 * it in a Messenger, and onBind returns that Messenger's binder. handleServiceMessage drops any
 * message from another uid that isLegalCaller rejects, then passes the string of a message whose
 * what is 64 to onPushDataTransparent. Each of onCreate, onBind and onDestroy calls
 * DomesticMarketSupportRunnable.isLegalCloudService and stops there when it returns false.
 */
package com.heytap.cloud.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.heytap.cloud.sdk.base.CloudLog;

import p6.BreenoEntryRunnable;
import p6.DomesticMarketSupportRunnable;

public abstract class PushAgentService extends Service {

    public PushMessengerHandler handler;
    public HandlerThread asyncThread;
    public IBinder binder = null;
    public Messenger messenger;

    @Override
    public final IBinder onBind(Intent intent) {
        if (!DomesticMarketSupportRunnable.isLegalCloudService(this)) {
            CloudLog.log(Log.WARN, "PushAgentService", "CloudService Not Legal");
            return null;
        }
        // The binder is fetched once and then reused, so every client that binds gets the same
        // Messenger endpoint; this relies on onCreate having already set messenger.
        if (this.binder == null) {
            CloudLog.log(Log.DEBUG, "PushAgentService", "onBind");
            this.binder = this.messenger.getBinder();
        }
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if (!DomesticMarketSupportRunnable.isLegalCloudService(this)) {
            CloudLog.log(Log.WARN, "PushAgentService", "CloudService Not Legal");
            return;
        }
        CloudLog.log(Log.VERBOSE, "PushAgentService", "onCreate");
        HandlerThread handlerThread = new HandlerThread("cloud_async_thread");
        this.asyncThread = handlerThread;
        handlerThread.start();
        // Messages sent through the Messenger are queued on the main looper, not on
        // cloud_async_thread.
        this.handler = new PushMessengerHandler(this, getMainLooper());
        this.messenger = new Messenger(this.handler);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!DomesticMarketSupportRunnable.isLegalCloudService(this)) {
            CloudLog.log(Log.WARN, "PushAgentService", "CloudService Not Legal");
            return;
        }
        CloudLog.log(Log.DEBUG, "PushAgentService", "onDestroy");
        // The null check covers the case where asyncThread was never started; quitSafely lets
        // messages that are already due run before the thread stops.
        HandlerThread handlerThread = this.asyncThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }

    /**
     * The subclass implements this; the string comes from key_push_transparent_data and is null
     * when the bundle lacks that key.
     */
    public abstract void onPushDataTransparent(String data);

    public static final class PushMessengerHandler extends BreenoEntryRunnable {

        public PushMessengerHandler(Service service, Looper looper) {
            super(service, looper);
        }

        @Override
        public final void handleServiceMessage(Message message, Object target) {
            PushAgentService pushMessageService2 = (PushAgentService) target;
            CloudLog.log(Log.VERBOSE, "PushAgentService", "PushMessengerHandler handleMessage " + message.what + ", msg.arg1:" + message.arg1);
            // Messages from another process must come from an allowed caller uid
            if (message.sendingUid != -1 && !DomesticMarketSupportRunnable.isLegalCaller(pushMessageService2, message.sendingUid)) {
                CloudLog.log(5, "PushAgentService", "cloudServiceCall: false");
                return;
            }
            Bundle data = message.getData();
            // The loader is set before any value is read, so values in the bundle unmarshal
            // against the SDK's classes.
            data.setClassLoader(PushMessengerHandler.class.getClassLoader());
            CloudLog.log(Log.VERBOSE, "PushAgentService", "handleMessage() msg id = " + message.what + ", msgType = " + message.arg1);
            // Only what == 64 is acted on; a message with what 12, for example, is logged above
            // and then dropped.
            if (message.what == 64) {
                pushMessageService2.onPushDataTransparent(data.getString("key_push_transparent_data"));
                CloudLog.log(Log.VERBOSE, "PushAgentService", "handleMessage  onPushDataTransparent end");
            }
        }
    }
}
