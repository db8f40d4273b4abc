package com.oplus.ext.registry;

public class FolderPagedViewExtGetter {
    public FolderPagedViewExtGetter() {
    }

}
