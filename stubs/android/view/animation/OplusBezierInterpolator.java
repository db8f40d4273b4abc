// Stand-in for the phone maker's framework interpolator of this name: a cubic bezier curve from
// (0, 0) to (1, 1) through the two given control points.
package android.view.animation;

public class OplusBezierInterpolator implements Interpolator {
    private final PathInterpolator mPath;

    /** The framework flag (last argument) tunes its sampling; this stand-in samples exactly. */
    public OplusBezierInterpolator(double controlX1, double controlY1, double controlX2,
            double controlY2, boolean framework) {
        mPath = new PathInterpolator((float) controlX1, (float) controlY1, (float) controlX2,
                (float) controlY2);
    }

    @Override
    public float getInterpolation(float input) {
        return mPath.getInterpolation(input);
    }
}
