// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.graphics;

public class OplusCanvasAdapter {
    public OplusCanvasAdapter(Object p0, Object p1) {
    }

}
