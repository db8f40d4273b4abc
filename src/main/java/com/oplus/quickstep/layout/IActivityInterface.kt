/*
 * Declares one check, isAvailable, for implementing classes to answer.
 */
package com.oplus.quickstep.layout

interface IActivityInterface {
    fun isAvailable():Boolean
}
