/*
 * Defines the callback interface through which the bubbles side reports bubble state, drag-zone
 * events and bubble bar location changes to a registered listener. The listener's process
 * implements Stub. The sending side gets the listener from IBubbles.Stub.onTransact, which applies
 * Stub.asInterface to the received binder and yields a Proxy when the listener is remote. Each
 * Proxy method sends its argument one-way under a fixed code, and Stub.onTransact checks the
 * interface token, reads the argument back through _Parcel and calls the matching method.
 */
package com.android.wm.shell.bubbles;

import android.os.Parcel;
import android.os.Parcelable;

public interface IBubblesListener extends android.os.IInterface
{
  /**
   * Proxy calls write this token first and Stub.onTransact checks it, so both sides must use the
   * same string.
   */
  public static final java.lang.String DESCRIPTOR = "com.android.wm.shell.bubbles.IBubblesListener";
  /**
   * The Bundle is sent as a flagged Parcelable, so a null Bundle arrives as null.
   */
  public void onBubbleStateChange(android.os.Bundle bubbleStates) throws android.os.RemoteException;
  public void animateBubbleBarLocation(com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException;
  public void onDragItemOverBubbleBarDragZone(com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException;
  public void onItemDraggedOutsideBubbleBarDropZone() throws android.os.RemoteException;
  /**
   * Default implementation for IBubblesListener.
   */
  public static class Default implements com.android.wm.shell.bubbles.IBubblesListener
  {
    /**
     * Every method in Default does nothing, and its asBinder returns null.
     */
    @Override public void onBubbleStateChange(android.os.Bundle bubbleStates) throws android.os.RemoteException
    {
    }
    @Override public void animateBubbleBarLocation(com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
    {
    }
    @Override public void onDragItemOverBubbleBarDragZone(com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
    {
    }
    @Override public void onItemDraggedOutsideBubbleBarDropZone() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.android.wm.shell.bubbles.IBubblesListener
  {
    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that asInterface returns it directly when the
      // sender is in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.android.wm.shell.bubbles.IBubblesListener interface,
     * generating a proxy if needed.
     */
    public static com.android.wm.shell.bubbles.IBubblesListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // This is non-null only for a Binder in this process that attached DESCRIPTOR; a binder from
      // another process gives null here and is wrapped in a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.android.wm.shell.bubbles.IBubblesListener))) {
        return ((com.android.wm.shell.bubbles.IBubblesListener)iin);
      }
      return new com.android.wm.shell.bubbles.IBubblesListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Only application call codes carry the token; INTERFACE_TRANSACTION is outside the range
      // and skips the check.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code) {
        // Reads the flagged Bundle written by the Proxy's onBubbleStateChange; a flag of 0 gives
        // null.
        case TRANSACTION_onBubbleStateChange: {
          android.os.Bundle _arg0;
          _arg0 = _Parcel.readParcelable(data, android.os.Bundle.CREATOR);
          this.onBubbleStateChange(_arg0);
          break;
        }
        case TRANSACTION_animateBubbleBarLocation: {
          com.android.wm.shell.shared.bubbles.BubbleBarLocation _arg0;
          _arg0 = _Parcel.readParcelable(data, com.android.wm.shell.shared.bubbles.BubbleBarLocation.CREATOR);
          this.animateBubbleBarLocation(_arg0);
          break;
        }
        case TRANSACTION_onDragItemOverBubbleBarDragZone: {
          com.android.wm.shell.shared.bubbles.BubbleBarLocation _arg0;
          _arg0 = _Parcel.readParcelable(data, com.android.wm.shell.shared.bubbles.BubbleBarLocation.CREATOR);
          this.onDragItemOverBubbleBarDragZone(_arg0);
          break;
        }
        // This call carries no arguments, so the parcel holds only the token.
        case TRANSACTION_onItemDraggedOutsideBubbleBarDropZone: {
          this.onItemDraggedOutsideBubbleBarDropZone();
          break;
        }
        default: {
          // Unknown codes go to Binder, which handles system transactions and returns false for
          // anything else.
          return super.onTransact(code, data, reply, flags);
        }
      }
      // No reply is written because every Proxy call is one-way.
      return true;
    }
    /**
     * Client side used by the bubbles process to reach a listener in another process. Each call
     * returns without waiting for the listener to run, and exceptions thrown by the listener are
     * not reported back.
     */
    public static class Proxy implements com.android.wm.shell.bubbles.IBubblesListener
    {
      private android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onBubbleStateChange(android.os.Bundle bubbleStates) throws android.os.RemoteException
      {
        // The pooled Parcel is returned by recycle in finally, even if transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, bubbleStates);
          // The reply is null because FLAG_ONEWAY means nothing is read back.
          mRemote.transact(Stub.TRANSACTION_onBubbleStateChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void animateBubbleBarLocation(com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, location);
          mRemote.transact(Stub.TRANSACTION_animateBubbleBarLocation, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onDragItemOverBubbleBarDragZone(com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, location);
          mRemote.transact(Stub.TRANSACTION_onDragItemOverBubbleBarDragZone, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onItemDraggedOutsideBubbleBarDropZone() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onItemDraggedOutsideBubbleBarDropZone, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * With FIRST_CALL_TRANSACTION equal to 1, these codes run 1 to 4 in declaration order; the
     * sender and the listener's process must agree on them.
     */
    static final int TRANSACTION_onBubbleStateChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_animateBubbleBarLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onDragItemOverBubbleBarDragZone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onItemDraggedOutsideBubbleBarDropZone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
  }
  /** Reads and writes nullable Parcelables, each preceded by a presence flag (1 or 0). */
  public static class _Parcel {
    public static <T extends android.os.Parcelable> T readParcelable(
        Parcel in, Parcelable.Creator<T> c) {
      return readTypedObject(in, c);
    }
    public static <T extends android.os.Parcelable> void writeParcelable(
        Parcel out, T value) {
      writeTypedObject(out, value, 0);
    }
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
      // Any non-zero flag means an object follows; a 0 yields null without calling the creator.
      if (parcel.readInt() != 0) {
        return creator.createFromParcel(parcel);
      }
      return null;
    }
    private static <T extends android.os.Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
      // Writes 1 and then the object, or only 0 for null, matching readTypedObject above.
      if (parcelable != null) {
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
