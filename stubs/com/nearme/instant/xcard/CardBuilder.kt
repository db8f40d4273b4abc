// Stand-in for the quick app card engine's card builder: it keeps the placeholders and extras it is
// given; the card it builds gets the extras. Without an engine, building a card fails.
package com.nearme.instant.xcard

import android.content.Context
import android.view.View
import org.brivirel.card.api.Card

class CardBuilder(private val context: Context) {
    var loadingPlaceHolder: View? = null
        private set
    var errorPlaceHolder: View? = null
        private set
    var loadingPlaceHolderStyle = 0
        private set
    var errorPlaceHolderStyle = 0
        private set
    var extras: Map<String, Any>? = null
        private set

    fun setLoadingPlaceHolder(view: View): CardBuilder = apply { loadingPlaceHolder = view }

    fun setLoadingPlaceHolder(style: Int): CardBuilder = apply { loadingPlaceHolderStyle = style }

    fun setErrorPlaceHolder(view: View): CardBuilder = apply { errorPlaceHolder = view }

    fun setErrorPlaceHolder(style: Int): CardBuilder = apply { errorPlaceHolderStyle = style }

    fun setExtras(extras: Map<String, Any>): CardBuilder = apply { this.extras = extras }

    fun build(): Card = CardClient.getInstance().createCard(context).also { card -> extras?.let { card.setExtras(it) } }
}
