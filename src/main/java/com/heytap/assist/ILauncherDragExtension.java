/*
 * Defines a generic Binder call channel in which a method name plus an optional Bundle selects the
 * operation, so new operations need no new transaction codes. callLauncher and getCapabilities are
 * blocking calls that return a Bundle, which can be null. callbackToLauncher is one-way. Each
 * nullable Bundle is framed as an int presence marker (1 or 0), followed by the Bundle's data only
 * when the marker is 1. BundleWriter writes this framing for Proxy arguments and Stub results, and
 * both sides read it back by checking the marker before using Bundle.CREATOR.
 */
package com.heytap.assist;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ILauncherDragExtension extends IInterface {
   /**
    * Proxy writes this name as every call's interface token, and Stub enforces it and returns it
    * for the descriptor query. The code repeats the literal instead of using this constant.
    */
   String DESCRIPTOR = "com.heytap.assist.ILauncherDragExtension";

   Bundle callLauncher(String method, Bundle extras) throws RemoteException;

   void callbackToLauncher(String method, Bundle extras) throws RemoteException;

   Bundle getCapabilities() throws RemoteException;

   public abstract static class Stub extends Binder implements ILauncherDragExtension {
      static final int TRANSACTION_callLauncher = 3;
      static final int TRANSACTION_callbackToLauncher = 2;
      static final int TRANSACTION_getCapabilities = 1;

      public Stub() {
         this.attachInterface(this, "com.heytap.assist.ILauncherDragExtension");
      }

      /**
       * Returns null for a null binder. A local object registered under this descriptor is
       * returned as is. Any other binder is wrapped in a Proxy.
       */
      public static ILauncherDragExtension asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface("com.heytap.assist.ILauncherDragExtension");
            if (local != null && local instanceof ILauncherDragExtension) {
               return (ILauncherDragExtension)local;
            }

            ILauncherDragExtension.Stub.Proxy proxy = new ILauncherDragExtension.Stub.Proxy();
            proxy.remote = binder;
            return proxy;
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // A transaction with a code from 1 to 16777215 must carry this descriptor token, or
         // enforceInterface throws a SecurityException.
         if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.heytap.assist.ILauncherDragExtension");
         }

         if (code == 1598968902) {
            reply.writeString("com.heytap.assist.ILauncherDragExtension");
            return true;
         } else {
            Bundle bundle;
            // The nested ifs send code 1 to getCapabilities, 2 to callbackToLauncher and 3 to
            // callLauncher, and anything else to super.onTransact. Only codes 1 and 3 write to
            // reply, because code 2 arrives one-way.
            if (code != 1) {
               Object none = null;
               if (code != 2) {
                  if (code != 3) {
                     return super.onTransact(code, data, reply, flags);
                  }

                  String method = data.readString();
                  Parcelable.Creator creator = Bundle.CREATOR;
                  // The marker says whether a Bundle follows, and it must be read before any
                  // Bundle data or the parcel falls out of step. For example, null extras from the
                  // Proxy arrive as marker 0, and callLauncher receives null.
                  if (data.readInt() != 0) {
                     bundle = (Bundle)creator.createFromParcel(data);
                  } else {
                     bundle = null;
                  }

                  bundle = this.callLauncher(method, bundle);
                  reply.writeNoException();
                  // The result is written as marker and Bundle after the no-exception marker,
                  // which is the order Proxy reads them in. Results use flag 1 and arguments use
                  // flag 0, and readers check only the marker.
                  ILauncherDragExtension.BundleWriter.writeNullableBundle(reply, bundle, 1);
                  return true;
               }

               String method = data.readString();
               Parcelable.Creator creator = Bundle.CREATOR;
               if (data.readInt() != 0) {
                  bundle = (Bundle)creator.createFromParcel(data);
               } else {
                  bundle = (Bundle)none;
               }

               this.callbackToLauncher(method, bundle);
            } else {
               bundle = this.getCapabilities();
               reply.writeNoException();
               ILauncherDragExtension.BundleWriter.writeNullableBundle(reply, bundle, 1);
            }

            return true;
         }
      }

      public static final class Proxy implements ILauncherDragExtension {
         public IBinder remote;

         public final IBinder asBinder() {
            return this.remote;
         }

         public final Bundle callLauncher(String method, Bundle extras) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            Bundle result;
            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragExtension");
               // The method string goes first, then the marker and Bundle, which is the order Stub
               // reads them in.
               data.writeString(method);
               ILauncherDragExtension.BundleWriter.writeNullableBundle(data, extras, 0);
               this.remote.transact(3, data, reply, 0);
               // Rethrows any exception the implementation reported before the result Bundle's
               // marker is read.
               reply.readException();
               Parcelable.Creator creator = Bundle.CREATOR;
               if (reply.readInt() != 0) {
                  result = (Bundle)creator.createFromParcel(reply);
               } else {
                  result = null;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public final void callbackToLauncher(String method, Bundle extras) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragExtension");
               data.writeString(method);
               ILauncherDragExtension.BundleWriter.writeNullableBundle(data, extras, 0);
               // This call is one-way with no reply Parcel, so the caller does not wait and
               // failures in the implementation are not reported back.
               this.remote.transact(2, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public final Bundle getCapabilities() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            Bundle result;
            try {
               data.writeInterfaceToken("com.heytap.assist.ILauncherDragExtension");
               // No arguments follow the token. The reply carries the no-exception marker, then a
               // nullable Bundle.
               this.remote.transact(1, data, reply, 0);
               reply.readException();
               Parcelable.Creator creator = Bundle.CREATOR;
               if (reply.readInt() != 0) {
                  result = (Bundle)creator.createFromParcel(reply);
               } else {
                  result = null;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }

   /**
    * Encodes a nullable Bundle as 1 followed by the Bundle, or as just 0 for null, so a reader
    * consumes one int before deciding whether to parse. flags is passed unchanged to
    * Bundle.writeToParcel.
    */
   public static final class BundleWriter {
      public static void writeNullableBundle(Parcel parcel, Bundle bundle, int flags) {
         if (bundle != null) {
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, flags);
         } else {
            parcel.writeInt(0);
         }

      }
   }
}
