/*
 * Animation subclass that overrides nothing, so it keeps the base behavior.
 */
package com.android.launcher3.viewcontainer

import android.view.animation.Animation

class EmptyAnimation : Animation()
