/*
 * Drives the account screens under Robolectric. Each test starts one activity with the intent its
 * getIntent builds, taps its views, and then checks field errors, started activities, broadcasts,
 * stored settings or toasts. SettingsManagerContentProvider is registered before every test so the
 * settings the screens read and write have a provider behind them. The countdown and timeout tests
 * advance the main looper's clock instead of really waiting.
 */
package com.tortafen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tortafen.account.kkbox.KkboxLoginDialogActivity;
import com.tortafen.account.ui.AdsClauseActivity;
import com.tortafen.account.ui.CaptchaActivity;
import com.tortafen.account.ui.ChangePasswordActivity;
import com.tortafen.account.ui.LoginActivity;
import com.tortafen.account.ui.ResetPasswordActivity;
import com.tortafen.account.ui.StartRegistrationActivity;
import com.tortafen.account.ui.SuspendedErrorActivity;
import com.tortafen.account.ui.UnBindDialogActivity;
import com.tortafen.account.ui.UnknownErrorActivity;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.utility.Sqlite.SettingsManagerContentProvider;
import com.tortafen.accountsystem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void provider() {
        // Runs before each test, registering the settings provider under the authority the
        // screens' settings go through.
        Robolectric.setupContentProvider(SettingsManagerContentProvider.class, "com.android.launcher.tortafen");
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass makes the intent explicit for the given type, whatever component the passed
        // intent named.
        return Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void loginRefusesEmptyAndMalformedPasswords() {
        LoginActivity activity = start(LoginActivity.class, LoginActivity.getIntent(context, "0912345678"));
        assertEquals("0912345678", ((TextView) activity.findViewById(R.id.textview_phonenumber)).getText().toString());
        activity.findViewById(R.id.button_login).performClick();
        // An empty password is refused with an error on the password field.
        assertTrue(error(activity, R.id.edittext_password).contains("空白"));
        ((EditText) activity.findViewById(R.id.edittext_password)).setText("a b");
        activity.findViewById(R.id.button_login).performClick();
        // A password containing a space passes the empty check but fails the format check.
        assertTrue(error(activity, R.id.edittext_password).contains("格式"));
        // Neither refusal starts another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetPasswordNeedsMatchingConfirmation() {
        ResetPasswordActivity activity = start(ResetPasswordActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.edittext_password)).setText("abc123");
        ((EditText) activity.findViewById(R.id.edittext_confirm_password)).setText("abc124");
        activity.findViewById(R.id.button_login).performClick();
        // Only the confirmation field is marked; the password itself passes.
        assertNull(error(activity, R.id.edittext_password));
        assertTrue(error(activity, R.id.edittext_confirm_password).contains("不同"));
    }

    @Test
    public void changePasswordRefusesEmptyPassword() {
        ChangePasswordActivity activity = start(ChangePasswordActivity.class, new Intent());
        activity.findViewById(R.id.button_login).performClick();
        assertTrue(error(activity, R.id.edittext_password).contains("空白"));
    }

    @Test
    public void captchaKeypadTypesClearsAndChecksTheCode() {
        CaptchaActivity activity = start(CaptchaActivity.class,
                CaptchaActivity.getIntent(context, "0912345678", CaptchaActivity.KEY_PHONE_REGISTER));
        // The keypad widget's first child holds the key rows. Row 0 starts with the 1 and 2 keys,
        // and row 3 starts with the clear key, which wipes the whole code.
        ViewGroup keys = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.custom_keyboard_widget)).getChildAt(0);
        ((ViewGroup) keys.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) keys.getChildAt(0)).getChildAt(1).performClick();
        EditText captcha = activity.findViewById(R.id.edittext_captcha);
        assertEquals("12", captcha.getText().toString());
        ((ViewGroup) keys.getChildAt(3)).getChildAt(0).performClick();
        assertEquals("", captcha.getText().toString());
        activity.findViewById(R.id.button_agree).performClick();
        // Agreeing with an empty code sets an error instead of moving on.
        assertNotNull(captcha.getError());
    }

    @Test
    public void agreeingToTermsStoresItAndOpensTheAdsClause() {
        StartRegistrationActivity activity = start(StartRegistrationActivity.class, StartRegistrationActivity.getIntent(context));
        activity.findViewById(R.id.button_online).performClick();
        // Tapping the button stores AGREE in the settings and starts AdsClauseActivity next.
        assertEquals(SettingsManager.User.PrivacyAndTermsState.AGREE.getValue(), SettingsManager.User.getPrivacyAndTermsState(context));
        assertEquals(AdsClauseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void suspendedScreenShowsTheSimId() {
        // The screen must show the subscriber id read from TelephonyManager.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("466920123456789");
        SuspendedErrorActivity activity = start(SuspendedErrorActivity.class, SuspendedErrorActivity.getIntent(context));
        assertTrue(((TextView) activity.findViewById(R.id.textView_imsi)).getText().toString().contains("466920123456789"));
    }

    @Test
    public void unbindCountsDownThenAsksForFactoryReset() {
        UnBindDialogActivity activity = start(UnBindDialogActivity.class, new Intent());
        // Advancing 12 seconds runs the countdown to its end: the dialog finishes, and its last
        // broadcast carries the factory_reset action.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        Intent last = shadowOf(activity).getBroadcastIntents().get(shadowOf(activity).getBroadcastIntents().size() - 1);
        assertEquals("factory_reset", last.getStringExtra("action"));
    }

    @Test
    public void unknownErrorScreenStarts() {
        // The error screen starts with the extra x and stays open.
        UnknownErrorActivity activity = start(UnknownErrorActivity.class, UnknownErrorActivity.getIntent(context, "x"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void kkboxLoginTimesOutAndCloses() {
        KkboxLoginDialogActivity activity = start(KkboxLoginDialogActivity.class, KkboxLoginDialogActivity.getIntent(context));
        // After 11 seconds with no login, the dialog is expected to time out with a failure toast
        // and close.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("KKBOX登入失敗", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void kkboxLoginSoonAfterAnotherKeepsItsOwnTimeout() {
        start(KkboxLoginDialogActivity.class, KkboxLoginDialogActivity.getIntent(context));
        // The first dialog is dismissed early, while its own timeout may still be pending.
        KkboxLoginDialogActivity.dismissLoginDialog(context);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        KkboxLoginDialogActivity second = start(KkboxLoginDialogActivity.class, KkboxLoginDialogActivity.getIntent(context));
        // Six more seconds makes 11 since the first dialog but only 6 since the second. The second
        // must therefore still be open: only its own timeout may close it.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(second.isFinishing());
    }
}
