package com.privilin.loginplugin.views;

/**
 * A dialog view the SDK keeps.
 */
public class DialogView {
}
