// Stand-in for the phone maker framework's online log collection service client
// (android.os.olc.OlcManager): this host has no such service, so a raised event goes nowhere.
package android.os.olc;

public class OlcManager {
    /** Hands the event to the log collection service; 0 means accepted, -1 here (no service). */
    public static int raiseException(ExceptionInfo info) {
        return -1;
    }
}
