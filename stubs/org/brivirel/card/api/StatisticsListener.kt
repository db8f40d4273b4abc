// Stand-in for the quick app card engine's statistics hook: the engine reports card clicks and
// events through it.
package org.brivirel.card.api

interface StatisticsListener {
    fun onClickEvent(url: String?, component: String?, text: String?)

    fun onStatisticsEvent(pkg: String?, path: String?, params: Map<String?, String?>?, eventType: String?)
}
