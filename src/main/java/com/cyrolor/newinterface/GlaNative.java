/*
 * Acts as a static bridge between a page-description layer and the Android views that host each
 * page: pages register under a name, and callers address a view by page name plus an attribute
 * key. getAttrKey resolves that key through a string resource into (page, view name, extra)
 * triples, and the handle* methods send each triple to the registered IUpdateView. myCallbackFunc
 * is the single dispatch point: some commands run at once on the calling thread, while commands it
 * has no branch for, including every sethandler* one, are queued to mMainHandler and run later.
 * The parallel lists activityList and activityNameList plus the index curActivityMode hold the
 * shared page state, and InitResolution or InitServiceResolution must run first so that mContext
 * is set. Screen sizing and layout math are forwarded to the SysBaseInterface singleton.
 */
package com.cyrolor.newinterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cyrolor.BaseActivity;
import com.cyrolor.BaseFragment;
import com.cyrolor.BaseRelativeLayout;
import com.cyrolor.SysBaseInterface;
import com.android.launcher2.Launcher;
import com.welrovan.IUpdateView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlaNative {

	private final static String TAG = "GlaNative";
	
	/**
	 * Set by InitResolution or InitServiceResolution; used for resources, system settings and
	 * starting activities, and as the fallback page in getIUpdateView.
	 */
	private static Context mContext;
	private static int LoadlibraryFlag = 0;
	public  static  String mlibsPath;
	public  static  String mFilesPath;
	public static String mCarDeviceEnable;
	/**
	 * Parallel to activityNameList: the page registered under a name sits at the same index in
	 * both lists, and every lookup relies on the two staying in step, so entries are always added
	 * and removed in pairs.
	 */
	private static List<IUpdateView> activityList = new ArrayList<IUpdateView>();
	private static List<String> activityNameList = new ArrayList<String>();
	/**
	 * Index into both lists of the page treated as current; set on registration and moved back
	 * when an earlier or current page is removed.
	 */
	private static int curActivityMode = 0;
	private static String CurLibName;
    /**
     * While this is 1, the view-update commands in myCallbackFunc and setViewObjectContent are
     * skipped; the Init methods and activityFocusInit reset it to -1.
     */
    private static int systemQuitFlag = -1;
	/**
	 * Set to 1 once a page is shown as a fragment; the next systemQuit then only clears it instead
	 * of calling systemReturn on every page.
	 */
	private static int fragmentQuitFlag = 0;
    //GLA UI资源索引ID
	private static List RIndexList;
	private static List UiNameIniList;
    /**
     * Screen size after the Init methods; they round odd values up to the next even number, except
     * InitServiceResolution when it only reinitializes.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;
	private static int fullScreenStatus = 0;
	private static int visualMode = 0;

	public static String mProjectName;
	protected static Launcher mLauncher;
	
	private static List<String> curInputRef;
	
	/**
	 * Plain attribute holders with public mutable fields and defaults.
	 */
	public static class textviewAttr{
		public int a_id=0;
		public int a_layoutindex=0;
	}

	public static class imageAttr{
		public int a_id=0;
		public int a_layoutindex=0;
		public String a_imagepath="";
		public int a_imageradian = 0; //该属性默认为0，表示不设置圆角效果，只有设置该属性后才会有圆角效果
	}

	public static class imagebuttonAttr{
		public int a_id=0;
		public int a_layoutindex=0;
		public String a_imagepath = "";
		public String a_hlimagepath = "";
	}

	public static class checkboxAttr{
		public int a_id=0;
		public int a_layoutindex=0;
		public boolean a_touchenable = true;
		public boolean a_checked = false;
		public String a_imagepath = "";
		public String a_hlimagepath = "";
	}
	
	/**
	 * Stores the launcher that the OpenApk command calls for the launcher's own package and class;
	 * if this was never called, that command hits a null reference, which the handler's catch
	 * prints and swallows.
	 */
	public static void setup(Launcher launcher) {
		mLauncher = launcher;
	}
	
	/**
	 * Logs the prefix followed by each element and two spaces under the "Qt" tag; a null or empty
	 * array logs nothing. Example: prefix "x:" with {"a", "b"} logs "x:a  b  ".
	 */
	public static void printStringArray(String prefix, String[] data) {
		if (data != null && data.length > 0) {
			String log = prefix;
			for (int i = 0; i < data.length; ++i) {
				log += data[i];
				log += "  ";
			}
			Log.i("Qt", log);
			
		}
	}
	
	/**
	 * Returns the page registered under pageName; for an unknown name it falls back to casting
	 * mContext, which throws ClassCastException unless that context implements IUpdateView.
	 */
	public static IUpdateView getIUpdateView(String pageName) {
		int index = activityNameList.indexOf(pageName);
		if(index >= 0 && index < activityList.size()) {
			return activityList.get(index);
		}
		return (IUpdateView)mContext;
	}
	public static final String KEY_EXTRA_MAINUI = "extras";
	//输出参数 pagename,attrKey,Resolution
	public static List<String> getAttrKey(String[] attrList){
		String Resolution = null;
		List<String> resultStrings = new ArrayList<String>();
		String temp= "";
		// A key like "title?@?2" is split into "title" for the lookup and the suffix "?@?2", which
		// is appended to every resolved view name; a key that splits into a single piece is left
		// as it is.
		if(attrList[1].contains("?@?")){
			String[] listtemp = attrList[1].split("\\?@\\?");
			if(listtemp.length > 1){
				attrList[1] = listtemp[0];
				temp =  "?@?"+ listtemp[1];
			}
		}

		int StringId = GetResourceId(attrList[1]);
		if(StringId != -1 && mContext != null) {
			Resources res = mContext.getResources();
			Resolution= (String) res.getText(StringId);
		}
		// No resource found: the key is used as the view name directly, and since attrList[1] was
		// already trimmed, any suffix is not kept here.
		if (Resolution == null) {
			String activityName = attrList[0];
			if(activityName.equals("")) {
				activityName = activityNameList.get(curActivityMode);
			}
			resultStrings.add(activityName);
			resultStrings.add(attrList[1]);
			resultStrings.add("");
        } else {
			// The resource text is split on the literal ":^:" into groups of page, view name and
			// value. Example: "main:^:txtA:^:1:^:set:^:txtB:^:2" with an empty page argument gives
			// [main, txtA, 1, set, txtB, 2]; with page "set" only [set, txtB, 2]. The text must
			// split into a multiple of three parts, or the last group indexes past the array.
			String[] DataList = Resolution.split(":\\^:");
	    	for(int i = 0; i < DataList.length; i+=3) {
	    		if(attrList[0].equals("")){
					String activityName = DataList[i];
					// An empty page field inside the resource also means the current page.
					if(activityName.equals("")) {
						activityName = activityNameList.get(curActivityMode);
					}
					resultStrings.add(activityName);
					resultStrings.add(DataList[i + 1] + temp);
					resultStrings.add(DataList[i + 2]);
				} else {
					String activityName = DataList[i];
					if(activityName.equals("")) {
						activityName = activityNameList.get(curActivityMode);
					}
	    			if(attrList[0].equals(activityName)) {
						resultStrings.add(activityName);
						resultStrings.add(DataList[i + 1] + temp);
						resultStrings.add(DataList[i + 2]);
	    			}
				}
	    	}
		}
		return resultStrings;
	}
	
	/**
	 * Keeps only the view names from the resolved triples; if resolution throws, the error is
	 * logged and the list comes back empty.
	 */
	public static List<String> getViewNameByAttrKey(String pagename, String viewArrt) {
		List<String> resultStrings = new ArrayList<String>();
		try {
			List<String> tmpStrings = getAttrKey(new String[] {pagename, viewArrt});
			for(int i = 0; i < tmpStrings.size(); i+=3) {
				resultStrings.add(tmpStrings.get(i + 1));
			}
		} catch (Exception e) {
			Log.i("Qt5Core", "getViewNameByAttrKey error=" + e.toString());
		}
		return resultStrings;
	}
	
	/**
	 * Registers a page under pageName, or replaces the page already held under that name, and
	 * makes it current. Example: with [home, set], registering "radio" appends it at index 2 and
	 * sets curActivityMode to 2; registering "home" again replaces index 0 and sets it to 0.
	 */
	public static void setIUpdateViewContext(IUpdateView Context, String pageName) {
		int index = activityNameList.indexOf(pageName);
		if(index == -1) {
			activityList.add(Context);
			activityNameList.add(pageName);
        	curActivityMode = activityList.size() - 1;
		} else {
			activityList.set(index, Context);
			curActivityMode = index;
		}
	}
	
	/**
	 * True when the whole string is ASCII digits, including the empty string, since the pattern
	 * allows zero digits.
	 */
	public static boolean isNumeric(String str){ 
	   Pattern pattern = Pattern.compile("[0-9]*"); 
	   Matcher isNum = pattern.matcher(str);
	   if( !isNum.matches() ){
		   return false; 
	   } 
	   return true; 
	}
	
	/**
	 * Dispatches a command by name. "setviewcontent", "setviewdisplay" and "setviewpos" update
	 * views at once on the calling thread; any name without a branch here, such as the sethandler*
	 * ones, is packed into a Message with "cmd" and "data" and queued on mMainHandler to run
	 * later. Both the direct updates and the queueing are skipped while systemQuitFlag is 1.
	 */
	public static void myCallbackFunc(String nMsg,String[] DataList)
	{
		if(nMsg.equals("cpResFromAssets")){
			// ignored
		}
		else if(nMsg.equals("systemQuit")) {
			// A pending fragment quit absorbs this systemQuit; otherwise every registered page
			// gets systemReturn, newest registration first.
			if(fragmentQuitFlag == 1){
				fragmentQuitFlag = 0;
			} else {
				Log.i("Qt", "myCallbackFunc--systemQuit- "+ systemQuitFlag);
				for(int i = activityList.size()-1;i >= 0;i--){
					activityList.get(i).systemReturn();
				}
			}
		} else if(nMsg.equals("setSystemSettings")) {
			// Writes DataList[1] under the system setting named DataList[0]; arrays shorter than
			// two are ignored.
			if (DataList.length > 1){
				Settings.System.putString(mContext.getContentResolver(), DataList[0], DataList[1]);
			}
		} else if(nMsg.equals("setviewcontent")) {
			if(systemQuitFlag != 1){
				handleViewContent(DataList);
			}
		} else if(nMsg.equals("setviewdisplay")) {
			if(systemQuitFlag != 1){
				handleViewDisplay(DataList);
			}
		} else if(nMsg.equals("setviewpos")) {
			if(systemQuitFlag != 1){
				handleViewPos(DataList);
			}
		} else {
			if(systemQuitFlag != 1){
				Message tMsg = new Message();
				Bundle tBundle = new Bundle();
				tBundle.putString("cmd", nMsg);
				tBundle.putStringArray("data", DataList);
				tMsg.setData(tBundle);
				mMainHandler.sendMessage(tMsg);
			}
		}
	}
	
	/**
	 * Looks up a resource id by name and type in the app's own package. getIdentifier returns 0
	 * when nothing matches; -1 comes back only if the lookup throws, for example while mContext is
	 * still null.
	 */
	private static int getResIDbyName(String resNm, String format){
		int resID = -1;
		try { 
			resID = mContext.getResources().getIdentifier(resNm, format, mContext.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resID;
	}
	
	/**
	 * Parses a decimal int, returning 0 instead of throwing for null, non-numeric or out-of-range
	 * text, so "2147483648" becomes 0.
	 */
	private static int stringToInt(String data) {
		int value = 0;
		try {
			value = Integer.valueOf(data);
		} catch(Exception e) {
			
		}
		return value;
	}
	
	/**
	 * Removes the page from both lists. The current index moves back by one when the removed page
	 * was before it, or was the current page and not the first, so it keeps pointing at a page.
	 */
	public static void listOnDestory(String pageName) {
		int index = activityNameList.indexOf(pageName);
		if(index >= 0 && index < activityList.size()) {
			activityList.remove(index);
			activityNameList.remove(index);
			// Example: pages [home, set, radio] with current index 2; removing "set" at index 1
			// moves current to 1, still radio; removing "home" while current is 0 leaves 0, which
			// is now the next page.
			if(index < curActivityMode || (index == curActivityMode && curActivityMode > 0)) {
				curActivityMode--;
			}
		}
	}
	
	/**
	 * Uses only the first resolved triple; returns null when nothing resolves or that page is not
	 * registered.
	 */
	public static View getViewByAttrKey(String pagename, String viewArrt) {
	    List<String> resultStrings = getAttrKey(new String[] {pagename, viewArrt});
	    if(resultStrings.size() > 1) {
			int index = activityNameList.indexOf(resultStrings.get(0));
			if(index >= 0 && index < activityList.size()) {
				return activityList.get(index).getViewByName(resultStrings.get(1));
			}
	    }
		return null;
	}
	
	/**
	 * DataList is [page, key, flag, content...]; everything from index 3 on becomes the content
	 * list handed to setViewContent of each resolved view. Example: ["", "title", "true", "Hello"]
	 * sets "Hello" on every view the key maps to, on whichever page each triple names.
	 */
	public static void handleViewContent(String[] DataList) {
		List<String> resultStrings = getAttrKey(DataList);
		List<String> pathStrings = new ArrayList<String>();
		for(int i = 0; i < DataList.length-3; ++i) {
			pathStrings.add(DataList[i + 3]);
		}
		for(int i = 0; i < resultStrings.size(); i+=3) {
			int index = activityNameList.indexOf(resultStrings.get(i));
			if(index >= 0 && index < activityList.size()) {
				activityList.get(index).setViewContent(resultStrings.get(i + 1), pathStrings);
			}
		}
	}
	
	/**
	 * DataList[2] carries the display value, passed unchanged to setViewDisplay of each resolved
	 * view.
	 */
	public static void handleViewDisplay(String[] DataList) {
		List<String> resultStrings = getAttrKey(DataList);
		for(int i = 0; i < resultStrings.size(); i+=3) {
			int index = activityNameList.indexOf(resultStrings.get(i));
			if(index >= 0 && index < activityList.size()) {
				activityList.get(index).setViewDisplay(resultStrings.get(i + 1), DataList[2]);
			}
		}
	}
	
	/**
	 * DataList[2] to DataList[5] are left, top, right and bottom; they are parsed before any view
	 * is touched, so a non-numeric value throws NumberFormatException and no view moves.
	 */
	public static void handleViewPos(String[] DataList) {
		List<String> resultStrings = getAttrKey(DataList);
		Rect rect = new Rect(Integer.parseInt(DataList[2]),
				Integer.parseInt(DataList[3]),
				Integer.parseInt(DataList[4]),
				Integer.parseInt(DataList[5]));
		for(int i = 0; i < resultStrings.size(); i+=3) {
			int index = activityNameList.indexOf(resultStrings.get(i));
			if(index >= 0 && index < activityList.size()) {
				activityList.get(index).setViewPos(resultStrings.get(i + 1), rect);
			}
		}
	}
	
	/**
	 * Builds the same [page, key, "true", content...] layout as setViewContent, then hands the
	 * object to each resolved view synchronously on the caller's thread; skipped while
	 * systemQuitFlag is 1.
	 */
	public static void setViewObjectContent(String pagename, String viewArrt, String[] contentlist,Object object) {
		if(systemQuitFlag != 1){
			String[] datalist = new String[contentlist.length + 3];
			datalist[0] = pagename;
			datalist[1] = viewArrt;
			datalist[2] = "true";
			for(int i = 0; i < contentlist.length; ++i) {
				datalist[i + 3] = contentlist[i];
			}
			handleViewObjectContent(datalist,object);
		}
	}
	
	public static void handleViewObjectContent(String[] DataList,Object object) {
		List<String> resultStrings = getAttrKey(DataList);
		List<String> pathStrings = new ArrayList<String>();
		for(int i = 0; i < DataList.length-3; ++i) {
			pathStrings.add(DataList[i + 3]);
		}
		for(int i = 0; i < resultStrings.size(); i+=3) {
			int index = activityNameList.indexOf(resultStrings.get(i));
			if(index >= 0 && index < activityList.size()) {
				activityList.get(index).setViewObjectContent(resultStrings.get(i + 1), object);
			}
		}
	}
	
	
	
	/**
	 * Queued variant: myCallbackFunc has no branch for this command name, so it reaches
	 * mMainHandler and handleViewContent runs later; setDirectViewContent runs handleViewContent
	 * at once.
	 */
	public static void setViewContent(String pagename, String viewArrt, String[] contentlist) {
		String[] datalist = new String[contentlist.length + 3];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		datalist[2] = "true";
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 3] = contentlist[i];
		}
		myCallbackFunc("sethandlerviewcontent", datalist);
	}

	public static void setDirectViewContent(String pagename, String viewArrt, String[] contentlist) {
		String[] datalist = new String[contentlist.length + 3];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		datalist[2] = "true";
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 3] = contentlist[i];
		}
		myCallbackFunc("setviewcontent", datalist);
	}
	
	/**
	 * Reads a view's content through GetStringId's "id" action, which asks only the first resolved
	 * page; null when nothing resolves.
	 */
	public static String getViewContent(String pagename, String viewArrt) {
		return GetStringId("id",new String[] {pagename, viewArrt});
	}
	
	/**
	 * Display and position arrays have no flag slot, so contentlist starts at index 2, where
	 * handleViewDisplay and handleViewPos read it.
	 */
	public static void setViewDisplay(String pagename, String viewArrt, String[] contentlist) {
		String[] datalist = new String[contentlist.length + 2];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 2] = contentlist[i];
		}
		myCallbackFunc("sethandlerviewdisplay", datalist);
	}
	
	public static void setDirectViewDisplay(String pagename, String viewArrt, String[] contentlist) {
		String[] datalist = new String[contentlist.length + 2];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 2] = contentlist[i];
		}
		myCallbackFunc("setviewdisplay", datalist);
	}
	
	/**
	 * True only when the first resolved view reports exactly "1"; null or any other text gives
	 * false.
	 */
	public static boolean getViewDisplay(String pagename, String viewArrt) {
		String showstate = GetStringId("display",new String[] {pagename, viewArrt});
		boolean ret = false;
		if(showstate != null){
			if(showstate.equals("1")){
				ret = true;
			} 
		}
		return ret;
	}
	
	public static void setViewPos(String pagename, String viewArrt, String[] contentlist) {
		String[] datalist = new String[contentlist.length + 2];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 2] = contentlist[i];
		}
		myCallbackFunc("sethandlerviewpos", datalist);
	}
	
	public static void setDirectViewPos(String pagename, String viewArrt, String[] contentlist) {
		String[] datalist = new String[contentlist.length + 2];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 2] = contentlist[i];
		}
		myCallbackFunc("setviewpos", datalist);
	}
	
	/**
	 * Flattens the Rect into strings at indexes 2 to 5 so handleViewPos can parse them back.
	 */
	public static void setViewPos(String pagename, String viewArrt, Rect rect) {
		String[] datalist = new String[6];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		datalist[2] = String.valueOf(rect.left);
		datalist[3] = String.valueOf(rect.top);
		datalist[4] = String.valueOf(rect.right);
		datalist[5] = String.valueOf(rect.bottom);
		myCallbackFunc("sethandlerviewpos", datalist);
	}
	
	public static void setDirectViewPos(String pagename, String viewArrt, Rect rect) {
		String[] datalist = new String[6];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		datalist[2] = String.valueOf(rect.left);
		datalist[3] = String.valueOf(rect.top);
		datalist[4] = String.valueOf(rect.right);
		datalist[5] = String.valueOf(rect.bottom);
		myCallbackFunc("setviewpos", datalist);
	}
	
	/**
	 * The page answers "x?@?y?@?width?@?height"; width and height are added to x and y to form
	 * right and bottom. Example: "10?@?20?@?100?@?50" gives Rect(10, 20, 110, 70). Fewer than four
	 * parts or no answer gives an empty Rect, and unparseable parts count as 0.
	 */
	public static Rect getViewPos(String pagename, String viewArrt) {
		String strPos = GetStringId("pos",new String[] {pagename, viewArrt});
		Rect rect;
		if(strPos != null){
			String[] arrStr = strPos.split("\\?@\\?");
			if(arrStr.length >= 4) {
				rect = new Rect(stringToInt(arrStr[0]),
						stringToInt(arrStr[1]),
						stringToInt(arrStr[0]) + stringToInt(arrStr[2]),
						stringToInt(arrStr[1]) + stringToInt(arrStr[3]));
			} else {
				rect = new Rect(0, 0, 0, 0);
			}
		} else {
			rect = new Rect(0, 0, 0, 0);
		}
		return rect;
	}
	
	/**
	 * A null answer from GetStringId yields 0.
	 */
	public static int getListViewItemsCount(String pagename, String viewArrt){
		String count = GetStringId("getListViewItemsCount",new String[] {pagename, viewArrt});
		return (count != null ? Integer.valueOf(count):0);
	}
	
	public static int getListOneViewItemsCount(String pagename, String viewArrt){
		String count = GetStringId("getListOneViewItemsCount",new String[] {pagename, viewArrt});
		return (count != null ? Integer.valueOf(count):0);
	}
	
	public static int getListItemIndex(String pagename, String viewArrt,String itemName){
		String count = GetStringId("getListItemIndex",new String[] {pagename, viewArrt,itemName});
		return (count != null ? Integer.valueOf(count):0);
	}
	
	/**
	 * Unlike the count getters, a null answer here yields -1 rather than 0.
	 */
	public static int getListViewSelIndex(String pagename, String viewArrt){
		String count = GetStringId("getListSelIndex",new String[] {pagename, viewArrt});
		return (count != null ? Integer.valueOf(count):-1);
	}
	
	/**
	 * This and the next two list commands are queued to mMainHandler as [page, key, index].
	 */
	public static void setListViewGotoPage(String pagename, String viewArrt, int index){
		String[] datalist = new String[3];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		datalist[2] = String.valueOf(index);
		myCallbackFunc("setListViewGotoPage", datalist);
	}
	
	public static void setListViewSelIndex(String pagename, String viewArrt, int index){
		String[] datalist = new String[3];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		datalist[2] = String.valueOf(index);
		myCallbackFunc("setListViewSelIndex", datalist);
	}
	
	public static void setListViewGotoLine(String pagename, String viewArrt, int index){
		String[] datalist = new String[3];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		datalist[2] = String.valueOf(index);
		myCallbackFunc("setListViewGotoLine", datalist);
	}
	
	public static void scrollListViewContent(String pagename, String viewArrt, String[] contentlist) {
		String[] datalist = new String[contentlist.length + 2];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 2] = contentlist[i];
		}
		myCallbackFunc("scrollListViewContent", datalist);
	}

	public static void resetListViewScroll(String pagename, String viewArrt) {
		String[] datalist = new String[2];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		myCallbackFunc("resetListViewScroll", datalist);
	}
	
	/**
	 * Thin forwarders to the SysBaseInterface singleton.
	 */
	public static int GetContentId(String Number)
	{
		return SysBaseInterface.getInstance().GetContentId(Number);
	}
	
	public static int GetResourceId(String Number)
	{
		return SysBaseInterface.getInstance().GetResourceId(Number);
	}

	/**
	 * Answers a query named by action: "string" returns a string resource's text, or "" when it is
	 * absent; "getRindex" and "getUiNameIni" join list entries with "?@?"; "id", "display" and
	 * "pos" ask the first resolved page; the settings actions read or write Settings.System.
	 * Unknown actions and any caught exception return null.
	 */
	public static String GetStringId(String action,String[] IdList)
	{
		String Resolution=null;
		int StringId;
		StringBuilder tempString = new StringBuilder();
		try{
			if(action.equals("string")){
				  StringId = GetResourceId(IdList[0]);
				  
				  if(StringId != -1 && mContext != null) {
					  Resources res = mContext.getResources();
					  Resolution = (String) res.getText(StringId);
				  } else {
					  Resolution = "";
				  }
			  
			  }else if(action.equals("getRindex")){
				  // Joins every entry except the last: [a, b, c] gives "a?@?b", and a single entry
				  // gives "".
				  for(int i = 0; i < RIndexList.size() - 1; i++){
					  tempString.append(RIndexList.get(i));
					  if(i != RIndexList.size() - 2){
						  tempString.append("?@?");
					  }
				  }
				  Resolution = tempString.toString();
			  }else if(action.equals("getUiNameIni")){
				  for(int i = 0; i < UiNameIniList.size(); i++){
					  tempString.append(UiNameIniList.get(i));
					  if(i != UiNameIniList.size() - 1){
						  tempString.append("?@?");
					  }
				  }
				  Resolution = tempString.toString();
			  }else if(action.equals("id")){
				  List<String> resultStrings = getAttrKey(IdList);
				  if(resultStrings.size() != 0) {
					  int index = activityNameList.indexOf(resultStrings.get(0));
					  if(index >= 0 && index < activityList.size()) {
						  Resolution = activityList.get(index).getViewContent(resultStrings.get(1));
					  }
				  }
			  }else if(action.equals("display")){
				  List<String> resultStrings = getAttrKey(IdList);
				  if(resultStrings.size() != 0) {
					  int index = activityNameList.indexOf(resultStrings.get(0));
					  if(index >= 0 && index < activityList.size()) {
						  Resolution = activityList.get(index).getViewDisply(resultStrings.get(1));
					  }
				  }
			  }else if(action.equals("pos")){
				  List<String> resultStrings = getAttrKey(IdList);
				  if(resultStrings.size() != 0) {
					  int index = activityNameList.indexOf(resultStrings.get(0));
					  if(index >= 0 && index < activityList.size()) {
						  Resolution = activityList.get(index).getViewPos(resultStrings.get(1));
					  }
				  }
			  }else if(action.equals("setSystemSettings")){
				  // IdList[0] holds "name#:#value"; without the separator strText[1] is out of
				  // range, and the catch makes the call return null.
				  String[] strText = IdList[0].split("#:#");
				  Settings.System.putString(mContext.getContentResolver(), strText[0], strText[1]);
			  }else if(action.equals("getSystemSettings")){
				  try{
					  Resolution= Settings.System.getString(mContext.getContentResolver(),IdList[0]);
				  }catch (Exception e)
				  {
					  
				  }
			  }
		}catch(ArrayIndexOutOfBoundsException e){
			  e.printStackTrace();
		}catch(NumberFormatException e){
			  e.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return Resolution;
	}
	
	/**
	 * Lifts the systemQuitFlag gate so that view updates run again; the library flag is only
	 * logged.
	 */
	public static void activityFocusInit() {
		systemQuitFlag = -1;
		Log.i("Qt",  "activityFocusInit---LoadlibraryFlag= " + LoadlibraryFlag);
	}
	
	public static int getFitMode() {
		return SysBaseInterface.getInstance().getFitMode();
	}
	
	public static double getFitModeDsx() {
		return SysBaseInterface.getInstance().getFitModeDsx();
	}
	
	public static double getFitModeDsy() {
		return SysBaseInterface.getInstance().getFitModeDsy();
	}
	
	public static int getImageZoomMode() {
		return SysBaseInterface.getInstance().getImageZoomMode();
	}
	
	/**
	 * Sets mContext and the screen size, then initializes or reinitializes the SysBaseInterface
	 * layout engine. Sizes in /system/glaconfig/glaAppConfig.ini override w and h and switch
	 * visualMode to 1; a missing file leaves the arguments in place. The height passed on is
	 * mScreenHeight plus 48. With orient equal to 10000, only the fields are set and
	 * SysBaseInterface is not called.
	 */
	@SuppressLint("NewApi")
	public static void InitResolution(Context context,int Bgid, String Name, int fullScreen, int w, int h, int orient) {
		systemQuitFlag = -1;
		mContext = context;
		fullScreenStatus = fullScreen;
		visualMode = 0;//非横竖屏显示模式
		mScreenWidth = w;
		mScreenHeight = h;
		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream("/system/glaconfig/glaAppConfig.ini"));
			if(properties.containsKey("key_visualwidth") && properties.containsKey("key_visualheight")) {
				visualMode = 1;//横竖屏显示模式
				mScreenWidth = Integer.parseInt(properties.getProperty("key_visualwidth"));
				mScreenHeight = Integer.parseInt(properties.getProperty("key_visualheight"));
			}
		} catch(Exception e) {

		}
		// Odd sizes are rounded up to even: 1023 becomes 1024, while 600 stays 600.
		if(mScreenWidth%2 != 0) {
			mScreenWidth = mScreenWidth +1;
		}
		if(mScreenHeight%2 != 0) {
			mScreenHeight = mScreenHeight +1;
		}
		if (orient!=10000) {
			if(SysBaseInterface.getInstance().isInitSuccess()){
				SysBaseInterface.getInstance().ReInitResolution(fullScreen,mScreenWidth, mScreenHeight + 48, visualMode,orient);
			}else {
				// First init only: record the files path under the package's data directory and
				// the load-lib answer that isCarDevice checks.
				mFilesPath = "/data/data/" + mContext.getApplicationInfo().packageName + "/files";//设定文件加载路径全局变量
				mCarDeviceEnable = SysBaseInterface.getInstance().isLoadLib();
				SysBaseInterface.getInstance().InitResolution(mContext, Bgid,fullScreen,mScreenWidth, mScreenHeight +48, 1024,600, 48, visualMode,orient,0);
			}
		}
	}



	/**
	 * Handles a size change without reading the config file, so visualMode 0 is passed; sizes are
	 * still rounded up to even.
	 */
	public static void InitResolutionChange(int fullScreen,int width,int height, int orientation) {
		systemQuitFlag = -1;
		mScreenWidth = width;
		mScreenHeight = height;
		if (mScreenWidth % 2 != 0) {
			mScreenWidth = mScreenWidth + 1;
		}
		if (mScreenHeight % 2 != 0) {
			mScreenHeight = mScreenHeight + 1;
		}
			SysBaseInterface.getInstance().ReInitResolution(fullScreen, mScreenWidth, mScreenHeight + 48, 0, orientation);
	}
	
	/**
	 * Same config override and even rounding as InitResolution, but keeps mContext and
	 * systemQuitFlag and always reinitializes instead of doing a first init.
	 */
	public static void InitFragmentResolutionChange(int fullScreen,int w,int h, int orient) {
		fullScreenStatus = fullScreen;
		visualMode = 0;//非横竖屏显示模式
		mScreenWidth = w;
		mScreenHeight = h;
		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream("/system/glaconfig/glaAppConfig.ini"));
			if(properties.containsKey("key_visualwidth") && properties.containsKey("key_visualheight")) {
				visualMode = 1;//横竖屏显示模式
				mScreenWidth = Integer.parseInt(properties.getProperty("key_visualwidth"));
				mScreenHeight = Integer.parseInt(properties.getProperty("key_visualheight"));
			}
		} catch(Exception e) {

		}
		if(mScreenWidth%2 != 0) {
			mScreenWidth = mScreenWidth +1;
		}
		if(mScreenHeight%2 != 0) {
			mScreenHeight = mScreenHeight +1;
		}
			SysBaseInterface.getInstance().ReInitResolution(fullScreen,mScreenWidth, mScreenHeight + 48, visualMode,orient);
	}
	
	
	/**
	 * Broadcasts the change to every registered page; iterating by activityNameList's size works
	 * only because both lists always hold the same number of entries.
	 */
	public static void ResolutionChangeHandle(int width, int height, int orientation) {
		for(int i = 0; i < activityNameList.size(); ++i) {
			activityList.get(i).resolutionChange(width, height, orientation);
		}
	}
	
	/**
	 * Goes through getIUpdateView, so an unknown name reaches mContext instead.
	 */
	public static void sendResolutionChangeEvent(String name,int width,int height,int orientation){
		getIUpdateView(name).resolutionChange(width, height, orientation);
	}
	
	public static void ContentChangeHandle() {
		for(int i = 0; i < activityNameList.size(); ++i) {
			activityList.get(i).contentChange();
		}
	}

	public static void notifyInterfaceContent(String containerName, String... content) {
		for(int i = 0; i < activityNameList.size(); ++i) {
			activityList.get(i).notifyInterfaceContent(containerName, content);
		}
	}

	public static void notifyContainerContent(String containerName, String strKey, Object... content) {
		for(int i = 0; i < activityNameList.size(); ++i) {
			activityList.get(i).notifyContainerContent(containerName, strKey, content);
		}
	}
	
	/**
	 * Variant for a service context: full screen is passed as 0 and nothing is added to the
	 * height. When SysBaseInterface is already initialized, the sizes are passed on as read,
	 * without even rounding; only a first init rounds them and sets mFilesPath and
	 * mCarDeviceEnable.
	 */
	public static void InitServiceResolution(Context context, int Bgid, int width, int height, int orientation) {
		systemQuitFlag = -1;
		mContext = context;
		visualMode = 0;//非横竖屏显示模式
		mScreenWidth = width;
		mScreenHeight = height;
		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream("/system/glaconfig/glaAppConfig.ini"));
			if(properties.containsKey("key_visualwidth") && properties.containsKey("key_visualheight")) {
				visualMode = 1;//横竖屏显示模式
				mScreenWidth = Integer.parseInt(properties.getProperty("key_visualwidth"));
				mScreenHeight = Integer.parseInt(properties.getProperty("key_visualheight"));
			}
		} catch(Exception e) {

		}
		if(SysBaseInterface.getInstance().isInitSuccess()) {
			SysBaseInterface.getInstance().ReInitResolution(0,mScreenWidth, mScreenHeight, visualMode,orientation);
		}else {
			if(mScreenWidth%2 != 0) {
				mScreenWidth = mScreenWidth +1;
			}
			if(mScreenHeight%2 != 0) {
				mScreenHeight = mScreenHeight +1;
			}
			mFilesPath = "/data/data/" + context.getApplicationInfo().packageName + "/files";//设定文件加载路径全局变量
			mCarDeviceEnable = SysBaseInterface.getInstance().isLoadLib();
			SysBaseInterface.getInstance().InitResolution(mContext, Bgid,0,mScreenWidth, mScreenHeight, 1024,600, 48, visualMode,orientation,0);
		}
	}

	/**
	 * The layout helpers below forward to the SysBaseInterface singleton.
	 */
	public static RelativeLayout.LayoutParams fillLayout(Context context, RelativeLayout.LayoutParams ps, Rect rect) {
		return SysBaseInterface.getInstance().fillLayout(ps, rect);
	}

	public static RelativeLayout.LayoutParams calculateFixLayout(Context context, RelativeLayout.LayoutParams ps, Rect rect){
		return SysBaseInterface.getInstance().calculateFixLayout(ps, rect);
	}
	
	public static RelativeLayout.LayoutParams calculateLayout(Context context, RelativeLayout.LayoutParams ps, Rect rect){
		return SysBaseInterface.getInstance().calculateLayout(ps, rect);
	}

	public static WindowManager.LayoutParams calDialogLayout(Context context, WindowManager.LayoutParams ps, Rect rect){
		return SysBaseInterface.getInstance().calDialogLayout(ps, rect);
	}
	
	public static String getViewLayout(Context context, RelativeLayout.LayoutParams ps) {
		return SysBaseInterface.getInstance().getViewLayout(context, ps);
	}
	
	public static void clearInitLineLayout() {
		SysBaseInterface.getInstance().clearInitLineLayout();
	}

	public static RelativeLayout.LayoutParams ChangeLayout(Context context, RelativeLayout.LayoutParams ps, int Type, String StringId) {
		return SysBaseInterface.getInstance().ChangeLayout(context, ps, Type, StringId);
	}
	
	public static RelativeLayout.LayoutParams ChangeLineLayout(Context context, RelativeLayout.LayoutParams ps,int Type, String StringId,int id, int direction) {
		return SysBaseInterface.getInstance().ChangeLineLayout(context, ps, Type, StringId, id, direction);
	}

	public static RelativeLayout.LayoutParams ChangeTextViewLayout(RelativeLayout.LayoutParams ps, TextView mTextview, float size) {
		return SysBaseInterface.getInstance().ChangeTextViewLayout(ps, mTextview, size);
	}

	public static RelativeLayout.LayoutParams ChangeLineTextViewLayout(RelativeLayout.LayoutParams ps, TextView mTextview, int id, int direction, float size) {
		return SysBaseInterface.getInstance().ChangeLineTextViewLayout(ps, mTextview, id, direction, size);
	}

	public static RelativeLayout.LayoutParams ChangeInitLayout(Context context, RelativeLayout.LayoutParams ps, int Type, String StringId, float ratioX, float ratioY) {
		return SysBaseInterface.getInstance().ChangeinitLayout(context, ps, Type, StringId, ratioX, ratioY);
	}

	public static RelativeLayout.LayoutParams ChangeInitLineLayout(Context context, RelativeLayout.LayoutParams ps, int Type, String StringId, int id, int direction, float ratioX, float ratioY) {
		return SysBaseInterface.getInstance().ChangeInitLineLayout(context, ps, Type, StringId, id, direction, ratioX, ratioY);
	}

	public static RelativeLayout.LayoutParams ChangeInitTextViewLayout(RelativeLayout.LayoutParams ps, TextView mTextview, float ratioX, float ratioY, float size){
		return SysBaseInterface.getInstance().ChangeInitTextViewLayout(ps, mTextview, ratioX, ratioY, size);
	}

	public static RelativeLayout.LayoutParams ChangeInitLineTextViewLayout(RelativeLayout.LayoutParams ps, TextView mTextview, int id, int direction, float ratioX, float ratioY, float size){
		return SysBaseInterface.getInstance().ChangeInitLineTextViewLayout(ps, mTextview, id, direction, size, ratioX, ratioY);
	}
	
	/**
	 * Forwards the double-click check to SysBaseInterface with the caller's threshold.
	 */
	public static  boolean isFastDoubleClick(int threshold) {
		return SysBaseInterface.getInstance().isFastDoubleClick(threshold);
	}
	
	public static ImageLoader getImageLoaderInstance(){
		return SysBaseInterface.getInstance().getImageLoaderInstance();
	}

	public static void RefreshImage(String paramString, ImageView paramImageView, int radian){
		SysBaseInterface.getInstance().RefreshImage(paramString, paramImageView, radian);
	}

	public static void directRefreshImage(String paramString, ImageView paramImageView,int radian){
		SysBaseInterface.getInstance().directRefreshImage(paramString, paramImageView, radian);
	}

	public static void RefreshWidgetImage(String paramString, RemoteViews views, int id, AppWidgetManager appWidgetManager, ComponentName appWidgetId, int radian) {
		 SysBaseInterface.getInstance().RefreshWidgetImage(paramString, views, id, appWidgetManager, appWidgetId, radian);
	}
	
	/**
	 * Forwards with 1024, 600 and 48 appended, the same numbers InitResolution passes for its
	 * first init.
	 */
	public static void changeWidgetLayout(Context context, RemoteViews views, int id, int fontSize,int type, Rect rect,int Bgid,int fullScreen) {
		SysBaseInterface.getInstance().changeWidgetLayout(context, views, id, fontSize, type, rect,Bgid,fullScreen,1024,600,48);
	}
	
	/**
	 * Queued to mMainHandler, which calls handleScenesDisplay with this array.
	 */
	public static void SetScenesDisplayInFirstAttr(String pagename,String viewArrt,String[] contentlist){
		String[] datalist = new String[contentlist.length + 2];
		datalist[0] = pagename;
		datalist[1] = viewArrt;
		for(int i = 0; i < contentlist.length; ++i) {
			datalist[i + 2] = contentlist[i];
		}
		myCallbackFunc("sethandlerScenesdisplay", datalist);
	}
	
//	"startchartsmap1_l_waeather_1"-->"startchartsmap1"
	public static String GetSceneName(String strSrc){
		int findindex = strSrc.indexOf("_");
		if(findindex >= 0){
			return strSrc.substring(0, findindex);
		} else {
			return strSrc;
		}
	}
	
	/**
	 * Uses only the first resolved triple: the target is "scene" plus the view name up to its
	 * first underscore, shown or hidden by DataList[2]. Example: a key resolving to
	 * "startchartsmap1_l_waeather_1" targets "scenestartchartsmap1".
	 */
	public static void handleScenesDisplay(String[] DataList){
		List<String> resultStrings = getAttrKey(DataList);

		if(resultStrings.size() > 0 ) {
			int index = activityNameList.indexOf(resultStrings.get(0));
			if(index >= 0 && index < activityList.size()) {
				String sceneViewName = "scene"+ GetSceneName(resultStrings.get(1));
				activityList.get(index).setViewDisplay(sceneViewName, DataList[2]);
			}
		}
		
	}
	
	/**
	 * Runs the commands queued by myCallbackFunc; every exception is caught and printed, so a bad
	 * command does not stop later messages, and command names not listed here are ignored.
	 */
	private static Handler mMainHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String Cmd = msg.getData().getString("cmd");
			try {
				if(Cmd.equals("sethandlerviewcontent")) {
					handleViewContent(msg.getData().getStringArray("data"));
				} else if(Cmd.equals("sethandlerviewdisplay")) {
					handleViewDisplay(msg.getData().getStringArray("data"));
				} else if(Cmd.equals("sethandlerviewpos")) {
					handleViewPos(msg.getData().getStringArray("data"));
				} else if(Cmd.equals("OpenApk")) {
					// OpenApk data is [extra, package, class]; arrays of three or fewer entries
					// are ignored. The extra "key*value" becomes an int extra when value is all
					// digits and a string otherwise: "id*42" gives int id=42, "mode*fm" gives
					// string mode="fm". Text without "*" goes under "ref0".
					String[] DataList = msg.getData().getStringArray("data");
					if(DataList.length > 2) {
						if(DataList[1].equals("com.android.launcher") && DataList[2].equals("com.android.launcher2.Launcher")){
							mLauncher.showAllAppInGlaNative();
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							if(DataList[0].contains("*")){
								String[] arrTemp = DataList[0].split("\\*");
								// split drops trailing empty strings, so "k*" yields one piece and
								// is stored as ref0="k".
								if(arrTemp.length > 1) {
									Log.i("Qt5Core","arrTemp[0]:"+arrTemp[0]+",arrTemp[1]:"+ arrTemp[1]+",isdigit="+isNumeric(arrTemp[1]));
									// isNumeric also accepts digit strings too long for an int,
									// which stringToInt turns into 0, so "id*99999999999" gives
									// id=0.
									if(isNumeric(arrTemp[1])) {
										bundle.putInt(arrTemp[0], stringToInt(arrTemp[1]));
									} else {
										bundle.putString(arrTemp[0], arrTemp[1]);
									}
								} else {
									bundle.putString("ref0", arrTemp[0]);
								}
							} else {
								bundle.putString("ref0", DataList[0]);
							}
							intent.putExtras(bundle);						  
							intent.setClassName(DataList[1], DataList[2]);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is
							// not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					}
				} else if(Cmd.equals("gotoPage")
						|| Cmd.equals("GotopageWithDel")) {
					// DataList[0] is the page name and the remaining entries become string extras
					// ref0, ref1 and so on. Example: ["settings", "a", "b"] gives ref0="a" and
					// ref1="b" and looks for the class <package>.settings_horizontalActivity.
					String[] DataList = msg.getData().getStringArray("data");
					int size = DataList.length - 1;
					String[] keys = new String[size];
					for (int i = 0; i < size; i++) {
						keys[i] = "ref" + String.valueOf(i);
					}
					String[] values = new String[size];
					for (int i = 1; i < DataList.length; i++) {
						values[i - 1] = DataList[i];
					}

					// Remember the page that is current now, because GotopageWithDel removes it
					// afterwards even if registration changes the current index in between.
					int tmpActivityMode=curActivityMode;
					boolean needCreateFragment=false;
					// With no page registered this throws, and the outer catch ends the command.
					IUpdateView updateView = activityList.get(curActivityMode);
					Class tarClass=null;
					try {					  
					  tarClass = Class.forName(mContext.getApplicationInfo().packageName + "." + DataList[0] + "_horizontalActivity");
					  
					  {
						  Intent intent = new Intent();
						  if (updateView instanceof BaseActivity) {
							  BaseActivity activity = (BaseActivity) updateView;
							  intent.setClass(activity, tarClass);
							  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						  
						  } else if (updateView instanceof BaseRelativeLayout) {
							  intent.setClass(mContext.getApplicationContext(), tarClass);
							  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  }
						  for (int i = 0; i < keys.length; i++) {
							  intent.putExtra(keys[i], values[i]);
						  }
						  mContext.startActivity(intent);
					  }
					} catch (ClassNotFoundException e) {

					  needCreateFragment=true;
					}
					// no activity class for this page: show it as a fragment instead
					if(needCreateFragment) {
						try {
							// Needs mContext to be a BaseActivity holding a RelativeLayout whose
							// id name is "pagebackground"; a new FrameLayout with the fixed id
							// 99999 is added there and the fragment replaces its content on the
							// back stack. The fragment class must also implement
							// View.OnTouchListener. Any failure is swallowed and fragmentQuitFlag
							// keeps its old value.
							BaseActivity baseactivity = (BaseActivity)mContext;
							FrameLayout frameLayout=new FrameLayout(baseactivity);
							frameLayout.setId(99999); 
							RelativeLayout backgroundLayout=(RelativeLayout)baseactivity.findViewById(getResIDbyName("pagebackground", "id"));
							backgroundLayout.addView(frameLayout);							
							Class fragmentClass = Class.forName(mContext.getApplicationInfo().packageName + "." + DataList[0] + "_horizontal");
							BaseFragment fragmentDetail = (BaseFragment) fragmentClass.newInstance();
							FragmentTransaction beginTransaction = baseactivity.getFragmentManager().beginTransaction();
							frameLayout.setOnTouchListener((View.OnTouchListener) fragmentDetail);
							beginTransaction.replace(frameLayout.getId(), fragmentDetail);
							beginTransaction.addToBackStack("replace");
							Bundle args = new Bundle();
							for (int i = 0; i < keys.length; i++) {
								args.putString(keys[i], values[i]);
							}
							fragmentDetail.setArguments(args);
							beginTransaction.commit();
							// Marks the next systemQuit as belonging to this fragment, so
							// myCallbackFunc does not send systemReturn to the pages.
							fragmentQuitFlag = 1;

						} catch (Exception exception) {
							
						}
					}
		
					// Closes and unregisters the page that was current when the command arrived,
					// unless its name contains "home"; the current index moves back by one when it
					// is above 0.
					if(Cmd.equals("GotopageWithDel")){
						String activityName = activityNameList.get(tmpActivityMode);
						if(!activityName.contains("home")) {
							activityList.get(tmpActivityMode).systemReturn();
							activityList.remove(tmpActivityMode);
							activityNameList.remove(tmpActivityMode);
							if(curActivityMode > 0) {
								--curActivityMode;
							}
						}
					}
				
				 } else if (Cmd.equals("sendBroadcastList")) {
					
					String[] DataList = msg.getData().getStringArray("data");
					// Broadcasting is left entirely to SysBaseInterface with the raw data array.
					SysBaseInterface.getInstance().sendBroadcastList(mContext,DataList);
	
				} else if (Cmd.equals("sendBroadcastKeyList")) {
					
					String[] DataList = msg.getData().getStringArray("data");
					SysBaseInterface.getInstance().sendBroadcastKeyList(mContext,DataList);
				} else if (Cmd.equals("systemHome")) {
					// Opens the home screen through ACTION_MAIN with CATEGORY_HOME, as a new task
					// so that a non-Activity mContext can start it.
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(homeIntent);
				} else if(Cmd.equals("sethandlerScenesdisplay")) {
					handleScenesDisplay(msg.getData().getStringArray("data"));
				}else if(Cmd.equals("systemReturn")) {
					// Only the current page gets systemReturn, and never one whose name contains
					// "home".
					String activityName = activityNameList.get(curActivityMode);
					if(!activityName.contains("home")) {
						activityList.get(curActivityMode).systemReturn();
					}
				}
			} catch(ArrayIndexOutOfBoundsException e){
				  e.printStackTrace();
			  }catch(NumberFormatException e){
				  e.printStackTrace();
			  }catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

    /**
     * Returns the current page as an Activity, or null when no page is registered or the current
     * page is not an Activity, since the ClassCastException is swallowed.
     */
    public  static Activity getCurActivity() {
        Activity activity = null;
        try {
            activity = (Activity)activityList.get(curActivityMode);
        } catch (Exception e) {

        }
    return activity;
    }

	/**
	 * Null instead of an exception when no page is registered.
	 */
	public  static String getCurActivityName() {
		String activityName = null;
		try {
			activityName = activityNameList.get(curActivityMode);
		} catch (Exception e) {

		}
		return activityName;
	}

	/**
	 * Null instead of an exception for an index outside the list.
	 */
	public  static String getActivityNameByIndex(int index) {
		String activityName = null;
		try {
			activityName = activityNameList.get(index);
		} catch (Exception e) {

		}
		return activityName;
	}
	
	/**
	 * True only when LoadlibraryFlag equals 1.
	 */
	public static boolean isLoadlibrary() {
		return  1 == LoadlibraryFlag;
	}
	
	/**
	 * True only when the load-lib answer stored at first init is exactly the string "true"; before
	 * any init it is null and this returns false.
	 */
	public static boolean isCarDevice(){
		return mCarDeviceEnable != null &&	mCarDeviceEnable.equals("true");
	}

	public static Context getMainActivity(){
		return null;
	}

	public static int IsOtherActivity(Context activity){
		return 0;
	}

}
