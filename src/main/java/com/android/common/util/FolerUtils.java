/*
 * Sends short performance hints around launcher and folder animations to three receivers: a
 * resource client asked for a GPU boost, the SurfaceFlinger system service reached through raw
 * one-way binder transactions, and a UI-first manager reached by reflection. Every method is
 * static. The shared state is the cached SurfaceFlinger binder, the cached reflected method, and a
 * flag that turns the UI-first path off for the rest of the process once the method lookup fails.
 * Start calls are meant to be paired with later end calls, since the CPU request and the UI-first
 * status are only cleared by the end call.
 */
package com.android.common.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import logging.DebugLogger;
import com.android.launcher.Launcher;
import com.android.launcher3.folder.Folder;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.osense.OsenseResClient;
import com.oplus.osense.info.OsenseSaRequest;
import com.oplus.uifirst.OplusUIFirstManager;

import java.lang.reflect.Method;

public class FolerUtils {
    private static final String TAG = "FolerUtils";

    private static final int OSENSE_TIME_OUT_TIME = 400;
    private static final int OSENSE_FOLDER_TIME_OUT_TIME = 850;
    /**
     * Raw binder transaction codes, sent after the ISurfaceComposer interface token that each
     * SurfaceFlinger call writes first.
     */
    public static final int NOTIFY_ANIMATING = 21020;
    public static final long SF_SHORT_DURATION = 500; //500ms
    public static final long SF_LONG_DURATION = 1500; //1500ms
    private static final int NOTIFY_HDR_CAPTURE_SKIP = 25011;

    /**
     * Status strings passed as the last two arguments of the reflected setTaskAnimation call; the
     * methods choose among them by whether an animation starts or ends.
     */
    private static final String ANIMATION_END = "0";
    private static final String OPEN_ANIMATION_START = "1";
    private static final String EXIT_ANIMATION_START = "2";
    private static final String LAUNCHER_SI_START = "4";
    private static final String LAUNCHER_SI_EXIT = "5";
    private static final int LAUNCHER_SCENE_SI = 4;
    private static final int START_EXIT_SCENE_SI = 5;

    /**
     * SurfaceFlinger binder fetched lazily and shared by notifySFAnimating and notifySkipHDRStart;
     * if the service lookup returns null it stays null and is looked up again on the next call.
     */
    private static IBinder sSfManager;
    private static final int CLICK_SPACING_TIME = 200;

    /**
     * Cleared once the setTaskAnimation lookup fails; after that, both UI-first methods return
     * before touching the manager for the rest of the process.
     */
    private static boolean sNeedNotifyUiFirst = true;
    /**
     * Reflected setTaskAnimation method, resolved by whichever UI-first method runs first and then
     * reused by both.
     */
    private static Method sMethodBoost;

    /**
     * Asks the resource client for the launcher class for a GPU boost with the shorter timeout
     * value of 400; does nothing if no client is returned.
     */
    public static void notifyORMSAnimation() {
        OsenseResClient osenseResClient = OsenseResClient.get(Launcher.class);
        if (osenseResClient != null) {
            LogUtils.d(TAG, "notifyORMSAnimation");
            osenseResClient.osenseSetSceneAction(new OsenseSaRequest("", "OSENSE_ACTION_LAUNCHER_GPU_BOOST", OSENSE_TIME_OUT_TIME));
        }
    }

    /**
     * Same GPU boost request as notifyORMSAnimation, but through the client for the folder class
     * and with the longer timeout value of 850.
     */
    public static void notifyORMSFolderOpenOrClose() {
        OsenseResClient osenseResClient = OsenseResClient.get(Folder.class);
        if (osenseResClient != null) {
            LogUtils.d(TAG, "notifyORMSFolderOpenOrClose");
            osenseResClient.osenseSetSceneAction(new OsenseSaRequest("", "OSENSE_ACTION_LAUNCHER_GPU_BOOST", OSENSE_FOLDER_TIME_OUT_TIME));
        }
    }

    /**
     * Tells SurfaceFlinger that an animation is running for the given duration; a RemoteException
     * is logged, not thrown.
     */
    public static void notifySFAnimating(long animationDuration) {
        if (sSfManager == null) {
            sSfManager = ServiceManager.getService("SurfaceFlinger");
        }
        try {
            if (sSfManager != null) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.ui.ISurfaceComposer");
                    // Non-positive durations fall back to the short default: 0 or -1 sends 500,
                    // while 1200 is sent as 1200.
                    data.writeInt(animationDuration <= 0 ? (int) SF_SHORT_DURATION : (int) animationDuration);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait, and no reply
                    // parcel is needed.
                    sSfManager.transact(NOTIFY_ANIMATING, data, null, 1);
                } finally {
                    // The parcel comes from a pool and is recycled even when transact throws.
                    data.recycle();
                }
            }
        } catch (RemoteException e) {
            ExceptionLogger2.logError("notifySFAnimating. e = ", e, TAG);
        }
    }

    /**
     * Sends 1 or 0 for setHdr only when the feature is supported and startAnimation is true; a
     * call with startAnimation false never sends anything.
     */
    public static void notifySkipHDRStart(boolean startAnimation, boolean setHdr) {
        if (AppFeatureUtils.isSupportSkipHDR() && startAnimation) {
            DebugLogUtils.logValue("setHdr = ", TAG, setHdr);
            if (sSfManager == null) {
                sSfManager = ServiceManager.getService("SurfaceFlinger");
            }
            try {
                if (sSfManager != null) {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("android.ui.ISurfaceComposer");
                        data.writeInt(setHdr ? 1 : 0);
                        sSfManager.transact(NOTIFY_HDR_CAPTURE_SKIP, data, null, 1);
                    } finally {
                        data.recycle();
                    }
                }
            } catch (RemoteException e) {
                ExceptionLogger2.logError("notifySkipHDRStart. e = ", e, TAG);
            }
        }
    }

    public static void notifyUiFirstWhenAnimate(boolean isStarting, String SecondsName) {
        LogUtils.d(TAG, "notifyUiFirstWhenAnimate animating = " + isStarting + ", sNeedNotifyUiFirst = " + sNeedNotifyUiFirst + ", sceneName = " + SecondsName);

        //cpu吸附
        if (isStarting) {
            // Requests CPU resources under code 2006 on start and releases them under the same
            // code on stop, so each start call needs a matching stop call.
            LauncherBooster.getCpu().requestCpuResources(2006);
        } else {
            LauncherBooster.getCpu().releaseCpuResources(2006);
        }

        // Once reflection has failed, only the UI-first notice below is skipped; the CPU request
        // and release above still run, so a stop call releases what a start acquired.
        if (!sNeedNotifyUiFirst) {
            return;
        }

        //ui first 调大,preOplusUIFirstManager
        OplusUIFirstManager oplusUIFirstManager = OplusUIFirstManager.getInstance();
        if (oplusUIFirstManager != null) {
            // Looked up on the manager's runtime class with the six-parameter signature that both
            // invoke calls rely on; on failure the flag is cleared and this call ends.
            if (sMethodBoost == null) {
                try {
                    sMethodBoost = oplusUIFirstManager.getClass().getMethod("setTaskAnimation", String.class, int.class, int.class, int.class, String.class, String.class);
                } catch (NoSuchMethodException e) {
                    LogUtils.e(TAG, "notifyUiFirstWhenAnimate: ", e);
                    sNeedNotifyUiFirst = false;
                    return;
                }
            }
            if (sMethodBoost != null) {
                try {
                    // Reports the launcher package under scene 4 with this process id. A start
                    // sends the status pair "2" and "4", and a stop sends "1" and "0"; invocation
                    // errors are printed and swallowed.
                    sMethodBoost.invoke(oplusUIFirstManager, "com.android.launcher", LAUNCHER_SCENE_SI, android.os.Process.myPid(), 0, isStarting ? EXIT_ANIMATION_START : OPEN_ANIMATION_START, isStarting ? LAUNCHER_SI_START : ANIMATION_END);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.d(TAG, "Can't get an OplusUIFirstManager instance.");
        }
    }

    /**
     * @param pkg 启动的应用是哪一个。
     * @param isStarting 用来标识启动动画已经开始还是已经结束了。
     */
    public static void notifyUiFirstWhenWindowAnimate(boolean isTryingExitToHome, String pkg, boolean isStarting) {
        DebugLogger.logValue(TAG,
                new StringBuilder("notifyUiFirstWhenWindowAnimate isOpen = ").append(isTryingExitToHome)
                        .append(", pkg = ").append(pkg).append(", isStart = "), isStarting);
        // Unlike notifyUiFirstWhenAnimate, this method makes no CPU request, so a disabled
        // UI-first path turns the whole call into a no-op.
        if (!sNeedNotifyUiFirst) {
            return;
        }

        //ui first 调大,preOplusUIFirstManager
        OplusUIFirstManager oplusUIFirstManager = OplusUIFirstManager.getInstance();
        if (oplusUIFirstManager != null) {
            if (sMethodBoost == null) {
                try {
                    sMethodBoost = oplusUIFirstManager.getClass().getMethod("setTaskAnimation", String.class, int.class, int.class, int.class, String.class, String.class);
                } catch (NoSuchMethodException e) {
                    LogUtils.e(TAG, "notifyUiFirstWhenWindowAnimate: ", e);
                    sNeedNotifyUiFirst = false;
                    return;
                }
            }
            if (sMethodBoost != null) {
                try {
                    // Ending sends "0" whatever isTryingExitToHome is; starting sends "1" when
                    // isTryingExitToHome is true and "2" otherwise.
                    String animeStatus = ANIMATION_END;
                    if (isStarting) {
                        animeStatus = isTryingExitToHome ? OPEN_ANIMATION_START : EXIT_ANIMATION_START;
                    }
                    // Reports the given package under scene 5, with -1 for both int fields and
                    // "-1" as the first status string.
                    sMethodBoost.invoke(oplusUIFirstManager, pkg, START_EXIT_SCENE_SI, -1, -1, "-1", animeStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.d(TAG, "Can't get an OplusUIFirstManager instance.");
        }
    }

}
