/*
 * Methods an app implements to receive video next, previous, play, pause and extended commands.
 */
package com.pelvivel.xtlibrary.twproject.interfaces;

import android.os.Bundle;

public interface IVideoCallBackInterface {
    void videoNext();

    void videoPre();

    void videoPlay();

    void videoPause();

    void extendedInterface(Bundle param);
}
