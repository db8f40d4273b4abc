/*
 * Gives the seedling channel's callback types internal aliases and maps the host configuration to
 * an engine type: only an explicit Standard engine gives STANDARD, while a null
 * seedingConfiguration or any other engine gives LITE.
 */
package garsatia.app.seedling

import com.oplus.seedling.sdk.entity.EngineType
import garsatia.app.bean.Configuration

// The seedling card's channel callbacks under the names SeedlingCardImpl uses.
internal typealias InitCardManagerCallback = InitCardManagerReceiver
/**
 * An alias makes no new type, so either name can be used wherever the other is expected.
 */
internal typealias DestroyUIDataChannelCallback = DestroyUIDataReceiver1
internal typealias DestroyUIDataChannelDragCallback = DestroyUIDataReceiver3
internal typealias OnDragEndCallback = OnDragEndReceiver1
internal typealias OnDragEndReplaceCallback = OnDragEndReceiver2
internal typealias OnShowCallback = ShowAction
internal typealias OnHideCallback = HideAction

/** The SDK's init config: the engine the host configured, by the same rule as convert(). */
internal fun buildSeedlingInitConfig(configuration: Configuration): EngineType =
    if (configuration.seedingConfiguration?.engineType == SeedingEngineType.Standard) EngineType.STANDARD else EngineType.LITE
