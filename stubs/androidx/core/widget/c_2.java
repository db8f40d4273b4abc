// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package androidx.core.widget;

public class c_2 {
    public c_2(Object p0, int p1) {
    }

}
