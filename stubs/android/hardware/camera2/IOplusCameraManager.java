// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package android.hardware.camera2;

public class IOplusCameraManager {
    public static class Cmd {
    }

}
