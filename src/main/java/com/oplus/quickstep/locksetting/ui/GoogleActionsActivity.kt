/*
 * Screenless activity that checks its caller and relays a command. It acts only when the referrer
 * package found by reflection equals HOST_GA and that package's signature equals SIGNATURE_GA. It
 * then maps the incoming action to a broadcast restricted to this app and finishes on every path.
 */
package com.oplus.quickstep.locksetting.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SignatureUtils

class GoogleActionsActivity  :AppCompatActivity() {

    companion object {
        const val TAG = "GoogleActionsActivity"
        const val HOST_GA: String = "com.google.android.googlequicksearchbox"
        const val SIGNATURE_GA = "7e0f77a911ca01371fc013ef2668f7933490a492026d12bae946ece03f3321dd"
        const val GA_GOTORECENT_ACTION = "com.android.launcher.action.GAENTER"
        const val GA_CLEAN_ACTION = "com.android.launcher.action.GABREENOCLEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reflected referrer drives the check; the platform referrer read below is only
        // logged.
        val reflectPkg = SignatureUtils.reflectGetReferrer(this)
        val signature = SignatureUtils.getSignature(this, HOST_GA)
        val referrer = this.referrer
        LogUtils.i(
            TAG, "reflectGetReferrer -"
                    + reflectPkg + ",signature - " + signature + "\uff0creferere:" + referrer
        )
        if (reflectPkg == HOST_GA && signature == SIGNATURE_GA) {
            val action = intent.action
            // Matching uses contains, not equality, so an action with extra text around the
            // constant still matches; the recents action is tested before the clean action.
            if (action?.contains(GA_GOTORECENT_ACTION) == true) {
                val intent = Intent().apply {
                    // setPackage limits delivery to receivers in this app.
                    setPackage(packageName)
                    setAction("com.action.GAENTER")
                }
                this.sendBroadcast(intent)
            } else if (action?.contains(GA_CLEAN_ACTION) == true) {
                val intent = Intent().apply {
                    setPackage(packageName)
                    setAction("com.action.GABREENOCLEAN")
                }
                this.sendBroadcast(intent)
            }
        }
        // Runs whether or not the checks pass, so the activity never stays open.
        finish()
    }

}
