/*
 * Mutable holder for the state of one track, filled through setters and read back through getters
 * with no checks or defaults.
 */
package com.android.launcher2.bean;

import android.graphics.Bitmap;

/**
 * 音乐相关的信息:音乐名、歌手、播放状态、专辑图片、当前播放进度
 */
public class MusicInfo {
    private String songName;
    private String singerName;
    /**
     * Stored as given; the class places no range on playState or progress.
     */
    private int playState;
    /**
     * May stay null when no album art was set, and getAlbumBitmap then returns null.
     */
    private Bitmap albumBitmap;
    private int progress;
    /**
     * Two caller-set flags with no logic attached here.
     */
    private boolean playTag;
    private boolean tag;

    public boolean isPlayTag() {
        return playTag;
    }

    public void setPlayTag(boolean playTag) {
        this.playTag = playTag;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public Bitmap getAlbumBitmap() {
        return albumBitmap;
    }

    public void setAlbumBitmap(Bitmap albumBitmap) {
        this.albumBitmap = albumBitmap;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Prints the album bitmap through Bitmap's default string form, not its pixels; playTag
        // and tag are left out.
        return "MusicInfo{" +
                "songName='" + songName + '\'' +
                ", singerName='" + singerName + '\'' +
                ", playState=" + playState +
                ", albumBitmap=" + albumBitmap +
                ", progress=" + progress +
                '}';
    }
}
