// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// the fingerprint service that draws the under-display fingerprint icon; here it keeps whether
// the icon is asked to show.
package android.hardware.fingerprint;

public class OplusFingerprintManager {
    private boolean mIconShown = true;

    public OplusFingerprintManager(Object p0) {
    }

    /** Hides the under-display fingerprint icon. */
    public void hideFingerprintIcon() {
        mIconShown = false;
    }

    /** Shows the under-display fingerprint icon again. */
    public void showFingerprintIcon() {
        mIconShown = true;
    }
}
