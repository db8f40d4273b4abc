/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.launcher.backup.restore;

public class LayoutRestoreHelper_WIDGET_CLASSNAME_OP {
}
