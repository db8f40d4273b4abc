package com.android.overlay;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * Calls into the overlay process, each able to throw RemoteException. Default methods are optional
 * and do nothing; checkoutAssistantAllowDrag returns -1 and onInterceptBackEvent returns false
 * unless overridden.
 */
public interface IOverlayProxy {
    default int checkoutAssistantAllowDrag(String str) throws RemoteException {
        return -1;
    }

    default void closeAlphaOverlay() throws RemoteException {
    }

    void closeOverlay(int i) throws RemoteException;

    void endScroll() throws RemoteException;

    default void endScrollWithVelocity(float f) throws RemoteException {
    }

    String getVoiceSearchLanguage() throws RemoteException;

    boolean hasOverlayContent() throws RemoteException;

    boolean isVoiceDetectionRunning() throws RemoteException;

    void onDestory() throws RemoteException;

    default void onGestureSwipeUp(String str) throws RemoteException {
    }

    default boolean onInterceptBackEvent() throws RemoteException {
        return false;
    }

    void onPause() throws RemoteException;

    void onProfileChanged(boolean z, boolean z2) throws RemoteException;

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

    default void onViewAlphaChanged(float f) throws RemoteException {
    }

    void openOverlay(int i) throws RemoteException;

    default void openAlphaOverlay() throws RemoteException {
    }

    void onScroll(float f) throws RemoteException;

    void requestVoiceDetection(boolean z) throws RemoteException;

    void setActivityState(int i) throws RemoteException;

    void startScroll() throws RemoteException;

    /**
     * Search request carried as a raw byte payload plus extras.
     */
    boolean startSearch(byte[] bArr, Bundle bundle) throws RemoteException;

    void unusedMethod() throws RemoteException;

    /**
     * Two attach forms: explicit layout params with an int argument, or a Bundle.
     */
    void windowAttached(WindowManager.LayoutParams layoutParams, OverlayCallbackProxy overlayCallbackProxy, int i) throws RemoteException;

    void windowAttached2(Bundle bundle, OverlayCallbackProxy overlayCallbackProxy) throws RemoteException;

    void windowDetached(boolean z) throws RemoteException;
}
