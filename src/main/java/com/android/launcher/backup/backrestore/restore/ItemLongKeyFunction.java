package com.android.launcher.backup.backrestore.restore;

public class ItemLongKeyFunction {
    public ItemLongKeyFunction() {
    }

}
