package t4

/** The name its callers use for the SDK card type. */
typealias SdkCard = garsatia.app.Card
