/*
 * Sends a view position to the launcher's remote proxy binder, then checks which package
 * RemoteAnimationUtils treats as the animation target and how clearing releases it. The first call
 * is built by hand in a Parcel, so the binder's own unmarshalling runs. The clears go through the
 * Stub proxy.
 */
package com.oplus.remoteanim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.IBinder;
import android.os.Parcel;

import com.oplus.remoteanim.data.RemoteAnimationViewInfo;
import com.oplus.remoteanim.proxyinterface.ILauncherRemoteProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherRemoteProxyTest {

    @Test
    public void viewSentByAnAppIsTheTargetUntilThatAppClearsIt() throws Exception {
        IBinder binder = LauncherRemoteProxyHelper.getLauncherRemoteProxy();
        RemoteAnimationViewInfo info = new RemoteAnimationViewInfo(null, new RectF(0, 0, 10, 10), "com.example.game", "com.example.store");
        Parcel data = Parcel.obtain();
        // The layout follows AIDL's convention: the interface token, then 1 to mark a non-null
        // parcelable, then its fields. Transaction code 1 is expected to store the view info.
        data.writeInterfaceToken(ILauncherRemoteProxy.DESCRIPTOR);
        data.writeInt(1);
        info.writeToParcel(data, 0);
        data.setDataPosition(0);
        // FLAG_ONEWAY with a null reply parcel, since nothing is read back.
        binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        assertTrue(RemoteAnimationUtils.shouldAnimateToRemoteViewPosition("com.example.game"));
        assertFalse(RemoteAnimationUtils.shouldAnimateToRemoteViewPosition("com.example.other"));

        ILauncherRemoteProxy proxy = ILauncherRemoteProxy.Stub.asInterface(binder);
        // A clear that names the game as first package but a different second package leaves the
        // target in place. Only the clear whose second package matches the stored one removes it,
        // even when its first package is null.
        proxy.clearRemoteAnimationViewInfo(new RemoteAnimationViewInfo(null, null, "com.example.game", "com.example.other"));
        assertTrue(RemoteAnimationUtils.shouldAnimateToRemoteViewPosition("com.example.game"));
        proxy.clearRemoteAnimationViewInfo(new RemoteAnimationViewInfo(null, null, null, "com.example.store"));
        assertFalse(RemoteAnimationUtils.shouldAnimateToRemoteViewPosition("com.example.game"));
    }
}
