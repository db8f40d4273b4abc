/*
 * Implements the overlay proxy interface so that a caller holding an IOverlayProxy can drive it,
 * but every method ignores its arguments and does nothing or returns a fixed answer. No state is
 * kept, so calls may arrive in any order or be repeated without changing anything. The query
 * methods report no content, no voice detection and no search handled.
 */
package com.oplus.leftscreen;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.android.overlay.IOverlayProxy;
import com.android.overlay.OverlayCallbackProxy;

public class HiAssistantOverlay implements IOverlayProxy {

    /**
     * The binder passed in is neither stored nor used, so construction succeeds with any value,
     * including null.
     */
    public HiAssistantOverlay(IBinder iBinder) {
    }

    @Override // com.android.overlay.IOverlayProxy
    public void setActivityState(int state) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public boolean startSearch(byte[] data, Bundle bundle) throws RemoteException {
        // Returning false reports the search as not handled; neither data nor bundle is read, so
        // null for either is accepted.
        return false;
    }

    @Override // com.android.overlay.IOverlayProxy
    public boolean hasOverlayContent() throws RemoteException {
        // The answer is fixed at false, so a caller that checks this always sees no overlay
        // content to show.
        return false;
    }

    @Override // com.android.overlay.IOverlayProxy
    public void startScroll() throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void onScroll(float progress) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void endScroll() throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void closeOverlay(int options) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void openOverlay(int options) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public String getVoiceSearchLanguage() throws RemoteException {
        // Returns null rather than a language tag, so callers must handle a null result.
        return null;
    }

    @Override // com.android.overlay.IOverlayProxy
    public boolean isVoiceDetectionRunning() throws RemoteException {
        return false;
    }

    @Override // com.android.overlay.IOverlayProxy
    public void onProfileChanged(boolean firstFlag, boolean secondFlag) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void requestVoiceDetection(boolean start) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void windowAttached(WindowManager.LayoutParams layoutParams, OverlayCallbackProxy overlayCallbackProxy, int options) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void windowDetached(boolean isChangingConfigurations) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void windowAttached2(Bundle bundle, OverlayCallbackProxy overlayCallbackProxy) throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void onStart() throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void onResume() throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void onPause() throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void onStop() throws RemoteException {

    }

    /**
     * As with the other lifecycle methods, this has no effect, even if it is called before onStart
     * or more than once.
     */
    @Override // com.android.overlay.IOverlayProxy
    public void onDestory() throws RemoteException {

    }

    @Override // com.android.overlay.IOverlayProxy
    public void unusedMethod() throws RemoteException {

    }
}
