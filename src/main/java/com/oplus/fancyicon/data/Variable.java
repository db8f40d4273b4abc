/*
 * Splits a variable reference at its first dot into an object name and a property name; fullName
 * joins them back the same way.
 */
package com.oplus.fancyicon.data;

/**
 * A variable reference written as "object.property" or as a bare "property".
 */
public class Variable {
    private String mObjName;
    private String mPropertyName;

    public Variable(String var) {
        // Example: "a.b.c" gives object "a" and property "b.c"; "x" gives no object and property
        // "x", and null leaves both null.
        int dot = var == null ? -1 : var.indexOf('.');
        if (dot == -1) {
            mPropertyName = var;
        } else {
            mObjName = var.substring(0, dot);
            mPropertyName = var.substring(dot + 1);
        }
    }

    public String getObjName() {
        return mObjName;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public static String fullName(String objName, String propertyName) {
        // A null object name yields the bare property, matching how the constructor reads a name
        // without a dot.
        return objName == null ? propertyName : objName + "." + propertyName;
    }
}
