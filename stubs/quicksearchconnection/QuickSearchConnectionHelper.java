// Stand-in for the connection to the outside quick search service: with no such service to bind,
// the connection never comes up and always reports "not connected".
package quicksearchconnection;

import java.lang.ref.WeakReference;

public class QuickSearchConnectionHelper {
    public static final QuickSearchConnectionHelper instance = new QuickSearchConnectionHelper();
    public static volatile boolean isConnected;
    /** The client told of the connection's state; kept weakly. */
    public static WeakReference<?> clientRef;

    public static boolean checkConnected() {
        return isConnected;
    }

    public static void release() {
        isConnected = false;
    }

    /** There is no service to bind, so the connection stays down. */
    public void connect() {
        isConnected = false;
    }

    public void disconnect() {
        isConnected = false;
    }
}
