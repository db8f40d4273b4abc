/*
 * Connects a MenuBuilder to a COUINavigationMenuView: initForMenu hands the menu to the view,
 * updateMenuView keeps the view's buttons and selection in step with menu changes, and the save
 * and restore pair carries the selected item id across recreation. Most methods dereference
 * menuView, so it must be assigned before initForMenu is called. The view, menu and lock flag are
 * public and shared with the view, which sets updateLocked through its own presenter reference.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Presenter for managing the view state of the view
 *
 */
public class COUINavigationPresenter implements MenuPresenter {
    // BottomNavigationMenuView
    public COUINavigationMenuView menuView;

    /**
     * Returned by getId; MenuBuilder saves and restores a presenter's state only when its id is
     * greater than zero.
     */
    public int presenterId;

    // 输入菜单
    public MenuBuilder menu;

    // 更新菜单时锁定
    public boolean updateLocked = false;

    /**
     * 初始化信息
     */
    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        // menuView must already be non-null here; the view is given the menu before this presenter
        // stores it.
        menuView.initialize(menu);
        this.menu = menu;
    }

    /**
     * 获取menuView
     */
    @Override
    public MenuView getMenuView(ViewGroup root) {
        return menuView;
    }

    @Override
    public void setCallback(Callback callback) {
    }

    /**
     * 菜单更改时更新View
     */
    @Override
    public void updateMenuView(boolean cleared) {
        // While the lock is set, calls that arrive during button initialization return at once
        // instead of re-entering this method.
        if (updateLocked) {
            return;
        }

        // A cleared menu always rebuilds; otherwise nothing happens until the view has created its
        // buttons array.
        if (cleared) {
            menuView.buildMenuView();
        } else if (menuView.buttons != null) {
            int size = menuView.menu.getVisibleItems().size();
            // Example: 3 buttons but 4 visible items forces a rebuild; equal counts only refresh
            // the selection and the item data in place.
            if (size != menuView.buttons.length) {
                // 菜单项数量变化，重新构建
                menuView.buildMenuView();
            } else {
                // If several items are checked, the last one in visible order becomes the
                // selection.
                for (int i = 0; i < size; i++) {
                    MenuItem item = menuView.menu.getVisibleItems().get(i);
                    if (item.isChecked()) {
                        menuView.selectedItemId = item.getItemId();
                        menuView.selectedItemPosition = i;
                    }
                }
                for (int i = 0; i < size; i++) {
                    if (menuView.buttons[i] != null) {
                        // The lock is set on menuView.presenter, so it guards this method only
                        // when that reference points back to this presenter.
                        menuView.presenter.updateLocked = true;
                        menuView.buttons[i].initialize(menuView.menu.getVisibleItems().get(i), 0);
                        menuView.presenter.updateLocked = false;
                    }
                }
            }
        }
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public boolean expandItemActionView(
            MenuBuilder menu,
            MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public int getId() {
        return presenterId;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState();
        // Only the id is stored, not the position; restore finds the position again by searching
        // the visible items.
        savedState.selectedItemId = menuView.getSelectedItemId();
        return savedState;
    }

    /**
     * 根据保存的状态恢复选中项
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unknown state types and ids no longer among the visible items are ignored, leaving the
        // current selection as it was.
        if (state instanceof SavedState) {
            int selectedItemId = ((SavedState) state).selectedItemId;
            int size = menuView.menu.getVisibleItems().size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menuView.menu.getVisibleItems().get(i);
                if (selectedItemId == item.getItemId()) {
                    menuView.selectedItemId = selectedItemId;
                    menuView.selectedItemPosition = i;
                    item.setChecked(true);
                    // The first visible item with a matching id wins, and the search stops there.
                    return;
                }
            }
        }
    }

    /**
     * Activity/Fragment保存状态的时候保存目前选中的状态
     */
    public static class SavedState implements Parcelable {

        /**
         * Written and read as a single int, so the Parcel constructor and writeToParcel must keep
         * the same order.
         */
        public int selectedItemId;

        public SavedState() {

        }

        public SavedState(Parcel in) {
            selectedItemId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(selectedItemId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs this creator so the framework can rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
