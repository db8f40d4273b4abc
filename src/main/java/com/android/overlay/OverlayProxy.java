/*
 * Wraps an overlay service binder in one of three IOverlayProxy implementations chosen by feature
 * flags, then forwards launcher lifecycle, scroll, window and recents calls to it. Each instance
 * method checks for null first and returns a neutral default when there is no delegate. Static
 * helpers build the bind Intent from the same flags and from a process-wide assistant screen type.
 * The intent's package and action are chosen by the same decision order, which keeps the two in
 * step.
 */
package com.android.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.android.common.config.Constants;
import com.android.common.config.FeatureOption;
import com.google.android.libraries.gsa.launcherclient.GoogleOverlay;
import com.heytap.assist.BreenoEntryRunnable;
import com.heytap.assist.ILauncherOverlay;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.leftscreen.HiAssistantOverlay;

/**
 * Instances come from Builder.create, which always supplies a delegate. The null checks below
 * matter only when the public constructor is given null.
 */
public class OverlayProxy {
    public static final int ASSISTANT_SCREEN_TYPE_GOOGLE = 2;
    public static final int ASSISTANT_SCREEN_TYPE_SHELF = 1;
    private static final String ASSIST_ACTION_GOOGLE = "com.android.launcher3.WINDOW_OVERLAY";
    private static final String ASSIST_ACTION_HEYTAP = "heytap.intent.action.assistantscreen.window.server";
    private static final String ASSIST_ACTION_HIASSISTANT = "com.oplus.leftscreen.coreservice";
    public static final String ASSIST_PACKAGE;
    public static final String ASSIST_PACKAGE_GOOGLE = "com.google.android.googlequicksearchbox";
    private static final int ASSIST_PARAM_GOOGLE_CV = 9;
    private static final int ASSIST_PARAM_GOOGLE_V = 7;
    public static final String ASSIST_SCREEN_STATEMENT = "support_check_assistantscreen_statement";
    public static final String HEYTAP_BLUR_META_DATA = "com.oplus.assistantscreen.support.overscroll_blur";
    public static final String HEYTAP_OVERLAY_PACKAGE = "com.coloros.assistantscreen";
    public static final String HEYTAP_SHELF_SUPPORT_META_DATA = "com.oplus.assistantscreen.support.export_shelf";
    public static final String REALME_IS_SUPPORT_PULL_DOWN = "com.oplus.leftscreen.is_support_pull_down";
    public static final String REALME_OVERLAY_PACKAGE = "com.oplus.leftscreen";
    public static final String SEARCH_META_DATA = "SupportRepeatStart";
    private static final String TAG = "LauncherClient-OverlayProxy";
    /**
     * Process-wide and not synchronized. It is read by getOverlayAction and getOverlayPackageName,
     * so it should be set before getIntent is built.
     */
    private static int sAssistScreenType = ASSISTANT_SCREEN_TYPE_GOOGLE;
    /**
     * Final, so the delegate chosen at construction stays for the life of this proxy.
     */
    private final IOverlayProxy mOverlay;

    public static class Builder {
        /**
         * Uses the same flag order as OverlayCallbackProxy, so the binder wrapper and the callback
         * implementation come from the same branch.
         */
        public static OverlayProxy create(IBinder iBinder) {
            IOverlayProxy proxy;
            if (FeatureOption.isSupportRealmeHiAssistant()) {
                proxy = new HiAssistantOverlay(iBinder);
            } else if (OverlayUtils.selectedGoogleAssistantScreen()) {
                proxy = new GoogleOverlay(iBinder);
            } else {
                // Here the binder is turned into the AIDL interface with Stub.asInterface and
                // stored on the entry object. In the other branches the binder is passed to the
                // constructor.
                BreenoEntryRunnable entry = new BreenoEntryRunnable();
                proxy = entry;
                entry.mLauncherOverlay = ILauncherOverlay.Stub.asInterface(iBinder);
            }
            return new OverlayProxy(proxy, 0);
        }
    }

    static {
        // Copied from Constants once, when the class is first loaded.
        ASSIST_PACKAGE = Constants.Packages.ASSIST_PACKAGE;
    }


    public static int getAssistScreenType() {
        return sAssistScreenType;
    }

    /**
     * Package and action come from the two helpers below, so the intent's target always follows
     * the current flags and sAssistScreenType.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        String overlayPackageName = getOverlayPackageName();
        intent.setPackage(overlayPackageName);
        intent.setAction(getOverlayAction(context));
        if (!FeatureOption.isSupportRealmeHiAssistant() && FeatureOption.isSupportGoogleAssistant() && ASSIST_PACKAGE_GOOGLE.equals(overlayPackageName) && context != null) {
            intent.setData(Uri.parse("app://" + context.getPackageName() + ":" + android.os.Process.myUid()).buildUpon().appendQueryParameter("v", Integer.toString(ASSIST_PARAM_GOOGLE_V)).appendQueryParameter("cv", Integer.toString(ASSIST_PARAM_GOOGLE_CV)).build());
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getIntent " + intent + ", data " + intent.getData());
        }
        return intent;
    }

    /**
     * The first matching rule wins. HiAssistant support decides first, a non-export build comes
     * next, then the shelf type when shelf support is on, and last the google assistant flag.
     */
    public static String getOverlayAction(Context context) {
        if (FeatureOption.isSupportRealmeHiAssistant()) {
            return ASSIST_ACTION_HIASSISTANT;
        }
        if (!FeatureOption.isExp) {
            return ASSIST_ACTION_HEYTAP;
        }
        // A shelf type only counts when shelf support is also on. Otherwise the google flag below
        // decides.
        if (sAssistScreenType == ASSISTANT_SCREEN_TYPE_SHELF && FeatureOption.getSSupportShelfAssistant()) {
            return ASSIST_ACTION_HEYTAP;
        }
        return FeatureOption.isSupportGoogleAssistant() ? ASSIST_ACTION_GOOGLE : ASSIST_ACTION_HEYTAP;
    }

    /**
     * Mirrors getOverlayAction rule for rule, so a change to one needs the same change to the
     * other, or the intent would pair a package with the wrong action.
     */
    public static String getOverlayPackageName() {
        if (FeatureOption.isSupportRealmeHiAssistant()) {
            return REALME_OVERLAY_PACKAGE;
        }
        if (!FeatureOption.isExp) {
            return ASSIST_PACKAGE;
        }
        // For example, an export build with the type set to 1 and shelf support on returns
        // ASSIST_PACKAGE, even when the google flag is set.
        if (sAssistScreenType == ASSISTANT_SCREEN_TYPE_SHELF && FeatureOption.getSSupportShelfAssistant()) {
            return ASSIST_PACKAGE;
        }
        return FeatureOption.isSupportGoogleAssistant() ? ASSIST_PACKAGE_GOOGLE : ASSIST_PACKAGE;
    }

    /**
     * Any int is stored. Only ASSISTANT_SCREEN_TYPE_SHELF is tested, so every other value takes
     * the google or default path.
     */
    public static void setAssistScreenType(int type) {
        sAssistScreenType = type;
    }

    /**
     * The int argument is ignored, and this simply calls the private constructor.
     */
    public OverlayProxy(IOverlayProxy iOverlayProxy, int i) {
        this(iOverlayProxy);
    }

    /**
     * Returns -1 when there is no delegate, so callers cannot tell that case apart from a delegate
     * that itself returns -1.
     */
    public int checkoutAssistantAllowDrag(String tag) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            return iOverlayProxy.checkoutAssistantAllowDrag(tag);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "checkoutAssistantAllowDrag, mOverlay == null");
        }
        return -1;
    }

    public void closeAlphaOverlay() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.closeAlphaOverlay();
        }
    }

    public void closeOverlay(int options) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.closeOverlay(options);
        }
    }

    public void endScroll() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.endScroll();
        }
    }

    public void endScrollWithVelocity(float velocity) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.endScrollWithVelocity(velocity);
        }
    }

    /**
     * Gives null when there is no delegate. The boolean queries below give false in that case.
     */
    public String getVoiceSearchLanguage() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        return iOverlayProxy != null ? iOverlayProxy.getVoiceSearchLanguage() : null;
    }

    public boolean hasOverlayContent() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        return iOverlayProxy != null && iOverlayProxy.hasOverlayContent();
    }

    public boolean isVoiceDetectionRunning() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        return iOverlayProxy != null && iOverlayProxy.isVoiceDetectionRunning();
    }

    public void onDestory() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onDestory();
        }
    }

    public void onGestureSwipeUp(String gesture) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onGestureSwipeUp(gesture);
        }
    }

    public boolean onInterceptBackEvent() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        return iOverlayProxy != null && iOverlayProxy.onInterceptBackEvent();
    }

    public void onPause() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onPause();
        }
    }

    public void onProfileChanged(boolean landscape, boolean multiWindow) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onProfileChanged(landscape, multiWindow);
        }
    }

    /**
     * The return value only reports whether the call was forwarded, not any result from the
     * delegate.
     */
    public boolean onRecentsAnimationFinished(Bundle bundle) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy == null) {
            return false;
        }
        iOverlayProxy.onRecentsAnimationFinished(bundle);
        return true;
    }

    public void onRecentsAnimationStart() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onRecentsAnimationStart();
        }
    }

    public void onRecentsAnimationSurfaceSave(Bundle bundle) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onRecentsAnimationSurfaceSave(bundle);
        }
    }

    public void onResume() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onResume();
        }
    }

    public void onScroll(float progress) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onScroll(progress);
        }
    }

    /**
     * Like onRecentsAnimationFinished, true only means a delegate received the bundle.
     */
    public boolean onShellRecentsTransitionFinished(Bundle bundle) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy == null) {
            return false;
        }
        iOverlayProxy.onShellRecentsTransitionFinished(bundle);
        return true;
    }

    public void onStart() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onStart();
        }
    }

    public void onStop() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onStop();
        }
    }

    public void onViewAlphaChanged(float alpha) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.onViewAlphaChanged(alpha);
        }
    }

    public void openAlphaOverlay() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.openAlphaOverlay();
        }
    }

    public void openOverlay(int options) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.openOverlay(options);
        }
    }

    public void requestVoiceDetection(boolean start) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.requestVoiceDetection(start);
        }
    }

    public void setActivityState(int state) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.setActivityState(state);
        }
    }

    public void startScroll() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.startScroll();
        }
    }

    /**
     * Gives false without a delegate. Otherwise it returns the delegate's own answer.
     */
    public boolean startSearch(byte[] bArr, Bundle bundle) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        return iOverlayProxy != null && iOverlayProxy.startSearch(bArr, bundle);
    }

    public void unusedMethod() throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.unusedMethod();
        }
    }

    /**
     * Passes the callback wrapper itself, not a binder. The delegate must pull out the interface
     * it needs, for example through the casting getters.
     */
    public void windowAttached(WindowManager.LayoutParams layoutParams, OverlayCallbackProxy overlayCallbackProxy, int options) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.windowAttached(layoutParams, overlayCallbackProxy, options);
        }
    }

    /**
     * Bundle-based form of windowAttached, with no options argument.
     */
    public void windowAttached2(Bundle bundle, OverlayCallbackProxy overlayCallbackProxy) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.windowAttached2(bundle, overlayCallbackProxy);
        }
    }

    /**
     * Forwards the flag unchanged, so the delegate can tell a configuration change from a real
     * detach.
     */
    public void windowDetached(boolean isChangingConfigurations) throws RemoteException {
        IOverlayProxy iOverlayProxy = this.mOverlay;
        if (iOverlayProxy != null) {
            iOverlayProxy.windowDetached(isChangingConfigurations);
        }
    }

    /**
     * Stores the delegate as given, including null. Every public method checks for null before
     * forwarding.
     */
    private OverlayProxy(IOverlayProxy iOverlayProxy) {
        this.mOverlay = iOverlayProxy;
    }
}
