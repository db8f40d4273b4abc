// Stands in for the phone maker's framework description of the view an app launches from
// (com.oplus.animation).
package com.oplus.animation;

/**
 * The view an app is launched from, handed to the launch animation.
 */
public class LaunchViewInfo {
}
