package com.android.launcher3.icons.anim;

/** Parameters of one icon scale animation. */
public class IconAnimationParams {
}
