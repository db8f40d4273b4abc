// Stand-in for the phone maker's parcel com.oplus.zoomwindow.OplusZoomWindowInfo: the state of the
// zoom window.
package com.oplus.zoomwindow;

import android.graphics.Rect;

public class OplusZoomWindowInfo {
    public boolean windowShown;
    public String zoomPkg;
    public int zoomUserId;
    public Rect rect = new Rect();
}
