/*
 * Wraps a Predicate so it can be passed wherever a RecentClickCallback is expected. test forwards
 * the object to the wrapped predicate and returns its answer unchanged.
 */
package com.android.quickstep;

import java.util.function.Predicate;

import callback.RecentClickCallback;

/**
 * The click a card runs when the recents animation is reversed into it; it answers whether the
 * click was handled.
 */
public class ClickOptsPredicate implements RecentClickCallback<Object>, Predicate<Object> {

    private final Predicate<Object> mClick;

    public ClickOptsPredicate(Predicate<Object> click) {
        mClick = click;
    }

    @Override
    public boolean test(Object o) {
        return mClick.test(o);
    }
}
