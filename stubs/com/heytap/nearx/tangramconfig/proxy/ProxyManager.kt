// Stands in for the cloud-config SDK's config-service proxies (outside code): each service
// interface is answered with the observable of its config.
package com.heytap.nearx.tangramconfig.proxy

import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.observable.Observable
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import logging.Logger

/** Fills parameter [index] of a config-service call from its [annotation]. */
open class ParameterHandler<H>(val index: Int, val annotation: Annotation)

/** The observable content of each config that was watched. */
class FileService {
    private val contents = ConcurrentHashMap<String, Observable<Any>>()

    fun content(configId: String): Observable<Any> = contents.getOrPut(configId) { Observable() }

    fun watch(provider: EntityProvider<*>) {
        content(provider.configId)
    }

    fun clear() = contents.clear()
}

class ProxyManager(private val cloudConfig: TangramConfigCtrl) {
    val fileService = FileService()
    private val configInfos = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    private val annotationParsers = CopyOnWriteArrayList<AnnotationParser>()

    @Suppress("UNCHECKED_CAST")
    fun <H> parseParamsHandler(method: Method, p: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<H> =
        (annotationParsers.firstNotNullOfOrNull { it.parseParamsHandler(method, p, type, annotations, annotation) }
            ?: ParameterHandler<H>(p, annotation)) as ParameterHandler<H>

    fun registerAnnotationParser(parser: AnnotationParser) {
        annotationParsers.add(parser)
    }

    fun registerConfigParser(parser: ConfigParser, env: Env, logger: Logger, vararg clazz: Class<*>) =
        clazz.forEach { configInfos[it] = parser.configInfo(it) }

    fun registerConfigInfo(service: Class<*>, configId: String, configType: Int) {
        configInfos[service] = configId to configType
    }

    fun configInfo(service: Class<*>): Pair<String, Int> = configInfos[service] ?: ConfigParser.DEFAULT.configInfo(service)

    fun <T> newProxy(service: Class<T>): T = configInfo(service).let { newProxy(service, it.first, it.second) }

    @Suppress("UNCHECKED_CAST")
    fun <T> newProxy(service: Class<T>, configId: String, configType: Int): T =
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, _, _ -> fileService.content(configId) } as T

    fun clear() {
        configInfos.clear()
        fileService.clear()
    }
}
