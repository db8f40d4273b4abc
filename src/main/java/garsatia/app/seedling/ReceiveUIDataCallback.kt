/*
 * Handles the result of an engine parse for the one GarsatiaUIData this callback holds. In both
 * outcomes the same dataGarsatia object goes to impl.onInterceptUIDataAndRenderView, so rendering
 * still happens when parsing fails; only on success are its fields replaced first.
 */
package garsatia.app.seedling

import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.seedling.SeedlingUIData

import logging.PantanalLogger

import garsatia.app.bean.GarsatiaUIData

internal class ReceiveUIDataCallback(
    private val dataGarsatia: GarsatiaUIData,
    private val impl: SeedlingCardImpl
) : ParseDataByEngineCallback {

    /**
     * Only the error code is logged, not errorMsg, and the data is then rendered unchanged.
     */
    override fun onFailed(errorCode: Int, errorMsg: String) {
        PantanalLogger.i(
            "SeedlingCard", "${impl.buildPreLogMsg()},parseDataByEngine onFailed.errorCode=${errorCode}")
        impl.onInterceptUIDataAndRenderView(dataGarsatia)
    }

    override fun onSuccess(seedlingUIData: SeedlingUIData) {
        // copy keeps every field not listed from the old value; if dataGarsatia.seedlingUIData is
        // null it stays null and the parsed result is dropped.
        dataGarsatia.seedlingUIData =
            dataGarsatia.seedlingUIData?.copy(
                icon = seedlingUIData.icon, title = seedlingUIData.title, des = seedlingUIData.des,
                interactionData = seedlingUIData.interactionData,
                voiceContent = seedlingUIData.voiceContent,
                category = seedlingUIData.category,
                rootNode = seedlingUIData.rootNode,
                rawDataMap = seedlingUIData.rawDataMap,
                remoteViewUIData = seedlingUIData.remoteViewUIData)
        PantanalLogger.i("SeedlingCard", "${impl.buildPreLogMsg()},parseDataByEngine onSuccess")
        impl.onInterceptUIDataAndRenderView(dataGarsatia)
    }
}
