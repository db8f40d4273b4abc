/*
 * Defines a Binder IPC contract for notification settings keyed by package name, uid and channel
 * id, with a Stub that decodes incoming calls and a Proxy that encodes outgoing ones. A caller
 * gets an implementation from Stub.asInterface: in the same process it is the local Stub object
 * itself, and otherwise it is a Proxy wrapping the remote IBinder. Each Proxy method writes the
 * interface token and its arguments into a Parcel, then sends them with a fixed transaction code.
 * Stub.onTransact switches on that code, reads the arguments back in the same order and calls the
 * matching abstract method. It then writes a no-exception marker and any result for the Proxy to
 * read, so the code numbers and argument order on both sides must stay in step.
 */
package com.valberen.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method may throw RemoteException because a Proxy call crosses a process boundary. A local
 * Stub call is a direct Java call and does not cross one.
 */
public interface INotificationCenter
extends IInterface {
    /**
     * Stub and Proxy repeat this value as a literal rather than referencing the constant. Every
     * copy must stay identical, because enforceInterface rejects a token that differs.
     */
    public static final String DESCRIPTOR = "com.valberen.notification.INotificationCenter";

    public boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException;

    public boolean canShowBanner(String packageName, int uid, String channelId) throws RemoteException;

    /**
     * Takes only a package name and no uid or channel, so it travels as a single string.
     */
    public void disableAllNotificationChannel(String packageName) throws RemoteException;

    public void enableAllNotificationChannel(String packageName) throws RemoteException;

    public int getBadgeOption(String packageName, int uid) throws RemoteException;

    public String getChannelName(String packageName, int uid, String channelId) throws RemoteException;

    public int getLockscreenVisibility(String packageName, int uid, String channelId) throws RemoteException;

    public int getStowOption(String packageName, int uid) throws RemoteException;

    /**
     * Takes no arguments, so the Proxy sends only the interface token.
     */
    public List<String> getSupportNumberBadgePackages() throws RemoteException;

    public boolean isChangeableFold(String packageName, int uid, String channelId) throws RemoteException;

    public boolean isFold(String packageName, int uid, String channelId) throws RemoteException;

    public void setFold(String packageName, int uid, String channelId, boolean fold) throws RemoteException;

    public void setStowOption(String packageName, int uid, int option) throws RemoteException;

    /**
     * Unlike its neighbours this method takes no uid. Its wire layout is three strings followed by
     * an int for the boolean.
     */
    public void switchNotificationChannel(String packageName, String channelId, String option, boolean enabled) throws RemoteException;

    public boolean updateChannelSound(String packageName, int uid, String channelId, String sound) throws RemoteException;

    public void updateChannelVibration(String packageName, int uid, String channelId, boolean enabled) throws RemoteException;

    /**
     * Server-side base class: a concrete service extends it, implements the interface methods and
     * hands the Binder out. onTransact converts each incoming Parcel into one of those method
     * calls.
     */
    public static abstract class Stub
    extends Binder
    implements INotificationCenter {
        /**
         * These codes must match the literals passed to transact in Proxy and the case labels in
         * onTransact. Both sides use the raw numbers rather than these constants, so renumbering
         * one code means editing all three places.
         */
        static final int TRANSACTION_areNotificationsEnabledForPackage = 8;
        static final int TRANSACTION_canShowBanner = 4;
        static final int TRANSACTION_disableAllNotificationChannel = 15;
        static final int TRANSACTION_enableAllNotificationChannel = 14;
        static final int TRANSACTION_getBadgeOption = 9;
        static final int TRANSACTION_getChannelName = 3;
        static final int TRANSACTION_getLockscreenVisibility = 5;
        static final int TRANSACTION_getStowOption = 13;
        static final int TRANSACTION_getSupportNumberBadgePackages = 7;
        static final int TRANSACTION_isChangeableFold = 6;
        static final int TRANSACTION_isFold = 2;
        static final int TRANSACTION_setFold = 1;
        static final int TRANSACTION_setStowOption = 12;
        static final int TRANSACTION_switchNotificationChannel = 16;
        static final int TRANSACTION_updateChannelSound = 10;
        static final int TRANSACTION_updateChannelVibration = 11;

        /**
         * Attaching the descriptor is what lets queryLocalInterface in asInterface return this
         * object directly when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, "com.valberen.notification.INotificationCenter");
        }

        /**
         * A null binder yields null rather than a Proxy. Callers must therefore null-check the
         * result before use.
         */
        public static INotificationCenter asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A non-null result here means the binder is a local Stub. Returning it skips Parcel
            // marshalling entirely.
            IInterface iInterface = iBinder.queryLocalInterface("com.valberen.notification.INotificationCenter");
            if (iInterface != null && iInterface instanceof INotificationCenter) {
                return (INotificationCenter) iInterface;
            }
            // For a remote binder, a new Proxy is built on each call, and the binder is stored in
            // its public field instead of being passed to a constructor.
            Proxy proxy = new Proxy();
            proxy.remote = iBinder;
            return proxy;
        }

        @Override
        public IBinder asBinder() {
            // A Stub is itself the Binder, so it returns itself; Proxy returns the wrapped remote
            // instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the decoded boolean for cases 16, 11 and 1 and starts false. In case 16 it
            // stays false unless the read int is non-zero.
            boolean flag = false;
            // Only codes in Binder's user call range carry an interface token, so system codes
            // such as the descriptor query skip the token check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.valberen.notification.INotificationCenter");
            }
            // interface descriptor query
            if (code == 1598968902) {
                reply.writeString("com.valberen.notification.INotificationCenter");
                return true;
            }
            // Each case must read fields in exactly the order the matching Proxy method wrote
            // them. Reading in a different order would hand strings and ints to the wrong
            // parameters.
            switch (code) {
                default: {
                    // Unknown codes go to Binder's default handling instead of being silently
                    // accepted.
                    return super.onTransact(code, data, reply, flags);
                }
                // Wire layout: package name, channel id, option string, then an int where any
                // non-zero value means true.
                case 16: {
                    String packageName = data.readString();
                    String channelId = data.readString();
                    String option = data.readString();
                    if (data.readInt() != 0) {
                        flag = true;
                    }
                    this.switchNotificationChannel(packageName, channelId, option, flag);
                    // The no-exception marker must be written before any result, because Proxy
                    // calls readException before it reads a value.
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    this.disableAllNotificationChannel(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    this.enableAllNotificationChannel(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    // Java evaluates call arguments left to right, so the inline reads consume the
                    // string and then the int, matching the Proxy's write order.
                    int stowOption = this.getStowOption(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(stowOption);
                    return true;
                }
                case 12: {
                    // The two ints are read as uid and then option, in the order setStowOption in
                    // Proxy writes them.
                    this.setStowOption(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    String packageName = data.readString();
                    int uid = data.readInt();
                    String channelId = data.readString();
                    // Same boolean rule as case 16: a wire value of 2 would also give true.
                    flag = data.readInt() != 0;
                    this.updateChannelVibration(packageName, uid, channelId, flag);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    // Four inline reads, evaluated left to right: package name, uid int, channel
                    // id, then the sound string.
                    boolean updated = this.updateChannelSound(data.readString(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    // Booleans travel as ints, so true becomes 1 and false becomes 0. Proxy maps
                    // any non-zero value back to true.
                    reply.writeInt(updated ? 1 : 0);
                    return true;
                }
                case 9: {
                    int badgeOption = this.getBadgeOption(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(badgeOption);
                    return true;
                }
                case 8: {
                    boolean notificationsEnabled = this.areNotificationsEnabledForPackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(notificationsEnabled ? 1 : 0);
                    return true;
                }
                case 7: {
                    List<String> packages = this.getSupportNumberBadgePackages();
                    reply.writeNoException();
                    // A null list written here arrives at the Proxy as null from
                    // createStringArrayList, not as an empty list.
                    reply.writeStringList(packages);
                    return true;
                }
                case 6: {
                    boolean changeableFold = this.isChangeableFold(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(changeableFold ? 1 : 0);
                    return true;
                }
                case 5: {
                    int lockscreenVisibility = this.getLockscreenVisibility(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(lockscreenVisibility);
                    return true;
                }
                case 4: {
                    boolean canShow = this.canShowBanner(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(canShow ? 1 : 0);
                    return true;
                }
                case 3: {
                    String channelName = this.getChannelName(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    // The channel name may be null, since writeString and readString carry null
                    // through.
                    reply.writeString(channelName);
                    return true;
                }
                case 2: {
                    boolean fold = this.isFold(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(fold ? 1 : 0);
                    return true;
                }
                // Case 1 has no body, so control leaves the switch and runs the setFold handling
                // below. Code 1 is the only value that reaches it, because every other code
                // returns inside the switch.
                case 1: 
            }
            // Same layout as case 11: package name, uid, channel id, then the boolean as an int.
            String packageName = data.readString();
            int uid = data.readInt();
            String channelId = data.readString();
            flag = data.readInt() != 0;
            this.setFold(packageName, uid, channelId, flag);
            reply.writeNoException();
            return true;
        }

        /**
         * Client-side marshaller. Each method blocks until the remote side replies, and it returns
         * the decoded result or rethrows the remote exception.
         */
        public static final class Proxy
                implements INotificationCenter {
            /**
             * Set by asInterface right after construction. A Proxy built any other way needs this
             * assigned before any call, or transact fails on null.
             */
            public IBinder remote;

            @Override
            public final boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException {
                // Both Parcels come from the shared pool, so the finally block must recycle each
                // on every path, including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean enabled;
                    // The token must come first, because enforceInterface in onTransact checks it
                    // before reading any argument.
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    // Flags of 0 make this a two-way call: the thread waits until onTransact has
                    // filled the reply.
                    this.remote.transact(8, data, reply, 0);
                    // Rethrows any exception the service reported in the reply. A result is only
                    // read after this succeeds.
                    reply.readException();
                    int result = reply.readInt();
                    // Normalises the raw int before the boolean test. For example, a reply of 5
                    // becomes 1 and then true, while 0 stays 0 and gives false.
                    result = result != 0 ? 1 : 0;
                    enabled = result != 0;
                    return enabled;
                } finally {
                    // Runs after the return value is computed, so the result is already held in a
                    // local before the reply Parcel goes back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean canShowBanner(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean canShow;
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    // Code 4 pairs with case 4 in onTransact, which reads the same string, int,
                    // string sequence written above.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Any non-zero int is true, matching how the Stub writes 1 or 0.
                    boolean value = result != 0;
                    canShow = value;
                    return canShow;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void disableAllNotificationChannel(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    // Even a void method waits for the reply so that readException can surface a
                    // failure from the service.
                    this.remote.transact(15, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void enableAllNotificationChannel(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    this.remote.transact(14, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getBadgeOption(String packageName, int uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    // The int comes back unchanged, so its meaning is whatever the service
                    // implementation defines for the badge option.
                    int badgeOption = reply.readInt();
                    return badgeOption;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getChannelName(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    // Code 3 matches case 3, which replies with a single string after the
                    // no-exception marker.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    String channelName = reply.readString();
                    return channelName;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getLockscreenVisibility(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    // Returned as the raw int with no range check on this side.
                    int lockscreenVisibility = reply.readInt();
                    return lockscreenVisibility;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getStowOption(String packageName, int uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    this.remote.transact(13, data, reply, 0);
                    reply.readException();
                    int stowOption = reply.readInt();
                    return stowOption;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<String> getSupportNumberBadgePackages() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    // Builds a fresh ArrayList from the reply, so the caller owns the result
                    // independently of the recycled Parcel.
                    List<String> packages = reply.createStringArrayList();
                    return packages;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isChangeableFold(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean changeableFold;
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    // Code 6 pairs with case 6; reply decoding follows the same non-zero-is-true
                    // rule as the other boolean getters.
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    boolean value = result != 0;
                    changeableFold = value;
                    return changeableFold;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isFold(String packageName, int uid, String channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean fold;
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    // Code 2 pairs with case 2, the read-only counterpart of setFold on code 1.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    boolean value = result != 0;
                    fold = value;
                    return fold;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setFold(String packageName, int uid, String channelId, boolean fold) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    // Encodes the boolean as 1 or 0; the Stub reads any non-zero value as true.
                    int foldValue = fold ? 1 : 0;
                    data.writeInt(foldValue);
                    // Code 1 reaches the shared handling after the switch in onTransact rather
                    // than a case body of its own.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setStowOption(String packageName, int uid, int option) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    // The option is written after the uid, and the Stub's two readInt calls depend
                    // on that order.
                    data.writeInt(option);
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void switchNotificationChannel(String packageName, String channelId, String option, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeString(channelId);
                    data.writeString(option);
                    // Written last, after the three strings, because case 16 reads its flag only
                    // after the option string.
                    int enabledValue = enabled ? 1 : 0;
                    data.writeInt(enabledValue);
                    this.remote.transact(16, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateChannelSound(String packageName, int uid, String channelId, String sound) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int updated;
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    data.writeString(sound);
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Both branches reduce to result != 0. A reply of 1 gives true and a reply of
                    // 0 gives false.
                    if (result != 0) {
                        updated = 1;
                        return updated != 0;
                    }
                    updated = 0;
                    return updated != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as setFold but sent on code 11; swapping the codes would route vibration
             * changes to the fold setting.
             */
            @Override
            public final void updateChannelVibration(String packageName, int uid, String channelId, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valberen.notification.INotificationCenter");
                    data.writeString(packageName);
                    data.writeInt(uid);
                    data.writeString(channelId);
                    int enabledValue = enabled ? 1 : 0;
                    data.writeInt(enabledValue);
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
