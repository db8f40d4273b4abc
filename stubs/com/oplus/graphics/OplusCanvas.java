// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.graphics;

public class OplusCanvas {
    public OplusCanvas(Object p0) {
    }

}
