// Stands in for the cloud-config SDK's config-file services and callbacks (outside code).
package com.heytap.nearx.tangramconfig.business

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.observable.Observable
import java.io.File

abstract class AbsJSonCallBack<E> {
    abstract fun onSuccess(data: List<E>)

    abstract fun onError(code: Int, throwable: Throwable?)
}

fun interface IFileCallBack {
    fun onFile(result: Pair<Int, File?>)
}

/** The file of a config, delivered when it is there. */
interface IFileService {
    val file: Observable<File>
}

/** The JSON text of a config, delivered when it is there. */
interface IJSonFileService {
    val jSonFile: Observable<String>
}

/** Pairs a config file with its state: 0 present, -1 never fetched, -2 fetched but missing. */
class ErrorHelper(private val cloudConfig: TangramConfigCtrl, private val dirConfig: DirConfig) {
    fun errorCode(configCode: String, file: File?): Pair<Int, File?> = when {
        file?.exists() == true -> 0
        dirConfig.configVersion(configCode) == Int.MIN_VALUE -> -1
        else -> -2
    } to file
}
