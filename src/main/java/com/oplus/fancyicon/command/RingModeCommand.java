/*
 * An action command over the phone ringer, bound to the ring-mode-changed broadcast. update
 * publishes 1 through updateState when the mode is normal and 0 otherwise. doPerform picks the
 * target mode from OnOffCommandHelper: toggle, on or off. It changes the ringer only when that
 * differs, then publishes the state again.
 */
package com.oplus.fancyicon.command;

import android.content.Context;
import android.media.AudioManager;

import com.oplus.fancyicon.ScreenElementRoot;

/**
 * Switches the ringer between normal and silent ("on" rings); publishes 1 while it rings.
 */
public class RingModeCommand extends ActionCommand {
    public static final String PROPERTY_NAME = "RingMode";
    private final OnOffCommandHelper mOnOffHelper;
    private AudioManager mAudioManager;

    public RingModeCommand(ScreenElementRoot root, String value) {
        super(root, "ring_mode", AudioManager.RINGER_MODE_CHANGED_ACTION);
        mOnOffHelper = new OnOffCommandHelper(value);
        // The constructor publishes the current ringer state right away, before the first
        // broadcast or perform.
        update();
    }

    /**
     * The AudioManager is fetched lazily from the root's context and kept. Each caller skips its
     * work while none is available.
     */
    private boolean ensureAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mRoot.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager != null;
    }

    @Override
    public void update() {
        if (ensureAudioManager()) {
            // Vibrate counts as not ringing and publishes 0, the same as silent.
            updateState(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? 1 : 0);
        }
    }

    @Override
    public void doPerform() {
        if (!ensureAudioManager()) {
            return;
        }
        boolean ringing = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        // Toggle flips the current state, and otherwise the on value decides. In vibrate mode, a
        // toggle gives ring = true and switches to normal.
        boolean ring = mOnOffHelper.mIsToggle ? !ringing : mOnOffHelper.mIsOn;
        if (ring != ringing) {
            // Off always goes to silent. This command never selects vibrate.
            mAudioManager.setRingerMode(ring ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
        }
        update();
    }
}
