// Stand-in for the quick app card engine's blur hook: a card asks the host to blur the view behind it.
package com.nearme.instant.xcard

interface BlurInterface {
    fun requestBlur(targetView: android.view.View?, needBlur: Boolean, extras: MutableMap<String, Any>?): Boolean
}

/** The engine's card as its client hands it out. */
typealias InstantCard = org.brivirel.card.api.Card
