/*
 * Declares a receiver of an optional Bundle together with an optional callback for replying.
 */
package org.brivirel.card.api

import android.os.Bundle

interface NotifyListener {
    fun notify(data: Bundle?, callback: NotifyCallbackListener?)
}
