/*
 * Event that carries whether the dismissal of the recents screen to home is animated, built on the
 * animated-event base type.
 */
package com.oplus.quickstep.events.activity;

import com.oplus.quickstep.events.EventBus;

/**
 * 隐藏recent页面开始动画
 */
public class DismissRecentsToHomeAnimationStarted extends EventBus.AnimatedEvent {
    public final boolean animated;

    public DismissRecentsToHomeAnimationStarted(boolean animated) {
        this.animated = animated;
    }
}
