/*
 * Holds the options for a clearing request as a Parcelable so they can cross process boundaries:
 * eight on/off flags, a uid, a user id, a package name, a filter class name and a filter app list.
 * Each flag is kept as a byte, and its getter returns true only when the byte is exactly 1.
 * writeToParcel, readFromParcel and the Parcel constructor must all use the same field order: the
 * eight flag bytes, then uid and user id, then the two strings and finally the list.
 */
package com.oplus.athena.interaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OKillerArgs implements Parcelable {
    /**
     * Used by the Parcel framework to rebuild instances through the Parcel constructor. newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<OKillerArgs> CREATOR;
    private ArrayList<String> mFilterApplist;
    private String mFilterClassName;
    /**
     * A setter stores 1 or 0 in these bytes. Values read from a parcel are kept as they are, and
     * any value other than 1 reads as false.
     */
    private byte mDoClearFront;
    private byte mDoClearLock;
    private byte mDoClearSystem;
    private byte mDoClearTask;
    private byte mDoTrashClean;
    private byte mIsLearningClearing;
    private byte mIsShowCleanFinishToast;
    private byte mScreenOnAuto;
    private String mPackageName;
    private int mUid;
    private int mUserId;

    static {
        CREATOR = new Creator<OKillerArgs>() {
            @Override  // android.os.Parcelable$Creator
            public OKillerArgs[] newArray(int size) {
                return new OKillerArgs[size];
            }

            @Override  // android.os.Parcelable$Creator
            public OKillerArgs createFromParcel(Parcel parcel) {
                return new OKillerArgs(parcel);
            }
        };
    }

    /**
     * Defaults: toast, trash clean, task clear and system clear are on, while lock clear, front
     * clear, screen-on-auto and learning clearing are off. uid and user id stay 0 and the package
     * name stays null.
     */
    public OKillerArgs() {
        this.mIsShowCleanFinishToast = 1;
        this.mDoTrashClean = 1;
        this.mDoClearLock = 0;
        this.mDoClearTask = 1;
        this.mDoClearFront = 0;
        this.mDoClearSystem = 1;
        this.mScreenOnAuto = 0;
        this.mIsLearningClearing = 0;
        this.mFilterClassName = null;
        this.mFilterApplist = null;
    }

    /**
     * The defaults assigned first are all overwritten by the reads below, so the result depends
     * only on what the parcel contains.
     */
    public OKillerArgs(Parcel parcel) {
        super();
        this.mIsShowCleanFinishToast = 1;
        this.mDoTrashClean = 1;
        this.mDoClearLock = 0;
        this.mDoClearTask = 1;
        this.mDoClearFront = 0;
        this.mDoClearSystem = 1;
        this.mScreenOnAuto = 0;
        this.mIsLearningClearing = 0;
        this.mFilterClassName = null;
        this.mFilterApplist = null;
        // The read order mirrors writeToParcel byte for byte. Reordering any line here shifts
        // every later field.
        this.mIsShowCleanFinishToast = parcel.readByte();
        this.mDoTrashClean = parcel.readByte();
        this.mDoClearLock = parcel.readByte();
        this.mDoClearTask = parcel.readByte();
        this.mDoClearFront = parcel.readByte();
        this.mDoClearSystem = parcel.readByte();
        this.mScreenOnAuto = parcel.readByte();
        this.mIsLearningClearing = parcel.readByte();
        this.mUid = parcel.readInt();
        this.mUserId = parcel.readInt();
        this.mPackageName = parcel.readString();
        this.mFilterClassName = parcel.readString();
        this.mFilterApplist = parcel.createStringArrayList();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean getter compares the stored byte with exactly 1.
     */
    public boolean getDoClearFront() {
        return this.mDoClearFront == 1;
    }

    public boolean getDoClearLock() {
        return this.mDoClearLock == 1;
    }

    public boolean getDoClearSystem() {
        return this.mDoClearSystem == 1;
    }

    public boolean getDoClearTask() {
        return this.mDoClearTask == 1;
    }

    public boolean getDoTrashClean() {
        return this.mDoTrashClean == 1;
    }

    public ArrayList<String> getFilterApplist() {
        return this.mFilterApplist;
    }

    public String getFilterClassName() {
        return this.mFilterClassName;
    }

    public boolean getIsLearningClearing() {
        return this.mIsLearningClearing == 1;
    }

    public boolean getIsShowCleanFinishToast() {
        return this.mIsShowCleanFinishToast == 1;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public boolean getScreenOnAuto() {
        return this.mScreenOnAuto == 1;
    }

    public int getUid() {
        return this.mUid;
    }

    public int getUserId() {
        return this.mUserId;
    }

    private void setDoTrashClean(boolean doTrashClean) {
        this.mDoTrashClean = (byte) (doTrashClean ? 1 : 0);
    }

    private void setIsLearningClearing(boolean isLearningClearing) {
        this.mIsLearningClearing = (byte) (isLearningClearing ? 1 : 0);
    }

    private void setIsShowCleanFinishToast(boolean isShowCleanFinishToast) {
        this.mIsShowCleanFinishToast = (byte) (isShowCleanFinishToast ? 1 : 0);
    }

    /**
     * Replaces every field from the parcel, in the same order as the Parcel constructor, which
     * lets an existing object be refilled without creating a new one.
     */
    public void readFromParcel(Parcel parcel) {
        this.mIsShowCleanFinishToast = parcel.readByte();
        this.mDoTrashClean = parcel.readByte();
        this.mDoClearLock = parcel.readByte();
        this.mDoClearTask = parcel.readByte();
        this.mDoClearFront = parcel.readByte();
        this.mDoClearSystem = parcel.readByte();
        this.mScreenOnAuto = parcel.readByte();
        this.mIsLearningClearing = parcel.readByte();
        this.mUid = parcel.readInt();
        this.mUserId = parcel.readInt();
        this.mPackageName = parcel.readString();
        this.mFilterClassName = parcel.readString();
        this.mFilterApplist = parcel.createStringArrayList();
    }

    public void setDoClearFront(boolean doClearFront) {
        this.mDoClearFront = (byte) (doClearFront ? 1 : 0);
    }

    public void setDoClearLock(boolean doClearLock) {
        this.mDoClearLock = (byte) (doClearLock ? 1 : 0);
    }

    public void setDoClearSystem(boolean doClearSystem) {
        this.mDoClearSystem = (byte) (doClearSystem ? 1 : 0);
    }

    public void setDoClearTask(boolean doClearTask) {
        this.mDoClearTask = (byte) (doClearTask ? 1 : 0);
    }

    /**
     * Stores the given list itself, not a copy, so later changes made by the caller show up in
     * this object.
     */
    public void setFilterApplist(ArrayList<String> filterApplist) {
        this.mFilterApplist = filterApplist;
    }

    public void setFilterClassName(String filterClassName) {
        this.mFilterClassName = filterClassName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setScreenOnAuto(boolean screenOnAuto) {
        this.mScreenOnAuto = (byte) (screenOnAuto ? 1 : 0);
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    /**
     * Writes the fields in the order that the Parcel constructor and readFromParcel read them. The
     * flags parameter is not used.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(this.mIsShowCleanFinishToast);
        parcel.writeByte(this.mDoTrashClean);
        parcel.writeByte(this.mDoClearLock);
        parcel.writeByte(this.mDoClearTask);
        parcel.writeByte(this.mDoClearFront);
        parcel.writeByte(this.mDoClearSystem);
        parcel.writeByte(this.mScreenOnAuto);
        parcel.writeByte(this.mIsLearningClearing);
        parcel.writeInt(this.mUid);
        parcel.writeInt(this.mUserId);
        parcel.writeString(this.mPackageName);
        parcel.writeString(this.mFilterClassName);
        // When the list is null, only a -1 length marker is written for it.
        if(this.mFilterApplist != null) {
            parcel.writeArray(this.mFilterApplist.toArray());
        } else {
            parcel.writeInt(-1);
        }
    }
}
