/*
 * Ties a ringtone picker to the phone's system-wide default sound of its type instead of to a
 * stored preference value. Saving a pick writes it through RingtoneManager, and restoring reads
 * the current default back, so the picker always opens on what the phone uses now.
 */
package com.android.launcher2;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/** Picks the phone's default sound of its ringtone type (ringtone, notification, ...). */
public class DefaultRingtonePreference extends RingtonePreference {

    public DefaultRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        RingtoneManager.setActualDefaultRingtoneUri(getContext(), getRingtoneType(), ringtoneUri);
    }

    @Override
    protected Uri onRestoreRingtone() {
        return RingtoneManager.getActualDefaultRingtoneUri(getContext(), getRingtoneType());
    }
}
