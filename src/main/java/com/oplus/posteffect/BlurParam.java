package com.oplus.posteffect;

public class BlurParam {
    public BlurParam() {
    }

}
