// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.settingstilelib.application;

public class OplusDynamicController {
    public OplusDynamicController(Object p0) {
    }

}
