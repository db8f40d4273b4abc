/*
 * Only the name is used; RemoteTokenizerFactory resolves a tokenizer from it.
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

/**
 * A tokenizer run by the index service, named in the field config.
 */
public interface IRemoteTokenizer {
    String getName();
}
