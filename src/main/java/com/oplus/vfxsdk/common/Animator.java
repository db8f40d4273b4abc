package com.oplus.vfxsdk.common;

public class Animator {
}
