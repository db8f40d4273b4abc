package com.oplus.painteranimation;

public class OplusAnimatorSet {
    public OplusAnimatorSet(Object p0) {
    }

}
