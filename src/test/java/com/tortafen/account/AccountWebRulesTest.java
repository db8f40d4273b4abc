/*
 * Checks two rules of the account web layer under Robolectric. The first is how GetPassParse reads
 * a raw pass-code reply: output_data may be an array or a single object, and a reply that is not
 * JSON is also handled. The second is what WebAgent.PassCode.getPassCode gives when no account is
 * saved. Before that call the settings provider is registered under its authority and the
 * TelephonyManager shadow is given an IMEI, so the IMEI comes back as the pass code.
 */
package com.tortafen.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tortafen.account.utility.Sqlite.SettingsManagerContentProvider;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.GetPassParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountWebRulesTest {

    @Test
    public void passCodeAnswersAreReadFromArraysObjectsOrNotAtAll() {
        GetPassParse array = new GetPassParse("{\"output_code\":1,\"output_data\":[{\"code\":\"abc\"}]}");
        assertEquals(1, array.getResultCode());
        assertEquals("abc", array.getPassCode());
        // When output_data is one object instead of an array, the code is still read from it; a
        // negative output_code such as -4 keeps output_msg as the error message alongside it.
        GetPassParse object = new GetPassParse("{\"output_code\":-4,\"output_msg\":\"no\",\"output_data\":{\"code\":\"x\"}}");
        assertEquals(-4, object.getResultCode());
        assertEquals("no", object.getErrorMsg());
        assertEquals("x", object.getPassCode());
        // A body that is not JSON gives result code -2 and an empty pass code rather than
        // throwing.
        GetPassParse broken = new GetPassParse("<html>");
        assertEquals(-2, broken.getResultCode());
        assertEquals("", broken.getPassCode());
    }

    @Test
    public void withoutASavedAccountThePassCodeIsTheDeviceImei() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SettingsManagerContentProvider.class, "com.android.launcher.tortafen");
        // Robolectric's TelephonyManager has no IMEI until the shadow is given one.
        shadowOf(context.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        assertEquals("356938035643809", WebAgent.PassCode.getPassCode(context));
    }
}
