// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.preference;

public class COUICustomListSelectedLinearLayout {
    public COUICustomListSelectedLinearLayout(Object p0, Object p1) {
    }

}
