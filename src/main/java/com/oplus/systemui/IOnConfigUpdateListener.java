/*
 * Binder interface with a single call, onConfigUpdate, which carries a SystemUiConfig that may be
 * null. Stub is the receiving side, and its asInterface returns the local object when the binder
 * lives in this process; otherwise it wraps the binder in Proxy. Proxy writes the interface token,
 * a presence flag and the config, then transacts and waits, reading back any reported exception.
 * _Parcel holds the shared null-aware encoding used by both sides, and Default does nothing.
 */
package com.oplus.systemui;

import com.oplus.systemui.parcel.SystemUiConfig;

/**
 * Слушатель обновлений конфигурации SystemUi.
 * {@link #onConfigUpdate(SystemUiConfig)} вызывается при смене конфигурации.
 */
public interface IOnConfigUpdateListener extends android.os.IInterface
{
  /** Дескриптор AIDL-интерфейса. */
  public static final String DESCRIPTOR = "com.oplus.systemui.IOnConfigUpdateListener";
  /**
   * Уведомление об обновлении: передаётся новый {@link SystemUiConfig}.
   */
  public void onConfigUpdate(SystemUiConfig config) throws android.os.RemoteException;
  /** Вспомогательные методы сериализации параметров AIDL-стабов. */
  class _Parcel
  {
    private static <T> T readTypedObject(
        android.os.Parcel parcel,
        android.os.Parcelable.Creator<T> c)
    {
      // Presence marker: writeTypedObject writes 0 for null and 1 before a real value, so any
      // nonzero value means a parcelable follows; both sides must keep this layout.
      if ((0!=parcel.readInt())) {
        return c.createFromParcel(parcel);
      }
      return null;
    }
    private static <T extends android.os.Parcelable> void writeTypedObject(
        android.os.Parcel parcel, T value, int parcelableFlags)
    {
      if (value!=null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      }
      else {
        parcel.writeInt(0);
      }
    }
  }
  /** Серверная заглушка (Stub) для IOnConfigUpdateListener. */
  abstract class Stub extends android.os.Binder implements IOnConfigUpdateListener
  {
    /**
     * The only method takes offset 0 from FIRST_CALL_TRANSACTION; Stub and Proxy must agree on
     * this code or calls reach the default branch.
     */
    static final int TRANSACTION_onConfigUpdate = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    public static IOnConfigUpdateListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // When the binder is in the same process, the local implementation is returned and no
      // parceling takes place.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IOnConfigUpdateListener))) {
        return ((IOnConfigUpdateListener)iin);
      }
      return new Proxy(obj);
    }
    @Override
    public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // The token check runs only for codes in the user call range; system-defined codes outside
      // it, such as INTERFACE_TRANSACTION, carry no token.
      if (code >= 1 && code <= 0xffffff) {
        data.enforceInterface(DESCRIPTOR);
      }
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
        case TRANSACTION_onConfigUpdate:
        {
          SystemUiConfig _arg0;
          _arg0 = _Parcel.readTypedObject(data, SystemUiConfig.CREATOR);
          onConfigUpdate(_arg0);
          // Writes the success header that Proxy's readException expects before it returns
          // normally.
          reply.writeNoException();
          break;
        }
        default:
        {
          // Codes this interface does not define go to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    public static class Proxy implements IOnConfigUpdateListener
    {
      private android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override
      public void onConfigUpdate(SystemUiConfig config) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, config, 0);
          // Flags of 0 make this a blocking call that waits for the remote onConfigUpdate to
          // return.
          mRemote.transact(Stub.TRANSACTION_onConfigUpdate, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
  /** Реализация по умолчанию, ничего не делающая. */
  class Default implements IOnConfigUpdateListener
  {
    @Override
    public void onConfigUpdate(SystemUiConfig config) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // No binder is returned, since Default is not backed by any remote object.
      return null;
    }
  }
}
