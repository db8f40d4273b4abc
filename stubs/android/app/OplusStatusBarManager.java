// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// the status bar service's view of the top app. This host has no such service.
package android.app;

public class OplusStatusBarManager {
    public OplusStatusBarManager() {
    }

    /** Whether the top app is full screen (status bar hidden); never reported here. */
    public boolean getTopIsFullscreen() {
        return false;
    }
}
