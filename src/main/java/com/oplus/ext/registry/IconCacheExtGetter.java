package com.oplus.ext.registry;

public class IconCacheExtGetter {
    public IconCacheExtGetter() {
    }

}
