/*
 * Client side of the overlay process's binder interface. asInterface turns a binder into an
 * ILauncherOverlay, and the private Proxy encodes each call into a Parcel. Every call starts with
 * start(), which writes the interface token. It then writes its arguments in order and goes out
 * through oneway() for void methods or call() for methods that return a value. Each method's
 * transaction code is hard-coded in the Proxy as an offset from FIRST_CALL_TRANSACTION, so both
 * sides must agree on the numbering.
 */
package com.heytap.assist;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * Stand-in for the domestic assistant screen's overlay binder contract (outside code): the calls
 * the launcher makes into the overlay process. Transaction codes follow the declaration order.
 */
public interface ILauncherOverlay extends IInterface {
    /**
     * Written as the token at the head of every parcel and used as the key for
     * queryLocalInterface, so it must equal the name the overlay side uses.
     */
    String DESCRIPTOR = "com.heytap.assist.ILauncherOverlay";

    /**
     * The Proxy numbers these 1 to 32 in the order they are declared here. A method that is added
     * or moved needs its own unused code in its Proxy implementation, because the number, not the
     * position, is what goes over the binder.
     */
    int checkoutAssistantAllowDrag(String dragCardInfo) throws RemoteException;
    void closeAlphaOverlay() throws RemoteException;
    void closeOverlay(int options) throws RemoteException;
    void endScroll() throws RemoteException;
    void endScrollWithVelocity(float velocity) throws RemoteException;
    String getVoiceSearchLanguage() throws RemoteException;
    boolean hasOverlayContent() throws RemoteException;
    boolean isVoiceDetectionRunning() throws RemoteException;
    void onDestory() throws RemoteException;
    void onGestureSwipeUp(String gesture) throws RemoteException;
    boolean onInterceptBackEvent() throws RemoteException;
    void onPause() throws RemoteException;
    void onProfileChanged(boolean landscape, boolean multiWindow) throws RemoteException;
    void onRecentsAnimationFinished(Bundle bundle) throws RemoteException;
    void onRecentsAnimationStart() throws RemoteException;
    void onRecentsAnimationSurfaceSave(Bundle bundle) throws RemoteException;
    void onResume() throws RemoteException;
    void onScroll(float progress) throws RemoteException;
    void onShellRecentsTransitionFinished(Bundle bundle) throws RemoteException;
    void onStart() throws RemoteException;
    void onStop() throws RemoteException;
    void onViewAlphaChanged(float alpha) throws RemoteException;
    void openAlphaOverlay() throws RemoteException;
    void openOverlay(int options) throws RemoteException;
    void requestVoiceDetection(boolean start) throws RemoteException;
    void setActivityState(int state) throws RemoteException;
    void startScroll() throws RemoteException;
    boolean startSearch(byte[] data, Bundle bundle) throws RemoteException;
    void unusedMethod() throws RemoteException;
    void windowAttached(WindowManager.LayoutParams layoutParams, ILauncherOverlayCallback callback, int options) throws RemoteException;
    void windowAttached2(Bundle bundle, ILauncherOverlayCallback callback) throws RemoteException;
    void windowDetached(boolean isChangingConfigurations) throws RemoteException;

    /**
     * Holds only the client side, the lookup and the proxy, with no dispatch of incoming
     * transactions.
     */
    class Stub {
        /** The local object when the binder lives in this process, else a proxy; null gives null. */
        public static ILauncherOverlay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in this process answers with its local object under DESCRIPTOR, so calls
            // skip parceling; a remote binder answers null and gets a proxy.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ILauncherOverlay) {
                return (ILauncherOverlay) iface;
            }
            // A new proxy is made on every call, and two proxies over one binder reach the same
            // remote object.
            return new Proxy(obj);
        }

        /** Sends each call to the overlay; void calls are one-way, the others wait for the reply. */
        private static final class Proxy implements ILauncherOverlay {
            /**
             * Every transaction goes to this binder; asBinder hands it back so the proxy itself
             * can be parceled.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every Proxy method calls this first, so the token always comes before the arguments.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * A nullable parcelable goes as a presence flag: 1 followed by the object's own
             * fields, or 0 alone. The reader must check the flag before it reads the object.
             */
            private static void writeParcelable(Parcel data, Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Turns the Proxy's 1-based code into a transaction: code 1 becomes
             * FIRST_CALL_TRANSACTION and code 32 becomes FIRST_CALL_TRANSACTION + 31. With
             * FLAG_ONEWAY the call returns without waiting, and no reply or remote exception comes
             * back; the data parcel is recycled in every case.
             */
            private void oneway(int code, Parcel data) throws RemoteException {
                try {
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + code - 1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Waits for the overlay to finish. readException then rethrows any exception the
             * remote side wrote and leaves the reply positioned at the return value for the caller
             * to read.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + code - 1, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override public int checkoutAssistantAllowDrag(String dragCardInfo) throws RemoteException { Parcel data = start(); data.writeString(dragCardInfo); return call(1, data).readInt(); }
            @Override public void closeAlphaOverlay() throws RemoteException { Parcel data = start(); oneway(2, data); }
            @Override public void closeOverlay(int options) throws RemoteException { Parcel data = start(); data.writeInt(options); oneway(3, data); }
            @Override public void endScroll() throws RemoteException { Parcel data = start(); oneway(4, data); }
            @Override public void endScrollWithVelocity(float velocity) throws RemoteException { Parcel data = start(); data.writeFloat(velocity); oneway(5, data); }
            @Override public String getVoiceSearchLanguage() throws RemoteException { Parcel data = start(); return call(6, data).readString(); }
            /**
             * Boolean results come back as ints and any nonzero value is true, so 0 is false while
             * 1 and 2 are both true.
             */
            @Override public boolean hasOverlayContent() throws RemoteException { Parcel data = start(); return call(7, data).readInt() != 0; }
            @Override public boolean isVoiceDetectionRunning() throws RemoteException { Parcel data = start(); return call(8, data).readInt() != 0; }
            @Override public void onDestory() throws RemoteException { Parcel data = start(); oneway(9, data); }
            @Override public void onGestureSwipeUp(String gesture) throws RemoteException { Parcel data = start(); data.writeString(gesture); oneway(10, data); }
            @Override public boolean onInterceptBackEvent() throws RemoteException { Parcel data = start(); return call(11, data).readInt() != 0; }
            @Override public void onPause() throws RemoteException { Parcel data = start(); oneway(12, data); }
            /**
             * Booleans are written as the ints 1 or 0, landscape first and multiWindow second;
             * swapping the order swaps their meaning on the reading side.
             */
            @Override public void onProfileChanged(boolean landscape, boolean multiWindow) throws RemoteException { Parcel data = start(); data.writeInt(landscape ? 1 : 0); data.writeInt(multiWindow ? 1 : 0); oneway(13, data); }
            @Override public void onRecentsAnimationFinished(Bundle bundle) throws RemoteException { Parcel data = start(); writeParcelable(data, bundle); oneway(14, data); }
            @Override public void onRecentsAnimationStart() throws RemoteException { Parcel data = start(); oneway(15, data); }
            @Override public void onRecentsAnimationSurfaceSave(Bundle bundle) throws RemoteException { Parcel data = start(); writeParcelable(data, bundle); oneway(16, data); }
            @Override public void onResume() throws RemoteException { Parcel data = start(); oneway(17, data); }
            @Override public void onScroll(float progress) throws RemoteException { Parcel data = start(); data.writeFloat(progress); oneway(18, data); }
            @Override public void onShellRecentsTransitionFinished(Bundle bundle) throws RemoteException { Parcel data = start(); writeParcelable(data, bundle); oneway(19, data); }
            @Override public void onStart() throws RemoteException { Parcel data = start(); oneway(20, data); }
            @Override public void onStop() throws RemoteException { Parcel data = start(); oneway(21, data); }
            @Override public void onViewAlphaChanged(float alpha) throws RemoteException { Parcel data = start(); data.writeFloat(alpha); oneway(22, data); }
            @Override public void openAlphaOverlay() throws RemoteException { Parcel data = start(); oneway(23, data); }
            @Override public void openOverlay(int options) throws RemoteException { Parcel data = start(); data.writeInt(options); oneway(24, data); }
            /**
             * The parameter named start is only a variable, so start() here still calls the static
             * method that writes the token.
             */
            @Override public void requestVoiceDetection(boolean start) throws RemoteException { Parcel data = start(); data.writeInt(start ? 1 : 0); oneway(25, data); }
            @Override public void setActivityState(int state) throws RemoteException { Parcel data = start(); data.writeInt(state); oneway(26, data); }
            @Override public void startScroll() throws RemoteException { Parcel data = start(); oneway(27, data); }
            /**
             * The byte array goes first, then the flagged bundle, and the call blocks for a
             * boolean reply; Parcel writes a null array as a length of -1.
             */
            @Override public boolean startSearch(byte[] bytes, Bundle bundle) throws RemoteException { Parcel data = start(); data.writeByteArray(bytes); writeParcelable(data, bundle); return call(28, data).readInt() != 0; }
            @Override public void unusedMethod() throws RemoteException { Parcel data = start(); oneway(29, data); }
            /**
             * Writes the layout params as a flagged parcelable, then the callback's binder or
             * null, then options. The overlay receives a live reference to the callback binder and
             * can call back into this process through it.
             */
            @Override public void windowAttached(WindowManager.LayoutParams layoutParams, ILauncherOverlayCallback callback, int options) throws RemoteException { Parcel data = start(); writeParcelable(data, layoutParams); data.writeStrongBinder(callback != null ? callback.asBinder() : null); data.writeInt(options); oneway(30, data); }
            /**
             * Same layout as windowAttached, with a bundle in place of the layout params and no
             * options, sent on code 31.
             */
            @Override public void windowAttached2(Bundle bundle, ILauncherOverlayCallback callback) throws RemoteException { Parcel data = start(); writeParcelable(data, bundle); data.writeStrongBinder(callback != null ? callback.asBinder() : null); oneway(31, data); }
            @Override public void windowDetached(boolean isChangingConfigurations) throws RemoteException { Parcel data = start(); data.writeInt(isChangingConfigurations ? 1 : 0); oneway(32, data); }
        }
    }
}
