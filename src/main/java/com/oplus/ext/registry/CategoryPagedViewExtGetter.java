package com.oplus.ext.registry;

public class CategoryPagedViewExtGetter {
    public CategoryPagedViewExtGetter() {
    }

}
