// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.tips.def;

public class COUIDefaultTopTips {
    public COUIDefaultTopTips(Object p0) {
    }

}
