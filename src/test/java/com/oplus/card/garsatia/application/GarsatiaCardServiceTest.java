/*
 * Checks that the card service from the DI container copies the service id of a card's inner
 * config onto the card item, even when no card is created. The test sets the application as
 * LauncherApplication's static context and loads the DI modules. It takes IGarsatiaCardService
 * from GlobalDI's single-instance map and registers a config with CardManager. It then asks for a
 * card of the config's type. tearDown drops the Context binding so later tests can bind their own.
 */
package com.oplus.card.garsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import com.android.common.LauncherApplication;
import com.android.launcher3.card.LauncherCardInfo;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.di.DI;
import com.oplus.card.di.GlobalDI;
import com.oplus.card.manager.domain.CardManager;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GarsatiaCardServiceTest {

    @After
    public void tearDown() {
        // Other tests bind their own Context.
        GlobalDI.INSTANCE.getSingleInstanceMap().remove(JvmClassMappingKt.getKotlinClass(Context.class));
    }

    @Test
    public void singleCardTakesTheServiceIdOfItsConfig() {
        ReflectionHelpers.setStaticField(LauncherApplication.class, "sAppContext", RuntimeEnvironment.getApplication());
        DI.INSTANCE.load();
        IGarsatiaCardService service = (IGarsatiaCardService) GlobalDI.INSTANCE.getSingleInstanceMap()
                .get(JvmClassMappingKt.getKotlinClass(IGarsatiaCardService.class)).getValue();
        CardConfigInfo config = new CardConfigInfo();
        // 9001 only has to match mCardType below, so the lookup by type finds this config and its
        // service id.
        config.setType(9001);
        config.setServiceId("weather");
        CardManager.getInstance().addCardConfigInfoOfInnerCard(config);
        LauncherCardInfo card = new LauncherCardInfo();
        card.mCardType = 9001;

        // No card service answers here, so no card is made; the item still takes the service id.
        assertNull(service.createCard(RuntimeEnvironment.getApplication(), card, new Bundle(), false));
        assertEquals("weather", card.mServiceId);
    }
}
