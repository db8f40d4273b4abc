/*
 * Carries the data for a flexible-window transition across Binder: three surface leashes, the end
 * bounds, the window crop, a move-to-back flag and an options Bundle. Builder gathers the values
 * and build() copies them into a fresh instance. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a Parcel is read by position and not by name.
 */
package com.oplus.flexiblewindow;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceControl;

public class FlexibleTransitionInfo implements Parcelable {
    public SurfaceControl parentLeash;
    public SurfaceControl snapshot;
    public SurfaceControl taskLeash;
    /**
     * Both rects start empty rather than null, so build() can call set() on them without a null
     * check.
     */
    public Rect endRect = new Rect();
    public Rect windowCrop = new Rect();
    public boolean moveToBack = false;
    public Bundle options = new Bundle();

    public static class Builder {
        private SurfaceControl mParentLeash;
        private SurfaceControl mSnapshot;
        private SurfaceControl mTaskLeash;
        private Rect mEndRect = new Rect();
        private Rect mWindowCrop = new Rect();
        private boolean mMoveToBack = false;
        private Bundle mOptions = new Bundle();

        /**
         * Copies the values with set(), so later edits to the caller's rect do not reach the
         * builder; a null argument leaves the previous value, which is an empty rect if none was
         * set.
         */
        public Builder setEndRect(Rect endRect) {
            if (endRect != null) {
                mEndRect.set(endRect);
            }
            return this;
        }

        public Builder setMoveToBack(boolean moveToBack) {
            mMoveToBack = moveToBack;
            return this;
        }

        /**
         * putAll merges keys, so repeated calls build up options; a key given twice keeps the
         * later value. A null argument is ignored.
         */
        public Builder setOptions(Bundle options) {
            if (options != null) {
                mOptions.putAll(options);
            }
            return this;
        }

        public Builder setParentLeash(SurfaceControl parentLeash) {
            mParentLeash = parentLeash;
            return this;
        }

        public Builder setSnapshot(SurfaceControl snapshot) {
            mSnapshot = snapshot;
            return this;
        }

        public Builder setTaskLeash(SurfaceControl taskLeash) {
            mTaskLeash = taskLeash;
            return this;
        }

        /**
         * Copies the values in the same way as setEndRect; null keeps the previous crop.
         */
        public Builder setWindowCrop(Rect windowCrop) {
            if (windowCrop != null) {
                mWindowCrop.set(windowCrop);
            }
            return this;
        }

        /**
         * Each call returns a new instance. The rect values are copied and the options are merged,
         * but the SurfaceControl references are passed through as they are, so two builds share
         * the same leash objects.
         */
        public FlexibleTransitionInfo build() {
            FlexibleTransitionInfo info = new FlexibleTransitionInfo();
            info.parentLeash = mParentLeash;
            info.snapshot = mSnapshot;
            info.taskLeash = mTaskLeash;
            info.endRect.set(mEndRect);
            info.windowCrop.set(mWindowCrop);
            info.moveToBack = mMoveToBack;
            info.options.putAll(mOptions);
            return info;
        }
    }

    public FlexibleTransitionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FlexibleTransitionInfo{parentLeash=" + parentLeash + ", snapshot=" + snapshot + ", taskLeash=" + taskLeash + ", endRect=" + endRect + ", windowCrop=" + windowCrop + ", moveToBack=" + moveToBack + ", options=" + options + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is parentLeash, snapshot, taskLeash, endRect, windowCrop, moveToBack,
        // options; the Parcel constructor must read in exactly this order.
        parcel.writeParcelable(parentLeash, flags);
        parcel.writeParcelable(snapshot, flags);
        parcel.writeParcelable(taskLeash, flags);
        parcel.writeParcelable(endRect, flags);
        parcel.writeParcelable(windowCrop, flags);
        parcel.writeBoolean(moveToBack);
        parcel.writeBundle(options);
    }

    /**
     * Reads the fields back in write order with this class's loader. readParcelable returns null
     * for a value written as null, so a null leash or rect on the sender arrives as null and
     * replaces the empty default rect.
     */
    public FlexibleTransitionInfo(Parcel in) {
        parentLeash = in.readParcelable(getClass().getClassLoader());
        snapshot = in.readParcelable(getClass().getClassLoader());
        taskLeash = in.readParcelable(getClass().getClassLoader());
        endRect = in.readParcelable(getClass().getClassLoader());
        windowCrop = in.readParcelable(getClass().getClassLoader());
        moveToBack = in.readBoolean();
        options = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Parcel readers look up CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<FlexibleTransitionInfo> CREATOR = new Parcelable.Creator<>() {
        public FlexibleTransitionInfo createFromParcel(Parcel in) {
            return new FlexibleTransitionInfo(in);
        }
        public FlexibleTransitionInfo[] newArray(int size) {
            return new FlexibleTransitionInfo[size];
        }
    };

}
