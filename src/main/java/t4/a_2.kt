package t4

/** Obfuscated name its callers use for the SDK card type. */
typealias a_2 = garsatia.app.Card
