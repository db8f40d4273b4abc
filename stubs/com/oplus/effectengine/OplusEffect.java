// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.effectengine;

public class OplusEffect {
    public OplusEffect(Object p0) {
    }

}
