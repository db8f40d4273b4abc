/*
 * The constructor and init both have empty bodies, so building and initializing this base changes
 * no state.
 */
package com.android.quickstep;

import android.content.Context;

/**
 * The setup that the launcher process runs once when it starts. This base has no setup of its
 * own: subclasses add the launcher's and call {@code super.init} first.
 */
public class QuickstepProcessInitializer {

    public QuickstepProcessInitializer(Context context) {
    }

    /** Runs the setup of the process. */
    public void init(Context context) {
    }
}
