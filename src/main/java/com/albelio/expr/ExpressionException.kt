/*
 * Unchecked exception carrying a message; both constructors pass only the message upward.
 */
package com.albelio.expr

class ExpressionException: RuntimeException {
    constructor(message: String) : super(message)
    constructor(message: String?, e: Int) : super(message)
}
