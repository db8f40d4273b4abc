/*
 * Kotlin binding to the JNI library "native". createServer returns a Long handle, which the
 * property calls and destroyServer take. createProperty returns a property handle that is used
 * together with that server handle.
 */
package com.solrivia.olivelink.server

import java.util.UUID

class NativeLib {

    external fun createServer(
        version: String,
        id: UUID,
        cert: String,
        name: String,
        cacheDirPath: String,
        preloadedPropertyValues: String,
    ): Long

    external fun createProperty(
        server: Long,
        guid: UUID,
        type: Long,
        dimension: Long,
        name: String,
        meta: String,
        callback: PropertyChangeCallback,
    ): Long
    external fun setPropertyValue(server: Long, property: Long, value: ByteArray)
    external fun loadPropertyValue(server: Long, property: Long)
    external fun destroyProperty(server: Long, property: Long)
    external fun destroyServer(server: Long)

    external fun logd(message: String)
    external fun loge(message: String)

    interface PropertyChangeCallback

    companion object {
        /**
         * Reading instance triggers the companion init, which loads the library before any
         * external call is made.
         */
        val instance = NativeLib()

        init {
            System.loadLibrary("native")
        }
    }
}
