// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.app;

public class OplusAppCardProviderInfo {
    public OplusAppCardProviderInfo(Object p0, Object p1, int p2) {
    }

}
