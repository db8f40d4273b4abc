/*
 * Marker interface with no methods; LauncherModel stores its implementers by tag.
 */
package com.pelvivel.xtlibrary.twproject.launcher.model;

public interface LauncherModelView {

}
