// Stand-in for the phone maker's parcel com.oplus.zoomwindow.OplusZoomTaskInfo: a task shown in a
// zoom window.
package com.oplus.zoomwindow;

public class OplusZoomTaskInfo {
    public int taskId;
}
