// Stand-in for the phone maker's framework camera extension interface
// (android.hardware.camera2.IOplusCameraManager): the commands the launcher sends to the camera
// service ahead of opening or closing the camera app.
package android.hardware.camera2;

public interface IOplusCameraManager {
    enum Cmd {
        CMD_PRE_OPEN,
        CMD_PRE_CLOSE
    }
}
