/*
 * Checks how a search expression is written into a request and when an expression counts as
 * complete. The request Gson writes the expression as $-numbered placeholders joined by operators
 * and lists the terms in order. checkExpr rejects an expression that ends in an operator.
 */
package com.oplus.dmp.sdk.search.bean

import com.google.gson.JsonObject
import com.oplus.dmp.sdk.common.utils.GsonHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SearchExprTest {

    @Test
    fun searchRequestsCarryTheExpressionAsPlaceholdersAndTerms() {
        val expr = SearchExpr.Builder(SearchTerm("a", "title"))
            .andShouldHave(SearchTerm("b", "body"))
            .build()
        val json = GsonHelper.getGsonOfSearchRequest().toJsonTree(expr) as JsonObject
        // \$0 is term a and \$1 is term b, by their index in the terms array checked next.
        assertEquals("\$0 ANDSHOULD \$1", json["expr"].asString)
        assertEquals("b", json["terms"].asJsonArray[1].asJsonObject["word"].asString)
        // An expression ending in an operator is no infix expression.
        assertFalse(ExprBuilder<Operator, Operand>(CommonTermOperand(SearchTerm("a", "t"))).addOperator(Operator.OR).checkExpr())
    }
}
