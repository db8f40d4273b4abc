package com.garberex.appcompat.animation.dynamicanimation;

public class COUIFloatPropertyCompat {
    public COUIFloatPropertyCompat(String p0) {
    }

}
