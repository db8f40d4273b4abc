/*
 * Lists each app category with an alias name, which is the key of stored order maps and titles, a
 * short name, and a default position index. The companion maps alias names to short names.
 */
package com.android.launcher3.allapps.appcategory

enum class CategoryType(val aliasName: String, val shortName: String, val index: Int) {
    TYPE_PREDICTION("prediction", "tip", 13),
    TYPE_SUGGESTION("suggestion", "tip", 0),
    TYPE_COMMUNICATE("communicate", "chat", 1),
    TYPE_TOOLS("tools", "tool", 2),
    TYPE_PHOTOS("photos", "photo", 3),
    TYPE_ENTERTAINMENT("entertainment", "play", 4),
    TYPE_SHOPPING("shopping", "shop", 5),
    TYPE_GAMES("games", "game", 6),
    TYPE_TRAVEL("travel", "trip", 7),
    TYPE_HEALTH("health", "life", 8),
    TYPE_WORK("work", "work", 9),
    TYPE_FINANCE("finance", "fin", 10),
    TYPE_EDUCATION("education", "edu", 11),
    TYPE_READ("read", "read", 12),
    TYPE_CARRIER("carrier", "odd", 100),

    TYPE_OTHER("other", "other", 200);

    companion object {
        /**
         * Built once from all entries, so getShortAliasName returns null for any unknown alias;
         * prediction and suggestion both map to tip.
         */
        private val longToShortMap: Map<String, String> = CategoryType.entries.associate {
            it.aliasName to it.shortName
        }

        @JvmStatic
        fun getShortAliasName(longName: String): String? {
            return longToShortMap[longName]
        }
    }
}
