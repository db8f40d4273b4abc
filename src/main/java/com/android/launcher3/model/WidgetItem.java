/*
 * Wraps either an app widget provider or a card config as a ComponentKey, so both can be listed
 * and keyed the same way. Exactly one of widgetInfo and cardConfigInfo is set, and isCard tells
 * which.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.icons.ComponentWithLabelAndIcon;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.oplus.card.config.domain.model.CardConfigInfo;

/**
 * An item of the widget picker: a widget of an app, or a card, with its label and size.
 */
public class WidgetItem extends ComponentKey implements ComponentWithLabelAndIcon {

    public final LauncherAppWidgetProviderInfo widgetInfo;
    public final CardConfigInfo cardConfigInfo;
    public final String label;
    /**
     * Spans start at 1 by 1, and neither constructor changes them.
     */
    public int spanX = 1;
    public int spanY = 1;

    /** The preview bitmap loaded for the item, kept until the widgets sheet releases it. */
    public android.graphics.Bitmap loadedPreview;

    public WidgetItem(LauncherAppWidgetProviderInfo info, String label) {
        super(info.provider, info.getProfile());
        this.widgetInfo = info;
        this.cardConfigInfo = null;
        this.label = label;
    }

    /** A card of the card service, shown among the widgets. */
    public WidgetItem(CardConfigInfo cardConfigInfo) {
        // A card's key uses its package and the string of its config object's hashCode as class
        // name, under the current process's user; its label is the config's string form.
        super(new ComponentName(cardConfigInfo.getPackageName(),
                String.valueOf(cardConfigInfo.hashCode())), Process.myUserHandle());
        this.widgetInfo = null;
        this.cardConfigInfo = cardConfigInfo;
        this.label = String.valueOf(cardConfigInfo);
    }

    public boolean isCard() {
        return cardConfigInfo != null;
    }
    @Override
    public ComponentName getComponent() {
        return componentName;
    }

    @Override
    public UserHandle getUser() {
        return user;
    }

    @Override
    public CharSequence getLabel(PackageManager pm) {
        return label;
    }

    /** The provider's icon; cards bring none. */
    @Override
    public Drawable getFullResIcon(Context context) {
        // Cards have no provider, so they give no icon; widgets load theirs at the display's
        // density.
        return widgetInfo == null ? null
                : widgetInfo.loadIcon(context, context.getResources().getDisplayMetrics().densityDpi);
    }
}
