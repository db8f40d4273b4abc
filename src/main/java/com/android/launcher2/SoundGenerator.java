/*
 * Plays short key tones on the system stream at full volume through one ToneGenerator created on
 * first use.
 */
package com.android.launcher2;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** The panel's key sounds: a click for an accepted input, a double beep for an invalid one. */
public class SoundGenerator {

    private static ToneGenerator sToneGenerator;

    /**
     * Synchronized, so the generator is created only once and tones start one at a time; each tone
     * lasts 150 ms.
     */
    private static synchronized void play(int tone) {
        if (sToneGenerator == null) {
            sToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        sToneGenerator.startTone(tone, 150);
    }

    public static void soundInput() {
        play(ToneGenerator.TONE_PROP_BEEP);
    }

    public static void sountInvalidity() {
        play(ToneGenerator.TONE_PROP_BEEP2);
    }
}
