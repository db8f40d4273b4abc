/*
 * Maps a tokenizer name to a segmenter or a normalizer, so configs can refer to either kind by
 * name.
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

import com.oplus.dmp.sdk.common.exception.ParseException;

/**
 * Finds a tokenizer of an index config by its remote name: a segmenter or a normalizer.
 */
public final class RemoteTokenizerFactory {
    private RemoteTokenizerFactory() {
    }

    /**
     * @throws ParseException when neither a segmenter nor a normalizer has that name
     */
    public static IRemoteTokenizer create(String name) {
        // Segmenters are tried first, so a name that both kinds share resolves to the segmenter.
        IRemoteTokenizer tokenizer = Segmenter.fromValue(name);
        if (tokenizer == null) {
            tokenizer = Normalizer.fromValue(name);
        }
        if (tokenizer == null) {
            throw new ParseException("unknown tokenizer: " + name);
        }
        return tokenizer;
    }
}
