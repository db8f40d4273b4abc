/*
 * Lets an app take over the music commands that MusicCallBackImp otherwise sends to
 * MusicPresenter.
 */
package com.pelvivel.xtlibrary.twproject.interfaces;

import android.os.Bundle;

public interface IMusicCallBackInterface {
    void musicNext();

    void musicPre();

    void musicPlay();

    void musicPause();

    void musicMode(int musicMode);

    void extendedInterface(Bundle param);
}
