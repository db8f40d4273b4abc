/*
 * A one-time registration of the card module's interface-to-implementation bindings in GlobalDI,
 * done under a lock so concurrent callers register only once. Each binding maps an interface to a
 * factory lambda, and CardManager's lambda returns its shared instance.
 */
package com.oplus.card.di

import android.content.Context
import com.android.common.LauncherApplication
import com.oplus.card.config.domain.GarsatiaCardConfigInfoManager
import com.oplus.card.config.domain.GarsatiaCardConvertStrategyManager
import com.oplus.card.config.domain.ICardConfigInfoManager
import com.oplus.card.config.domain.ICardConvertStrategyManager
import com.oplus.card.garsatia.application.GarsatiaCardService
import com.oplus.card.garsatia.application.IGarsatiaCardService
import com.oplus.card.manager.data.CardIdDataRepository
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.domain.ICardIdRepository
import com.oplus.card.manager.domain.ICardManager
import com.oplus.card.manager.restart.GarsatiaCardRestartManager
import com.oplus.card.manager.restart.IGarsatiaCardRestartManager

/**
 * The card module's bindings: load() puts the app context and the card services, managers and
 * repositories into GlobalDI once, before the card code injects them. Each is built on first use.
 */
object DI {
    /**
     * Read and written only inside the synchronized load, so no volatile is needed.
     */
    private var loaded = false

    @Synchronized
    fun load() {
        // A later call returns at once, so bindings are never registered twice.
        if (loaded) return
        GlobalDI.single<Context> { LauncherApplication.getAppContext() }
        GlobalDI.single<IGarsatiaCardService> { GarsatiaCardService() }
        GlobalDI.single<ICardConfigInfoManager> { GarsatiaCardConfigInfoManager() }
        GlobalDI.single<ICardConvertStrategyManager> { GarsatiaCardConvertStrategyManager() }
        GlobalDI.single<IGarsatiaCardRestartManager> { GarsatiaCardRestartManager() }
        GlobalDI.single<ICardManager> { CardManager.getInstance() }
        GlobalDI.single<ICardIdRepository> { CardIdDataRepository() }
        // Set only after every binding is registered. If a registration throws, the flag stays
        // false and the next call tries again.
        loaded = true
    }
}
