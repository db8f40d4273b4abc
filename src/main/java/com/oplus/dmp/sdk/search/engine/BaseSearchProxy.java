package com.oplus.dmp.sdk.search.engine;

/**
 * The base of the search proxies of each API version that a client gets from its factory.
 */
public abstract class BaseSearchProxy {
}
