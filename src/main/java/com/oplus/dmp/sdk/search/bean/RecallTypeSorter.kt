/*
 * Stores in field one Int per stage, each from toRecallTypes against totalStrategy, comma-joined:
 * stage values 3 and 4 give "3,4".
 */
package com.oplus.dmp.sdk.search.bean

class RecallTypeSorter(
    totalStrategy: List<RecallStrategy>,
    stages: List<List<RecallStrategy>>
) : Sorter() {

    val field: String = run {
        val types = arrayListOf<Int>()
        for (stage in stages) {
            types.add(stage.toRecallTypes(totalStrategy))
        }
        types.joinToString(",")
    }
}
