/*
 * Carries state from one activity instance to the next across a configuration change;
 * OplusBaseActivity fills only viewModelStore.
 */
package com.android.launcher3

import android.content.res.Configuration
import android.graphics.Bitmap
import androidx.lifecycle.ViewModelStore

class NonConfigInstance {
    @JvmField
    var config: Configuration? = null
    @JvmField
    var snapshot: Bitmap? = null
    @JvmField
    var viewModelStore: ViewModelStore? = null
}
