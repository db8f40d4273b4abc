package com.oplus.posteffect;

public class BlurDrawable {
}
