// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package android.app;

public class OplusWhiteListManager {
    public OplusWhiteListManager(Object p0) {
    }

    /** No stage-protect list is kept on this device. */
    public java.util.List<String> getStageProtectListFromPkg(String pkg, int type) {
        return new java.util.ArrayList<>();
    }

}
