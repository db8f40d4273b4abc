/*
 * Holds the card engine loader, which keeps a private context and uses small callback objects
 * whose mutable fields the caller reads back after invoking them. When an update is offered, the
 * stream is saved to a temp file and its package info is resolved. The temp file is then renamed
 * into a timestamped subdirectory, and native libs are extracted when the flag calls for it. Next
 * the meta is written to the digest file, and the previous engine directory, the legacy odex
 * engine and the optimized directory are removed. The callback then points engineFile at the new
 * file. A background thread runs the update check with the loader's context.
 */
package org.brivirel.card.sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import java.io.File
import java.io.InputStream
import org.brivirel.card.sdk.utils.CardSdkTrace
import org.json.JSONObject

class CardServiceLoader private constructor(internal val mContext: Context) {

    /**
     * Runs checkCardEngineUpdate off the caller's thread, on a thread named CheckCEUpdate.
     */
    private class CheckCardEngineUpdateThread(private val loader: CardServiceLoader) :
        Thread("CheckCEUpdate") {
        override fun run() {
            loader.checkCardEngineUpdate(loader.mContext)
        }
    }

    /**
     * Overwrites both fields on every invoke, so after the call they hold the newest meta and
     * file.
     */
    private class MetaUpdateCallback(
        var localMeta: JSONObject?,
        var engineFile: File
    ) : (JSONObject, File) -> Unit {
        override fun invoke(newMeta: JSONObject, finalFile: File) {
            localMeta = newMeta
            engineFile = finalFile
        }
    }

    /**
     * Inner so it can reach mContext; needUpdate, engineFile and localMeta are the results the
     * caller reads after invoke.
     */
    private inner class UpdateEngineCallback(
        var needUpdate: Boolean,
        var engineFile: File,
        var localMeta: JSONObject?,
        val localDigestFile: File
    ) : (Boolean, InputStream, JSONObject, PackageInfo?) -> Unit {

        override fun invoke(
            isUpdate: Boolean,
            si: InputStream,
            meta: JSONObject,
            packageInfo: PackageInfo?
        ) {
            needUpdate = isUpdate
            // When isUpdate is false nothing else runs, and engineFile and localMeta keep their
            // earlier values.
            if (needUpdate) {
                localMeta = meta
                // Joins md5, or "engine" when it is absent, with the current time, e.g. md5 "abc"
                // gives abc_123 at time 123.
                val subDir = meta.optString("md5", "engine") + "_" + System.currentTimeMillis()
                val engineCode = meta.optInt("engineCode", -1)
                val finalFile = sourceFile(mContext, subDir, engineCode)
                // The temp file lives in the final file's directory but takes the current engine
                // file's name plus .tmp, so the later rename stays within one directory.
                val tmp = File(finalFile.parent, engineFile.name + ".tmp")
                val st = System.currentTimeMillis()
                val t = runCatching {
                    si.saveApk(tmp)
                }
                // A failed save deletes the partial temp file and rethrows as LoadException code
                // 9, keeping the cause.
                if (t.isFailure) {
                    tmp.delete()
                    throw LoadException(9, "save apk fail.", t.exceptionOrNull())
                }

                // Falls back to parsing the saved archive when the caller passed no PackageInfo.
                val packageInfo = packageInfo ?: let {
                    mContext.packageManager.getPackageArchiveInfo(tmp.absolutePath, PackageManager.GET_META_DATA)
                }

                if (packageInfo != null) {
                    // When applicationInfo is null, the fallback value is the flag itself, so the
                    // result is true.
                    val isDebuggable = (packageInfo.applicationInfo?.flags
                        ?: ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS != 0
                    if (tmp.renameTo(finalFile)) {
                        val t1 = runCatching {
                            if (isDebuggable) {
                                if (!finalFile.extractLibIfNeeded(is64Abi(mContext))) {
                                    // 抽取so失败，直接抛出异常
                                    throw LoadException(
                                        9,
                                        "extract lib fail."
                                    )
                                }
                            }
                        }
                        // A failure that is not already a LoadException is replaced by code 9
                        // without its cause.
                        if (t1.isFailure) {
                            val e = t1.exceptionOrNull()
                            throw if (e is LoadException) e else LoadException(
                                9,
                                "extract lib fail."
                            )
                        }

                        // The digest is written only after the rename and extraction succeed,
                        // adding engineCode, package and sub_dir to the received meta.
                        meta.put("engineCode", engineCode)
                        meta.put("package", packageInfo.packageName)
                        meta.put("sub_dir", subDir)
                        localDigestFile.outputStream().use {
                            it.write(meta.toString().toByteArray(Charsets.UTF_8))
                        }
                        // The whole directory of the current engine is removed only now that the
                        // new one is in place, unless that directory holds the new one.
                        val pluginDir = engineFile.parentFile
                        if (pluginDir != null && pluginDir.exists() && !finalFile.startsWith(pluginDir)) {
                            deleteRecursivelyWithPrint(pluginDir)
                        }
                        deleteOldEngineIfNeeded(mContext)
                        val optDir = optimizedDir(mContext)
                        if (optDir.exists()) {
                            deleteRecursivelyWithPrint(optDir)
                        }
                        Log.d("CardServiceLoader", "delete old optimized dex")
                    } else {
                        Log.d("CardServiceLoader", "$tmp renameTo $finalFile fail")
                        tmp.delete()
                    }
                    // Switches to finalFile only if it exists, so a failed rename leaves the
                    // previous engine file in place.
                    if (finalFile.exists()) {
                        engineFile = finalFile
                    }
                } else {
                    Log.d("CardServiceLoader", "fail get PackageInfo")
                }
                // The elapsed time covers saving, parsing, renaming and cleanup, and is traced
                // under save_plugin.
                val delta = System.currentTimeMillis() - st
                CardSdkTrace.addTrace("save_plugin", delta.toString())
                Log.d("CardServiceLoader", "save plugin use $delta")
            }
        }
    }

}
