/*
 * Defines a Binder contract through which a peer sends drag and edit events, strings of card info,
 * and two companion binders (an ILauncherDragCallback and an ILauncherDragExtension) to an
 * implementation. Callers get an ILauncherDrag from Stub.asInterface. In the same process this is
 * the implementation itself; otherwise it is a Proxy wrapping the binder. Each Proxy method writes
 * the descriptor token and its arguments into a pooled Parcel and sends a one-way transaction, so
 * no reply or remote exception reaches the caller. Stub.onTransact checks the token, reads the
 * same fields in the same order and calls the matching abstract method.
 */
package com.heytap.assist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILauncherDrag extends IInterface {
   /**
    * Proxy writes this name as the interface token of every call, and Stub checks it and returns
    * it for the descriptor query. Both classes repeat the literal instead of using this constant,
    * so editing the constant alone changes neither side.
    */
   String DESCRIPTOR = "com.heytap.assist.ILauncherDrag";

   void onEditStateChanged(boolean editing) throws RemoteException;

   void onWallpaperBrightnessChanged(boolean bright) throws RemoteException;

   void onWidgetDragEnd(String info) throws RemoteException;

   void sendCardInfoList(String cardInfoList) throws RemoteException;

   void setLauncherDragCallback(ILauncherDragCallback callback) throws RemoteException;

   void setLauncherDragExtension(ILauncherDragExtension extension) throws RemoteException;

   void startWidgetDrag(String info) throws RemoteException;

   /**
    * Receiving side: subclass it and implement the seven methods. The constructor's
    * attachInterface registers the instance under the descriptor, which lets queryLocalInterface
    * return it to callers in the same process.
    */
   public abstract static class Stub extends Binder implements ILauncherDrag {
      /**
       * These codes are each method's identity on the wire. Proxy passes the same literals to
       * transact, and onTransact switches on them. A code changed on one side only sends calls to
       * the wrong method or to super.onTransact.
       */
      static final int TRANSACTION_onEditStateChanged = 3;
      static final int TRANSACTION_onWallpaperBrightnessChanged = 6;
      static final int TRANSACTION_onWidgetDragEnd = 4;
      static final int TRANSACTION_sendCardInfoList = 5;
      static final int TRANSACTION_setLauncherDragCallback = 1;
      static final int TRANSACTION_setLauncherDragExtension = 7;
      static final int TRANSACTION_startWidgetDrag = 2;

      public Stub() {
         this.attachInterface(this, "com.heytap.assist.ILauncherDrag");
      }

      /**
       * Returns null for a null binder. If the binder is a local object registered under this
       * descriptor, it is returned as is and calls skip parceling. Otherwise a new Proxy forwards
       * every call through the binder.
       */
      public static ILauncherDrag asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface("com.heytap.assist.ILauncherDrag");
            if (local != null && local instanceof ILauncherDrag) {
               return (ILauncherDrag)local;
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
         // A transaction with a code from 1 to 16777215 must begin with the matching descriptor
         // token, and enforceInterface throws a SecurityException if it does not. Codes outside
         // that range, such as the query handled below, are not checked.
         if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.heytap.assist.ILauncherDrag");
         }

         // This code is answered with the descriptor string, and no interface method is called.
         if (code == 1598968902) {
            reply.writeString("com.heytap.assist.ILauncherDrag");
            return true;
         } else {
            boolean value;
            // Each case reads exactly what its Proxy counterpart wrote, in the same order, and
            // writes nothing to reply, which matches the one-way sends. Unknown codes go to
            // Binder's default handling.
            switch (code) {
               case 1:
                  // A null binder read here becomes a null callback through asInterface, so the
                  // implementation can receive null.
                  this.setLauncherDragCallback(ILauncherDragCallback.Stub.asInterface(data.readStrongBinder()));
                  break;
               case 2:
                  this.startWidgetDrag(data.readString());
                  break;
               case 3:
                  value = false;
                  // Booleans travel as an int, and any nonzero value means true. The Proxy sends 1
                  // or 0, but a value such as 5 from another writer would also read as true.
                  if (data.readInt() != 0) {
                     value = true;
                  }

                  this.onEditStateChanged(value);
                  break;
               case 4:
                  this.onWidgetDragEnd(data.readString());
                  break;
               case 5:
                  this.sendCardInfoList(data.readString());
                  break;
               case 6:
                  value = false;
                  if (data.readInt() != 0) {
                     value = true;
                  }

                  this.onWallpaperBrightnessChanged(value);
                  break;
               case 7:
                  this.setLauncherDragExtension(ILauncherDragExtension.Stub.asInterface(data.readStrongBinder()));
                  break;
               default:
                  return super.onTransact(code, data, reply, flags);
            }

            return true;
         }
      }

      /**
       * Sending side for a binder in another process. remote must be set before any call, and
       * asInterface sets it right after construction.
       */
      public static final class Proxy implements ILauncherDrag {
         public IBinder remote;

         public final IBinder asBinder() {
            return this.remote;
         }

         public final void onEditStateChanged(boolean editing) throws RemoteException {
            // The Parcel comes from a pool and is recycled in finally, even if transact throws.
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDrag");
               // true is sent as 1 and false as 0. Stub decodes the value with readInt() != 0.
               byte value = 0;
               if (editing) {
                  value = 1;
               }

               data.writeInt(value);
               // Flag 1 makes the call one-way. transact returns without waiting for the receiver,
               // no reply Parcel is used, and exceptions thrown by the implementation are not
               // reported back.
               this.remote.transact(3, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void onWallpaperBrightnessChanged(boolean bright) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDrag");
               byte value = 0;
               if (bright) {
                  value = 1;
               }

               data.writeInt(value);
               this.remote.transact(6, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void onWidgetDragEnd(String info) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDrag");
               data.writeString(info);
               this.remote.transact(4, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void sendCardInfoList(String cardInfoList) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDrag");
               data.writeString(cardInfoList);
               this.remote.transact(5, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void setLauncherDragCallback(ILauncherDragCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDrag");
               // The callback's binder is written, so the receiver reaches this object through a
               // binder rather than a copy. A null callback is written as a null binder.
               data.writeStrongInterface(callback);
               this.remote.transact(1, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void setLauncherDragExtension(ILauncherDragExtension extension) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDrag");
               data.writeStrongInterface(extension);
               this.remote.transact(7, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final void startWidgetDrag(String info) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDrag");
               data.writeString(info);
               this.remote.transact(2, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }
      }
   }
}
