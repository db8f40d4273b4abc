// Stand-in for the phone maker's framework camera extension (android.hardware.camera2.OplusCameraManager):
// it passes launcher hints (camera about to open or close) to the camera service. Without that
// service the stand-in logs the hint.
package android.hardware.camera2;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class OplusCameraManager implements IOplusCameraManager {
    private static final String TAG = "OplusCameraManager";
    private static final OplusCameraManager INSTANCE = new OplusCameraManager();

    private OplusCameraManager() {
    }

    public static OplusCameraManager getInstance() {
        return INSTANCE;
    }

    public void sendOplusExtCamCmd(Context context, Cmd cmd, int[] data) {
        Log.d(TAG, "sendOplusExtCamCmd " + cmd + " " + Arrays.toString(data));
    }
}
