// Stand-in for the app store's sign-in and pay SDK (com.privilin.plugin.hmpad), which is not part
// of this program. There is no account server: nobody is ever signed in and sign-in fails.
package com.privilin.plugin.hmpad;

import android.app.Activity;
import android.content.Context;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnLoginListener;

import java.util.ArrayList;
import java.util.List;

public class HMPay {
    private static final List<OnLoginListener> sLoginListeners = new ArrayList<>();
    private static ZHPayUserInfo sUserInfo;

    public static void init(Context context, boolean landscape, String appId, String appKey,
            boolean debug, int channel) {
    }

    public static void setIsLauncher(boolean isLauncher) {
    }

    public static void setLoginListener(OnLoginListener listener) {
        sLoginListeners.add(listener);
    }

    public static void removeLoginListener(OnLoginListener listener) {
        sLoginListeners.remove(listener);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static boolean isLogined() {
        return sUserInfo != null;
    }

    public static ZHPayUserInfo getUserInfo() {
        return sUserInfo;
    }

    /** No account server answers: the listener hears that sign-in failed. */
    public static void login(Activity activity, OnLoginListener listener) {
        listener.onLoginFailed(new ZHErrorInfo(-1, "no account service"));
    }

    /** Signs in again with the saved account; there is none. */
    public static void againLoad(Context context) {
    }

    public static void logOut() {
        sUserInfo = null;
        for (OnLoginListener listener : new ArrayList<>(sLoginListeners)) {
            listener.onLogOut();
        }
    }

    /** Whether the user center has news: never without a user. */
    public static boolean getRedRound() {
        return false;
    }

    public static void startUserCenter(Activity activity) {
    }
}
