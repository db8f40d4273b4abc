/*
 * Adapts the backup engine's plugin callbacks to a few hooks for launcher subclasses. Each engine
 * call hands off to create, prepare, backup, restore or destroy, then reports progress as a single
 * unit of work. Subclasses signal success by raising mCompletedCount: onBackup and onRestore push
 * it through the plugin handler, and onDestroy turns it into the final result bundle. Pause,
 * continue and cancel do nothing.
 */
package com.android.launcher.backup

import android.content.Context
import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.android.common.debug.LogUtils
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.compat.DataSizeUtils
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.AbstractPlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper

abstract class LauncherBRBasePlugin : AbstractPlugin() {
    /**
     * Set in onCreate and null until then.
     */
    @JvmField
    var mContext: Context? = null

    /**
     * Written by subclasses when their work finishes; every progress and result bundle pairs it
     * with a max count of 1.
     */
    @VisibleForTesting
    @JvmField
    var mCompletedCount = 0

    override fun onBackup(bundle: Bundle) {
        // The subclass runs first, so the progress sent below carries whatever count backup left
        // in mCompletedCount.
        backup(bundle)
        val result = Bundle()
        ProgressHelper.putMaxCount(result, 1)
        ProgressHelper.putCompletedCount(result, mCompletedCount)
        pluginHandler.updateProgress(result)
        LogUtils.d("Backup", TAG, "onBackup progress = $result")
    }

    override fun onCancel(bundle: Bundle) {
    }

    override fun onContinue(bundle: Bundle) {
    }

    override fun onCreate(context: Context, brPluginHandler: BRPluginHandler, config: BREngineConfig) {
        LogUtils.d("Backup", TAG, "onCreate")
        // Order matters: mContext is stored, then the base plugin is set up, and only then does
        // the subclass hook run, so create can already read mContext.
        mContext = context
        super.onCreate(context, brPluginHandler, config)
        create(context, brPluginHandler, config)
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        destroy(bundle)
        val result = Bundle()
        // With mCompletedCount at 0 the result code is 2; with 1 or more it is 1.
        ProgressHelper.putBRResult(result, if (mCompletedCount < 1) 2 else 1)
        ProgressHelper.putMaxCount(result, 1)
        ProgressHelper.putCompletedCount(result, mCompletedCount)
        LogUtils.d("Backup", TAG, "onDestroy result = $result")
        return result
    }

    override fun onPause(bundle: Bundle) {
    }

    override fun onPrepare(bundle: Bundle): Bundle {
        prepare(bundle)
        val result = Bundle()
        ProgressHelper.putMaxCount(result, 1)
        LogUtils.d("Backup", TAG, "onPrepare prepare = $result")
        return result
    }

    override fun onPreview(bundle: Bundle): Bundle {
        val result = Bundle()
        // The preview size is a fixed estimate and is not measured from launcher data.
        ProgressHelper.putPreviewDataSize(result, DataSizeUtils.estimateSize(352, 1))
        ProgressHelper.putMaxCount(result, 1)
        LogUtils.d("Backup", TAG, "onPreview preview = $result")
        return result
    }

    override fun onRestore(bundle: Bundle) {
        // Same pattern as onBackup: restore runs first and its count is then reported.
        restore(bundle)
        val result = Bundle()
        ProgressHelper.putMaxCount(result, 1)
        ProgressHelper.putCompletedCount(result, mCompletedCount)
        pluginHandler.updateProgress(result)
        LogUtils.d("Backup", TAG, "onRestore progress = $result")
    }

    abstract fun create(context: Context, brPluginHandler: BRPluginHandler, brEngineConfig: BREngineConfig)

    abstract fun destroy(extras: Bundle)

    abstract fun prepare(extras: Bundle)

    open fun backup(bundle: Bundle?) {
    }

    open fun restore(bundle: Bundle?) {
    }

    companion object {
        private const val TAG = "BR-Launcher_LauncherBRBasePlugin"
    }
}
