/*
 * Checks that the pay and recharge screens act when a web or login page closes. Each test signs
 * in, builds the pay or recharge activity and leaves it running so that its receiver stays
 * registered. It then closes the other page and idles the main looper so the broadcast and any
 * posted work run. With no billing server, the repeated payment ends unpaid.
 */
package com.privilin.payPlugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.activities.ZHWebControlActivity;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.activities.ZHPayActivity;
import com.privilin.payPlugin.activities.ZHReChargeActivity;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The pay and recharge views' receivers of the login and web pages' close broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PayCloseReceiversTest {

    @Test
    public void closingThePayWebPageWhileThePayScreenShowsChecksTheOrderWhichIsUnpaid() {
        signIn();
        List<String> failures = new ArrayList<>();
        Robolectric.buildActivity(ZHPayActivity.class).setup();
        // A listener on the shared pay core collects the desc of each failure.
        PayManager.getInstance().getPayManagerCore().addPayListener(new OnPayListener() {
            public void onPaySuccess(ZHPayOrderInfo orderInfo) {
            }

            public void onPayFailed(ZHPayOrderInfo orderInfo, ZHErrorInfo error) {
                failures.add(error.desc);
            }
        });
        // The close_notify page is set up and at once destroyed. That closing is what is expected
        // to reach the still-running pay screen.
        Robolectric.buildActivity(ZHWebControlActivity.class, new Intent()
                .putExtra("url", "http://localhost/close_notify")).setup().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("unpaid: no billing server"), failures);
    }

    @Test
    public void closingTheLoginPageSignedInWhileTheRechargeScreenShowsRechargesAgainWhichFails() {
        signIn();
        Robolectric.buildActivity(ZHReChargeActivity.class).setup();
        int status = ZHLoginSDK.getInstance().getStatus();
        // Status 5 counts as signed in; it is restored in finally.
        ZHLoginSDK.getInstance().setStatus(5);
        try {
            ZHLoginActivity login = Robolectric.buildActivity(ZHLoginActivity.class,
                    new Intent().putExtra("event_code", 240)).setup().get();
            // Finishing the login page while signed in makes the recharge screen recharge again,
            // which fails and shows an unpaid toast.
            login.finish();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("unpaid: no billing server"));
        } finally {
            ZHLoginSDK.getInstance().setStatus(status);
        }
    }

    /**
     * Fills the shared ZHUserInfo with a name and secure level and hands it to the SDK.
     */
    private static void signIn() {
        ZHUserInfo user = ZHUserInfo.getInstance();
        user.userName = "player1";
        user.secureLevel = ZHUserInfo.SECURE_LEVEL_1;
        ZHLoginSDK.getInstance().setUserInfo(user);
    }
}
