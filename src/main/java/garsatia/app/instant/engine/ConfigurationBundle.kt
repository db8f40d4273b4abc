/*
 * Packs four settings into a new Bundle on every read.
 */
package garsatia.app.instant.engine

import android.os.Bundle
import garsatia.app.bean.Configuration

/** The host's settings as the quick app card engine takes them at init. */
internal val Configuration.bundle: Bundle
    get() = Bundle().apply {
        // Enum values go in by name, e.g. "LAUNCHER" and "STANDARD".
        putString("entrance", entrance.name)
        putString("mode", mode.name)
        putBoolean("enableV2Callback", enableV2Callback)
        putBoolean("enableInstantCardView", enableInstantCardView)
    }
