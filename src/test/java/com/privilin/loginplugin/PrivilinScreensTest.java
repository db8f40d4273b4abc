/*
 * Drives the plugin's login, web, voucher, pay, recharge and props screens under Robolectric. Each
 * test builds the activity with the extras it reads, then clicks views or sends keys and checks
 * what the screen shows, whether it finishes and what it hands back. Views are found either by
 * fixed numeric ids or by walking child positions from the content root, so a change in layout
 * order breaks the walks. The screens share the ZHLoginSDK and ZHUserInfo singletons, so tests
 * that change them either restore them in finally or set them up first through signIn. Two tests
 * read login error codes through an OnLoginListener instead of reading the screen.
 */
package com.privilin.loginplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.activities.ZHMyPropsActivity;
import com.privilin.loginplugin.activities.ZHVipPrivilegeActivity;
import com.privilin.loginplugin.activities.ZHVoucherActivity;
import com.privilin.loginplugin.activities.ZHWebControlActivity;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.loginplugin.views.ImageAndTextDialog;
import com.privilin.loginplugin.views.ZHSingleSelectCheckBoxs;
import com.privilin.loginplugin.views.fragment.PayVoucherFragment;
import com.privilin.payPlugin.activities.PayWebControlActivity;
import com.privilin.payPlugin.activities.ZHPayActivity;
import com.privilin.payPlugin.activities.ZHReChargeActivity;
import com.privilin.payPlugin.protocol.getactivity.PropsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivilinScreensTest {

    @Test
    public void loginScreenShowsItsFormAndALoginWithoutTheAccountServiceFails() {
        // Collects the code of each failure the listener sees; the assertion expects exactly one
        // entry, so a second failure from the same click would fail the test.
        List<Integer> failures = new ArrayList<>();
        // The listener is registered on the shared SDK singleton instead of being passed to a
        // call, so the test relies on the screen reporting its failure to registered listeners.
        ZHLoginSDK.getInstance().addLoginListener(new OnLoginListener() {
            public void onLoginSuccess(ZHPayUserInfo userInfo) {
            }

            public void onLoginFailed(ZHErrorInfo errorInfo) {
                failures.add(errorInfo.code);
            }

            public void onLogOut() {
            }
        });
        // setup() drives the activity through create, start and resume, so the layout exists
        // before the lookups below.
        ZHLoginActivity activity = Robolectric.buildActivity(ZHLoginActivity.class,
                new Intent().putExtra("event_code", 240)).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The form is reached by position: the content root's first child, then its first child,
        // whose children 0 and 1 are the two text fields and 2 the view clicked below. Reordering
        // that layout breaks these casts.
        ViewGroup form = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("player1");
        ((EditText) form.getChildAt(1)).setText("secret");
        // With no account service set up in the test, this click is expected to report
        // LOGIN_NOT_INIT once and nothing else.
        form.getChildAt(2).performClick();
        assertEquals(List.of(ErrorCodes.LOGIN_NOT_INIT), failures);
    }

    @Test
    public void aLoginWhileSignedInIsRefusedAndKeepsTheSession() {
        List<Integer> failures = new ArrayList<>();
        ZHLoginSDK sdk = ZHLoginSDK.getInstance();
        // The singleton's status is saved so finally can put it back; without that, tests that run
        // later would see a signed-in SDK.
        int status = sdk.getStatus();
        // The test expects isLogined() to report true under status 5, as the assertion below
        // checks.
        sdk.setStatus(5);
        try {
            // The refusal is expected synchronously: the failure list is checked as soon as login
            // returns, with no waiting, and the status must still read as signed in.
            sdk.login(ZHUserInfo.getInstance(), "secret", new OnLoginListener() {
                public void onLoginSuccess(ZHPayUserInfo userInfo) {
                }

                public void onLoginFailed(ZHErrorInfo errorInfo) {
                    failures.add(errorInfo.code);
                }

                public void onLogOut() {
                }
            }, RuntimeEnvironment.getApplication(), false);
            assertEquals(List.of(ErrorCodes.LOGIN_ALREADY_LOGGED), failures);
            assertTrue(sdk.isLogined());
        } finally {
            sdk.setStatus(status);
        }
    }

    @Test
    public void imageAndTextMessageShowsItsPictureAndClosesOnlyByItsButton() {
        ImageAndTextDialog activity = Robolectric.buildActivity(ImageAndTextDialog.class).setup().get();
        // The view with the first id must exist and the view with the second id must carry a
        // background; the second is the only control that closes the screen.
        assertTrue(activity.findViewById(0x00110003) != null);
        assertTrue(activity.findViewById(0x00100001).getBackground() != null);
        // Back is sent straight to onKeyDown, and the screen must stay open, so only the click
        // below can close it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.findViewById(0x00100001).performClick();
        assertTrue(activity.isFinishing());
        // Closing is also expected to leave the singleton's loginMode at 2, a shared field that
        // tests run later can see.
        assertEquals(2, ZHLoginSDK.getInstance().loginMode);
    }

    @Test
    public void webPageScreenTakesThePageTitleAndClosesByItsButton() {
        // The URL carries a percent-encoded zhtitle query parameter; once the page finishes, the
        // bar is expected to show that title in place of the default one.
        String url = "http://localhost/help?zhtitle=%E5%B8%AE%E5%8A%A9";
        ZHWebControlActivity activity = Robolectric.buildActivity(ZHWebControlActivity.class, new Intent()
                .putExtra("url", url).putExtra("default_title", "VIP")).setup().get();
        ViewGroup bar = activity.findViewById(1050369);
        // The WebView is found as the second child of the title bar's parent, so it must sit
        // directly after the bar in that layout.
        WebView web = (WebView) ((ViewGroup) bar.getParent()).getChildAt(1);
        assertEquals("VIP", ((android.widget.TextView) bar.getChildAt(0)).getText().toString());
        // Robolectric loads no pages, so the test calls onPageFinished itself on the client the
        // screen registered.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("帮助", ((android.widget.TextView) bar.getChildAt(0)).getText().toString());
        activity.findViewById(1050370).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipPrivilegeScreenShowsItsPageUnderItsTitleAndBackCloses() {
        ZHVipPrivilegeActivity activity = Robolectric.buildActivity(ZHVipPrivilegeActivity.class, new Intent()
                .putExtra("url", "http://localhost/vip").putExtra("title", "VIP")).setup().get();
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The url extra must reach the WebView unchanged; the WebView sits at child 1 of the
        // content's main layout.
        assertEquals("http://localhost/vip", shadowOf((WebView) main.getChildAt(1)).getLastLoadedUrl());
        // Unlike the image-and-text message, this screen closes on back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payPageScreenLoadsThePayPageAndBackCancelsIt() {
        // The view walk is the same as on the VIP screen, but the url arrives under pay_url and
        // the name under pay_type_name.
        PayWebControlActivity activity = Robolectric.buildActivity(PayWebControlActivity.class, new Intent()
                .putExtra("pay_url", "http://localhost/pay").putExtra("pay_type_name", "Pay")).setup().get();
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/pay", shadowOf((WebView) main.getChildAt(1)).getLastLoadedUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voucherScreenFromThePayScreenListsThePayVouchersUnderItsTitle() {
        // The from extra names the calling screen; given ZHPayActivity, the screen is expected to
        // fill its fragment container with a PayVoucherFragment.
        ZHVoucherActivity activity = Robolectric.buildActivity(ZHVoucherActivity.class,
                new Intent().putExtra("from", "ZHPayActivity")).setup().get();
        ViewGroup bar = activity.findViewById(1048579);
        assertEquals("我的代金券", ((android.widget.TextView) bar.getChildAt(0)).getText().toString());
        // The lookup finds the fragment only because its transaction has already run, which
        // happens while setup() drives the activity through start.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(1048592) instanceof PayVoucherFragment);
        activity.findViewById(1048577).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Stores a user with a name and SECURE_LEVEL_1 in the SDK so the pay and recharge screens open
     * signed in. It edits the shared ZHUserInfo singleton in place, so these fields stay set for
     * tests that run afterwards.
     */
    private static void signIn() {
        ZHUserInfo user = ZHUserInfo.getInstance();
        user.userName = "player1";
        user.secureLevel = ZHUserInfo.SECURE_LEVEL_1;
        ZHLoginSDK.getInstance().setUserInfo(user);
    }

    @Test
    public void payScreenShowsItsAmountAndPayTypesAndAPaymentWithoutTheBillingServiceIsUnpaid() {
        signIn();
        ZHPayActivity activity = Robolectric.buildActivity(ZHPayActivity.class).setup().get();
        // No amount extra is given, and the label is expected to show 0.0.
        assertEquals("金额：0.0元", ((TextView) activity.findViewById(1048597)).getText().toString());
        // Two views are clicked in order; with no billing server, the screen must show a toast
        // ending in the unpaid text and then finish.
        activity.findViewById(1048608).performClick();
        activity.findViewById(1048578).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("unpaid: no billing server"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rechargeScreenShowsItsPayTypesAndAsksForAnAmountBeforeRecharging() {
        signIn();
        ZHReChargeActivity activity = Robolectric.buildActivity(ZHReChargeActivity.class).setup().get();
        // The same two ids as in the pay test are clicked, but with no amount entered the screen
        // only shows a toast asking for one and stays open.
        activity.findViewById(1048608).performClick();
        activity.findViewById(1048578).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void propsScreenFromTheRechargeScreenHandsItsPropBack() {
        // The prop travels as a Serializable extra, so the result holds a deserialized copy; its
        // count of 2 is what the test reads back to show the same prop was returned.
        PropsInfo prop = new PropsInfo();
        prop.setCount("2");
        ZHMyPropsActivity activity = Robolectric.buildActivity(ZHMyPropsActivity.class, new Intent()
                .putExtra("from", "BaseRechargeView").putExtra("prop", prop)).setup().get();
        // When opened from BaseRechargeView, this click must set result code 999, return the prop
        // under the prop key and finish.
        activity.findViewById(1048580).performClick();
        assertEquals(999, shadowOf(activity).getResultCode());
        assertEquals("2", ((PropsInfo) shadowOf(activity).getResultIntent().getSerializableExtra("prop")).getCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void amountSelectorGivenNewAmountsShowsAndSelectsOnlyThem() {
        ZHSingleSelectCheckBoxs selector = new ZHSingleSelectCheckBoxs(RuntimeEnvironment.getApplication());
        Map<Integer, String> amounts = new HashMap<>();
        amounts.put(0, "10");
        amounts.put(1, "20");
        // The first call fills the selector with two amounts and a value of 15, so the second call
        // has to replace what is shown, not add to it.
        selector.setData(15f, "ZHReChargeView", amounts);
        Map<Integer, String> newAmounts = new HashMap<>();
        newAmounts.put(0, "30");
        newAmounts.put(1, "50");
        newAmounts.put(2, "100");
        // No new amount reaches the minimum, so the last one is selected.
        selector.setData(1000f, "ZHReChargeView", newAmounts);
        // After the second call, the selector is expected to hold one child that itself holds one
        // child, and getMoney to return 100, the last of the new amounts.
        assertEquals(1, selector.getChildCount());
        assertEquals(1, ((ViewGroup) selector.getChildAt(0)).getChildCount());
        assertEquals("100", selector.getMoney());
    }
}
