/*
 * A class with no declared members: no fields, constructors or methods.
 */
package com.android.common.util;

public class LayoutRestoreHelper_WIDGET_CLASSNAME_OP {
}
