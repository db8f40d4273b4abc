/*
 * Adapts the shared overlay proxy interface to an overlay object held in a public field. Every
 * method passes its arguments unchanged and returns the overlay's result unchanged, and remote
 * exceptions are not caught, so they reach the caller. The only translation is for callbacks,
 * where the shared callback proxy is swapped for the matching callback object it exposes. Unlike
 * the binder-based overlay proxy, this class also forwards drag checks, alpha overlays, scroll
 * velocity, gestures, back interception, recents animations and view alpha.
 */
package com.heytap.assist;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.WindowManager;

import com.android.overlay.IOverlayProxy;
import com.android.overlay.OverlayCallbackProxy;

/**
 * The domestic assistant screen overlay: forwards every call to the overlay's binder, which
 * OverlayProxy.Builder sets right after creating it.
 */
public class BreenoEntryRunnable implements IOverlayProxy {
    /**
     * Must be set before any call. Every method dereferences it, so a call while it is null throws
     * NullPointerException. The field is public so that it can be assigned after construction.
     */
    public ILauncherOverlay mLauncherOverlay;

    /**
     * A null proxy maps to a null callback, so the overlay receives null rather than an exception.
     */
    private static ILauncherOverlayCallback callbackOf(OverlayCallbackProxy proxy) {
        return proxy != null ? proxy.getHeytapOverlayCallBack() : null;
    }

    @Override
    public int checkoutAssistantAllowDrag(String dragCardInfo) throws RemoteException {
        // The int that the overlay returns is passed back as it is, and this class gives it no
        // meaning.
        return mLauncherOverlay.checkoutAssistantAllowDrag(dragCardInfo);
    }

    @Override
    public void closeAlphaOverlay() throws RemoteException {
        mLauncherOverlay.closeAlphaOverlay();
    }

    @Override
    public void closeOverlay(int options) throws RemoteException {
        mLauncherOverlay.closeOverlay(options);
    }

    @Override
    public void endScroll() throws RemoteException {
        mLauncherOverlay.endScroll();
    }

    @Override
    public void endScrollWithVelocity(float velocity) throws RemoteException {
        // The velocity is passed through without scaling.
        mLauncherOverlay.endScrollWithVelocity(velocity);
    }

    @Override
    public String getVoiceSearchLanguage() throws RemoteException {
        return mLauncherOverlay.getVoiceSearchLanguage();
    }

    @Override
    public boolean hasOverlayContent() throws RemoteException {
        return mLauncherOverlay.hasOverlayContent();
    }

    @Override
    public boolean isVoiceDetectionRunning() throws RemoteException {
        return mLauncherOverlay.isVoiceDetectionRunning();
    }

    @Override
    public void onDestory() throws RemoteException {
        mLauncherOverlay.onDestory();
    }

    @Override
    public void onGestureSwipeUp(String gesture) throws RemoteException {
        mLauncherOverlay.onGestureSwipeUp(gesture);
    }

    @Override
    public boolean onInterceptBackEvent() throws RemoteException {
        // Returns the overlay's answer unchanged, and the caller decides what a true result means
        // for the back event.
        return mLauncherOverlay.onInterceptBackEvent();
    }

    @Override
    public void onPause() throws RemoteException {
        mLauncherOverlay.onPause();
    }

    @Override
    public void onProfileChanged(boolean landscape, boolean multiWindow) throws RemoteException {
        mLauncherOverlay.onProfileChanged(landscape, multiWindow);
    }

    @Override
    public void onRecentsAnimationFinished(Bundle bundle) throws RemoteException {
        // The bundle is forwarded as the same reference.
        mLauncherOverlay.onRecentsAnimationFinished(bundle);
    }

    @Override
    public void onRecentsAnimationStart() throws RemoteException {
        mLauncherOverlay.onRecentsAnimationStart();
    }

    @Override
    public void onRecentsAnimationSurfaceSave(Bundle bundle) throws RemoteException {
        mLauncherOverlay.onRecentsAnimationSurfaceSave(bundle);
    }

    @Override
    public void onResume() throws RemoteException {
        mLauncherOverlay.onResume();
    }

    @Override
    public void onScroll(float progress) throws RemoteException {
        mLauncherOverlay.onScroll(progress);
    }

    @Override
    public void onShellRecentsTransitionFinished(Bundle bundle) throws RemoteException {
        mLauncherOverlay.onShellRecentsTransitionFinished(bundle);
    }

    @Override
    public void onStart() throws RemoteException {
        mLauncherOverlay.onStart();
    }

    @Override
    public void onStop() throws RemoteException {
        mLauncherOverlay.onStop();
    }

    @Override
    public void onViewAlphaChanged(float alpha) throws RemoteException {
        // Passes the alpha straight through, and AssistantScreenState is not updated by this call.
        mLauncherOverlay.onViewAlphaChanged(alpha);
    }

    @Override
    public void openAlphaOverlay() throws RemoteException {
        mLauncherOverlay.openAlphaOverlay();
    }

    @Override
    public void openOverlay(int options) throws RemoteException {
        mLauncherOverlay.openOverlay(options);
    }

    @Override
    public void requestVoiceDetection(boolean start) throws RemoteException {
        mLauncherOverlay.requestVoiceDetection(start);
    }

    @Override
    public void setActivityState(int state) throws RemoteException {
        mLauncherOverlay.setActivityState(state);
    }

    @Override
    public void startScroll() throws RemoteException {
        mLauncherOverlay.startScroll();
    }

    @Override
    public boolean startSearch(byte[] data, Bundle bundle) throws RemoteException {
        // The byte array and the bundle go through in the same order they arrived.
        return mLauncherOverlay.startSearch(data, bundle);
    }

    @Override
    public void unusedMethod() throws RemoteException {
        mLauncherOverlay.unusedMethod();
    }

    @Override
    public void windowAttached(WindowManager.LayoutParams layoutParams, OverlayCallbackProxy callback, int options) throws RemoteException {
        // Only the callback is translated, and the layout params and options pass as they were
        // received.
        mLauncherOverlay.windowAttached(layoutParams, callbackOf(callback), options);
    }

    @Override
    public void windowAttached2(Bundle bundle, OverlayCallbackProxy callback) throws RemoteException {
        // Applies the same callback translation as windowAttached, for the bundle form.
        mLauncherOverlay.windowAttached2(bundle, callbackOf(callback));
    }

    @Override
    public void windowDetached(boolean isChangingConfigurations) throws RemoteException {
        // The configuration-change flag is forwarded as given.
        mLauncherOverlay.windowDetached(isChangingConfigurations);
    }
}
