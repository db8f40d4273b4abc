// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package android.content.pm;

public class OplusPackageManager {
    public OplusPackageManager() {
    }

    public OplusPackageManager(Object p0) {
    }

}
