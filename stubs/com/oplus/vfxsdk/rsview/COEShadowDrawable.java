// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.vfxsdk.rsview;

public class COEShadowDrawable {
    public COEShadowDrawable(Object p0, String p1) {
    }

}
