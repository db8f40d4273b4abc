// Stand-in for the phone maker's framework wrapper of android.os.Debug.
package com.oplus.wrapper.os;

public class Debug {
    public static String getCallers(int depth) {
        return android.os.Debug.getCallers(depth);
    }
}
