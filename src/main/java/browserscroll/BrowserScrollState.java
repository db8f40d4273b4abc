/*
 * One process-wide volatile flag that starts false: a start sets it and an end clears it. There is
 * no count, so two starts need only one end.
 */
package browserscroll;

/** Whether a scroll into the browser overlay is running. */
public class BrowserScrollState {
    private static volatile boolean sScrolling;

    public static boolean isScrolling() {
        return sScrolling;
    }

    public static void notifyScrollStart() {
        sScrolling = true;
    }

    public static void notifyScrollEnd() {
        sScrolling = false;
    }
}
