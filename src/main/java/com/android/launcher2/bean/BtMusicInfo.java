package com.android.launcher2.bean;

import XTLibrary.R;

import com.android.common.LauncherApplication;

public class BtMusicInfo {
    private String songName;

    public String getSongName() {
        // A missing song name yields the localized "unknown" text.
        return songName == null ? LauncherApplication.getAppContext().getString(R.string.unknown) : songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
