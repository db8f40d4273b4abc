/*
 * A Runnable with no fields, built by a package-private no-argument constructor.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

class MenuViewAnimatorImplRunnable implements Runnable {
    MenuViewAnimatorImplRunnable() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        throw null;
    }
}
