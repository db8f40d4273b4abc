/*
 * Keeps one list observer supplied with shelf decision rows. register stores the observer,
 * subscribes a content observer and starts a first query; every change notification starts another
 * query. Each query reads the DAO off the main thread and passes the result to onListChanged with
 * a null second argument. A later register replaces the stored observer, while unregister only
 * removes the content subscription.
 */
package com.garsatia.server.content.decision.cardsupport.shelf

import android.database.ContentObserver
import com.garsatia.server.content.recommendlist.ListObserver
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2

object ShelfDecisionCenter : CoroutineScope {
    private val shelfDecisionDao by lazy {
        ShelfDecisionDao()
    }
    private var listObserver: ListObserver? = null

    override val coroutineContext: CoroutineContext = MainScope().coroutineContext

    /**
     * 监听 ums 的变化
     */
    private val contentObserver = object : ContentObserver(null) {
        // The observer has no handler, so onChange can arrive on a binder thread; launch moves the
        // query into this main-scope context.
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger2.e("ShelfDecisionCenter", "receive onChange event from ums")
            launch {
                query()
            }
        }
    }

    fun register(observer: ListObserver) {
        listObserver = observer
        // 注册 ContentObserver
        shelfDecisionDao.registerContentObserver(contentObserver)

        launch {
            // 首次查询
            query()
        }
    }

    fun unregister() {
        // 解注册 ContentObserver
        shelfDecisionDao.unregisterContentObserver(contentObserver)
    }

    private suspend fun query() {
        // withContext runs the blocking DAO read on IO, then resumes on the main context so the
        // callback runs there.
        val list = withContext(Dispatchers.IO) {
            shelfDecisionDao.query()
        }
        listObserver?.onListChanged(list, null)
    }
}
