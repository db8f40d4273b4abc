// Stands in for the phone maker's framework description of the view an app launches from
// (com.oplus.animation).
package com.oplus.animation;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceControl;

/**
 * The view an app is launched from, handed to the launch animation: the package launched, the
 * view's surface and where the view is on screen.
 */
public class LaunchViewInfo implements Parcelable {
    public String mLaunchPackage;
    public SurfaceControl mViewSurface;
    public Point mViewLocation;

    private LaunchViewInfo(Parcel in) {
        mLaunchPackage = in.readString();
        mViewSurface = in.readTypedObject(SurfaceControl.CREATOR);
        mViewLocation = in.readTypedObject(Point.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLaunchPackage);
        dest.writeTypedObject(mViewSurface, flags);
        dest.writeTypedObject(mViewLocation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LaunchViewInfo> CREATOR = new Creator<LaunchViewInfo>() {
        @Override
        public LaunchViewInfo createFromParcel(Parcel in) {
            return new LaunchViewInfo(in);
        }

        @Override
        public LaunchViewInfo[] newArray(int size) {
            return new LaunchViewInfo[size];
        }
    };
}
