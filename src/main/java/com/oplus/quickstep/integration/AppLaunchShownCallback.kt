/*
 * Logs the client's reply to an app-launch request to show the icon surface, and keeps the
 * container region that comes with that reply.
 */
package com.oplus.quickstep.integration

import android.graphics.Rect
import com.android.common.util.AnimSpeedLogHelper
import com.android.common.util.LogMessageBuilder

class AppLaunchShownCallback(private val runner: IntegrationRemoteAnimManager.AppLaunchAnimationRunner) : AbsClientResult() {

    override fun onResult(requestCode: Int, type: Int, result: Boolean) {
        AnimSpeedLogHelper.appendAndLog(LogMessageBuilder.build("Client App launch show icon surface result=", ", reqCode=", ", type=", requestCode, result), type, "IntegrationRemoteAnimManager")
    }

    override fun onResultWithContainer(requestCode: Int, requestType: Int, result: Boolean, containerRegion: Rect?) {
        super.onResultWithContainer(requestCode, requestType, result, containerRegion)
        // Runs after the base handling. A null region replaces the stored one, and nothing is kept
        // if the runner has no icon surface info.
        runner.iconSurfaceInfo?.containerRect = containerRegion
    }
}
