/*
 * Declares IChainItem, an empty interface with no members to implement.
 */
package com.garberex.appcompat.springchain.api

interface IChainItem
