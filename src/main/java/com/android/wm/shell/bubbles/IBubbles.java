/*
 * Defines the binder interface through which another process drives bubbles: showing, collapsing,
 * removing and dragging them, moving the bubble bar, and registering listeners for callbacks. A
 * caller gets an IBubbles from Stub.asInterface. In the same process that returns the Stub itself;
 * otherwise it wraps the remote binder in a Proxy. Each Proxy method writes the interface token
 * and then its arguments into a Parcel, and sends it one-way under a fixed transaction code. On
 * the receiving side Stub.onTransact checks the token, reads the arguments back in the same order
 * and calls the matching abstract method, with Parcelables passed through _Parcel so that null can
 * cross.
 */
package com.android.wm.shell.bubbles;

import android.os.Parcel;
import android.os.Parcelable;

public interface IBubbles extends android.os.IInterface
{
  /**
   * Every Proxy call writes this token first and Stub.onTransact checks it; asInterface also uses
   * it as the key for the local-interface lookup, so both processes must use the same string.
   */
  public static final java.lang.String DESCRIPTOR = "com.android.wm.shell.bubbles.IBubbles";
  public void showBubble(java.lang.String key, int positionOption) throws android.os.RemoteException;
  public void removeAllBubbles() throws android.os.RemoteException;
  public void collapseBubbles() throws android.os.RemoteException;
  public void startBubbleDrag(java.lang.String bubbleKey) throws android.os.RemoteException;
  public void dragBubbleToDismiss(java.lang.String bubbleKey, long timestamp) throws android.os.RemoteException;
  public void showUserEducation(int type, int positionOption) throws android.os.RemoteException;
  public void setBubbleBarLocation(com.android.wm.shell.shared.bubbles.BubbleBarLocation bubbleBarLocation, int reason) throws android.os.RemoteException;
  public void updateBubbleBarTopOnScreen(int topOnScreen) throws android.os.RemoteException;
  public void stopBubbleDrag(com.android.wm.shell.shared.bubbles.BubbleBarLocation location, int positionOption) throws android.os.RemoteException;
  public void showShortcutBubble(android.content.pm.ShortcutInfo shortcutInfo, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException;
  public void showAppBubble(android.content.Intent intent, android.os.UserHandle user, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException;
  public void showExpandedView() throws android.os.RemoteException;
  public void showDropTarget(boolean show, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException;
  public void moveDraggedBubbleToFullscreen(java.lang.String bubbleKey, android.graphics.Point dropLocation) throws android.os.RemoteException;
  /**
   * The listener crosses as a binder, so the receiving process can later call it back in the
   * registering process through IBubblesListener.
   */
  public void registerBubbleListener(com.android.wm.shell.bubbles.IBubblesListener listener) throws android.os.RemoteException;
  public void unregisterBubbleListener(com.android.wm.shell.bubbles.IBubblesListener listener) throws android.os.RemoteException;
  /**
   * Default implementation for IBubbles.
   */
  public static class Default implements com.android.wm.shell.bubbles.IBubbles
  {
    /**
     * Every method in Default does nothing and asBinder returns null, so an instance can be used
     * where an IBubbles is required without any binder or process behind it.
     */
    @Override public void showBubble(java.lang.String key, int positionOption) throws android.os.RemoteException
    {
    }
    @Override public void removeAllBubbles() throws android.os.RemoteException
    {
    }
    @Override public void collapseBubbles() throws android.os.RemoteException
    {
    }
    @Override public void startBubbleDrag(java.lang.String bubbleKey) throws android.os.RemoteException
    {
    }
    @Override public void dragBubbleToDismiss(java.lang.String bubbleKey, long timestamp) throws android.os.RemoteException
    {
    }
    @Override public void showUserEducation(int type, int positionOption) throws android.os.RemoteException
    {
    }
    @Override public void setBubbleBarLocation(com.android.wm.shell.shared.bubbles.BubbleBarLocation bubbleBarLocation, int reason) throws android.os.RemoteException
    {
    }
    @Override public void updateBubbleBarTopOnScreen(int topOnScreen) throws android.os.RemoteException
    {
    }
    @Override public void stopBubbleDrag(com.android.wm.shell.shared.bubbles.BubbleBarLocation location, int positionOption) throws android.os.RemoteException
    {
    }
    @Override public void showShortcutBubble(android.content.pm.ShortcutInfo shortcutInfo, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
    {
    }
    @Override public void showAppBubble(android.content.Intent intent, android.os.UserHandle user, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
    {
    }
    @Override public void showExpandedView() throws android.os.RemoteException
    {
    }
    @Override public void showDropTarget(boolean show, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
    {
    }
    @Override public void moveDraggedBubbleToFullscreen(java.lang.String bubbleKey, android.graphics.Point dropLocation) throws android.os.RemoteException
    {
    }
    @Override public void registerBubbleListener(com.android.wm.shell.bubbles.IBubblesListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unregisterBubbleListener(com.android.wm.shell.bubbles.IBubblesListener listener) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // With no binder, this object cannot be reached from another process if it is written into a
      // Parcel.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.android.wm.shell.bubbles.IBubbles
  {
    /** Construct the stub at attach it to the interface. */
    @SuppressWarnings("this-escape")
    public Stub() {
      // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns this,
      // which lets asInterface skip the Proxy when caller and stub share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.android.wm.shell.bubbles.IBubbles interface,
     * generating a proxy if needed.
     */
    public static com.android.wm.shell.bubbles.IBubbles asInterface(android.os.IBinder obj) {
      // A null binder yields null rather than a Proxy, so callers must check the result.
      if ((obj==null)) {
        return null;
      }
      // This is non-null only when obj is a Binder in this process that attached DESCRIPTOR; a
      // binder from another process returns null here.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.android.wm.shell.bubbles.IBubbles))) {
        return ((com.android.wm.shell.bubbles.IBubbles)iin);
      }
      // In the remote case every call on the returned Proxy is marshalled into a Parcel and sent
      // through obj.
      return new com.android.wm.shell.bubbles.IBubbles.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder() {
      // The stub is itself the binder, so writing it into a Parcel lets the other process call
      // into this object.
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      java.lang.String descriptor = DESCRIPTOR;
      // Only application call codes carry the interface token; system codes such as
      // INTERFACE_TRANSACTION fall outside this range and skip the check.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        // Reads the token the Proxy wrote first and throws if it does not match DESCRIPTOR. This
        // leaves the read position at the first argument.
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          // Answers a peer asking which interface this binder implements, by sending back the
          // descriptor string.
          reply.writeString(descriptor); return true;
        }
      }
      switch (code) {
        // Each case reads arguments in exactly the order the matching Proxy method wrote them;
        // reading them out of order would hand mismatched values to the method. For example,
        // TRANSACTION_showBubble is FIRST_CALL_TRANSACTION + 3 = 4, and its parcel holds the
        // token, then the key string, then the positionOption int.
        case TRANSACTION_showBubble: {
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          this.showBubble(_arg0, _arg1);
          break;
        }
        case TRANSACTION_removeAllBubbles: {
          this.removeAllBubbles();
          break;
        }
        case TRANSACTION_collapseBubbles: {
          this.collapseBubbles();
          break;
        }
        case TRANSACTION_startBubbleDrag: {
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.startBubbleDrag(_arg0);
          break;
        }
        case TRANSACTION_dragBubbleToDismiss: {
          java.lang.String _arg0;
          _arg0 = data.readString();
          long _arg1;
          _arg1 = data.readLong();
          this.dragBubbleToDismiss(_arg0, _arg1);
          break;
        }
        case TRANSACTION_showUserEducation: {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.showUserEducation(_arg0, _arg1);
          break;
        }
        case TRANSACTION_setBubbleBarLocation: {
          com.android.wm.shell.shared.bubbles.BubbleBarLocation _arg0;
          // _Parcel.readParcelable first reads the presence int; a 0 gives a null location without
          // calling the CREATOR.
          _arg0 = _Parcel.readParcelable(data, com.android.wm.shell.shared.bubbles.BubbleBarLocation.CREATOR);
          int _arg1;
          _arg1 = data.readInt();
          this.setBubbleBarLocation(_arg0, _arg1);
          break;
        }
        case TRANSACTION_updateBubbleBarTopOnScreen: {
          int _arg0;
          _arg0 = data.readInt();
          this.updateBubbleBarTopOnScreen(_arg0);
          break;
        }
        case TRANSACTION_stopBubbleDrag: {
          com.android.wm.shell.shared.bubbles.BubbleBarLocation _arg0;
          _arg0 = _Parcel.readParcelable(data, com.android.wm.shell.shared.bubbles.BubbleBarLocation.CREATOR);
          int _arg1;
          _arg1 = data.readInt();
          this.stopBubbleDrag(_arg0, _arg1);
          break;
        }
        case TRANSACTION_showShortcutBubble: {
          android.content.pm.ShortcutInfo _arg0;
          _arg0 = _Parcel.readParcelable(data, android.content.pm.ShortcutInfo.CREATOR);
          com.android.wm.shell.shared.bubbles.BubbleBarLocation _arg1;
          _arg1 = _Parcel.readParcelable(data, com.android.wm.shell.shared.bubbles.BubbleBarLocation.CREATOR);
          this.showShortcutBubble(_arg0, _arg1);
          break;
        }
        case TRANSACTION_showAppBubble: {
          android.content.Intent _arg0;
          // This case reads three flagged Parcelables in a row, and each flag is consumed before
          // its object. So if the intent is null (flag 0), the next int read is the user's flag,
          // with no intent bytes in between.
          _arg0 = _Parcel.readParcelable(data, android.content.Intent.CREATOR);
          android.os.UserHandle _arg1;
          _arg1 = _Parcel.readParcelable(data, android.os.UserHandle.CREATOR);
          com.android.wm.shell.shared.bubbles.BubbleBarLocation _arg2;
          _arg2 = _Parcel.readParcelable(data, com.android.wm.shell.shared.bubbles.BubbleBarLocation.CREATOR);
          this.showAppBubble(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_showExpandedView: {
          this.showExpandedView();
          break;
        }
        case TRANSACTION_showDropTarget: {
          boolean _arg0;
          // The Proxy writes 1 or 0 here, and any non-zero int is taken as true.
          _arg0 = (0!=data.readInt());
          com.android.wm.shell.shared.bubbles.BubbleBarLocation _arg1;
          _arg1 = _Parcel.readParcelable(data, com.android.wm.shell.shared.bubbles.BubbleBarLocation.CREATOR);
          this.showDropTarget(_arg0, _arg1);
          break;
        }
        case TRANSACTION_moveDraggedBubbleToFullscreen: {
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.graphics.Point _arg1;
          _arg1 = _Parcel.readParcelable(data, android.graphics.Point.CREATOR);
          this.moveDraggedBubbleToFullscreen(_arg0, _arg1);
          break;
        }
        case TRANSACTION_registerBubbleListener: {
          com.android.wm.shell.bubbles.IBubblesListener _arg0;
          // readStrongBinder returns the listener's binder. asInterface then gives the local
          // object if the listener lives in this process, a Proxy if it does not, and null for a
          // null binder.
          _arg0 = com.android.wm.shell.bubbles.IBubblesListener.Stub.asInterface(data.readStrongBinder());
          this.registerBubbleListener(_arg0);
          break;
        }
        case TRANSACTION_unregisterBubbleListener: {
          com.android.wm.shell.bubbles.IBubblesListener _arg0;
          _arg0 = com.android.wm.shell.bubbles.IBubblesListener.Stub.asInterface(data.readStrongBinder());
          this.unregisterBubbleListener(_arg0);
          break;
        }
        default: {
          // Codes not listed here go to Binder, which handles the remaining system transactions
          // and returns false for the rest.
          return super.onTransact(code, data, reply, flags);
        }
      }
      // No reply is written because every Proxy call is one-way; returning true reports that the
      // code was handled.
      return true;
    }
    /**
     * Client side of IBubbles. Each method packs its arguments and sends them through mRemote with
     * FLAG_ONEWAY, so the call returns without waiting for the receiving process to run the
     * method, and exceptions thrown by the implementation are not reported back.
     */
    public static class Proxy implements com.android.wm.shell.bubbles.IBubbles
    {
      private android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder() {
        // Returns the wrapped remote binder, so writing this Proxy into a Parcel sends the
        // original binder again.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
      @Override public void showBubble(java.lang.String key, int positionOption) throws android.os.RemoteException
      {
        // Parcels come from a shared pool, and recycle in finally returns this one even when
        // transact throws RemoteException.
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          // The token must come first because Stub.onTransact checks it before reading any
          // argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          _data.writeInt(positionOption);
          // A null reply Parcel is possible only because the call is one-way and nothing is read
          // back.
          mRemote.transact(Stub.TRANSACTION_showBubble, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void removeAllBubbles() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_removeAllBubbles, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void collapseBubbles() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_collapseBubbles, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void startBubbleDrag(java.lang.String bubbleKey) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bubbleKey);
          mRemote.transact(Stub.TRANSACTION_startBubbleDrag, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void dragBubbleToDismiss(java.lang.String bubbleKey, long timestamp) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bubbleKey);
          // The timestamp crosses as a 64-bit long, matching readLong in onTransact.
          _data.writeLong(timestamp);
          mRemote.transact(Stub.TRANSACTION_dragBubbleToDismiss, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void showUserEducation(int type, int positionOption) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(type);
          _data.writeInt(positionOption);
          mRemote.transact(Stub.TRANSACTION_showUserEducation, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void setBubbleBarLocation(com.android.wm.shell.shared.bubbles.BubbleBarLocation bubbleBarLocation, int reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 and then the location, or only 0 for null, matching _Parcel.readParcelable on
          // the receiving side.
          _Parcel.writeParcelable(_data, bubbleBarLocation);
          _data.writeInt(reason);
          mRemote.transact(Stub.TRANSACTION_setBubbleBarLocation, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void updateBubbleBarTopOnScreen(int topOnScreen) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(topOnScreen);
          mRemote.transact(Stub.TRANSACTION_updateBubbleBarTopOnScreen, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void stopBubbleDrag(com.android.wm.shell.shared.bubbles.BubbleBarLocation location, int positionOption) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, location);
          _data.writeInt(positionOption);
          mRemote.transact(Stub.TRANSACTION_stopBubbleDrag, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void showShortcutBubble(android.content.pm.ShortcutInfo shortcutInfo, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, shortcutInfo);
          _Parcel.writeParcelable(_data, location);
          mRemote.transact(Stub.TRANSACTION_showShortcutBubble, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void showAppBubble(android.content.Intent intent, android.os.UserHandle user, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the three objects in the same order that onTransact reads them: intent, user,
          // location.
          _Parcel.writeParcelable(_data, intent);
          _Parcel.writeParcelable(_data, user);
          _Parcel.writeParcelable(_data, location);
          mRemote.transact(Stub.TRANSACTION_showAppBubble, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void showExpandedView() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_showExpandedView, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void showDropTarget(boolean show, com.android.wm.shell.shared.bubbles.BubbleBarLocation location) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The boolean travels as an int: 1 for true, 0 for false.
          _data.writeInt(((show)?(1):(0)));
          _Parcel.writeParcelable(_data, location);
          mRemote.transact(Stub.TRANSACTION_showDropTarget, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void moveDraggedBubbleToFullscreen(java.lang.String bubbleKey, android.graphics.Point dropLocation) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bubbleKey);
          _Parcel.writeParcelable(_data, dropLocation);
          mRemote.transact(Stub.TRANSACTION_moveDraggedBubbleToFullscreen, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void registerBubbleListener(com.android.wm.shell.bubbles.IBubblesListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the listener's binder, taken from its asBinder, so the other process can call
          // back into it; a null listener is sent as a null binder.
          _data.writeStrongInterface(listener);
          mRemote.transact(Stub.TRANSACTION_registerBubbleListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void unregisterBubbleListener(com.android.wm.shell.bubbles.IBubblesListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(listener);
          mRemote.transact(Stub.TRANSACTION_unregisterBubbleListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * Codes are fixed offsets from FIRST_CALL_TRANSACTION, which is 1, and do not follow
     * declaration order. Both processes must agree on them, since a changed offset would route a
     * call to a different case in onTransact. For example, registerBubbleListener is 1 + 1 = 2 and
     * showBubble is 1 + 3 = 4.
     */
    static final int TRANSACTION_showBubble = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_removeAllBubbles = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_collapseBubbles = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_startBubbleDrag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_dragBubbleToDismiss = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_showUserEducation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_setBubbleBarLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_updateBubbleBarTopOnScreen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_stopBubbleDrag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_showShortcutBubble = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_showAppBubble = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_showExpandedView = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_showDropTarget = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_moveDraggedBubbleToFullscreen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_registerBubbleListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_unregisterBubbleListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  /** Reads and writes nullable Parcelables, each preceded by a presence flag (1 or 0). */
  public static class _Parcel {
    public static <T extends android.os.Parcelable> T readParcelable(
        Parcel in, Parcelable.Creator<T> c) {
      // Returns null when the presence flag is 0; otherwise the creator reads the object starting
      // right after the flag.
      return readTypedObject(in, c);
    }
    public static <T extends android.os.Parcelable> void writeParcelable(
        Parcel out, T value) {
      // Passes 0 as the write flags, so writeToParcel gets no extra hints.
      writeTypedObject(out, value, 0);
    }
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
      // Any non-zero flag counts as present, although writeTypedObject only ever writes 1.
      if (parcel.readInt() != 0) {
        return creator.createFromParcel(parcel);
      }
      return null;
    }
    private static <T extends android.os.Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
      // For a null value only the 0 flag is written, so the reader must not call the creator;
      // readTypedObject keeps this by returning before createFromParcel.
      if (parcelable != null) {
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
