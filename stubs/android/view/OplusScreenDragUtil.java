// Stand-in for the phone maker's framework class android.view.OplusScreenDragUtil: the state of
// the one-handed (dragged, scaled-down) screen. Here the screen is never dragged.
package android.view;

public final class OplusScreenDragUtil {
    private OplusScreenDragUtil() {
    }

    /** Whether the user is dragging the screen down right now. */
    public static boolean isDragState() {
        return false;
    }

    /** Whether the screen is dragged away from its place. */
    public static boolean isOffsetState() {
        return false;
    }

    /** The scale of the dragged screen; 1 when it is not dragged. */
    public static float getScale() {
        return 1f;
    }

    public static float getOffsetX() {
        return 0f;
    }

    public static float getOffsetY() {
        return 0f;
    }
}
