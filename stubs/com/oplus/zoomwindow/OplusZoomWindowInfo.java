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
    /** How the zoom window was last left (closed, minimized...); 0 when it never was. */
    public int lastExitMethod;
    /** Further values of the window (such as "topChildTaskId"); null when there are none. */
    public Bundle extension;
}
