package com.android.launcher2.bean;

import XTLibrary.R;

public class BtMusicInfo {
    private String songName;

    public String getSongName() {
        // A missing song name yields the resource id of the "unknown" string as decimal text, not
        // the string itself.
        return songName == null ? String.valueOf(R.string.unknown) : songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
