/*
 * Declares the calls the launcher makes on an overlay: lifecycle events, open and close, scroll
 * start, progress and end, window attach and detach, voice search, and recents-animation events.
 * Every method can throw RemoteException. The default methods are no-ops or return fixed values,
 * so an implementer must provide only the abstract ones.
 */
package com.android.overlay;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.WindowManager;

public interface IOverlayProxy {
    /**
     * Returns -1 unless an implementation overrides it.
     */
    default int checkoutAssistantAllowDrag(String tag) throws RemoteException {
        return -1;
    }

    default void closeAlphaOverlay() throws RemoteException {
    }

    void closeOverlay(int options) throws RemoteException;

    void endScroll() throws RemoteException;

    default void endScrollWithVelocity(float velocity) throws RemoteException {
    }

    String getVoiceSearchLanguage() throws RemoteException;

    boolean hasOverlayContent() throws RemoteException;

    boolean isVoiceDetectionRunning() throws RemoteException;

    void onDestory() throws RemoteException;

    default void onGestureSwipeUp(String gesture) throws RemoteException {
    }

    /**
     * Returns false unless overridden, so the back event is not intercepted by default.
     */
    default boolean onInterceptBackEvent() throws RemoteException {
        return false;
    }

    void onPause() throws RemoteException;

    void onProfileChanged(boolean landscape, boolean multiWindow) throws RemoteException;

    default void onRecentsAnimationFinished(Bundle bundle) throws RemoteException {
    }

    default void onRecentsAnimationStart() throws RemoteException {
    }

    default void onRecentsAnimationSurfaceSave(Bundle bundle) throws RemoteException {
    }

    void onResume() throws RemoteException;

    default void onShellRecentsTransitionFinished(Bundle bundle) throws RemoteException {
    }

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    default void onViewAlphaChanged(float alpha) throws RemoteException {
    }

    void openOverlay(int options) throws RemoteException;

    default void openAlphaOverlay() throws RemoteException {
    }

    void onScroll(float progress) throws RemoteException;

    void requestVoiceDetection(boolean start) throws RemoteException;

    void setActivityState(int state) throws RemoteException;

    void startScroll() throws RemoteException;

    boolean startSearch(byte[] bArr, Bundle bundle) throws RemoteException;

    void unusedMethod() throws RemoteException;

    /**
     * Two attach variants: one takes layout params and int options, the other takes a Bundle; both
     * take the callback proxy.
     */
    void windowAttached(WindowManager.LayoutParams layoutParams, OverlayCallbackProxy overlayCallbackProxy, int options) throws RemoteException;

    void windowAttached2(Bundle bundle, OverlayCallbackProxy overlayCallbackProxy) throws RemoteException;

    void windowDetached(boolean isChangingConfigurations) throws RemoteException;
}
