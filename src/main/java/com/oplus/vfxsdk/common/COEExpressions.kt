/*
 * Keeps named expressions in one evaluator and evaluates strings against them. The constructor
 * loads the first entry of each record array, and define stores numbers as strings.
 * switchAnimIndex reloads every record key from another array position, so later eval and getValue
 * calls use that index's expressions.
 */
package com.oplus.vfxsdk.common

import java.math.BigDecimal
import kotlin.text.TextEquality
import evaluator.StatusBarBitmapLogRunnable

class COEExpressions(val exprRecord: HashMap<String, Array<String>>?) {
    private val expressions = StatusBarBitmapLogRunnable()

    init {
        exprRecord?.let { exprPair ->
            for ((key, value) in exprPair.entries) {
                // Only index 0 is loaded, so an empty array here throws.
                expressions.put(key, value[0])
            }
        }
    }

    fun define(name: String, value: Long) {
        expressions.put(name, value.toString())
    }

    fun define(name: String, value: Double) {
        expressions.put(name, value.toString())
    }

    fun define(name: String, value: BigDecimal) {
        expressions.put(name, value.toPlainString())
    }

    fun define(name: String, expression: String) {
        expressions.put(name, expression)
    }

    fun eval(expr: String): BigDecimal? {
        return expressions.evaluate(expr)
    }

    fun getValue(expr: String, defaultValue: Float, originValue: Float): BigDecimal? {
        // When expr matches "origin", that name is bound to originValue before evaluating, so the
        // result follows the caller's value.
        if (TextEquality.areEqual(expr, "origin", false)) {
            expressions.put("origin", originValue.toDouble().toString())
        }
        return expressions.evaluate(expr)
    }

    /**
     * index must be valid for every record array. Names added only through define keep their
     * earlier values.
     */
    fun switchAnimIndex(index: Int) {
        exprRecord?.let { exprPair ->
            for ((key, value) in exprPair.entries) {
                expressions.put(key, value[index])
            }
        }
    }
}
