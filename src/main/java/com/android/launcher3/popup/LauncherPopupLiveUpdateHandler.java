/*
 * Keeps an open launcher popup's widgets row in step with widget availability. When widgets are
 * bound, it checks whether a widgets shortcut now exists for the icon and whether the popup
 * already shows one. It then adds or removes that row in place, or closes and reopens the popup
 * when the row sits in the main container.
 */
package com.android.launcher3.popup;

import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.model.data.ItemInfo;

public class LauncherPopupLiveUpdateHandler extends PopupLiveUpdateHandler<Launcher> {
    public LauncherPopupLiveUpdateHandler(Launcher launcher, PopupContainerWithArrow<Launcher> popupContainer) {
        super(launcher, popupContainer);
    }

    @Override
    public void onWidgetsBound() {
        if (this.mPopupContainerWithArrow.getOriginalIcon() == null) {
            return;
        }
        ItemInfo info = (ItemInfo) this.mPopupContainerWithArrow.getOriginalIcon().getTag();
        // Application and shortcut icons and hotseat expand items return here, so only other item
        // types get their widgets row refreshed.
        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || HotseatItemUtils.isExpandItem(info)) {
            return;
        }
        View originalIcon = this.mPopupContainerWithArrow.getOriginalIcon();
        SystemShortcut<Launcher> widgetsShortcut = SystemShortcut.WIDGETS.getShortcut(this.mContext, (ItemInfo) originalIcon.getTag(), originalIcon);
        // The widgets row may sit in the popup itself or in the separate widget container, so both
        // are searched.
        View widgetsBoundView = getWidgetsView(this.mPopupContainerWithArrow);
        if (widgetsBoundView == null && this.mPopupContainerWithArrow.getWidgetContainer() != null) {
            widgetsBoundView = getWidgetsView(this.mPopupContainerWithArrow.getWidgetContainer());
        }
        if (widgetsShortcut != null && widgetsBoundView == null) {
            // With a separate shortcut container, the row is added in place, and
            // widget_shortcut_container is inflated on first use. Otherwise the popup is closed
            // without animation and shown again for the same icon.
            if (this.mPopupContainerWithArrow.getSystemShortcutContainer() != this.mPopupContainerWithArrow) {
                if (this.mPopupContainerWithArrow.getWidgetContainer() == null) {
                    PopupContainerWithArrow<Launcher> popupContainerWithArrow = this.mPopupContainerWithArrow;
                    popupContainerWithArrow.setWidgetContainer((ViewGroup) popupContainerWithArrow.inflateAndAdd(R.layout.widget_shortcut_container, popupContainerWithArrow));
                }
                this.mPopupContainerWithArrow.initializeWidgetShortcut(this.mPopupContainerWithArrow.getWidgetContainer(), widgetsShortcut);
                return;
            }
            this.mPopupContainerWithArrow.close(false);
            PopupContainerWithArrow.showForIcon(this.mPopupContainerWithArrow.getOriginalIcon());
        } else if (widgetsShortcut == null && widgetsBoundView != null) {
            // Removal in place needs both a separate shortcut container and an existing widget
            // container; any other layout rebuilds the popup.
            if (this.mPopupContainerWithArrow.getSystemShortcutContainer() != this.mPopupContainerWithArrow && this.mPopupContainerWithArrow.getWidgetContainer() != null) {
                this.mPopupContainerWithArrow.getWidgetContainer().removeView(widgetsBoundView);
            } else {
                this.mPopupContainerWithArrow.close(false);
                PopupContainerWithArrow.showForIcon(this.mPopupContainerWithArrow.getOriginalIcon());
            }
        }
    }

    @Override
    public void showPopupContainerForIcon(BubbleTextView icon) {
        PopupContainerWithArrow.showForIcon(icon);
    }

    /**
     * Scans children from last to first and returns the first one tagged with a
     * SystemShortcut.Widgets, or null when none is.
     */
    private View getWidgetsView(ViewGroup container) {
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View view = container.getChildAt(i);
            if (view.getTag() instanceof SystemShortcut.Widgets) {
                return view;
            }
        }
        return null;
    }
}
