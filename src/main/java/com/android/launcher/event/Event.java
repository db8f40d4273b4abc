/*
 * Groups small event payload classes as static nested types. Each one stores what its constructor
 * receives and exposes it through getters, with no setters, so a payload is fixed once it is
 * built. Two of the classes have no fields and signal by their type alone.
 */
package com.android.launcher.event;

import android.content.pm.PackageInfo;

import com.android.launcher.model.GameInfo;
import com.android.launcher.util.launchenum.ViewpagerEnum;

import java.util.List;

public class Event {

    /**
     * Pairs a package name with a ViewpagerEnum value; the constructor takes the name first.
     */
    public static class UpdateViewpagerEvent {
        private ViewpagerEnum mEnum ;
        private String packageName ;

        public UpdateViewpagerEvent(String packagename , ViewpagerEnum Enum) {
            this.packageName = packagename ;
            mEnum = Enum ;
        }

        public String getPackageName() {
            return packageName;
        }

        public ViewpagerEnum getmEnum() {
            return mEnum;
        }
    }


    public static class DownloadUpdateViewpagerEvent{
        private GameInfo info ;

        /**
         * Keeps the GameInfo reference as passed; the assignment makes no copy.
         */
        public DownloadUpdateViewpagerEvent(GameInfo gameinfo){
            this.info = gameinfo ;
        }

        public GameInfo getInfo() {
            return info;
        }
    }


    //系统程序列表
    public static class systemListEvent{
        private List<PackageInfo> sysList ;

        /**
         * Stores the caller's list itself, so later changes to that list show through getsysList.
         */
        public systemListEvent(List<PackageInfo> list){
            this.sysList = list ;
        }

        public List<PackageInfo> getsysList(){
            return sysList ;
        }
    }


    /**
     * ChangeTabViewEvent and CurrentPositionEvent each carry one int position and differ only in
     * type.
     */
    public static class ChangeTabViewEvent{
        private int position ;

        public ChangeTabViewEvent(int position){
            this.position = position ;
        }

        public int getPosition() {
            return position;
        }
    }


    public static class CurrentPositionEvent{
        private int position ;

        public CurrentPositionEvent(int pos){
            this.position = pos ;
        }

        public int getPosition() {
            return position;
        }
    }


    /**
     * Has the same shape as DownloadUpdateViewpagerEvent, a single GameInfo, but is a separate
     * type.
     */
    public static class DownloadFromWeb{
        private GameInfo game ;
        public DownloadFromWeb(GameInfo game){
            this.game = game ;
        }

        public GameInfo getGame() {
            return game;
        }
    }


    //下载完成后广播刷新ui
    public static class DownLoadCompleteEvent{

    }

    //系统程序列表加载完成
    public static class systemCompleteEvent{

    }

    //是否显示广告图
    public static class IsShowAdEvent{
        private boolean isShowAd;

        public IsShowAdEvent(boolean isShow){
            this.isShowAd = isShow ;
        }

        public boolean isShowAd() {
            return isShowAd;
        }
    }


    //viewpager 增加的页数
    public static class AddPage{
         /**
          * Package-private, so classes in this package can read it without calling the getter.
          */
         int sieze;

        public AddPage(int size){
            sieze = size ;
        }

        public int getSieze(){
            return sieze ;
        }
    }


    //获取viewpager有多少个page
    public static class TotalPage{
        int pagecount ;

        public TotalPage(int size){
            pagecount = size ;
        }

        public int getPagecount(){
            return pagecount ;
        }

    }


    //删除apk
    public static class DeleteApp{
        String packagename ;

        public DeleteApp(String packagename){
            this.packagename = packagename ;
        }

        public String getPackagename() {
            return packagename;
        }
    }


    //是否进行下载操作
    public static class IsDownLoadAgain{
        /**
         * The false default is always replaced by the constructor argument; the getter boxes the
         * value into a Boolean.
         */
        boolean isDownAgain = false ;

        public IsDownLoadAgain(boolean isdown){
            this.isDownAgain = isdown ;
        }

        public Boolean isDownAgain(){
            return isDownAgain ;
        }
    }


    //关机广播
    public static class shutDownBroadCast{
        boolean isShutDown ;

        public shutDownBroadCast(boolean isShutDown){
            this.isShutDown = isShutDown ;
        }

        public boolean isShutDown(){
            return isShutDown ;
        }
    }


    //广告图点击进行下载
    public static class isDownFromAd{
        /**
         * Carries only a position, with no package name.
         */
        int position;

        public isDownFromAd(int position){
            this.position = position ;
        }

        public int getPosition() {
            return position;
        }
    }


    //下载中刷新
    public static class DowningIndex {
        /**
         * Pairs a position with a package name, both set once in the constructor.
         */
        int position;
        String packageName;

        public DowningIndex(int position, String packageName) {
            this.position = position;
            this.packageName = packageName;
        }

        public int getPosition() {
            return position;
        }

        public String getPackageName() {
            return packageName;
        }
    }


}
