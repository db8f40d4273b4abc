/*
 * Packs the exact fields and both score weights into one field string.
 */
package com.oplus.dmp.sdk.search.bean

/**
 * 排序器，根据相关度进行精确（文本）和模糊（向量）分值相加
 *
 * field是用英文分号分割的精确字段，如：filename;applabel;contentKeyword，
 * a是精确得分权重，b是模糊字段得分权重，注意转成String，如0.3，0，0表示只取精确字段
 * 得分公式：精确得分 * a + 模糊得分 * b
 */
class RelativitySorter(
    fields: List<String>,
    aWeight: Float,
    bWeight: Float
) : Sorter() {

    /**
     * For example, [filename, applabel] with 0.3 and 0.7 gives "filename;applabel,0.3,0.7"; a
     * weight of 1 prints as "1.0".
     */
    val field = fields.joinToString(";") + "," + aWeight + "," + bWeight

}
