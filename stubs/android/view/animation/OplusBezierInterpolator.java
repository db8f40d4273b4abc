// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package android.view.animation;

public class OplusBezierInterpolator {
    public OplusBezierInterpolator(Object p0, Object p1, Object p2, Object p3, boolean p4) {
    }

    public OplusBezierInterpolator(Object p0, Object p1, Object p2, int p3, boolean p4) {
    }

    public OplusBezierInterpolator(Object p0, Object p1, int p2, int p3, boolean p4) {
    }

    public OplusBezierInterpolator(Object p0, int p1, Object p2, Object p3, boolean p4) {
    }

    public OplusBezierInterpolator(Object p0, int p1, Object p2, int p3, boolean p4) {
    }

    public OplusBezierInterpolator(Object p0, int p1, int p2, int p3, boolean p4) {
    }

    public OplusBezierInterpolator(int p0, int p1, Object p2, int p3, boolean p4) {
    }

}
