/*
 * Folder icon kind that keeps every default of the base type.
 */
package com.android.launcher3.folder.icontype;

public class Undefined extends BaseFolderIconType {
    public Undefined(String alias) {
        super(alias);
    }
}
