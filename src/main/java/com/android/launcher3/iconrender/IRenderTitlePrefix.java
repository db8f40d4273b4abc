/*
 * Marker interface with no members, implemented by the prefix title renderer.
 */
package com.android.launcher3.iconrender;

public interface IRenderTitlePrefix {

}
