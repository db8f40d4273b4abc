// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.cdo.oaps;

public class bc_2 {
    public bc_2(String p0) {
    }

}
