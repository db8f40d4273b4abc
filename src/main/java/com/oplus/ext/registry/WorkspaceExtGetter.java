package com.oplus.ext.registry;

public class WorkspaceExtGetter {
    public WorkspaceExtGetter() {
    }

}
