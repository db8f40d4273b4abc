package com.oplus.ext.registry;

public class FolderExtGetter {
    public FolderExtGetter() {
    }

}
