/*
 * Begins the history layout XML document. It binds the inherited serializer to the inherited
 * string writer, opens a UTF-8 document with a LAYOUT root tag, and writes fixed dbVersion and
 * minDowngradeVersion attributes plus the isExp flag. Closing the tag and reading the text are
 * left to the base class.
 */
package com.android.launcher.backup.backrestore.HistoryLayout

import com.android.common.config.FeatureOption
import com.android.launcher.backup.backrestore.backup.LayoutXMLComposer
import com.android.launcher.backup.backrestore.backup.LayoutXMLGenerator
import com.oplus.basecommon.log.LogUtils

class HistoryXMLComposer : LayoutXMLComposer() {
    companion object {
        const val TAG = "HistoryXMLComposer"
    }

    override fun startHeaderLayoutInfoTag(): Boolean {
        try {
            // The output must be set before startDocument, otherwise the serializer has nowhere to
            // write.
            mSerializer.setOutput(mStringWriter)
            mSerializer.startDocument("UTF-8", false)
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "LAYOUT")
            setAttribute("dbVersion", "86")
            setAttribute(
                "minDowngradeVersion", "28",
            )
            setAttribute("isExpVersion", FeatureOption.isExp.toString())
            // The header values are logged only when debug logging is on.
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    LayoutXMLGenerator.TAG,
                    "generateHeaderLayoutInfo -- " +
                        "dbVersion = 86, " +
                        "minDowngradeVersion = 28, " +
                        "isExpVersion = ${FeatureOption.isExp}",
                )
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "startHeaderLayoutInfoTag error, e: $e")
            // Any serializer error turns into false, which onBackupStart passes back to its
            // caller.
            return false
        }
        return true
    }
}
