/*
 * Defines a Binder IPC interface of ten calls, plus its local and remote sides. Callers get an
 * IBlockAnimClient from Stub.asInterface. For a binder in the same process this is the
 * implementing object itself. Otherwise it is a Proxy that writes the interface token and the
 * arguments into a Parcel and sends them under a numbered transaction code. On the receiving side
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * implementation. _Parcel gives both sides a shared encoding for nullable Parcelables, and Default
 * is a do-nothing implementation.
 */
package com.oplus.blocksdk.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.SurfaceControl;

import com.oplus.view.OplusInputChannel;

public interface IBlockAnimClient extends IInterface {
   /**
    * Token that the Proxy writes at the start of each call and onTransact checks. Stub and Proxy
    * repeat this literal instead of reading the field, so every copy must stay identical or the
    * token check rejects the call.
    */
   public static final java.lang.String DESCRIPTOR = "com.oplus.blocksdk.common.IBlockAnimClient";

   void closeToOpenReuseIcon(int id, int otherId, IBlockAnimClient client) throws RemoteException;

   void disableClient() throws RemoteException;

   void enableClient(OplusInputChannel channel) throws RemoteException;

   void hideIconSurface(int id, SurfaceControl.Transaction transaction, IClientResult result, boolean flag) throws RemoteException;

   void moveAnimationInfo(int id, SurfaceControl control) throws RemoteException;

   /**
    * Declared without RemoteException. The Proxy sends it one-way and rethrows any failure
    * unchecked, so the caller gets no result and no remote error.
    */
   void notifyCommon(Bundle bundle);

   void openToCloseReuseIcon(int id, IBlockAnimClient client, SurfaceControl control) throws RemoteException;

   void releaseIconSurface(int id);

   /**
    * The only call that returns data. The result is null when the reply carries the 0 marker
    * written by _Parcel for a null object.
    */
   RequestResult requestIconSurface(TransitionInfo info) throws RemoteException;

   void showIconSurface(int id, SurfaceControl.Transaction transaction, SurfaceControl control, IClientResult result) throws RemoteException;

   public abstract static class Stub extends Binder implements IBlockAnimClient {
      /**
       * These codes are shared by the Proxy's transact calls and the switch in onTransact.
       * Changing a number on only one side would send calls to the wrong method, or to
       * super.onTransact.
       */
      static final int TRANSACTION_closeToOpenReuseIcon = 9;
      static final int TRANSACTION_disableClient = 8;
      static final int TRANSACTION_enableClient = 7;
      static final int TRANSACTION_hideIconSurface = 4;
      static final int TRANSACTION_moveAnimationInfo = 10;
      static final int TRANSACTION_notifyCommon = 12;
      static final int TRANSACTION_openToCloseReuseIcon = 11;
      static final int TRANSACTION_releaseIconSurface = 5;
      static final int TRANSACTION_requestIconSurface = 2;
      static final int TRANSACTION_showIconSurface = 3;

      public Stub() {
         // Registers this object under the token, so queryLocalInterface in asInterface returns it
         // directly for callers in the same process.
         this.attachInterface(this, "com.oplus.blocksdk.common.IBlockAnimClient");
      }

      public static IBlockAnimClient asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface("com.oplus.blocksdk.common.IBlockAnimClient");
            // A local object of the right type skips marshalling entirely. Any other binder is
            // wrapped in a Proxy.
            return local != null && local instanceof IBlockAnimClient ? (IBlockAnimClient)local : new Proxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // The token is only checked for the user call range (1 to 0xFFFFFF). System codes such as
         // the descriptor query arrive without a token and skip the check.
         if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.oplus.blocksdk.common.IBlockAnimClient");
         }

         // 1598968902 is the interface-descriptor query transaction
         if (code != 1598968902) {
            switch (code) {
               case 2:
                  // Flag 1 marks the parcelable as a return value. The result goes after the
                  // no-exception header because the Proxy reads the exception first.
                  RequestResult result = this.requestIconSurface(_Parcel.readTypedObject(data, TransitionInfo.CREATOR));
                  reply.writeNoException();
                  _Parcel.writeTypedObject(reply, result, 1);
                  return true;
               case 3:
                  this.showIconSurface(data.readInt(), _Parcel.readTypedObject(data, SurfaceControl.Transaction.CREATOR), _Parcel.readTypedObject(data, SurfaceControl.CREATOR), IClientResult.Stub.asInterface(data.readStrongBinder()));
                  break;
               case 4:
                  // This call is one-way: the Proxy sends no reply parcel, so nothing is written
                  // back. The last int is decoded as a boolean, where any nonzero value means
                  // true.
                  this.hideIconSurface(data.readInt(), _Parcel.readTypedObject(data, SurfaceControl.Transaction.CREATOR), IClientResult.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0);
                  return true;
               case 5:
                  // Also one-way, so it returns right after the call without touching reply.
                  this.releaseIconSurface(data.readInt());
                  return true;
               case 7:
                  this.enableClient(_Parcel.readTypedObject(data, OplusInputChannel.CREATOR));
                  break;
               case 8:
                  this.disableClient();
                  break;
               case 9:
                  // Arguments are read in the Proxy's write order: id, otherId, then the binder.
                  // The binder is wrapped again by asInterface, so a null binder yields a null
                  // client.
                  this.closeToOpenReuseIcon(data.readInt(), data.readInt(), asInterface(data.readStrongBinder()));
                  break;
               case 10:
                  this.moveAnimationInfo(data.readInt(), _Parcel.readTypedObject(data, SurfaceControl.CREATOR));
                  break;
               case 11:
                  this.openToCloseReuseIcon(data.readInt(), asInterface(data.readStrongBinder()), _Parcel.readTypedObject(data, SurfaceControl.CREATOR));
                  break;
               case 12:
                  this.notifyCommon(_Parcel.readTypedObject(data, Bundle.CREATOR));
                  return true;
               default:
                  // Unknown codes fall through to Binder's own handling, which typically returns
                  // false.
                  return super.onTransact(code, data, reply, flags);
            }

            // The two-way calls that break out of the switch end up here. They write the success
            // header that the Proxy's readException consumes.
            reply.writeNoException();
            return true;
         } else {
            reply.writeString("com.oplus.blocksdk.common.IBlockAnimClient");
            return true;
         }
      }

      /**
       * Client-side implementation. Each method builds a data Parcel whose layout must match the
       * matching case in onTransact.
       */
      public static class Proxy implements IBlockAnimClient {
         private IBinder mRemote;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public void closeToOpenReuseIcon(int id, int otherId, IBlockAnimClient client) throws RemoteException {
            // Parcels come from a shared pool and must be recycled exactly once. The finally block
            // does this even when transact or readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               data.writeInt(id);
               data.writeInt(otherId);
               data.writeStrongInterface(client);
               this.mRemote.transact(9, data, reply, 0);
               // Rethrows, on this side, an exception the receiver recorded in the reply. A reply
               // with only the no-exception header returns quietly.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void disableClient() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               this.mRemote.transact(8, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void enableClient(OplusInputChannel channel) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               _Parcel.writeTypedObject(data, channel, 0);
               this.mRemote.transact(7, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public String getInterfaceDescriptor() {
            return "com.oplus.blocksdk.common.IBlockAnimClient";
         }

         @Override
         public void hideIconSurface(int id, SurfaceControl.Transaction transaction, IClientResult result, boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               data.writeInt(id);
               _Parcel.writeTypedObject(data, transaction, 0);
               data.writeStrongInterface(result);
               data.writeInt(flag ? 1 : 0);
               // Flag 1 makes the call one-way. transact returns without waiting for the receiver,
               // so there is no reply parcel and no readException.
               this.mRemote.transact(4, data, null, 1);
            } finally {
               data.recycle();
            }
         }

         @Override
         public void moveAnimationInfo(int id, SurfaceControl control) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               data.writeInt(id);
               _Parcel.writeTypedObject(data, control, 0);
               this.mRemote.transact(10, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void notifyCommon(Bundle bundle) {
            try {
               Parcel data = Parcel.obtain();

               try {
                  data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
                  _Parcel.writeTypedObject(data, bundle, 0);
                  // One-way like hideIconSurface. Because the method declares no checked
                  // exceptions, any RemoteException is passed through rethrowUnchecked below.
                  this.mRemote.transact(12, data, null, 1);
               } finally {
                  data.recycle();
               }
            } catch (Throwable thrown) {
               // rethrowUnchecked always throws the original throwable. A RemoteException
               // therefore reaches the caller unchanged, and the throw keyword here only satisfies
               // the compiler.
               throw rethrowUnchecked(thrown);
            }
         }

         @Override
         public void openToCloseReuseIcon(int id, IBlockAnimClient client, SurfaceControl control) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               data.writeInt(id);
               data.writeStrongInterface(client);
               _Parcel.writeTypedObject(data, control, 0);
               this.mRemote.transact(11, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void releaseIconSurface(int id) {
            try {
               Parcel data = Parcel.obtain();

               try {
                  data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
                  data.writeInt(id);
                  this.mRemote.transact(5, data, null, 1);
               } finally {
                  data.recycle();
               }
            } catch (Throwable thrown) {
               throw rethrowUnchecked(thrown);
            }
         }

         @Override
         public RequestResult requestIconSurface(TransitionInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            RequestResult result;
            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               _Parcel.writeTypedObject(data, info, 0);
               this.mRemote.transact(2, data, reply, 0);
               reply.readException();
               // Read only after readException, so a remote failure surfaces as an exception
               // rather than a half-read result. The reply is recycled before the value is
               // returned.
               result = _Parcel.readTypedObject(reply, RequestResult.CREATOR);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public void showIconSurface(int id, SurfaceControl.Transaction transaction, SurfaceControl control, IClientResult result) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.blocksdk.common.IBlockAnimClient");
               data.writeInt(id);
               _Parcel.writeTypedObject(data, transaction, 0);
               _Parcel.writeTypedObject(data, control, 0);
               // The IClientResult binder is written last, after both typed objects. onTransact
               // reads it in the same position.
               data.writeStrongInterface(result);
               this.mRemote.transact(3, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         // Rethrows a checked exception from a method that does not declare it
         private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The generic cast is erased at runtime, so no check happens and the exact throwable
            // propagates. The method never returns normally.
            throw (T) thrown;
         }
      }
   }

   /**
    * Implementation with empty bodies. asBinder and requestIconSurface return null, so any caller
    * using it must handle a null result.
    */
   public static class Default implements IBlockAnimClient {
      @Override
      public IBinder asBinder() {
         return null;
      }

      @Override
      public void closeToOpenReuseIcon(int id, int otherId, IBlockAnimClient client) {
      }

      @Override
      public void disableClient() {
      }

      @Override
      public void enableClient(OplusInputChannel channel) {
      }

      @Override
      public void hideIconSurface(int id, SurfaceControl.Transaction transaction, IClientResult result, boolean flag) {
      }

      @Override
      public void moveAnimationInfo(int id, SurfaceControl control) {
      }

      @Override
      public void notifyCommon(Bundle bundle) {
      }

      @Override
      public void openToCloseReuseIcon(int id, IBlockAnimClient client, SurfaceControl control) {
      }

      @Override
      public void releaseIconSurface(int id) {
      }

      @Override
      public RequestResult requestIconSurface(TransitionInfo info) {
         return null;
      }

      @Override
      public void showIconSurface(int id, SurfaceControl.Transaction transaction, SurfaceControl control, IClientResult result) {
      }
   }

   static class _Parcel {
      private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
         // The int marker comes first: for example, 0 yields null without calling the creator, and
         // 1 makes the creator read the object's fields that follow.
         return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
      }

      private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
         if (parcelable != null) {
            parcel.writeInt(1);
            // The flags are passed through unchanged: 0 for arguments, and 1 for the reply in
            // onTransact.
            parcelable.writeToParcel(parcel, flags);
         } else {
            parcel.writeInt(0);
         }
      }
   }
}
