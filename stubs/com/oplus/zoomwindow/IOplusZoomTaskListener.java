// Stand-in for the phone maker's binder interface com.oplus.zoomwindow.IOplusZoomTaskListener:
// zoom task events sent by the system.
package com.oplus.zoomwindow;

public interface IOplusZoomTaskListener {
}
