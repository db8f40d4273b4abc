// Stand-in for the phone maker's framework callback that hands a window's surface to a client
// (outside code).
package android.window;

import android.os.IInterface;

public interface ISurfaceControlCallBack extends IInterface {
}
