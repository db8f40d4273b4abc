/*
 * Looper executor that wraps every posted runnable so the first one to run marks the looper thread
 * as a UX thread through LauncherBooster. Construction also posts a task that gives this thread's
 * animation handler a SurfaceFlinger vsync provider.
 */
package com.oplus.util

import android.animation.AnimationHandler
import android.os.Looper
import android.os.Process
import com.android.common.util.LauncherBooster
import com.android.internal.graphics.SfVsyncFrameCallbackProvider
import com.android.launcher3.util.LooperExecutor
import java.util.concurrent.atomic.AtomicBoolean

class OplusLauncherAnimExecutor constructor(looper: Looper) : LooperExecutor(looper) {
    /**
     * Declared above the init block so it is set before that block posts its task; compareAndSet
     * flips it only once.
     */
    private val hasSetUx : AtomicBoolean = AtomicBoolean(false)

    companion object {
        private fun setVsyncProvider() {
            AnimationHandler.getInstance().setProvider(SfVsyncFrameCallbackProvider())
        }

        private fun executeOnUxThread(executor: OplusLauncherAnimExecutor, r: Runnable?) {
            if (executor.hasSetUx.compareAndSet(false, true)) {
                LauncherBooster.cpu.setUxThreadValue(Process.myTid())
            }
            r?.run()
        }
    }

    init {
        this.execute { setVsyncProvider() }
    }

    override fun execute(runnable: Runnable?) {
        super.execute { executeOnUxThread(this, runnable) }
    }
}
