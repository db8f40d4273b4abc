package com.android.launcher3.model;

import android.content.ComponentName;
import android.os.Process;

import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.oplus.card.config.domain.model.CardConfigInfo;

/**
 * An item of the widget picker: a widget of an app, or a card, with its label and size.
 */
public class WidgetItem extends ComponentKey {

    public final LauncherAppWidgetProviderInfo widgetInfo;
    public final CardConfigInfo cardConfigInfo;
    public final String label;
    public int spanX = 1;
    public int spanY = 1;

    public WidgetItem(LauncherAppWidgetProviderInfo info, String label) {
        super(info.provider, info.getProfile());
        this.widgetInfo = info;
        this.cardConfigInfo = null;
        this.label = label;
    }

    /** A card of the card service, shown among the widgets. */
    public WidgetItem(CardConfigInfo cardConfigInfo) {
        super(new ComponentName(cardConfigInfo.getPackageName(),
                String.valueOf(cardConfigInfo.hashCode())), Process.myUserHandle());
        this.widgetInfo = null;
        this.cardConfigInfo = cardConfigInfo;
        this.label = String.valueOf(cardConfigInfo);
    }

    public boolean isCard() {
        return cardConfigInfo != null;
    }
}
