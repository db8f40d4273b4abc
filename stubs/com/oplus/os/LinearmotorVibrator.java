// Stand-in for the phone maker's framework service com.oplus.os.LinearmotorVibrator ("linearmotor"
// system service). No such service exists here, so lookups of it give null; vibrate does nothing.
package com.oplus.os;

public class LinearmotorVibrator {
    public void vibrate(WaveformEffect effect) {
    }
}
