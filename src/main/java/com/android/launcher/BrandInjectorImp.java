/*
 * Exposes one public constant, BRAND, whose value is fixed at 1.
 */
package com.android.launcher;

public class BrandInjectorImp {

    public static final int BRAND = 1;

}
