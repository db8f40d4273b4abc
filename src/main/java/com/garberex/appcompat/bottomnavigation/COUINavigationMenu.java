/*
 * Menu model for the bottom navigation bar: every item added through addInternal is made
 * exclusively checkable, so checking one item unchecks the others in its group, and submenus are
 * refused with an exception.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * BottomNavigationMenu
 *
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class COUINavigationMenu extends MenuBuilder {

    public COUINavigationMenu(Context context) {
        super(context);
    }

    @Override
    public MenuItem addInternal(int group, int id, int order, CharSequence title) {
        // Dispatch is paused while the item is created and made exclusive, so presenters see the
        // change only once, after the item is fully set up.
        stopDispatchingItemsChanged();
        MenuItem item = super.addInternal(group, id, order, title);
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).setExclusiveCheckable(true);
        }
        startDispatchingItemsChanged();
        return item;
    }

    /**
     * BottomNavigationView does not support submenus, calling this method will throw an exception.
     */
    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        throw new UnsupportedOperationException(
                "BottomNavigationView does not support submenus");
    }
}
