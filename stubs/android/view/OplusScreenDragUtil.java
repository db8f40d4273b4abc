// Stand-in for the phone maker's framework OplusScreenDragUtil: the state of the one-handed
// "drag the whole screen down" mode. Without that mode the screen is never dragged or offset.
package android.view;

public class OplusScreenDragUtil {
    private static boolean sDragState;
    private static boolean sOffsetState;
    private static float sOffsetX;
    private static float sOffsetY;
    private static float sScale = 1f;

    private OplusScreenDragUtil() {
    }

    public static boolean isDragState() {
        return sDragState;
    }

    public static boolean isOffsetState() {
        return sOffsetState;
    }

    public static float getOffsetX() {
        return sOffsetX;
    }

    public static float getOffsetY() {
        return sOffsetY;
    }

    public static float getScale() {
        return sScale;
    }
}
