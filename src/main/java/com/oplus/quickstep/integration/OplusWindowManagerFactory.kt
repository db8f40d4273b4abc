/*
 * Lambda that creates a new OplusWindowManager every time it is invoked.
 */
package com.oplus.quickstep.integration

import android.view.OplusWindowManager
import kotlin.jvm.internal.Lambda

internal object OplusWindowManagerFactory : Lambda<OplusWindowManager>(0), Function0<OplusWindowManager> {
    override fun invoke(): OplusWindowManager {
        return OplusWindowManager()
    }
}
