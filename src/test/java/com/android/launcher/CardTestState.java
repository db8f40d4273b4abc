/*
 * Puts the card SDK's process-wide singletons back to their starting values, so the next launcher
 * builds them again as if the process had restarted. clear() tears down the launcher's server
 * channel, the seedling and instant clients, the launcher's content manager and both DI
 * containers. It then empties the stability monitor's aggregators and resets the group card init
 * status, plugin status, cached scene answers, package receiver, attached view and last creation
 * time. Everything it touches is static or singleton state, so a single call covers every test
 * that runs after it.
 */
package com.android.launcher;

import garsatia.app.bean.Entrance;
import garsatia.app.manager.ClientProxyManager;
import garsatia.app.seedling.SeedlingCardClient;
import garsatia.content.ContentManagerFactory;

/**
 * The card SDK keeps its channel server, seedling and instant engines and content managers once a process:
 * each test's launcher starts them anew, as after a restart.
 */
public final class CardTestState {
    private CardTestState() {
    }

    public static void clear() {
        ClientProxyManager.Companion.getInstance(Entrance.LAUNCHER).destroyServerChannel();
        SeedlingCardClient.INSTANCE.release();
        garsatia.app.instant.engine.InstantAppCardClient.INSTANCE.destroy();
        ContentManagerFactory.INSTANCE.removeContentManager(Entrance.LAUNCHER);
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        // Reflection writes DI's private field loaded directly, so a later load starts from the
        // unloaded state rather than finding it already done.
        org.robolectric.util.ReflectionHelpers.setField(com.oplus.card.di.DI.INSTANCE, "loaded", false);
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
        // The group card plugin, its answers on scenes and the one group card view start anew too.
        garsatia.app.groupcard.CardGroupSdk.INSTANCE.getInitStatus().set(
                garsatia.app.groupcard.CardGroupSdk.InitStatus.NOT_INITIALIZED);
        com.oplus.card.garsatia.application.GarsatiaCardService.setGroupCardStatus(
                com.oplus.card.garsatia.application.GarsatiaCardService.GROUPCARD_PLUGIN_DEFAULT);
        // The two cached scene answers are set to null rather than to false, so no answer kept
        // from an earlier test is left in them.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                garsatia.app.groupcard.utils.GroupCardTools.class, "isLauncherSupportScene", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(
                garsatia.app.groupcard.utils.GroupCardTools.class, "isGCPCanRunSceneInCurOs", null);
        org.robolectric.util.ReflectionHelpers.setField(
                com.garsatia.server.content.utils.SceneSupportUtil.INSTANCE, "support", null);
        // The receiver is marked unregistered and its registrar loses its context reference, so
        // the next start registers it again with the new context.
        com.garsatia.server.content.broadcast.PackageReceiver.Companion.setReceiverRegistered(false);
        com.garsatia.server.content.broadcast.PackageReceiver.Companion.getRegistrar().getInstance().setContextRef(null);
        com.android.launcher3.card.groupcard.GroupCardView.Companion.setAttachedInstance(null);
        com.android.launcher3.card.CardCreator.INSTANCE.setLastCreateGroupCardTime(0L);
        // SDK_VERSION is a plain static field and is written directly, back to zero.
        com.oplus.os.OplusBuild.VERSION.SDK_VERSION = 0;
    }
}
