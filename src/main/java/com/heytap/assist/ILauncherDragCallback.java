/*
 * Defines the Binder contract of the callback object that ILauncherDrag.setLauncherDragCallback
 * receives. It mixes two kinds of calls. Five are one-way notifications (startWidgetDrag,
 * onEditStateChanged, onWidgetDragEnd, sendCardInfoList, onSyncEvent) that return at once. Three
 * are blocking queries (getSingleCardNum, addCardToLauncher, requestBindAppWidgetPermission):
 * their Proxy waits for a reply Parcel and rethrows any exception the implementation reported.
 * Stub.asInterface picks the local object or a Proxy. Stub.onTransact unpacks each code and, for
 * the queries only, writes the no-exception marker followed by the result.
 */
package com.heytap.assist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILauncherDragCallback extends IInterface {
   /**
    * Proxy writes this name as every call's interface token, and Stub enforces it and returns it
    * for the descriptor query. The code repeats the literal instead of using this constant.
    */
   String DESCRIPTOR = "com.heytap.assist.ILauncherDragCallback";

   int addCardToLauncher(int type) throws RemoteException;

   int getSingleCardNum(int type) throws RemoteException;

   void onEditStateChanged(boolean editing) throws RemoteException;

   void onSyncEvent(int event) throws RemoteException;

   void onWidgetDragEnd(String info) throws RemoteException;

   boolean requestBindAppWidgetPermission(String info) throws RemoteException;

   void sendCardInfoList(String cardInfoList) throws RemoteException;

   void startWidgetDrag(String info) throws RemoteException;

   /**
    * Receiving side: subclass it and implement all eight methods. The constructor's
    * attachInterface registers the instance so that callers in the same process get it back
    * without a Proxy.
    */
   public abstract static class Stub extends Binder implements ILauncherDragCallback {
      /**
       * These codes are numbered separately from ILauncherDrag. For example, startWidgetDrag is 1
       * here and 2 there, so the two tables are not interchangeable. Each code must match the
       * literal its Proxy method passes to transact.
       */
      static final int TRANSACTION_addCardToLauncher = 8;
      static final int TRANSACTION_getSingleCardNum = 4;
      static final int TRANSACTION_onEditStateChanged = 2;
      static final int TRANSACTION_onSyncEvent = 7;
      static final int TRANSACTION_onWidgetDragEnd = 3;
      static final int TRANSACTION_requestBindAppWidgetPermission = 6;
      static final int TRANSACTION_sendCardInfoList = 5;
      static final int TRANSACTION_startWidgetDrag = 1;

      public Stub() {
         this.attachInterface(this, "com.heytap.assist.ILauncherDragCallback");
      }

      /**
       * Returns null for null input. A local object registered under this descriptor is returned
       * directly. Any other binder is wrapped in a new Proxy whose remote field is set before the
       * Proxy is returned.
       */
      public static ILauncherDragCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface("com.heytap.assist.ILauncherDragCallback");
            if (local != null && local instanceof ILauncherDragCallback) {
               return (ILauncherDragCallback)local;
            }

            Proxy proxy = new Proxy();
            proxy.remote = binder;
            return proxy;
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // A transaction with a code from 1 to 16777215 must start with this descriptor token, or
         // enforceInterface throws a SecurityException. The descriptor query code is above this
         // range and is not checked.
         if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.heytap.assist.ILauncherDragCallback");
         }

         // This code is answered with the descriptor string, and no interface method is called.
         if (code == 1598968902) {
            reply.writeString("com.heytap.assist.ILauncherDragCallback");
            return true;
         } else {
            boolean value;
            int result;
            // One-way cases return right after the call and leave reply untouched. The query cases
            // 4, 6 and 8 write writeNoException before the value because the Proxy calls
            // readException first. Without that marker the Proxy would misread the result.
            switch (code) {
               case 1:
                  this.startWidgetDrag(data.readString());
                  return true;
               case 2:
                  // Any nonzero int decodes as true. The Proxy itself sends only 1 or 0.
                  if (data.readInt() != 0) {
                     value = true;
                  } else {
                     value = false;
                  }

                  this.onEditStateChanged(value);
                  return true;
               case 3:
                  this.onWidgetDragEnd(data.readString());
                  return true;
               case 4:
                  result = this.getSingleCardNum(data.readInt());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               case 5:
                  this.sendCardInfoList(data.readString());
                  return true;
               case 6:
                  value = this.requestBindAppWidgetPermission(data.readString());
                  reply.writeNoException();
                  // The boolean answer goes back as 1 or 0, and the Proxy decodes it with
                  // readInt() != 0.
                  reply.writeInt(value ? 1 : 0);
                  return true;
               case 7:
                  this.onSyncEvent(data.readInt());
                  return true;
               case 8:
                  result = this.addCardToLauncher(data.readInt());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               default:
                  return super.onTransact(code, data, reply, flags);
            }
         }
      }

      /**
       * Sending side for a remote binder. remote must be set before any call, and asInterface does
       * this. Each method obtains its own Parcels and recycles them in finally.
       */
      public static final class Proxy implements ILauncherDragCallback {
         public IBinder remote;

         /**
          * Blocking call (flags 0): transact waits for the receiver to finish. readException then
          * rethrows any error it reported before the int result is read. Both Parcels are recycled
          * in finally whether or not that throws.
          */
         public final int addCardToLauncher(int type) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               data.writeInt(type);
               this.remote.transact(8, data, reply, 0);
               // This must come before readInt. The reply starts with the marker written by
               // writeNoException, and the result follows it.
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public final IBinder asBinder() {
            return this.remote;
         }

         /**
          * Same blocking pattern as addCardToLauncher on code 4. The int type goes out, and the
          * int the implementation returned comes back.
          */
         public final int getSingleCardNum(int type) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               data.writeInt(type);
               this.remote.transact(4, data, reply, 0);
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public final void onEditStateChanged(boolean editing) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               // true is sent as 1 and false as 0.
               byte value = 0;
               if (editing) {
                  value = 1;
               }

               data.writeInt(value);
               // Flag 1 sends the call one-way with a null reply. The caller does not wait, and
               // failures in the implementation are not reported back.
               this.remote.transact(2, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void onSyncEvent(int event) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               // The int is passed through unchanged. Only the implementation gives it meaning.
               data.writeInt(event);
               this.remote.transact(7, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void onWidgetDragEnd(String info) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               data.writeString(info);
               this.remote.transact(3, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final boolean requestBindAppWidgetPermission(String info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               data.writeString(info);
               this.remote.transact(6, data, reply, 0);
               reply.readException();
               // The int result is turned back into a boolean: 0 is false, anything else true.
               result = reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public final void sendCardInfoList(String cardInfoList) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               data.writeString(cardInfoList);
               this.remote.transact(5, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void startWidgetDrag(String info) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragCallback");
               data.writeString(info);
               this.remote.transact(1, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }
      }
   }
}
