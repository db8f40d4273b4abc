/*
 * Builds a Card from optional settings: each argument that is not null is copied onto a new
 * CardBuilder, and then build is called once. Any argument left null is never passed to the
 * builder, so the builder keeps its own setting for it.
 */
package com.nearme.instant.xcard

import android.content.Context
import android.view.View
import com.nearme.instant.xcard.statitics.StatFieldConfig
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardCallback
import org.brivirel.card.api.CardLifecycleCallback
import org.brivirel.card.api.CardMessageCallback
import org.brivirel.card.api.PackageListener

@JvmOverloads
fun card(
    context: Context,
    autoDestroy: Boolean? = null,
    visible: Boolean? = null,
    fold: Boolean? = null,
    isChangeVisibilityManually: Boolean? = null,
    refreshable: Boolean? = null,
    loadingPageView: View? = null,
    loadingPageStyleId: Int? = null,
    errorPageView: View? = null,
    errorPageStyleId: Int? = null,
    extras: Map<String?,Any?>? = null,
    statFieldConfig: StatFieldConfig? = null,
    blurInterface: BlurInterface? = null,
    scrollState:Int? = null,
    cardCallback: CardCallback? = null,
    cardMessageCallback: CardMessageCallback? = null,
    cardLifecycleCallback:CardLifecycleCallback? = null,
    renderListener: IRenderListener? = null,
    renderListenerV1: IRenderListenerV1? = null,
    packageListener: PackageListener? = null
): Card {
    val builder = CardBuilder(context)
    autoDestroy?.let {
        builder.setAutoDestroy(it)
    }
    visible?.let {
        builder.setVisible(it)
    }
    cardMessageCallback?.let {
        builder.setMessageCallback(it)
    }
    fold?.let {
        builder.fold(it)
    }
    cardLifecycleCallback?.let {
        builder.setLifecycleCallback(it)
    }
    renderListener?.let {
        builder.setRenderListener(it)
    }
    isChangeVisibilityManually?.let {
        builder.changeVisibilityManually(it)
    }
    packageListener?.let {
        builder.setPackageListener(it)
    }
    refreshable?.let {
        builder.isRefreshable = it
    }
    // When both the view and the style id are given, setLoadingPlaceHolder is called twice, first
    // with the view and then with the id.
    loadingPageView?.let {
        builder.setLoadingPlaceHolder(it)
    }
    loadingPageStyleId?.let {
        builder.setLoadingPlaceHolder(it)
    }
    // Error placeholders follow the same order: the view is applied first, then the style id.
    errorPageView?.let {
        builder.setErrorPlaceHolder(it)
    }
    errorPageStyleId?.let {
        builder.setErrorPlaceHolder(it)
    }

    statFieldConfig?.let {
        builder.setStatFieldConfig(it)
    }
    blurInterface?.let {
        builder.setBlurInterface(blurInterface)
    }
    scrollState?.let {
        builder.setScrollState(scrollState)
    }
    cardCallback?.let {
        builder.setCardCallback(it)
    }
    extras?.let {
        builder.setExtras(it)
    }
    renderListenerV1?.let {
        builder.setRenderListenerV1(it)
    }
    // build runs only after every setter call above it, so the card is built with all the options
    // that were given.
    return builder.build()
}
