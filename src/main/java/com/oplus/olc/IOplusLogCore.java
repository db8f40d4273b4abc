/*
 * Defines a Binder call, sendException, that carries a long timestamp, a pid, a tid, a log type, a
 * second long time value and a message string to another process and returns an int. Stub is the
 * receiving side: onTransact checks the token, reads the fields in a fixed order and calls the
 * subclass's sendException. Proxy is the calling side: it writes the same fields in the same
 * order, sends them with transact and reads back the int. asInterface returns the local object
 * when one lives in this process and otherwise wraps the binder in a Proxy. A static fallback set
 * once through setDefaultImpl answers when transact reports that the remote side did not handle
 * the call.
 */
package com.oplus.olc;

public interface IOplusLogCore extends android.os.IInterface
{
  /** Default implementation for IOplusLogCore. */
  public static class Default implements IOplusLogCore
  {
    /**
     * Answers 0 without any IPC, and asBinder returns null, so this object has no Binder of its
     * own.
     */
    @Override public int sendException(long ts, int pid, int tid, int logtype, long time, java.lang.String message) throws android.os.RemoteException
    {
      return 0;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IOplusLogCore
  {
    /**
     * Proxy writes this string as the interface token and enforceInterface checks it on the
     * receiving side, so both ends must use the same value or the call is rejected.
     */
    private static final java.lang.String DESCRIPTOR = "com.oplus.olc.IOplusLogCore";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Attaching lets queryLocalInterface on this binder return this object, so asInterface
      // called in the same process skips the Proxy and calls directly.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.oplus.olc.IOplusLogCore interface,
     * generating a proxy if needed.
     */
    public static IOplusLogCore asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface is non-null only when the binder belongs to this process and was
      // attached with this descriptor; a remote binder falls through to a new Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IOplusLogCore))) {
        return ((IOplusLogCore)iin);
      }
      return new IOplusLogCore.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    public static IOplusLogCore getDefaultImpl() {
      return IOplusLogCore.Stub.Proxy.sDefaultImpl;
    }
    public static boolean setDefaultImpl(IOplusLogCore impl) {

      if (IOplusLogCore.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      // A null impl returns false and leaves the slot empty, so a later call can still set it;
      // only a successful set makes the next call throw.
      if (impl != null) {
        IOplusLogCore.Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_sendException:
        {
          // The reads must follow the order Proxy.sendException writes: long, int, int, int, long,
          // String; a change on one side alone shifts every later field.
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          long _arg4;
          _arg4 = data.readLong();
          java.lang.String _arg5;
          _arg5 = data.readString();
          int _result = this.sendException(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          // The no-exception header goes first because Proxy calls readException before readInt.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
      }
      // Codes not handled above, such as unknown transactions, go to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    }
    public static class Proxy implements IOplusLogCore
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
      @Override public int sendException(long ts, int pid, int tid, int logtype, long time, java.lang.String message) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(ts);
          _data.writeInt(pid);
          _data.writeInt(tid);
          _data.writeInt(logtype);
          _data.writeLong(time);
          _data.writeString(message);
          // Flags 0 make this a two-way call that waits for the reply parcel to be filled.
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendException, _data, _reply, 0);
          // transact returns false when the remote side did not handle the code; if a default impl
          // has been set, it supplies the result instead of the reply.
          if (!_status && IOplusLogCore.Stub.getDefaultImpl() != null) {
            return IOplusLogCore.Stub.getDefaultImpl().sendException(ts, pid, tid, logtype, time, message);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          // Runs on every exit, including the early fallback return and thrown exceptions, so both
          // obtained parcels are always recycled.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static IOplusLogCore sDefaultImpl;
    }
    /**
     * Stub.onTransact and Proxy both use this single code to identify sendException.
     */
    public static final int TRANSACTION_sendException = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public int sendException(long ts, int pid, int tid, int logtype, long time, java.lang.String message) throws android.os.RemoteException;
}
