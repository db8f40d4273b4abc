/*
 * Defines a Binder contract through which a client asks a service for lists of active and
 * white-listed apps, clear parameters, NAND swap gear values and storage space, and registers
 * kill-info callbacks. A client gets an IAthenaKillerManager from Stub.asInterface, which returns
 * the local object in the same process or wraps the IBinder in Proxy. Each Proxy method writes the
 * interface token and its arguments to a Parcel, calls transact with a fixed code and reads the
 * reply. On the service side, Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the implementing method and writes back the result. When transact returns false,
 * Proxy hands the call to a process-wide default implementation, which can be set only once
 * through setDefaultImpl.
 */
package com.oplus.athena.interaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IAthenaKillerManager extends IInterface
{
    /**
     * Token that every Proxy call writes and every numbered onTransact case enforces. The same
     * literal is repeated inline throughout the file, so a change here must be made in each copy
     * as well.
     */
    public static final String DESCRIPTOR = "com.oplus.athena.interaction.IAthenaKillerManager";
    
    boolean enoughStorageSpace() throws RemoteException;
    
    List<String> getActiveAppList() throws RemoteException;
    
    String getClearParamInfo(int type) throws RemoteException;
    
    int getNandSwapCurrentSwapSize() throws RemoteException;
    
    int getNandSwapDefaultGear(int type) throws RemoteException;
    
    List<String> getNandSwapGearRange(int type) throws RemoteException;
    
    List<String> getWhiteList(int type) throws RemoteException;
    
    boolean isRecentlyUsedApp(String packageName) throws RemoteException;
    
    void registerAthenaKillInfo(IAthenaKillCallback callback, String caller) throws RemoteException;
    
    void unregisterAthenaKillInfo(IAthenaKillCallback callback, String caller) throws RemoteException;
    
    /**
     * Service-side base class: an implementation extends Stub and supplies the interface methods,
     * and onTransact routes each incoming transaction code to one of them.
     */
    abstract public static class Stub extends Binder implements IAthenaKillerManager
    {
        /**
         * These values match the literal codes used in onTransact and in Proxy's transact calls.
         * They are not in declaration order (getActiveAppList is 1, enoughStorageSpace is 9), and
         * if one end changes without the other, calls reach the wrong method.
         */
        public static final int TRANSACTION_enoughStorageSpace = 9;
        public static final int TRANSACTION_getActiveAppList = 1;
        public static final int TRANSACTION_getClearParamInfo = 6;
        public static final int TRANSACTION_getNandSwapCurrentSwapSize = 10;
        public static final int TRANSACTION_getNandSwapDefaultGear = 8;
        public static final int TRANSACTION_getNandSwapGearRange = 7;
        public static final int TRANSACTION_getWhiteList = 2;
        public static final int TRANSACTION_isRecentlyUsedApp = 3;
        public static final int TRANSACTION_registerAthenaKillInfo = 4;
        public static final int TRANSACTION_unregisterAthenaKillInfo = 5;
        
        public Stub() {
            super();
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it when caller and service share a process.
            this.attachInterface(this, "com.oplus.athena.interaction.IAthenaKillerManager");
        }
        
        public static IAthenaKillerManager asInterface(IBinder binder) {
            // A null binder yields null, so callers must check the result before use.
            if(binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.oplus.athena.interaction.IAthenaKillerManager");
            // In the same process the call goes straight to the implementation, with no parceling.
            // The instanceof test rejects an object that is registered under this descriptor but
            // has a different type.
            if(localInterface != null && (localInterface instanceof IAthenaKillerManager)) {
                return (IAthenaKillerManager)localInterface;
            }
            // A binder from another process is wrapped, so each call is marshalled through
            // transact.
            return new Proxy(binder);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public static IAthenaKillerManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        
        /**
         * One-shot: once a default is stored, any further call throws. A null argument returns
         * false and leaves the slot empty, so a later call can still succeed.
         */
        public static boolean setDefaultImpl(IAthenaKillerManager impl) {
            if(Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if(impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        
        /**
         * Each numbered case enforces the token, reads the arguments in exactly the order Proxy
         * wrote them, calls the implementation, then writes an empty exception header followed by
         * the result. Proxy reads these back in the same order, readException first and then the
         * typed value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Locals shared by several cases.
            List activeAppList;
            List stringList;
            switch(code) {
                case 1: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    activeAppList = this.getActiveAppList();
                    reply.writeNoException();
                    reply.writeStringList(activeAppList);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    stringList = this.getWhiteList(data.readInt());
                    reply.writeNoException();
                    reply.writeStringList(stringList);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    // The boolean travels as an int, 1 or 0, and Proxy turns it back into a
                    // boolean with != 0.
                    int recentlyUsedApp = this.isRecentlyUsedApp(data.readString()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(recentlyUsedApp);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    // Reads the callback binder first and then the caller string, which is the
                    // order Proxy writes them. The binder is turned into a callable callback
                    // interface before it reaches the implementation.
                    this.registerAthenaKillInfo(IAthenaKillCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    this.unregisterAthenaKillInfo(IAthenaKillCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    String clearParamInfo = this.getClearParamInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeString(clearParamInfo);
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    stringList = this.getNandSwapGearRange(data.readInt());
                    reply.writeNoException();
                    reply.writeStringList(stringList);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    int defaultGear = this.getNandSwapDefaultGear(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(defaultGear);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    int enoughSpace = this.enoughStorageSpace() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(enoughSpace);
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.oplus.athena.interaction.IAthenaKillerManager");
                    int currentSwapSize = this.getNandSwapCurrentSwapSize();
                    reply.writeNoException();
                    reply.writeInt(currentSwapSize);
                    return true;
                }
                // Answers the framework's descriptor query by writing the descriptor string. This
                // case does not enforce the token.
                case 1598968902: {
                    reply.writeString("com.oplus.athena.interaction.IAthenaKillerManager");
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        
        /**
         * Client-side implementation that turns each interface call into a transact on the remote
         * binder held in mRemote.
         */
        public static class Proxy implements IAthenaKillerManager
        {
            /**
             * Static and shared by every Proxy in the process. It is set through
             * Stub.setDefaultImpl and used only when a transact call returns false.
             */
            public static IAthenaKillerManager sDefaultImpl;
            private IBinder mRemote;
            
            public Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            @Override
            public boolean enoughStorageSpace() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    // Flags 0 make the call synchronous, so it waits for the reply. If transact
                    // returns false and a default exists, that default answers locally. Otherwise
                    // readException rethrows any exception the service reported, and then the
                    // result is read.
                    if(!this.mRemote.transact(9, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().enoughStorageSpace();
                    }
                    // Must come before the typed read, because the stub writes the exception
                    // header ahead of the value.
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    // The finally block returns both parcels to the pool on every exit path: a
                    // normal return, an exception, or the early return through the default
                    // implementation.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public List<String> getActiveAppList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    if(!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getActiveAppList();
                    }
                    reply.readException();
                    // Reads the list that the stub wrote with writeStringList. A null list on the
                    // service side arrives here as null, not as an empty list.
                    return reply.createStringArrayList();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public String getClearParamInfo(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    // The int argument goes right after the token, matching the stub's single
                    // readInt for this code.
                    data.writeInt(type);
                    if(!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getClearParamInfo(type);
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public int getNandSwapCurrentSwapSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    if(!this.mRemote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNandSwapCurrentSwapSize();
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public int getNandSwapDefaultGear(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    data.writeInt(type);
                    if(!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNandSwapDefaultGear(type);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public List<String> getNandSwapGearRange(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    data.writeInt(type);
                    if(!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNandSwapGearRange(type);
                    }
                    reply.readException();
                    return reply.createStringArrayList();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            /**
             * Returns the same descriptor string that the stub enforces.
             */
            public String getInterfaceDescriptor() {
                return "com.oplus.athena.interaction.IAthenaKillerManager";
            }
            
            @Override
            public List<String> getWhiteList(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    data.writeInt(type);
                    if(!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getWhiteList(type);
                    }
                    reply.readException();
                    return reply.createStringArrayList();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public boolean isRecentlyUsedApp(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    // A null packageName is written as a null string, and the stub passes what it
                    // reads straight to isRecentlyUsedApp.
                    data.writeString(packageName);
                    if(!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isRecentlyUsedApp(packageName);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void registerAthenaKillInfo(IAthenaKillCallback callback, String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    // The callback is sent as its binder so the service can call back into this
                    // process. A null callback is written as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(caller);
                    // For void methods the default-implementation path returns right after
                    // delegating, skipping readException.
                    if(!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerAthenaKillInfo(callback, caller);
                        return;
                    }
                    // There is no result to read. This call only rethrows an exception the service
                    // reported.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void unregisterAthenaKillInfo(IAthenaKillCallback callback, String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.athena.interaction.IAthenaKillerManager");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(caller);
                    if(!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterAthenaKillInfo(callback, caller);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        
    }
    
    /**
     * No-op implementation: queries return false, null or 0, and registration calls do nothing.
     * asBinder returns null, so it has no binder that could be passed to another process.
     */
    public static class Default implements IAthenaKillerManager {
        public IBinder asBinder() {
            return null;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public boolean enoughStorageSpace() throws RemoteException {
            return false;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public List<String> getActiveAppList() throws RemoteException {
            return null;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public String getClearParamInfo(int type) throws RemoteException {
            return null;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public int getNandSwapCurrentSwapSize() throws RemoteException {
            return 0;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public int getNandSwapDefaultGear(int type) throws RemoteException {
            return 0;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public List<String> getNandSwapGearRange(int type) throws RemoteException {
            return null;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public List<String> getWhiteList(int type) throws RemoteException {
            return null;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public boolean isRecentlyUsedApp(String packageName) throws RemoteException {
            return false;
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public void registerAthenaKillInfo(IAthenaKillCallback callback, String caller) throws RemoteException {
        }

        @Override  // com.oplus.athena.interaction.IAthenaKillerManager
        public void unregisterAthenaKillInfo(IAthenaKillCallback callback, String caller) throws RemoteException {
        }
    }

}
