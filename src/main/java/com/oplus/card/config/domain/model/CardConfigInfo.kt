/*
 * Mutable description of one card type. Most fields are raw config values with defaults, so an
 * instance built with no arguments is valid but empty. Derived members turn these values into
 * launcher objects. Name and preview strings beginning with '@' are read as resource ids in the
 * card's own package. spanX and spanY stay 0 until initSpans runs, and getMinWidthAndHeight falls
 * back to size-based defaults. Because the class is a data class, only the constructor properties
 * count in equals, hashCode and copy. The body properties dynamic, spanX, spanY and
 * instantCardUrlContextParam do not.
 */
package com.oplus.card.config.domain.model

import android.content.ComponentName

/**
 * A card as the card service describes it. The constructor order follows
 * toListCardConfigInfo; componentName is the provider's class name inside packageName.
 */
data class CardConfigInfo(
    var groupId: Int = 0,
    var groupTitle: String = "",
    var groupIcon: String = "",
    var type: Int = 0,
    var name: String = "",
    var desc: String = "",
    var preview: String = "",
    var size: Int = 0,
    var orderInGroup: Int = 0,
    var packageName: String = "",
    var componentName: String = "",
    var category: Int = 0,
    var resizable: Boolean = false,
    var operatingIcon: Int = 0,
    var settingUrl: String = "",
    var displayArea: Int = 0,
    var minWidth: Int = 0,
    var minHeight: Int = 0,
    var loadingIcon: String = "",
    var loadingBgIcon: String = "",
    var reservedFlag: Int = 0,
    var mDefaultSubscribed: Boolean = false,
    var serviceId: String = "",
    var instantCardUrl: String = "",
    var identification: String = "",
    var version: Int = 0,
) {
    /** A card a theme supplies carries the theme's identification. */
    val isThemeCard: Boolean
        get() = identification.isNotEmpty()

    /** A dynamic card fills its content at run time; the shop does not offer such configs. */
    var dynamic: Boolean = false

    /**
     * The minimum size in pixels: the config's own when it has one, else the default for its
     * size class.
     */
    fun getMinWidthAndHeight(context: android.content.Context): android.graphics.Point {
        // Both values must be positive. A config with only one of them set uses the default for
        // both.
        if (minWidth > 0 && minHeight > 0) {
            return android.graphics.Point(minWidth, minHeight)
        }
        // Only the first two entries are read, as width and height.
        val measures = com.android.launcher3.card.LauncherCardUtil.initDefaultMinWidthAndHeight(context, size)
        return android.graphics.Point(measures[0], measures[1])
    }

    /**
     * Built anew on each read from packageName and componentName.
     */
    val provider: ComponentName
        get() = ComponentName(packageName, componentName)

    /** The card type a single card of this config is made with. */
    val cardSingleType: Int
        get() = type

    /** A new launcher card of this config for cardType (null if the type is not this config's). */
    fun getCardInstanceFromConfig(
        cardType: Int,
        context: android.content.Context?
    ): com.android.launcher.CardAdapter.Card? =
        if (cardType == type) com.android.launcher.CardAdapter.newCard(this, context) else null

    /** The context a seeded instant card was built with; replaces the URL's UI data when set. */
    var instantCardUrlContextParam: String? = null

    /** The grid span of this card's size; set by initSpans. */
    var spanX: Int = 0
    /**
     * Stays 0 until initSpans runs, like spanX.
     */
    var spanY: Int = 0

    /**
     * The card's display name. A name "@<id>" is a string resource of the card's package; when it
     * cannot be read the raw name is given.
     */
    fun getCardName(context: android.content.Context): String {
        // Plain names are returned unchanged, so no package lookup happens.
        if (!name.startsWith("@")) {
            return name
        }
        return try {
            // For example, "@2131" reads string id 2131 from the card's package. A missing package
            // or id, or text after '@' that is not a number, lands in the catch.
            context.createPackageContext(packageName, 0).getString(name.substring(1).toInt())
        } catch (e: Exception) {
            // Every failure gives the raw "@..." text, so this never throws.
            name
        }
    }

    /** The display name, read with the application context (statistics name cards this way). */
    fun getCardName(): String = getCardName(com.android.common.LauncherApplication.getAppContext())

    /** The display name as the card config gives it (see getCardName). */
    fun getCardNameFromConfig(context: android.content.Context): String = getCardName(context)

    /**
     * The card's preview image. A preview "@<id>" is a drawable of the card's package; null when
     * it cannot be read there.
     */
    fun getCardPreview(context: android.content.Context): android.graphics.drawable.Drawable? {
        if (!preview.startsWith("@")) {
            // Any preview not starting with '@' gives null, so such values produce no drawable
            // here.
            return null
        }
        return try {
            // Reads the drawable id after '@' from the card's package. Failures of any kind give
            // null.
            context.createPackageContext(packageName, 0).getDrawable(preview.substring(1).toInt())
        } catch (e: Exception) {
            null
        }
    }

    /** Works out spanX and spanY from size for the current grid. */
    fun initSpans() {
        // Overwrites both spans each call, so call it again after size changes.
        val span = com.android.launcher3.card.LauncherCardUtil.sizeToSpan(size)
        spanX = span.spanX
        spanY = span.spanY
    }
}
