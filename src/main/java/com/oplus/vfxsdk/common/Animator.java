package com.oplus.vfxsdk.common;

public class Animator {

    /** How a named animation plays: once, or over and over until stopped. */
    public enum AnimMode {
        ONCE,
        LOOP
    }
}
