package com.android.launcher.backup.backrestore.restore;

public class ItemIntKeyFunction {
    public ItemIntKeyFunction() {
    }

}
