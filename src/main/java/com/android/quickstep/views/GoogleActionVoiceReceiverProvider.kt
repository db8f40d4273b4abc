/*
 * Singleton factory function that creates a new GoogleActionVoiceReceiver each time it is invoked.
 */
package com.android.quickstep.views

import com.oplus.quickstep.receiver.GoogleActionVoiceReceiver

internal object GoogleActionVoiceReceiverProvider : () -> GoogleActionVoiceReceiver {
    override fun invoke() = GoogleActionVoiceReceiver()
}
