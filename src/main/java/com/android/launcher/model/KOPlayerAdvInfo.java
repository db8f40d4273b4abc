/*
 * The result of an app list request: an OK flag, a numeric state code and a list of GameListBean
 * entries. Each entry carries an app id, package name, app name, image URL, download URL, sort
 * position and file size. All access goes through plain getters and setters, with no checks or
 * defaults beyond Java's own.
 */
package com.android.launcher.model;

import java.util.List;

public class KOPlayerAdvInfo {

    private boolean IsOK;
    private int StateCodeID;
    private List<GameListBean> GameList;

    /**
     * The getter is named isIsOK because the field itself is called IsOK.
     */
    public boolean isIsOK() {
        return IsOK;
    }

    public void setIsOK(boolean IsOK) {
        this.IsOK = IsOK;
    }

    public int getStateCodeID() {
        return StateCodeID;
    }

    public void setStateCodeID(int StateCodeID) {
        this.StateCodeID = StateCodeID;
    }

    /**
     * Returns the stored list itself, or null if setGameList was never called.
     */
    public List<GameListBean> getGameList() {
        return GameList;
    }

    public void setGameList(List<GameListBean> GameList) {
        this.GameList = GameList;
    }

    /**
     * Declared static, so entries can be created without an enclosing KOPlayerAdvInfo instance.
     */
    public static class GameListBean {

        private int AppID;
        private String PackageName;
        private String AppName;
        private String AppImgUrl;
        private String DownLoadUrl;
        /**
         * Only stored here; nothing in this class sorts by it.
         */
        private int SortIndex;
        private int FileSize;

        public int getAppID() {
            return AppID;
        }

        public void setAppID(int AppID) {
            this.AppID = AppID;
        }

        public String getPackageName() {
            return PackageName;
        }

        public void setPackageName(String PackageName) {
            this.PackageName = PackageName;
        }

        public String getAppName() {
            return AppName;
        }

        public void setAppName(String AppName) {
            this.AppName = AppName;
        }

        public String getAppImgUrl() {
            return AppImgUrl;
        }

        public void setAppImgUrl(String AppImgUrl) {
            this.AppImgUrl = AppImgUrl;
        }

        public String getDownLoadUrl() {
            return DownLoadUrl;
        }

        public void setDownLoadUrl(String DownLoadUrl) {
            this.DownLoadUrl = DownLoadUrl;
        }

        public int getSortIndex() {
            return SortIndex;
        }

        public void setSortIndex(int SortIndex) {
            this.SortIndex = SortIndex;
        }

        public int getFileSize() {
            return FileSize;
        }

        public void setFileSize(int FileSize) {
            this.FileSize = FileSize;
        }
    }
}
