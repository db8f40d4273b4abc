package com.oplus.ext.registry;

public class CategoryExtGetter {
    public CategoryExtGetter() {
    }

}
