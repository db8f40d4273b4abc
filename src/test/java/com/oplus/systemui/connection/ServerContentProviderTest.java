/*
 * Exercises ServerContentProvider's call path through a real ContentResolver. A static call
 * handler, set per test and cleared in tearDown, receives a context that holds the method and the
 * host info unwrapped from the extras. Extras built by VersionRouter.wrapper carry a usable client
 * version, while hand-built extras that lack one yield no host info. With no handler the call
 * answers null, and a handler that throws yields response code 9001. The last test puts
 * AdServerProvider under the same authority and follows a list request to its callback binder.
 */
package com.oplus.systemui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;

import com.oplus.systemui.ad.AdServerProvider;
import com.oplus.systemui.bridge.shortlived.client.v1.connect.ServerConnectExtras;
import com.oplus.systemui.connection.protocol.Protocol;
import com.oplus.systemui.connection.protocol.ResponseCode;
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1;
import com.oplus.systemui.connection.protocol.business.v1.IAdListResultCallback;
import com.oplus.systemui.connection.version.VersionRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registering under AD_PROVIDER_AUTHORITY is what makes the getConnectUri() calls below
        // reach this provider.
        Robolectric.setupContentProvider(ServerContentProvider.class, Protocol.AD_PROVIDER_AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        // The handler is static, so leaving it set would leak into later tests, including the case
        // that expects no handler.
        ServerContentProvider.setCallHandler(null);
    }

    private Bundle call(String method) {
        // VersionRouter.wrapper(null, null) supplies the client version extras. The "arg" string
        // is never checked by any test.
        return resolver.call(Protocol.INSTANCE.getConnectUri(), method, "arg",
                VersionRouter.INSTANCE.wrapper(null, null));
    }

    @Test
    public void callReachesHandlerWithUnwrappedClientVersion() {
        ServerContentProvider.setCallHandler(context -> {
            Bundle b = new Bundle();
            b.putString("method", context.getMethod());
            b.putString("client", context.getHostAppInfo().getClientVersion().getVersionName());
            return b;
        });
        Bundle result = call("requestAdList");
        assertEquals("requestAdList", result.getString("method"));
        // The handler sees the same version name that VersionRouter reports, so the version passes
        // through the extras unchanged.
        assertEquals(VersionRouter.INSTANCE.getClientVersion().getVersionName(), result.getString("client"));
    }

    @Test
    public void extrasWithoutClientVersionGiveNoHostInfo() {
        ServerContentProvider.setCallHandler(context -> {
            Bundle b = new Bundle();
            b.putBoolean("hostInfo", context.getHostAppInfo() != null);
            return b;
        });
        Bundle extras = new Bundle();
        // The first call has a name but no code, and the second has a code but a blank name. Both
        // count as having no client version, so host info is null each time.
        extras.putString("clientVersionName", "2.0.1");
        assertFalse(resolver.call(Protocol.INSTANCE.getConnectUri(), "m", null, extras).getBoolean("hostInfo"));
        extras.putInt("clientVersionCode", 201);
        extras.putString("clientVersionName", " ");
        assertFalse(resolver.call(Protocol.INSTANCE.getConnectUri(), "m", null, extras).getBoolean("hostInfo"));
    }

    @Test
    public void noHandlerGivesNullAndFailingHandlerGives9001() {
        // With no handler set the call returns null rather than an error bundle. The 9001 code
        // appears only when a handler throws.
        assertNull(call("requestAdList"));
        ServerContentProvider.setCallHandler(context -> {
            throw new IllegalStateException("boom");
        });
        assertEquals(9001, call("requestAdList").getInt(Protocol.SERVER_RESPONSE_CODE));
    }

    @Test
    public void systemUiAdServerAnswersTheLauncherWithNoAds() {
        // The same authority now maps to AdServerProvider, so the calls below reach it instead of
        // ServerContentProvider.
        Robolectric.setupContentProvider(AdServerProvider.class, Protocol.AD_PROVIDER_AUTHORITY);
        assertTrue(call("bindServerIfNeed").getBoolean(ServerConnectExtras.BIND_SERVER_IF_NEED_SUCCESS));
        Bundle[] ads = new Bundle[1];
        Bundle extras = VersionRouter.INSTANCE.wrapper(null, null);
        // The callback travels as a binder in the extras. The call's answer and the callback's
        // result carry separate response codes: success for the call, and no ads filled for the
        // list.
        extras.putBinder(BusinessProtocolV1.Args.AD_LIST_RESULT_CALLBACK, new IAdListResultCallback.Stub() {
            @Override
            public void onAdListReady(Bundle result) {
                ads[0] = result;
            }
        });
        Bundle answer = resolver.call(Protocol.INSTANCE.getConnectUri(), "requestAdList", null, extras);
        assertEquals(ResponseCode.SUCCESS, answer.getInt(Protocol.SERVER_RESPONSE_CODE));
        assertEquals(ResponseCode.Ad.AD_SDK_NOT_FILL_ADS, ads[0].getInt(Protocol.SERVER_RESPONSE_CODE));
    }
}
