/*
 * Two run modes: running standalone inside a host app, or running inside the DRS package.
 */
package com.oplus.drs.base;

/**
 * How the SDK runs: inside the DRS package itself, or standalone in a host app.
 */
public enum ChannelMode {
    STANDALONE,
    DRS
}
