// Stands in for the cloud-config SDK's kit callback type (outside code).
package com.heytap.nearx.tangramconfig.kit

fun interface DataCallback<T> {
    fun callback(result: T?)
}
