/*
 * Connects the backup SDK's plugin lifecycle to the launcher hooks create, prepare, backup,
 * restore and destroy. The create, preview, prepare, backup and restore steps run inside
 * runCatching and log any failure. All of them except backup also call
 * RestoreStateHelper.ensureRecoverEnd, so the recovery state is still ended after a failure.
 * Progress counts a single item: the max count is 1 and the completed count comes from
 * mCompletedCount, which onDestroy turns into the final result.
 */
package com.android.launcher.backup.backrestore

import android.content.Context
import android.os.Bundle
import com.android.launcher.backup.util.RestoreStateHelper
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.compat.DataSizeUtils
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.AbstractPlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import com.oplus.basecommon.log.LogUtils

abstract class LauncherBRBasePlugin : AbstractPlugin() {

    /**
     * Counts the items the subclass has finished. At destroy time 0 means failure and any higher
     * value means success.
     */
    @JvmField
    protected var mCompletedCount: Int = 0

    /**
     * This is null until onCreate runs and is set there before the subclass hook is called.
     */
    @JvmField
    protected var mContext: Context? = null

    companion object {
        private const val TAG = "BR-Launcher_LauncherBRBasePlugin"
    }

    override fun onCreate(
        context: Context,
        brPluginHandler: BRPluginHandler,
        config: BREngineConfig
    ) {
        LogUtils.d("Backup", TAG, "onCreate")
        // It is stored before create runs, so the subclass can already read mContext.
        mContext = context
        super.onCreate(context, brPluginHandler, config)
        kotlin.runCatching {
            create(context, brPluginHandler, config)
        }.onFailure {
            LogUtils.dForever(TAG, "onCreate error message = ${it.message}")
            RestoreStateHelper.ensureRecoverEnd("LauncherBRBasePlugin.onCreate.failure")
        }
    }

    override fun onPreview(bundle: Bundle): Bundle {
        val preview = Bundle()
        kotlin.runCatching {
            // The preview reports a fixed size estimate and a single item, whatever the incoming
            // bundle holds.
            val previewDataSize = DataSizeUtils.estimateSize(352, 1)
            ProgressHelper.putPreviewDataSize(preview, previewDataSize)
            ProgressHelper.putMaxCount(preview, 1)
        }.onFailure {
            LogUtils.dForever(TAG, "onPreview error message = ${it.message}")
            RestoreStateHelper.ensureRecoverEnd("LauncherBRBasePlugin.onPreview.failure")
        }
        LogUtils.d(
            "Backup",
            TAG,
            "onPreview preview = $preview"
        )
        return preview
    }

    /**
     * Pause, continue and cancel are ignored.
     */
    override fun onPause(bundle: Bundle) {
    }

    override fun onContinue(bundle: Bundle) {
    }

    override fun onCancel(bundle: Bundle) {
    }

    override fun onBackup(bundle: Bundle) {
        kotlin.runCatching {
            backup(bundle)
        }.onFailure {
            LogUtils.dForever(TAG, "onBackup error message = ${it.message}")
        }
        // Progress is still sent after backup throws, using the current count; for example, 0 of
        // 1.
        val progress = Bundle()
        ProgressHelper.putMaxCount(progress, 1)
        ProgressHelper.putCompletedCount(progress, mCompletedCount)
        pluginHandler.updateProgress(progress)
        LogUtils.d(
            "Backup",
            TAG,
            "onBackup progress = $progress"
        )
    }

    override fun onRestore(bundle: Bundle) {
        kotlin.runCatching {
            restore(bundle)
        }.onFailure {
            LogUtils.dForever(TAG, "onRestore error message = ${it.message}")
            RestoreStateHelper.ensureRecoverEnd("LauncherBRBasePlugin.onRestore.failure")
        }
        // As with backup, restore progress is reported even after a failure, with whatever
        // mCompletedCount holds.
        val progress = Bundle()
        ProgressHelper.putMaxCount(progress, 1)
        ProgressHelper.putCompletedCount(progress, mCompletedCount)
        pluginHandler.updateProgress(progress)
        LogUtils.d(
            "Backup",
            TAG,
            "onRestore progress = $progress"
        )
    }

    override fun onPrepare(bundle: Bundle): Bundle {
        kotlin.runCatching {
            prepare(bundle)
        }.onFailure {
            LogUtils.dForever(TAG, "onPrepare error message = ${it.message}")
            RestoreStateHelper.ensureRecoverEnd("LauncherBRBasePlugin.onPrepare.failure")
        }
        // The prepare result only sets the max count to 1; no completed count is reported at this
        // stage.
        val prepare = Bundle()
        ProgressHelper.putMaxCount(prepare, 1)
        LogUtils.d(
            "Backup",
            TAG,
            "onPrepare prepare = $prepare"
        )
        return prepare
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        // destroy runs before the count is read, so anything it sets in mCompletedCount still
        // affects the result.
        destroy(bundle)
        val result = Bundle()
        // 2 reports failure, 1 reports success
        ProgressHelper.putBRResult(result, if (mCompletedCount < 1) 2 else 1)
        ProgressHelper.putMaxCount(result, 1)
        ProgressHelper.putCompletedCount(result, mCompletedCount)
        LogUtils.d(
            "Backup",
            TAG,
            "onDestroy result = $result"
        )
        return result
    }

    abstract fun create(
        context: Context,
        brPluginHandler: BRPluginHandler,
        config: BREngineConfig
    )

    abstract fun destroy(bundle: Bundle?)

    abstract fun prepare(bundle: Bundle?)

    /**
     * These optional hooks do nothing by default and leave mCompletedCount at 0, so onDestroy
     * reports failure.
     */
    open fun backup(bundle: Bundle?) {
    }

    open fun restore(bundle: Bundle?) {
    }
}
