/*
 * Declares a single callback that receives an optional Bundle of result data.
 */
package org.brivirel.card.api

import android.os.Bundle

interface NotifyCallbackListener {
    fun callback(data: Bundle?)
}
