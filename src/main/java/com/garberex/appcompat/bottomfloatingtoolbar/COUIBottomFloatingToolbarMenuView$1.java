/*
 * Supplies the menu view's clip shape: each getOutline call hands the view's shared outlinePath to
 * the Outline, so clipping follows whatever pill onDraw last built.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

class COUIBottomFloatingToolbarMenuView$1 extends ViewOutlineProvider {

    public final COUIBottomFloatingToolbarMenuView menuView;

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setPath(this.menuView.outlinePath);
    }

    public COUIBottomFloatingToolbarMenuView$1(COUIBottomFloatingToolbarMenuView menuView) {
        super();
        this.menuView = menuView;
    }

}
