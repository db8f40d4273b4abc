/*
 * Methods an app implements to receive radio commands: band change, stepping, seeking, setting a
 * frequency, and extended bundles.
 */
package com.pelvivel.xtlibrary.twproject.interfaces;

import android.os.Bundle;

public interface IRadioCallBackInterface {

    void radioBandChange();

    void radioNext();

    void radioPre();

    void radioSetChannel(String freq);

    void radioBand(int band);

    void radioSearchNext();

    void radioSearchPre();

    void extendedInterface(Bundle param);
}
