package com.android.launcher;

import garsatia.app.bean.Entrance;
import garsatia.app.manager.ClientProxyManager;
import garsatia.app.seedling.SeedlingCardClient;
import garsatia.content.ContentManagerFactory;

/**
 * The card SDK keeps its channel server, seedling and instant engines and content managers once a process:
 * each test's launcher starts them anew, as after a restart.
 */
final class CardTestState {
    private CardTestState() {
    }

    static void clear() {
        ClientProxyManager.Companion.getInstance(Entrance.LAUNCHER).destroyServerChannel();
        SeedlingCardClient.INSTANCE.release();
        garsatia.app.instant.engine.InstantAppCardClient.INSTANCE.destroy();
        ContentManagerFactory.INSTANCE.removeContentManager(Entrance.LAUNCHER);
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        org.robolectric.util.ReflectionHelpers.setField(com.oplus.card.di.DI.INSTANCE, "loaded", false);
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
    }
}
