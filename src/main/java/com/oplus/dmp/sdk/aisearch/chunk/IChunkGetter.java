/*
 * Only the name crosses to the service; no chunk logic lives here.
 */
package com.oplus.dmp.sdk.aisearch.chunk;

/**
 * A chunk processor of a vector field, sent to the index service by its name.
 */
public interface IChunkGetter {
    String getName();
}
