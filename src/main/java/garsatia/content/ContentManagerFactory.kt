/*
 * Caches one ContentManager per entrance in a concurrent map. A manager is created on the first
 * request and destroyed when it is removed.
 */
package garsatia.content

import proxy.ContextProxy

import java.util.concurrent.ConcurrentHashMap

import logger.PantanalLogger

import garsatia.app.bean.Entrance

object ContentManagerFactory {

    private val map: ConcurrentHashMap<Entrance, ContentManager> = ConcurrentHashMap()


    private fun createManager(contextProxy: ContextProxy, entrance: Entrance): ContentManager {
        return ContentManagerImpl(contextProxy, entrance)
    }

    fun getContentManager(contextProxy: ContextProxy, entrance: Entrance): ContentManager? {
        // An UNKNOWN entrance never gets a manager, so callers must handle null.
        if (entrance == Entrance.UNKNOWN) {
            PantanalLogger.w(TAG, "getContentManager return null," +
                    "because entrance is UNKNOWN")
            return null
        }
        // computeIfAbsent is atomic per key, so concurrent callers share one instance. Once a
        // manager is cached, any later contextProxy is ignored.
        return map.computeIfAbsent(entrance) {
            createManager(contextProxy, entrance)
        }
    }

    fun removeContentManager(entrance: Entrance) {
        // destroy runs only if a manager existed. The next get for that entrance creates a fresh
        // one.
        map.remove(entrance)?.destroy()
    }

    private const val TAG = "ContentManagerFactory"
}
