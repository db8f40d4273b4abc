/*
 * Gates one SeedlingSdk call behind two checks and logs the reason whenever it returns null.
 */
package dc

import android.content.Context
import com.oplus.seedling.sdk.SeedlingSdk
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.client.GarsatiaClient
import garsatia.decision.IServiceDecision
import logging.PantanalLogger

/**
 * Finds the service decision (the recommend lists and their statistics) for an entrance. With
 * supportUseServiceDecisionFromPlugin the seedling plugin hands it out once the client's engine is
 * ready; the decision run in this process (garsatia/decision) is not in the build, so without the
 * plugin there is none.
 */
class DecisionHelper {
    fun getServiceDecision(
        context: Context,
        entrance: Entrance,
        configuration: Configuration,
        client: GarsatiaClient
    ): IServiceDecision? {
        // Either gate alone returns null, so callers must handle null. The log records both values
        // so a reader can tell which check failed.
        if (!configuration.supportUseServiceDecisionFromPlugin || !client.isEngineReady) {
            PantanalLogger.w(TAG, "getServiceDecision null, entrance=$entrance, fromPlugin=" +
                "${configuration.supportUseServiceDecisionFromPlugin}, engineReady=${client.isEngineReady}")
            return null
        }
        // Only entranceType picks the decision; context and configuration play no part past the
        // check above.
        return SeedlingSdk.gainServiceDecision(entrance.entranceType)
    }

    private companion object {
        const val TAG = "DecisionHelper"
    }
}
