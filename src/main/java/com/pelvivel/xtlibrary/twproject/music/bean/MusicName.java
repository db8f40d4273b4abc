/*
 * Holds a track's display name, file path and a collection flag.
 */
package com.pelvivel.xtlibrary.twproject.music.bean;

public class MusicName {
    public String mName;
    public String mPath;
    public boolean isCollection = false;

    public MusicName(String name, String path) {
        mName = name;
        mPath = path;
    }

    /**
     * Copies only name and path, so the copy's isCollection is always false.
     */
    public MusicName(MusicName nameBean) {
        mName = nameBean.mName;
        mPath = nameBean.mPath;
    }

    public MusicName(String name, String path, boolean isCollection) {
        mName = name;
        mPath = path;
        this.isCollection = isCollection;
    }

}
