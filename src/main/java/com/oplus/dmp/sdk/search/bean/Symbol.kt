/*
 * The token types of an infix search expression: operands, the three operators and brackets.
 * Operators and brackets carry their text in toString. This lets code build the query string by
 * concatenating symbols in order. For example, the symbols LeftBracket, a, AND, b, RightBracket
 * produce "(" + a + " AND " + b + ")".
 */
package com.oplus.dmp.sdk.search.bean

/**
 * An element of a search expression: an operand, an operator or a bracket.
 */
interface Symbol

/**
 * A term or term group that a search expression combines.
 */
interface Operand : Symbol

/**
 * How two operands combine; its text is what the expression string holds between them.
 */
sealed class Operator(private val text: String) : Symbol {
    /**
     * The padding spaces are part of the text, so operands and operators can be joined with no
     * separator.
     */
    object AND : Operator(" AND ")
    object OR : Operator(" OR ")
    object ANDSHOULD : Operator(" ANDSHOULD ")

    override fun toString() = text
}

object LeftBracket : Symbol {
    override fun toString() = "("
}

object RightBracket : Symbol {
    override fun toString() = ")"
}

/**
 * The operand that matches every document.
 */
object FullSearchOperand : Operand {
    /**
     * There is one shared SearchTerm of "*" and "*", built once because the operand is a singleton
     * object.
     */
    val searchTerm = SearchTerm("*", "*")
}
