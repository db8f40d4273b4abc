// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package android.hardware.fingerprint;

public class OplusFingerprintManager {
    public OplusFingerprintManager(Object p0) {
    }

}
