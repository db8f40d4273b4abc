/*
 * Schema constants for one SQLite table of card type and card id pairs, plus where-clause
 * templates that callers bind arguments into.
 */
package com.oplus.card.manager.data

object CardIdDBConfig {
    const val DATABASE_NAME = "card_id.db"
    const val VERSION = 1

    const val TABLE_NAME = "card_id"
    const val COL_CARD_TYPE = "card_type"
    const val COL_CARD_ID = "card_id"
    /**
     * The composite key allows many ids per type but rejects a repeated type and id pair.
     */
    const val CREATE_TABLE_SQL =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME " +
            "($COL_CARD_TYPE INTEGER, $COL_CARD_ID INTEGER, PRIMARY KEY($COL_CARD_TYPE, $COL_CARD_ID))"

    const val WHERE_CLAUSE_WITH_TYPE = "$COL_CARD_TYPE=?"
    const val DELETE_WHERE_CLAUSE = "$COL_CARD_TYPE=? AND $COL_CARD_ID=?"
}
