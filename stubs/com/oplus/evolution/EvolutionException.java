// Stand-in for the phone maker's satellite ("evolution") framework service client (not served).
package com.oplus.evolution;

/** Failure talking to the satellite service, with its error code. */
public class EvolutionException extends Exception {
    private final int mCode;

    public EvolutionException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
