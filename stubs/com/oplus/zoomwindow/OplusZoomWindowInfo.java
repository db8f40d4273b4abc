// Stand-in for the phone maker's parcel com.oplus.zoomwindow.OplusZoomWindowInfo: the state of the
// zoom window.
package com.oplus.zoomwindow;

import android.graphics.Rect;
import android.os.Bundle;

public class OplusZoomWindowInfo {
    public boolean windowShown;
    public String zoomPkg;
    public int zoomUserId;
    public Rect rect = new Rect();
    /** Further values of the window (such as "topChildTaskId"); null when there are none. */
    public Bundle extension;
}
