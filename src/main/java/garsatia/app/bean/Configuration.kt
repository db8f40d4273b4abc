/*
 * Holds the host's card settings as read-only values taken once from a Builder whose chained
 * setters each set one field and return the same builder. A host makes a Builder, calls any
 * setters in any order, then build(), which passes the builder to the constructor. Values left
 * unset keep the builder's defaults, and the last call to a setter wins. Fields with no setter are
 * fixed in the class, so every Configuration carries the same value for them.
 */
package garsatia.app.bean

import android.os.Bundle
import garsatia.app.ILaunchInterceptor
import garsatia.app.instant.InstantConfiguration
import garsatia.app.ILaunchInterceptorV2
import garsatia.app.seedling.SeedlingConfiguration

/**
 * The host's settings for the card SDK, read from the builder once at construction, as
 * InstantConfiguration does.
 */
class Configuration(builder: Builder) {
    /**
     * Each field is assigned from the builder only here, so later changes to the builder never
     * reach this object; lists and maps are kept by reference, not copied.
     */
    val entrance: Entrance = builder.entrance
    val mode: Mode = builder.mode
    val enableV2Callback: Boolean = builder.enableV2Callback
    val enableInstantCardView: Boolean = builder.enableInstantCardView
    val supportedCardCategory: List<CardCategory> = builder.supportedCardCategory
    val seedingConfiguration: SeedlingConfiguration? = builder.seedlingConfiguration
    /**
     * Two ways to intercept launches sit side by side: one interceptor for every entrance, and a
     * map with one V2 interceptor per entrance; both stay null unless set.
     */
    val launcherInterceptor: ILaunchInterceptor? = builder.launchInterceptor
    val supportInterruptLoadingSeedlingCard: Boolean = builder.supportInterruptLoadingSeedlingCard
    val supportUseServiceDecisionFromPlugin: Boolean = builder.supportUseServiceDecisionFromPlugin
    val shouldPreInitSeedlingPlugin: Boolean = builder.shouldPreInitSeedlingPlugin
    /** Ms a card may take to load before the host is told it failed; <= 0 sets no limit. */
    val loadTimeout: Int = builder.loadTimeout
    val launchInterceptorMap: Map<Entrance, ILaunchInterceptorV2>? = builder.launchInterceptorMap
    /** Whether a card's data is also read as seedling UI data when it arrives. */
    val shouldParseSeedlingUIData: Boolean = builder.shouldParseSeedlingUIData
    val shouldNotifyCardServiceToInit: Boolean = builder.shouldNotifyCardServiceToInit
    /** What the instant card engine gets from the host; the launcher sets none of it. */
    val instantConfiguration: InstantConfiguration? = null
    val bundle: Bundle? = null
    val needHostHandleCardBg: Boolean = false
    val extrasDataToEngine: Map<String, Any> = emptyMap()
    val interceptorInstantCardReload: Boolean = false

    /**
     * Its fields are internal, so code outside this module sets them only through the chained
     * methods below.
     */
    class Builder {
        /**
         * The defaults are the UNKNOWN entrance, STANDARD mode, every flag false, no categories,
         * no interceptors and a timeout of -1, which sets no load limit.
         */
        internal var entrance = Entrance.UNKNOWN
        internal var mode = Mode.STANDARD
        internal var enableV2Callback = false
        internal var enableInstantCardView = false
        internal var supportedCardCategory: List<CardCategory> = emptyList()
        internal var seedlingConfiguration: SeedlingConfiguration? = null
        internal var launchInterceptor: ILaunchInterceptor? = null
        internal var supportInterruptLoadingSeedlingCard = false
        internal var supportUseServiceDecisionFromPlugin = false
        internal var shouldPreInitSeedlingPlugin = false
        internal var loadTimeout = -1
        internal var launchInterceptorMap: Map<Entrance, ILaunchInterceptorV2>? = null
        internal var shouldParseSeedlingUIData = false
        internal var shouldNotifyCardServiceToInit = false

        /** An entrance type no Entrance has gives UNKNOWN. */
        fun entrance(entranceType: Int) = apply { entrance = Entrance.findByType(entranceType) }
        fun setMode(mode: Mode) = apply { this.mode = mode }
        fun enableV2Callback(enable: Boolean) = apply { enableV2Callback = enable }
        fun enableInstantCardView(enable: Boolean) = apply { enableInstantCardView = enable }
        /**
         * The list is stored as given, so a mutable list changed after build() also changes what
         * the built configuration sees.
         */
        fun supportedCardCategory(categories: List<CardCategory>) = apply { supportedCardCategory = categories }
        fun seedlingConfiguration(configuration: SeedlingConfiguration) = apply { seedlingConfiguration = configuration }
        fun launchInterceptor(interceptor: ILaunchInterceptor) = apply { launchInterceptor = interceptor }
        fun supportInterruptLoadingSeedlingCard(support: Boolean) = apply { supportInterruptLoadingSeedlingCard = support }
        fun supportUseServiceDecisionFromPlugin(support: Boolean) = apply { supportUseServiceDecisionFromPlugin = support }
        fun shouldPreInitSeedlingPlugin(should: Boolean) = apply { shouldPreInitSeedlingPlugin = should }
        fun loadTimeout(timeout: Int) = apply { loadTimeout = timeout }
        fun launchInterceptorMap(map: Map<Entrance, ILaunchInterceptorV2>) = apply { launchInterceptorMap = map }
        fun shouldParseSeedlingUIData(should: Boolean) = apply { shouldParseSeedlingUIData = should }

        /** Each call makes a new configuration with the builder's current values. */
        fun build() = Configuration(this)
    }
}
