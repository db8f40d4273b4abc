/*
 * Implements the overlay proxy as a hand-written binder client. Each method builds a parcel headed
 * by the interface token, writes its arguments in order and sends it with a fixed transaction
 * code. Methods without a result go one-way and return before the remote side runs. Methods with a
 * result wait, rethrow any remote exception and then read the reply. The codes and the argument
 * order must match the remote interface exactly, because the remote side reads only by position.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.WindowManager;

import com.android.overlay.IOverlayProxy;
import com.android.overlay.OverlayCallbackProxy;

/**
 * The Google overlay: sends each call to the overlay service's binder (transaction codes in
 * declaration order); calls without a result are one-way.
 */
public class GoogleOverlay implements IOverlayProxy {
    private static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlay";
    private final IBinder mRemote;

    public GoogleOverlay(IBinder remote) {
        mRemote = remote;
    }

    /**
     * Every parcel must start with the descriptor, since an AIDL stub checks the token before it
     * reads any arguments.
     */
    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Follows the usual AIDL layout for a nullable parcelable: an int flag of 1 followed by the
     * object, or a 0 alone for null, so the remote side knows whether to read further.
     */
    private static void writeParcelable(Parcel data, Parcelable value) {
        if (value != null) {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    private void oneway(int code, Parcel data) throws RemoteException {
        try {
            // Code 1 maps to FIRST_CALL_TRANSACTION and code 21 to FIRST_CALL_TRANSACTION + 20.
            // The data parcel is recycled even when transact throws.
            mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + code - 1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + code - 1, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply, before any result
            // is read.
            reply.readException();
            return reply;
        } finally {
            // Only the data parcel is recycled here, because the reply is returned to the caller
            // to read.
            data.recycle();
        }
    }

    @Override
    public void closeOverlay(int options) throws RemoteException {
        Parcel data = start(); data.writeInt(options); oneway(1, data);
    }

    @Override
    public void endScroll() throws RemoteException {
        Parcel data = start(); oneway(2, data);
    }

    @Override
    public String getVoiceSearchLanguage() throws RemoteException {
        Parcel data = start(); return call(3, data).readString();
    }

    @Override
    public boolean hasOverlayContent() throws RemoteException {
        // Booleans travel as ints, and any nonzero value means true.
        Parcel data = start(); return call(4, data).readInt() != 0;
    }

    @Override
    public boolean isVoiceDetectionRunning() throws RemoteException {
        Parcel data = start(); return call(5, data).readInt() != 0;
    }

    @Override
    public void onDestory() throws RemoteException {
        Parcel data = start(); oneway(6, data);
    }

    @Override
    public void onPause() throws RemoteException {
        Parcel data = start(); oneway(7, data);
    }

    @Override
    public void onProfileChanged(boolean landscape, boolean multiWindow) throws RemoteException {
        // The two flags are written as ints, with landscape first.
        Parcel data = start(); data.writeInt(landscape ? 1 : 0); data.writeInt(multiWindow ? 1 : 0); oneway(8, data);
    }

    @Override
    public void onResume() throws RemoteException {
        Parcel data = start(); oneway(9, data);
    }

    @Override
    public void onScroll(float progress) throws RemoteException {
        // The progress is sent as a float in a one-way call, so rapid scroll updates do not wait
        // on the remote side.
        Parcel data = start(); data.writeFloat(progress); oneway(10, data);
    }

    @Override
    public void onStart() throws RemoteException {
        Parcel data = start(); oneway(11, data);
    }

    @Override
    public void onStop() throws RemoteException {
        Parcel data = start(); oneway(12, data);
    }

    @Override
    public void openOverlay(int options) throws RemoteException {
        Parcel data = start(); data.writeInt(options); oneway(13, data);
    }

    @Override
    public void requestVoiceDetection(boolean start) throws RemoteException {
        Parcel data = start(); data.writeInt(start ? 1 : 0); oneway(14, data);
    }

    @Override
    public void setActivityState(int state) throws RemoteException {
        Parcel data = start(); data.writeInt(state); oneway(15, data);
    }

    @Override
    public void startScroll() throws RemoteException {
        Parcel data = start(); oneway(16, data);
    }

    @Override
    public boolean startSearch(byte[] bytes, Bundle bundle) throws RemoteException {
        // The byte array is written before the bundle, and the call waits for the boolean reply.
        Parcel data = start(); data.writeByteArray(bytes); writeParcelable(data, bundle); return call(17, data).readInt() != 0;
    }

    @Override
    public void unusedMethod() throws RemoteException {
        Parcel data = start(); oneway(18, data);
    }

    @Override
    public void windowAttached(WindowManager.LayoutParams layoutParams, OverlayCallbackProxy callback, int options) throws RemoteException {
        // The callback travels as a binder, and a null proxy sends a null binder. The options int
        // comes last.
        Parcel data = start(); writeParcelable(data, layoutParams); data.writeStrongBinder(callback != null ? callback.getGoogleOverlayCallback() : null); data.writeInt(options); oneway(19, data);
    }

    @Override
    public void windowAttached2(Bundle bundle, OverlayCallbackProxy callback) throws RemoteException {
        Parcel data = start(); writeParcelable(data, bundle); data.writeStrongBinder(callback != null ? callback.getGoogleOverlayCallback() : null); oneway(20, data);
    }

    @Override
    public void windowDetached(boolean isChangingConfigurations) throws RemoteException {
        Parcel data = start(); data.writeInt(isChangingConfigurations ? 1 : 0); oneway(21, data);
    }
}
