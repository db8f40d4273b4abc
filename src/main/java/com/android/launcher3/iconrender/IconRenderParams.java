/*
 * Empty parameter holder type with no fields or behavior.
 */
package com.android.launcher3.iconrender;

public class IconRenderParams {

}
