/*
 * Brings up the card stack as the launcher does, then checks that CardManager reports the instant
 * engine version it gets from CardClient. The application context is put into
 * LauncherApplication.sAppContext and DI is loaded, in that order, before
 * GarsatiaCardInitHelper.init runs. With no quick app platform present, the version is -1.
 */
package garsatia.app.instant.engine;

import static org.junit.Assert.assertEquals;

import com.android.common.LauncherApplication;
import com.nearme.instant.xcard.CardClient;
import com.oplus.card.di.DI;
import com.oplus.card.garsatia.application.GarsatiaCardInitHelper;
import com.oplus.card.manager.domain.CardManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstantAppCardClientTest {

    @After
    public void tearDown() {
        // The card client's init brought the seedling engine and the launcher's card channel up
        // (its server stays registered); other tests start without them.
        com.android.launcher.CardTestState.clear();
    }

    @Test
    public void cardServiceReportsTheInstantEngineVersion() {
        // Sets the private static field by reflection, so code reaching for the launcher's static
        // context gets the test application.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "sAppContext", RuntimeEnvironment.getApplication());
        DI.INSTANCE.load();
        GarsatiaCardInitHelper.init(RuntimeEnvironment.getApplication());

        // No quick app platform here: the engine has no version, and the service says so.
        assertEquals(CardClient.getInstance().getCardEngineVersionCode(),
                CardManager.getInstance().getInstantCardEngineVersion());
        assertEquals(-1L, CardManager.getInstance().getInstantCardEngineVersion());
    }
}
