/*
 * Declares a binder interface for one-way notifications to an implementation that may live in
 * another process, together with the code that carries those calls across the process boundary. A
 * caller gets an ILauncherProxy from Stub.asInterface. Inside the same process that is the Stub
 * subclass itself, and calls run directly. Otherwise it is a Proxy that writes the interface token
 * and the arguments into a Parcel and sends them with FLAG_ONEWAY. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching method. The DESCRIPTOR string, the transaction codes and the per-method write and read
 * order form the shared contract that both processes must agree on.
 */
package com.android.systemui.shared.recents;

import android.graphics.Region;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.IRemoteCallback;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method returns void and declares RemoteException because Proxy forwards each call over
 * binder, where a vanished remote process surfaces as that exception. Because no method has a
 * return value, any answer from the receiver must come back through a callback argument.
 */
public interface ILauncherProxy extends IInterface {
    /**
     * The descriptor plays three roles. Stub registers itself under it with attachInterface,
     * asInterface looks it up with queryLocalInterface, and every Proxy call writes it as the
     * interface token that onTransact checks with enforceInterface. Both processes must use the
     * identical string, or every call in the user transaction range is rejected.
     */
    String DESCRIPTOR = "com.android.systemui.shared.recents.ILauncherProxy";

    void appTransitionPending(boolean pending) throws RemoteException;

    void checkNavBarModes(int displayId) throws RemoteException;

    /**
     * Sent as four ints in this order: displayId, state1, state2, and then animate as 1 or 0. The
     * Stub's disable case reads them back in exactly that order.
     */
    void disable(int displayId, int state1, int state2, boolean animate) throws RemoteException;

    void enterStageSplitFromRunningApp(boolean leftOrTop) throws RemoteException;

    void finishBarAnimations(int displayId) throws RemoteException;

    void getPreAppIcon() throws RemoteException;

    void iconPaperZoomOut(float buttonAlpha) throws RemoteException;

    void notifyCapsuleChange(Bundle bundle) throws RemoteException;

    void notifyHomeHandleTriggerLongPress() throws RemoteException;

    /**
     * The region is nullable on the wire: _Parcel writes a 0 marker for null, and the
     * implementation then receives null.
     */
    void onActiveNavBarRegionChanges(Region activeRegion) throws RemoteException;

    void onAssistantAvailable(boolean available, boolean longPressHomeEnabled) throws RemoteException;

    void onAssistantOverrideInvoked(int invoked) throws RemoteException;

    void onAssistantVisibilityChanged(float visibility) throws RemoteException;

    /**
     * This method and the two display methods below each carry only one int, the displayId, after
     * the interface token.
     */
    void onDisplayAddSystemDecorations(int displayId) throws RemoteException;

    void onDisplayRemoveSystemDecorations(int displayId) throws RemoteException;

    void onDisplayRemoved(int displayId) throws RemoteException;

    /**
     * The Bundle may be null. It is encoded with a presence marker by _Parcel, so a null sent here
     * arrives as null in the implementation.
     */
    void onInitialize(Bundle bundle) throws RemoteException;

    void onNavButtonsDarkIntensityChanged(float darkIntensity) throws RemoteException;

    void onNavbarInitialize() throws RemoteException;

    void onNavigationBarLumaSamplingEnabled(int displayId, boolean enable) throws RemoteException;

    /**
     * This is the only method that carries a String. pkgName goes last, after three ints, and is
     * read back with readString in that same position.
     */
    void onOplusSystemBarAttributesChanged(int displayId, int appearance, int behavior, String pkgName) throws RemoteException;

    /**
     * Two booleans, each sent as an int. Their order on the wire is triggeredFromHome and then
     * triggeredFromAltTab.
     */
    void onOverviewHidden(boolean triggeredFromHome, boolean triggeredFromAltTab) throws RemoteException;

    void onOverviewShown(boolean triggeredFromHome) throws RemoteException;

    void onOverviewToggle() throws RemoteException;

    void onRotationProposal(int rotation, boolean isValid) throws RemoteException;

    void onSystemBarAttributesChanged(int displayId, int behavior) throws RemoteException;

    /**
     * This is the only method with a long argument. stateFlags travels as a 64-bit value, so flags
     * above bit 31 survive the trip.
     */
    void onSystemUiStateChanged(long stateFlags) throws RemoteException;

    void onTaskbarToggled() throws RemoteException;

    void onTransitionModeUpdated(int barMode, boolean checkBarModes) throws RemoteException;

    /**
     * The callback crosses processes as a strong binder reference. Because every call here is
     * one-way with no reply, a callback object like this is how the receiver can report back to
     * the sender.
     */
    void onUnbind(IRemoteCallback callback) throws RemoteException;

    /**
     * Carries its callback the same way as onUnbind, as a strong binder that the receiver can
     * invoke after the one-way call has returned.
     */
    void startCircleToSearchOnRecentsAnimRealFinish(IRemoteCallback callback) throws RemoteException;

    void switchPreApp(int direction) throws RemoteException;

    void switchPreAppCurvedGesture() throws RemoteException;

    void touchAutoDim(int displayId, boolean reset) throws RemoteException;

    void transitionTo(int barMode, int windowType, boolean animated) throws RemoteException;

    void updateWallpaperVisibility(int displayId, boolean visible) throws RemoteException;

    /**
     * No-op implementation of every method, usable as a base class where only some notifications
     * matter. asBinder returns null, so a Default instance has no binder that could be sent to
     * another process.
     */
    public static class Default implements ILauncherProxy {
        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onInitialize(Bundle bundle) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onOverviewToggle() throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onOverviewShown(boolean triggeredFromHome) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onOverviewHidden(boolean triggeredFromHome, boolean triggeredFromAltTab) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onTaskbarToggled() throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onAssistantAvailable(boolean available, boolean longPressHomeEnabled) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onAssistantVisibilityChanged(float visibility) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void checkNavBarModes(int displayId) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void finishBarAnimations(int displayId) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void touchAutoDim(int displayId, boolean reset) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void transitionTo(int barMode, int windowType, boolean isShow) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void appTransitionPending(boolean pending) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onAssistantOverrideInvoked(int invoked) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void updateWallpaperVisibility(int displayId, boolean visible) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onSystemUiStateChanged(long stateFlags) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void enterStageSplitFromRunningApp(boolean leftOrTop) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onActiveNavBarRegionChanges(Region activeRegion) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onRotationProposal(int rotation, boolean isValid) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void disable(int displayId, int state1, int state2, boolean animate) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onSystemBarAttributesChanged(int displayId, int behavior) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onTransitionModeUpdated(int barMode, boolean checkBarModes) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onNavButtonsDarkIntensityChanged(float darkIntensity) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onNavigationBarLumaSamplingEnabled(int displayId, boolean enable) throws RemoteException {
        }

        /**
         * The callback is not invoked. A caller that waits for it will never be notified when a
         * Default is the target.
         */
        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onUnbind(IRemoteCallback callback) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onDisplayAddSystemDecorations(int displayId) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onDisplayRemoved(int displayId) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onDisplayRemoveSystemDecorations(int displayId) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void getPreAppIcon() throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void switchPreApp(int direction) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void switchPreAppCurvedGesture() throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void iconPaperZoomOut(float buttonAlpha) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onOplusSystemBarAttributesChanged(int displayId, int appearance, int behavior, String pkgName) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void notifyCapsuleChange(Bundle bundle) throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void onNavbarInitialize() throws RemoteException {
        }

        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void notifyHomeHandleTriggerLongPress() throws RemoteException {
        }

        /**
         * The callback is ignored here as well, so nothing is reported back through it.
         */
        @Override // com.android.systemui.shared.recents.ILauncherProxy
        public void startCircleToSearchOnRecentsAnimRealFinish(IRemoteCallback callback) throws RemoteException {
        }

        /**
         * Default is not a Binder and has no remote object behind it, which is why this returns
         * null.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side of the interface. An implementation extends Stub and supplies the interface
     * methods. The binder framework calls onTransact for each incoming transaction, and onTransact
     * unpacks the Parcel and invokes the matching method. Because Stub is itself a Binder, the
     * same object can be registered locally and also handed to other processes.
     */
    public static abstract class Stub extends Binder implements ILauncherProxy {
        /**
         * Transaction codes are the wire identity of each method. Proxy sends them and onTransact
         * switches on them, so a value must never change on one side only. The codes occupy 7 to
         * 39 and 151 to 159, with gaps. A code in a gap, such as 10, matches no case and falls
         * through to Binder.onTransact.
         */
        static final int TRANSACTION_appTransitionPending = 35;
        static final int TRANSACTION_checkNavBarModes = 31;
        static final int TRANSACTION_disable = 20;
        static final int TRANSACTION_enterStageSplitFromRunningApp = 26;
        static final int TRANSACTION_finishBarAnimations = 32;
        /**
         * The cases for these codes sit in different nested switches of onTransact, so a
         * duplicated value would still compile. The switch reached first would then take the call,
         * silently shadowing the other method. Each new constant therefore needs a code that no
         * other constant uses.
         */
        static final int TRANSACTION_getPreAppIcon = 151;
        static final int TRANSACTION_iconPaperZoomOut = 154;
        static final int TRANSACTION_notifyCapsuleChange = 156;
        static final int TRANSACTION_notifyHomeHandleTriggerLongPress = 158;
        static final int TRANSACTION_onActiveNavBarRegionChanges = 12;
        static final int TRANSACTION_onAssistantAvailable = 14;
        static final int TRANSACTION_onAssistantOverrideInvoked = 29;
        static final int TRANSACTION_onAssistantVisibilityChanged = 15;
        static final int TRANSACTION_onDisplayAddSystemDecorations = 37;
        static final int TRANSACTION_onDisplayRemoveSystemDecorations = 39;
        static final int TRANSACTION_onDisplayRemoved = 38;
        static final int TRANSACTION_onInitialize = 13;
        static final int TRANSACTION_onNavButtonsDarkIntensityChanged = 23;
        static final int TRANSACTION_onNavbarInitialize = 157;
        static final int TRANSACTION_onNavigationBarLumaSamplingEnabled = 24;
        static final int TRANSACTION_onOplusSystemBarAttributesChanged = 155;
        static final int TRANSACTION_onOverviewHidden = 9;
        static final int TRANSACTION_onOverviewShown = 8;
        /**
         * The three overview methods hold the lowest codes, 7 to 9, and are tested in the first
         * inner switch of onTransact.
         */
        static final int TRANSACTION_onOverviewToggle = 7;
        static final int TRANSACTION_onRotationProposal = 19;
        static final int TRANSACTION_onSystemBarAttributesChanged = 21;
        static final int TRANSACTION_onSystemUiStateChanged = 17;
        static final int TRANSACTION_onTaskbarToggled = 28;
        static final int TRANSACTION_onTransitionModeUpdated = 22;
        static final int TRANSACTION_onUnbind = 36;
        static final int TRANSACTION_startCircleToSearchOnRecentsAnimRealFinish = 159;
        static final int TRANSACTION_switchPreApp = 152;
        static final int TRANSACTION_switchPreAppCurvedGesture = 153;
        static final int TRANSACTION_touchAutoDim = 33;
        static final int TRANSACTION_transitionTo = 34;
        static final int TRANSACTION_updateWallpaperVisibility = 30;

        /**
         * attachInterface stores this object under DESCRIPTOR. That lets queryLocalInterface,
         * called by asInterface in the same process, return this object instead of wrapping it in
         * a Proxy.
         */
        public Stub() {
            attachInterface(this, ILauncherProxy.DESCRIPTOR);
        }

        /**
         * Turns a raw IBinder into a usable interface, and returns null for a null binder. When
         * the binder lives in this process and was registered under DESCRIPTOR, the Stub itself is
         * returned, and calls run directly on the caller's thread with no parceling. In every
         * other case the binder is wrapped in a Proxy, including when the registered local
         * interface is some other type.
         */
        public static ILauncherProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ILauncherProxy.DESCRIPTOR);
            // A new Proxy is created on each call, and nothing caches it. Two lookups of the same
            // remote binder therefore give distinct Proxy objects that share one mRemote.
            if (iin == null || !(iin instanceof ILauncherProxy)) {
                return new Proxy(obj);
            }
            return (ILauncherProxy) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Stub is its own Binder, so the object handed to other processes is this very
            // instance.
            return this;
        }

        /**
         * Dispatches one incoming transaction. The nested switches behave as one flat lookup: each
         * inner switch is reached only through the default branch of the switch around it, so a
         * code is tested group by group until a case matches. Every matched case reads its
         * arguments, calls the implementation and returns true without writing to reply, which
         * matches the one-way calls that Proxy makes.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token. Framework codes such as
            // INTERFACE_TRANSACTION are sent without one, so they must bypass this check.
            // enforceInterface reads the token that Proxy wrote first and throws if it differs
            // from DESCRIPTOR. The read also moves the Parcel past the token, so the argument
            // reads below start at the first argument.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(ILauncherProxy.DESCRIPTOR);
            }
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION is the framework's descriptor query;
                // it answers with the descriptor string and carries no interface token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(ILauncherProxy.DESCRIPTOR);
                    return true;
                default:
                    switch (code) {
                        case TRANSACTION_onOverviewToggle:
                            onOverviewToggle();
                            return true;
                        case TRANSACTION_onOverviewShown:
                            // Booleans travel as ints. Proxy writes 1 or 0, and this side treats
                            // any nonzero value as true, so a sender that wrote 2 would still
                            // produce true.
                            onOverviewShown(data.readInt() != 0);
                            return true;
                        case TRANSACTION_onOverviewHidden:
                            // Java evaluates arguments left to right, so the first readInt becomes
                            // triggeredFromHome and the second becomes triggeredFromAltTab,
                            // matching the order Proxy writes them. Swapping the writes in Proxy
                            // would silently swap the two flags.
                            onOverviewHidden(data.readInt() != 0, data.readInt() != 0);
                            return true;
                        default:
                            switch (code) {
                                case TRANSACTION_onActiveNavBarRegionChanges:
                                    // The cast is needed because readParcelable takes a raw
                                    // Creator and returns Object. The value is null when the
                                    // sender passed null, because the presence marker read first
                                    // is then 0.
                                    onActiveNavBarRegionChanges((Region) _Parcel.readParcelable(data, Region.CREATOR));
                                    return true;
                                case TRANSACTION_onInitialize:
                                    // Decoded with the same presence marker as the region above. A
                                    // null Bundle reaches onInitialize as null.
                                    onInitialize((Bundle) _Parcel.readParcelable(data, Bundle.CREATOR));
                                    return true;
                                case TRANSACTION_onAssistantAvailable:
                                    // Two flags read in declaration order: available first, then
                                    // longPressHomeEnabled.
                                    onAssistantAvailable(data.readInt() != 0, data.readInt() != 0);
                                    return true;
                                case TRANSACTION_onAssistantVisibilityChanged:
                                    onAssistantVisibilityChanged(data.readFloat());
                                    return true;
                                default:
                                    switch (code) {
                                        case TRANSACTION_onSystemUiStateChanged:
                                            // readLong consumes eight bytes, matching writeLong in
                                            // Proxy. Reading an int here instead would leave the
                                            // following data misaligned.
                                            onSystemUiStateChanged(data.readLong());
                                            return true;
                                        default:
                                            switch (code) {
                                                case TRANSACTION_onRotationProposal:
                                                    onRotationProposal(data.readInt(), data.readInt() != 0);
                                                    return true;
                                                case TRANSACTION_disable:
                                                    // Four reads in order: displayId, state1, state2,
                                                    // and then the animate flag. For example,
                                                    // Proxy.disable(0, 5, 9, true) writes 0, 5, 9, 1,
                                                    // and this call receives (0, 5, 9, true).
                                                    disable(data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0);
                                                    return true;
                                                case TRANSACTION_onSystemBarAttributesChanged:
                                                    onSystemBarAttributesChanged(data.readInt(), data.readInt());
                                                    return true;
                                                case TRANSACTION_onTransitionModeUpdated:
                                                    onTransitionModeUpdated(data.readInt(), data.readInt() != 0);
                                                    return true;
                                                case TRANSACTION_onNavButtonsDarkIntensityChanged:
                                                    // readFloat mirrors writeFloat on the sending side,
                                                    // so a value such as 0.5 arrives bit for bit
                                                    // unchanged.
                                                    onNavButtonsDarkIntensityChanged(data.readFloat());
                                                    return true;
                                                case TRANSACTION_onNavigationBarLumaSamplingEnabled:
                                                    onNavigationBarLumaSamplingEnabled(data.readInt(), data.readInt() != 0);
                                                    return true;
                                                default:
                                                    switch (code) {
                                                        case TRANSACTION_enterStageSplitFromRunningApp:
                                                            enterStageSplitFromRunningApp(data.readInt() != 0);
                                                            return true;
                                                        default:
                                                            switch (code) {
                                                                case TRANSACTION_onTaskbarToggled:
                                                                    onTaskbarToggled();
                                                                    return true;
                                                                case TRANSACTION_onAssistantOverrideInvoked:
                                                                    onAssistantOverrideInvoked(data.readInt());
                                                                    return true;
                                                                case TRANSACTION_updateWallpaperVisibility:
                                                                    updateWallpaperVisibility(data.readInt(), data.readInt() != 0);
                                                                    return true;
                                                                case TRANSACTION_checkNavBarModes:
                                                                    checkNavBarModes(data.readInt());
                                                                    return true;
                                                                case TRANSACTION_finishBarAnimations:
                                                                    finishBarAnimations(data.readInt());
                                                                    return true;
                                                                case TRANSACTION_touchAutoDim:
                                                                    touchAutoDim(data.readInt(), data.readInt() != 0);
                                                                    return true;
                                                                case TRANSACTION_transitionTo:
                                                                    // Reads two ints and then a flag. A sender calling
                                                                    // transitionTo(2, 3, false) puts 2, 3, 0 on the
                                                                    // wire, and the implementation receives (2, 3,
                                                                    // false).
                                                                    transitionTo(data.readInt(), data.readInt(), data.readInt() != 0);
                                                                    return true;
                                                                case TRANSACTION_appTransitionPending:
                                                                    appTransitionPending(data.readInt() != 0);
                                                                    return true;
                                                                case TRANSACTION_onUnbind:
                                                                    // readStrongBinder returns the binder that Proxy
                                                                    // wrote with writeStrongInterface.
                                                                    // IRemoteCallback.Stub.asInterface turns it into a
                                                                    // callable object: the callback itself if it lives
                                                                    // in this process, or a proxy to it otherwise.
                                                                    onUnbind(IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
                                                                    return true;
                                                                case TRANSACTION_onDisplayAddSystemDecorations:
                                                                    onDisplayAddSystemDecorations(data.readInt());
                                                                    return true;
                                                                case TRANSACTION_onDisplayRemoved:
                                                                    onDisplayRemoved(data.readInt());
                                                                    return true;
                                                                case TRANSACTION_onDisplayRemoveSystemDecorations:
                                                                    onDisplayRemoveSystemDecorations(data.readInt());
                                                                    return true;
                                                                default:
                                                                    switch (code) {
                                                                        case TRANSACTION_getPreAppIcon:
                                                                            getPreAppIcon();
                                                                            return true;
                                                                        case TRANSACTION_switchPreApp:
                                                                            // direction arrives as a plain int and is passed on
                                                                            // unchanged; nothing here limits its range.
                                                                            switchPreApp(data.readInt());
                                                                            return true;
                                                                        case TRANSACTION_switchPreAppCurvedGesture:
                                                                            switchPreAppCurvedGesture();
                                                                            return true;
                                                                        case TRANSACTION_iconPaperZoomOut:
                                                                            iconPaperZoomOut(data.readFloat());
                                                                            return true;
                                                                        case TRANSACTION_onOplusSystemBarAttributesChanged:
                                                                            // Three ints and then a string, read in the order
                                                                            // Proxy writes them. readString yields null when the
                                                                            // sender wrote a null string.
                                                                            onOplusSystemBarAttributesChanged(data.readInt(), data.readInt(), data.readInt(), data.readString());
                                                                            return true;
                                                                        case TRANSACTION_notifyCapsuleChange:
                                                                            // Uses the same nullable Bundle decoding as
                                                                            // onInitialize.
                                                                            notifyCapsuleChange((Bundle) _Parcel.readParcelable(data, Bundle.CREATOR));
                                                                            return true;
                                                                        case TRANSACTION_onNavbarInitialize:
                                                                            onNavbarInitialize();
                                                                            return true;
                                                                        case TRANSACTION_notifyHomeHandleTriggerLongPress:
                                                                            notifyHomeHandleTriggerLongPress();
                                                                            return true;
                                                                        case TRANSACTION_startCircleToSearchOnRecentsAnimRealFinish:
                                                                            // The callback binder is decoded exactly like the
                                                                            // one in onUnbind.
                                                                            startCircleToSearchOnRecentsAnimRealFinish(IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
                                                                            return true;
                                                                        default:
                                                                            // No case in any group matched. Binder.onTransact
                                                                            // handles the framework codes it knows and returns
                                                                            // false for anything else, which includes the unused
                                                                            // codes in the gaps between the constants.
                                                                            return super.onTransact(code, data, reply, flags);
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
        }

        public static class Proxy implements ILauncherProxy {
            /**
             * The binder that every transaction is sent through. It is set once by the constructor
             * and also returned by asBinder, so passing a Proxy on to another process forwards the
             * same remote object.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of ILauncherProxy. It reports the same DESCRIPTOR string that the Stub side
             * writes in reply to INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return ILauncherProxy.DESCRIPTOR;
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onInitialize(Bundle bundle) throws RemoteException {
                // Parcel.obtain takes a Parcel from a shared pool. The finally block returns it
                // with recycle even when transact throws, so a failed call does not leak pool
                // entries.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // Writes a 1 marker followed by the Bundle's contents, or a lone 0 when bundle
                    // is null. The Stub decodes a 0 back into null.
                    _Parcel.writeParcelable(data, bundle);
                    // With FLAG_ONEWAY and a null reply, the caller does not wait for onInitialize
                    // to run, and an exception thrown by the remote implementation is not
                    // delivered here. A RemoteException can still be thrown when the target
                    // process is gone.
                    this.mRemote.transact(Stub.TRANSACTION_onInitialize, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onOverviewToggle() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // No arguments, so the Parcel holds only the interface token, which the Stub
                    // still checks before dispatching.
                    this.mRemote.transact(Stub.TRANSACTION_onOverviewToggle, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onOverviewShown(boolean triggeredFromHome) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // The boolean is sent as a full int of 1 or 0, which the receiving side
                    // decodes with readInt() != 0.
                    data.writeInt(triggeredFromHome ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onOverviewShown, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onOverviewHidden(boolean triggeredFromHome, boolean triggeredFromAltTab) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // Written in parameter order. The Stub reads the two flags back in the same
                    // order, so they must not be reordered on one side only.
                    data.writeInt(triggeredFromHome ? 1 : 0);
                    data.writeInt(triggeredFromAltTab ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onOverviewHidden, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onTaskbarToggled() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onTaskbarToggled, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onAssistantAvailable(boolean available, boolean longPressHomeEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(available ? 1 : 0);
                    data.writeInt(longPressHomeEnabled ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onAssistantAvailable, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onAssistantVisibilityChanged(float visibility) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // The visibility value is written as a float and read with readFloat in the
                    // same position, with no rounding or clamping on the way.
                    data.writeFloat(visibility);
                    this.mRemote.transact(Stub.TRANSACTION_onAssistantVisibilityChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void checkNavBarModes(int displayId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    this.mRemote.transact(Stub.TRANSACTION_checkNavBarModes, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void finishBarAnimations(int displayId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    this.mRemote.transact(Stub.TRANSACTION_finishBarAnimations, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void touchAutoDim(int displayId, boolean reset) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    // reset follows displayId as a second int. The Stub's touchAutoDim case
                    // expects exactly these two values.
                    data.writeInt(reset ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_touchAutoDim, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void transitionTo(int barMode, int windowType, boolean animated) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // The three values are barMode, windowType and then the animated flag. The
                    // Stub reads the third one as a boolean.
                    data.writeInt(barMode);
                    data.writeInt(windowType);
                    data.writeInt(animated ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_transitionTo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void appTransitionPending(boolean pending) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(pending ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_appTransitionPending, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onAssistantOverrideInvoked(int invoked) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(invoked);
                    this.mRemote.transact(Stub.TRANSACTION_onAssistantOverrideInvoked, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void updateWallpaperVisibility(int displayId, boolean visible) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    data.writeInt(visible ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_updateWallpaperVisibility, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onSystemUiStateChanged(long stateFlags) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // writeLong keeps all 64 bits of stateFlags, and the Stub reads them back with
                    // readLong in the matching position.
                    data.writeLong(stateFlags);
                    this.mRemote.transact(Stub.TRANSACTION_onSystemUiStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void enterStageSplitFromRunningApp(boolean leftOrTop) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(leftOrTop ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_enterStageSplitFromRunningApp, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onActiveNavBarRegionChanges(Region activeRegion) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // The region uses the same nullable encoding as the Bundle methods: a marker
                    // int, then the region's own parcel form when it is non-null.
                    _Parcel.writeParcelable(data, activeRegion);
                    this.mRemote.transact(Stub.TRANSACTION_onActiveNavBarRegionChanges, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onRotationProposal(int rotation, boolean isValid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(rotation);
                    data.writeInt(isValid ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onRotationProposal, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void disable(int displayId, int state1, int state2, boolean animate) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    // state1 and state2 are written as raw ints and pass through without any
                    // interpretation in this class.
                    data.writeInt(state1);
                    data.writeInt(state2);
                    data.writeInt(animate ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_disable, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onSystemBarAttributesChanged(int displayId, int behavior) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    data.writeInt(behavior);
                    this.mRemote.transact(Stub.TRANSACTION_onSystemBarAttributesChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onTransitionModeUpdated(int barMode, boolean checkBarModes) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(barMode);
                    data.writeInt(checkBarModes ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onTransitionModeUpdated, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onNavButtonsDarkIntensityChanged(float darkIntensity) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeFloat(darkIntensity);
                    this.mRemote.transact(Stub.TRANSACTION_onNavButtonsDarkIntensityChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onNavigationBarLumaSamplingEnabled(int displayId, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onNavigationBarLumaSamplingEnabled, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onUnbind(IRemoteCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // writeStrongInterface writes the callback's binder. The receiver then holds a
                    // live reference into this process and can invoke it after this one-way call
                    // has returned.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_onUnbind, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onDisplayAddSystemDecorations(int displayId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    this.mRemote.transact(Stub.TRANSACTION_onDisplayAddSystemDecorations, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onDisplayRemoved(int displayId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    this.mRemote.transact(Stub.TRANSACTION_onDisplayRemoved, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onDisplayRemoveSystemDecorations(int displayId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    this.mRemote.transact(Stub.TRANSACTION_onDisplayRemoveSystemDecorations, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void getPreAppIcon() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // Despite having no return value, this call carries only the interface token.
                    // Nothing comes back through it, since the reply is null and the call is
                    // one-way.
                    this.mRemote.transact(Stub.TRANSACTION_getPreAppIcon, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void switchPreApp(int direction) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // direction is written unchanged, and the receiver reads it as the single int
                    // after the token.
                    data.writeInt(direction);
                    this.mRemote.transact(Stub.TRANSACTION_switchPreApp, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void switchPreAppCurvedGesture() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_switchPreAppCurvedGesture, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void iconPaperZoomOut(float buttonAlpha) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeFloat(buttonAlpha);
                    this.mRemote.transact(Stub.TRANSACTION_iconPaperZoomOut, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onOplusSystemBarAttributesChanged(int displayId, int appearance, int behavior, String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    data.writeInt(displayId);
                    data.writeInt(appearance);
                    data.writeInt(behavior);
                    // pkgName is written after the three ints because the Stub calls readString
                    // last. A null pkgName is written as a null string and read back as null.
                    data.writeString(pkgName);
                    this.mRemote.transact(Stub.TRANSACTION_onOplusSystemBarAttributesChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void notifyCapsuleChange(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // Uses the same nullable Bundle encoding as onInitialize.
                    _Parcel.writeParcelable(data, bundle);
                    this.mRemote.transact(Stub.TRANSACTION_notifyCapsuleChange, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void onNavbarInitialize() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onNavbarInitialize, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void notifyHomeHandleTriggerLongPress() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_notifyHomeHandleTriggerLongPress, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.systemui.shared.recents.ILauncherProxy
            public void startCircleToSearchOnRecentsAnimRealFinish(IRemoteCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherProxy.DESCRIPTOR);
                    // As with onUnbind, the callback goes as a strong binder so the receiver can
                    // answer after this one-way call returns.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_startCircleToSearchOnRecentsAnimRealFinish, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Helpers that encode a possibly null Parcelable as an int presence marker followed by its
     * body. The read and write helpers must be used as a pair, because plain Parcel reads on the
     * other side would take the marker for data.
     */
    public static class _Parcel {
        /**
         * Takes a raw Creator and returns Object, so callers cast to the concrete type, as
         * onTransact does for Region and Bundle.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator CREATOR) {
            return readTypedObject(parcel, CREATOR);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
            // The flags passed to writeToParcel are always 0, so no special write mode is
            // requested from the object being written.
            writeTypedObject(parcel, parcelable, 0);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> parcelCreator) {
            // Any nonzero marker means a body follows. A 0 returns null without consuming anything
            // more, so the next read starts at the following argument.
            if (parcel.readInt() != 0) {
                return parcelCreator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                // For example, a non-null Bundle is written as 1 followed by its contents, while
                // null writes only the single 0.
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
