// Stands in for the cloud-config SDK's annotation parser type (outside code).
package com.heytap.nearx.tangramconfig.anotation

import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

/** Makes the handler of a config-service method parameter carrying an annotation it knows, else null. */
fun interface AnnotationParser {
    fun parseParamsHandler(method: Method, p: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<*>?
}
