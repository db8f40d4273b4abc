/*
 * Picks one of three overlay callback implementations from feature flags and gives it a launcher
 * client, window manager and window through setup. The nested InnerHandler turns overlay events
 * into messages on the main looper and applies them there to the LauncherClient, to the window
 * layout, and to the shared scroll progress kept in AssistantScreenRemoteAnimUtil.HomeAnimation.
 * Scroll events are thinned before posting. Each applied scroll message reads the previous
 * progress before overwriting it, so messages must be handled in the order they were posted.
 */
package com.android.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.ValueDebugLogs;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.config.FeatureOption;
import com.android.common.util.MessageBuilder;
import com.android.launcher3.card.LauncherCardBadgeManager;
import com.google.android.libraries.gsa.launcherclient.GoogleOverlayCallback;
import com.google.android.libraries.gsa.launcherclient.IScrollCallback;
import com.google.android.libraries.gsa.launcherclient.ISerializableScrollCallback;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;
import com.heytap.assist.AssistantScreenState;
import com.heytap.assist.DomesticMarketSupportRunnable;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.leftscreen.HiAssistantOverlayCallback;
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil;
import com.oplus.systemui.shared.system.RemoteAnimationUtil;

public class OverlayCallbackProxy {
    private static final String TAG = "LauncherClient-OverlayCallbackProxy";

    /**
     * Package-private so code in this package can reach the selected implementation. It is set by
     * the constructor and only replaced by setup when it is null.
     */
    IOverlayCallbackProxy mOverlayCallbackProxy;

    /**
     * The public post methods may be called from any thread, because each only posts a Message to
     * mUIHandler. All state changes then run on the main thread in handleMessage.
     */
    public static class InnerHandler implements Handler.Callback {
        private static final float DRAGLAYER_MOVED_FINISHED_PROGRESS = 1.0f;
        private static final float DRAGLAYER_MOVED_START_PROGRESS = 0.0f;
        /**
         * Milliseconds, about one 60 Hz frame. It sets how often overlayScrollChanged may purge
         * queued scroll messages.
         */
        private static final int MAX_PROGRESS_TIME_DIFF = 17;
        private static final int MSG_OVERLAY_PRELOAD_CHANGED = 5;
        private static final int MSG_OVERLAY_SCROLL_CHANGED = 2;
        private static final int MSG_OVERLAY_STATUS_CHANGED = 4;
        private static final int MSG_OVERLAY_WINDOW_ATTR_CHANGED = 3;
        /**
         * Milliseconds before setOverlayPreloadTimeout marks the client preloaded even if no
         * preload event arrives.
         */
        private static final int OVERLAY_PRELOAD_TIMEOUT = 1000;
        /**
         * A jump in progress larger than this between two applied messages is logged, for example
         * 0.1 to 0.5.
         */
        private static final float PROGRESS_DIFFERENCE = 0.3f;
        public LauncherClient mClient;
        /**
         * Time of the last purge, in elapsedRealtime milliseconds. The start value of -1 makes the
         * first mid-range progress always purge.
         */
        private long mLastRemoveTime = -1;
        public Window mWindow;
        public WindowManager mWindowManager;
        private boolean mWindowHidden = false;
        public int mWindowShift;
        /**
         * Bound to the main looper with this object as its callback, so every message posted by
         * the methods below is handled by handleMessage on the UI thread.
         */
        private final Handler mUIHandler = new Handler(Looper.getMainLooper(), this);

        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive before a client is set, or after it is cleared, are consumed
            // and dropped rather than passed to other handlers.
            if (this.mClient == null) {
                return true;
            }
            switch (msg.what) {
                case MSG_OVERLAY_SCROLL_CHANGED:
                    // Scroll updates are only applied while bit 0 of the service state is set
                    if ((this.mClient.mServiceState & 1) == 0) {
                        return true;
                    }
                    float progress = ((Float) msg.obj).floatValue();
                    IScrollCallback iScrollCallback = this.mClient.mScrollCallback;
                    if (iScrollCallback != null) {
                        iScrollCallback.onOverlayScrollChanged(progress);
                    }
                    // Values above 1 also count as fully shown.
                    boolean isAssistScreenShowing = Float.compare(progress, 1.0f) >= 0;
                    // In this mode the screen counts as showing at any positive progress, not only
                    // at 1.
                    if (FeatureOption.isSupportRealmeHiAssistant()) {
                        this.mClient.setAssistScreenShowing(progress > 0.0f);
                    } else {
                        this.mClient.setAssistScreenShowing(isAssistScreenShowing);
                    }
                    // This compares against the progress from the previous message, because the
                    // shared field is only overwritten further down. Reordering these steps would
                    // compare progress with itself.
                    boolean shouldScroll = progress <= AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress && !isAssistScreenShowing;
                    // Exiting means moving back while still partly open. For example, a previous
                    // progress of 0.6 and a new one of 0.4 give scrolling true and exiting true,
                    // while a new value of exactly 0 gives scrolling true and exiting false.
                    this.mClient.setAssistScreenScrolling(shouldScroll);
                    this.mClient.setAssistantExiting(shouldScroll && progress > 0.0f);
                    this.mClient.setAssistClientEnable(progress);
                    // Compared before the overwrite below, so the logged old value is the one from
                    // the previous message.
                    if (Math.abs(progress - AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress) > PROGRESS_DIFFERENCE) {
                        ErrorAndDebugLog.logDebug(MessageBuilder.build("onverlayScrollChanged, new progress: ", progress, " old progress:"),
                                AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress, OverlayCallbackProxy.TAG);
                    }
                    AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress = progress;
                    if (AssistantScreenState.sSupported && progress == 1.0f) {
                        LogUtils.i("AssistantScreenSurfaceControllerHelper", "scrollChanged process: " + progress + ",reset assistant screenr sc alpha 1");
                        AssistantScreenState.resetAlpha();
                    }
                    // True for any value strictly inside 0 to 1, and also for values above 1,
                    // since only exact 1 is excluded.
                    this.mClient.setScrolling(progress > 0.0f && progress != 1.0f);
                    // Launch view info is cleared at either end of the range and whenever the
                    // overlay is moving back.
                    if (Float.compare(progress, 1.0f) == 0 || Float.compare(progress, 0.0f) == 0 || shouldScroll) {
                        LogUtils.i(OverlayCallbackProxy.TAG , "onverlayScrollChanged, value:" + progress + ", mAssistScreenShowing:" + isAssistScreenShowing);
                        RemoteAnimationUtil.clearLaunchViewInfo();
                    }
                    if (isAssistScreenShowing) {
                        LauncherCardBadgeManager.notifyAssistantScreen(this.mClient.mActivity);
                    }
                    return true;
                case MSG_OVERLAY_WINDOW_ATTR_CHANGED:
                    // A true value shifts the window by mWindowShift and sets FLAG_LAYOUT_NO_LIMITS.
                    // False resets x to 0 and clears only that flag.
                    WindowManager.LayoutParams attrs = this.mWindow.getAttributes();
                    if (((Boolean) msg.obj).booleanValue()) {
                        attrs.x = this.mWindowShift;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    } else {
                        attrs.x = 0;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    }
                    this.mWindowManager.updateViewLayout(this.mWindow.getDecorView(), attrs);
                    return true;
                case MSG_OVERLAY_STATUS_CHANGED:
                    // The stored state feeds the bit 0 check that gates scroll messages, so scroll
                    // updates are ignored until a status with that bit has been applied.
                    this.mClient.setServiceState(msg.arg1);
                    IScrollCallback scrollCallback = this.mClient.mScrollCallback;
                    if (scrollCallback instanceof ISerializableScrollCallback) {
                        ((ISerializableScrollCallback) scrollCallback).setPersistentFlags(msg.arg1);
                    }
                    return true;
                case MSG_OVERLAY_PRELOAD_CHANGED:
                    // Both a real preload event and the timeout end here. Neither cancels the
                    // other, so setPreloaded(true) can run twice.
                    this.mClient.setPreloaded(true);
                    return true;
                default:
                    return false;
            }
        }

        public final void overlayPreloadChanged(int i) {
            Message.obtain(this.mUIHandler, MSG_OVERLAY_PRELOAD_CHANGED, i, 0).sendToTarget();
        }

        /**
         * Mid-range updates may drop pending scroll messages so the queue does not grow during a
         * drag. An update at t=100 with the last purge at t=80 clears the queue and records t=100,
         * while one at t=110 keeps the queue. Exact 0 and 1 never purge, but a later mid-range
         * value can still remove a pending 0 or 1.
         */
        public final void overlayScrollChanged(float progress) {
            if (LogUtils.isLoggableDebug()) {
                ValueDebugLogs.logFloat("overlayScrollChanged progress: ", progress, OverlayCallbackProxy.TAG);
            }
            // Rejected here because NaN and infinity would break every comparison in
            // handleMessage.
            if (Float.isNaN(progress) || Float.isInfinite(progress)) {
                LogUtils.w(OverlayCallbackProxy.TAG, "overlayScrollChanged, progress:" + progress + " is NaN or Infinite");
                return;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (Math.abs(elapsedRealtime - this.mLastRemoveTime) > MAX_PROGRESS_TIME_DIFF && progress != 0.0f && progress != 1.0f) {
                this.mUIHandler.removeMessages(MSG_OVERLAY_SCROLL_CHANGED);
                this.mLastRemoveTime = elapsedRealtime;
            }
            // Posted after any purge, so the newest value always stays in the queue.
            Message.obtain(this.mUIHandler, MSG_OVERLAY_SCROLL_CHANGED, Float.valueOf(progress)).sendToTarget();
            if (progress > 0.0f && this.mWindowHidden) {
                this.mWindowHidden = false;
            }
        }

        public final void overlayStatusChanged(int status) {
            Message.obtain(this.mUIHandler, MSG_OVERLAY_STATUS_CHANGED, status, 0).sendToTarget();
        }

        /**
         * Posts the same message as overlayPreloadChanged with arg1 set to 1, delayed by
         * OVERLAY_PRELOAD_TIMEOUT.
         */
        public final void setOverlayPreloadTimeout() {
            Handler handler = this.mUIHandler;
            handler.sendMessageDelayed(Message.obtain(handler, MSG_OVERLAY_PRELOAD_CHANGED, 1, 0), OVERLAY_PRELOAD_TIMEOUT);
        }
    }

    /**
     * Checks in order: the HiAssistant flag first, then the selected assistant screen, and the
     * third implementation otherwise. setup repeats this order, so both places give the same
     * choice.
     */
    public OverlayCallbackProxy() {
        if (FeatureOption.isSupportRealmeHiAssistant()) {
            this.mOverlayCallbackProxy = new HiAssistantOverlayCallback();
        } else if (OverlayUtils.selectedGoogleAssistantScreen()) {
            this.mOverlayCallbackProxy = new GoogleOverlayCallback();
        } else {
            this.mOverlayCallbackProxy = new DomesticMarketSupportRunnable();
        }
    }

    /**
     * Releases the current implementation but keeps the reference, so a later setup calls create
     * on the same object again.
     */
    public void destory() {
        IOverlayCallbackProxy iOverlayCallbackProxy = this.mOverlayCallbackProxy;
        if (iOverlayCallbackProxy != null) {
            iOverlayCallbackProxy.destroy();
        }
    }

    /**
     * Each getter casts the one selected implementation. A getter that does not match the
     * implementation chosen by the flags throws ClassCastException.
     */
    public ILauncherOverlayCallback getGoogleOverlayCallback() {
        return (ILauncherOverlayCallback) this.mOverlayCallbackProxy;
    }

    public com.heytap.assist.ILauncherOverlayCallback getHeytapOverlayCallBack() {
        return (com.heytap.assist.ILauncherOverlayCallback) this.mOverlayCallbackProxy;
    }

    public com.oplus.leftscreen.ILauncherOverlayCallback getHiAssistantCallback() {
        return (com.oplus.leftscreen.ILauncherOverlayCallback) this.mOverlayCallbackProxy;
    }

    /**
     * Must run before the implementation is used, because create hands it the client, window
     * manager and window. The null branch covers a field cleared by package code after
     * construction.
     */
    public void setup(LauncherClient launcherClient, WindowManager windowManager, Window window) {
        if (this.mOverlayCallbackProxy == null) {
            if (FeatureOption.isSupportRealmeHiAssistant()) {
                this.mOverlayCallbackProxy = new HiAssistantOverlayCallback();
            } else if (OverlayUtils.selectedGoogleAssistantScreen()) {
                this.mOverlayCallbackProxy = new GoogleOverlayCallback();
            } else {
                this.mOverlayCallbackProxy = new DomesticMarketSupportRunnable();
            }
        }
        this.mOverlayCallbackProxy.create(launcherClient, windowManager, window);
    }
}
