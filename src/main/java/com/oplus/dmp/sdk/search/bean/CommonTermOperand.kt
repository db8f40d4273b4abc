package com.oplus.dmp.sdk.search.bean

/**
 * operand use java bean of [SearchTerm].
 */
data class CommonTermOperand(val searchTerm: SearchTerm): Operand
