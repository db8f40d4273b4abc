/*
 * An activity that finishes itself during creation, so it shows nothing.
 */
package com.android.quickstep

import android.app.Activity
import android.os.Bundle

class LockScreenRecentsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
